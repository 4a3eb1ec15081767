/*
 * Runs the card transaction off the UI thread. It executes the session's PbocEngine with the
 * transaction and rules data, then posts the resulting Bundle as message 0 to the owner's handler.
 */
package com.unionpay.mobile.superTransfer;

import android.os.Bundle;

import com.unionpay.mobile.pboctransaction.model.TransactionInfo;

final class TransactionRunnable
  implements Runnable
{
  final RulesPayView owner;
  final TransactionInfo transaction;
  final String data;

  TransactionRunnable(RulesPayView owner, TransactionInfo transaction, String data)
  {
    this.owner = owner;
    this.transaction = transaction;
    this.data = data;
  }

  @Override
  public final void run()
  {
    this.owner.params.get("f55");
    Bundle bundle = this.owner.session.pbocEngine.execute(this.transaction, this.data);
    // A null bundle is posted too, and handleMessage then shows the payment failure.
    this.owner.handler.sendMessage(this.owner.handler.obtainMessage(0, bundle));
  }
}
