/*
 * Listener for the card list's info row. Its onClick body is empty, so taps on that row do
 * nothing.
 */
package com.unionpay.mobile.superTransfer;

import android.view.View;

final class CardInfoClickListener
  implements View.OnClickListener
{
  final CardListView owner;

  CardInfoClickListener(CardListView owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
  }
}
