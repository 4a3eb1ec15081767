/*
 * Attached by InfoRowsLayout.setCollapsible(true), which does so only when detailView exists.
 */
package com.unionpay.mobile.superTransfer;

import android.view.View;

/**
 * Tap toggles the detail rows between GONE and VISIBLE.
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
    // Any state other than GONE, including INVISIBLE, counts as shown and becomes GONE.
    if (this.owner.detailView.getVisibility() == View.GONE)
      this.owner.detailView.setVisibility(View.VISIBLE);
    else
      this.owner.detailView.setVisibility(View.GONE);
  }
}
