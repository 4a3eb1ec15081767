package com.unionpay.mobile.mpay.views;

import android.os.Bundle;

final class TransactionBundleRunnable implements Runnable
{
  final PayPanel host;
  
  TransactionBundleRunnable(PayPanel panel)
  {
    this.host = panel;
  }
  
  public final void run()
  {
    Bundle localBundle = null;
    int i = this.host.params.getInt("carrier_type");
    int j = this.host.params.getInt("carrier_app_type");
    String str = this.host.params.getString("trans_type");

    // Matching ignores case. An unknown trans_type leaves the bundle null, and what 0 is still
    // sent, so the receiver must accept null.
    if ("balanceenquire".equalsIgnoreCase(str)) {
      localBundle = this.host.plugin.carrierService.queryBalance(i, j, this.host.params);
    }
    else if ("transfer".equalsIgnoreCase(str)) {
      localBundle = this.host.plugin.carrierService.transfer(i, j, this.host.params);
    }
    else if ("cashload".equalsIgnoreCase(str)) {
      // cashload passes no app type.
      localBundle = this.host.plugin.carrierService.cashLoad(i, this.host.params);
    }



    this.host.handler.sendMessage(this.host.handler.obtainMessage(0, localBundle == null ? null : localBundle));
  }
}
