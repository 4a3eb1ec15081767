/*
 * Click handler for a dialog action that always hides the owning dialog and also dismisses it when
 * constructed with dismissOnClick true.
 */
package com.unionpay.mobile.mpay.views;

import android.view.View;

final class DialogActionClickListener implements View.OnClickListener
{
  final ActionDialog owner;
  final boolean dismissOnClick;
  
  DialogActionClickListener(ActionDialog owner, boolean dismissOnClick)
  {
    this.owner = owner;this.dismissOnClick=dismissOnClick;
  }
  
  public final void onClick(View view)
  {
    this.owner.hide();
    if (this.dismissOnClick)
    {
      this.owner.dismiss();
    }
  }
}
