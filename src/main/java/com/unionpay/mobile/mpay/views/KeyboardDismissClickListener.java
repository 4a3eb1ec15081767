/*
 * On click, closes the panel's own keyboard through its upview manager, hides the system soft
 * keyboard for the panel's window, then starts the panel's check with the card checker's current
 * input type and value.
 */
package com.unionpay.mobile.mpay.views;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class KeyboardDismissClickListener implements View.OnClickListener
{
  final PayPanel host;
  
  KeyboardDismissClickListener(PayPanel panel)
  {
    this.host = panel;
  }
  
  public final void onClick(View view)
  {
    this.host.upviewManager.hideKeyboard();
    InputMethodManager inputMethodManager = (InputMethodManager)this.host.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(this.host.getWindowToken(), 0);
    this.host.startCheck(this.host.cardChecker.getInputType(), this.host.cardChecker.getInputValue());
  }
}
