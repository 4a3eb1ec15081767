/*
 * Runs a carrier transaction chosen by the trans_type parameter, compared case-insensitively, and
 * posts the resulting Bundle to the panel's handler as a what-0 message.
 */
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
    Bundle result = null;
    int carrierType = this.host.params.getInt("carrier_type");
    int appType = this.host.params.getInt("carrier_app_type");
    String transType = this.host.params.getString("trans_type");

    if ("balanceenquire".equalsIgnoreCase(transType)) {
      result = this.host.plugin.carrierService.queryBalance(carrierType, appType, this.host.params);
    }
    else if ("transfer".equalsIgnoreCase(transType)) {
      result = this.host.plugin.carrierService.transfer(carrierType, appType, this.host.params);
    }
    else if ("cashload".equalsIgnoreCase(transType)) {
      result = this.host.plugin.carrierService.cashLoad(carrierType, this.host.params);
    }



    // An unknown or missing trans_type leaves result null, so the handler still gets a message,
    // but its object is null.
    this.host.handler.sendMessage(this.host.handler.obtainMessage(0, result));
  }
}
