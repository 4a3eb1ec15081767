package com.unionpay.mobile.superTransfer;

import android.view.View;

/**
 * Tap toggles the detail rows between GONE (8) and VISIBLE (0).
 */
final class ToggleClickListener
  implements View.OnClickListener
{
  final InfoRowsLayout owner;

  ToggleClickListener(InfoRowsLayout owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    if (this.owner.detailView.getVisibility() == 8)
      this.owner.detailView.setVisibility(0);
    else
      this.owner.detailView.setVisibility(8);
  }
}
