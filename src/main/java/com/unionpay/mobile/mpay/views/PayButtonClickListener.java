/*
 * Handles the pay button, doing nothing while the panel is processing; otherwise it collects
 * input, validates it, then shows progress and submits. Validation stops at the first failure in
 * this order: collected result, card checker, SMS checker, each failure shown through showError.
 */
package com.unionpay.mobile.mpay.views;

import android.view.View;

import com.unionpay.mobile.mpay.languages.LanguageStrings;
import com.unionpay.mobile.mpayui.upview.UpviewResult;

final class PayButtonClickListener implements View.OnClickListener
{
  final PayPanel host;
  
  PayButtonClickListener(PayPanel panel)
  {
    this.host = panel;
  }
  
  public final void onClick(View view)
  {
    if (!this.host.isProcessing())
    {

      this.host.upviewManager.hideKeyboard();
      int appType = this.host.params.getInt("carrier_app_type");
      UpviewResult result;
      // carrier_app_type 0 selects collectAppResult and the engine request path; any other value
      // uses collectResult and a carrier transaction.
      if (appType == 0) {
        result = this.host.upviewManager.collectAppResult();
      } else {
        result = this.host.upviewManager.collectResult();
      }


      if (!result.isValid())
      {
        this.host.showError(result.value);
      }
      else if ((this.host.cardChecker != null) && (!this.host.cardChecker.isValid()))
      {

        this.host.showError(this.host.cardChecker.getErrorMessage());
      }
      else if ((this.host.smsChecker != null) && (!this.host.smsChecker.isValid()))
      {

        this.host.showError(this.host.smsChecker.getErrorMessage());
      }
      else
      {



        this.host.dialog.showProgress(LanguageStrings.current.processingText);
        if (appType == 0)
        {

          // Status becomes 3 before the request is sent; ResetClickListener sets it back to 0.
          this.host.status = 3;


          this.host.engine.sendRequest(PayPanel.requestCommand(this.host.plugin.orderInfo), result.value);
        }

        else
        {
          PayPanel.startCarrierTransaction(this.host, this.host.upviewManager.collectResult().value);
        }
      }
    }
  }
}
