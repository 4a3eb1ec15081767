/*
 * Handles the pay button on the rules page. It closes any open input in the owner's RulesView,
 * shows progress, and validates the rules. If validation fails it shows the returned message;
 * otherwise it passes the rules result to startTransaction.
 */
package com.unionpay.mobile.superTransfer;

import android.view.View;

import com.unionpay.mobile.mpay.languages.LanguageStrings;
import com.unionpay.mobile.mpay.utils.JsonUtils;
import com.unionpay.mobile.mpay_2.upview.UpviewResult;

import org.json.JSONObject;

final class PayButtonListener
  implements View.OnClickListener
{
  final RulesPayView owner;

  PayButtonListener(RulesPayView owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    // rulesView is used without a null check, so this listener relies on "pay_rules" having
    // created one.
    this.owner.rulesView.hideInput();
    Object buttonInfo = this.owner.params.get("pay_button");
    String action = JsonUtils.getString(buttonInfo != null ? (JSONObject)buttonInfo : null, "action");
    this.owner.progress.show(LanguageStrings.current.processing);
    UpviewResult result = this.owner.rulesView.validate();
    if (!result.isValid())
    {
      this.owner.showError(result.value);
    }
    else
    {
      String rulesData = this.owner.rulesView.getResult().value;
      this.owner.startTransaction(rulesData);
    }
  }
}
