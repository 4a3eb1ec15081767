/*
 * Turns a tap on the card list's pay button into a payment request that carries the mobile number
 * and the selected card's pan.
 */
package com.unionpay.mobile.superTransfer;

import android.view.View;

import com.unionpay.mobile.mpay.utils.JsonUtils;
import com.unionpay.mobile.pboctransaction.model.CardInfo;

import org.json.JSONObject;

final class CardButtonListener
  implements View.OnClickListener
{
  final CardListView owner;

  CardButtonListener(CardListView owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    Object buttonInfo = this.owner.params.get("button");
    String action = JsonUtils.getString(buttonInfo != null ? (JSONObject)buttonInfo : null, "action");
    String mobile = this.owner.params.getString("mobile");
    // Builds bare JSON members with no braces: mobile m and pan p give "mobile":"m","pan":"p". The
    // card is the one in cards at selectedIndex.
    String data = String.format("\"mobile\":\"%s\",\"pan\":\"%s\"", mobile,
        ((CardInfo)this.owner.cards.get(this.owner.selectedIndex)).getPan());
    this.owner.startPayment(action, data);
  }
}
