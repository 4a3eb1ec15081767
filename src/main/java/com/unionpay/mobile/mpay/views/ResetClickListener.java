/*
 * Resets the panel's views and sets its status to 0, the value the pay path changes to 3.
 */
package com.unionpay.mobile.mpay.views;

import android.view.View;

final class ResetClickListener implements View.OnClickListener
{
  final PayPanel host;
  
  ResetClickListener(PayPanel panel)
  {
    this.host = panel;
  }
  
  public final void onClick(View view)
  {
    this.host.resetViews();
    this.host.status = 0;
  }
}
