/*
 * Builds a dialog page from the shared params map: a summary of info rows, a list of cards, a pay
 * button and an info row, stacked top to bottom. CardListWidget reports taps through
 * onCardSelected, which stores selectedIndex. When the pay button is pressed, CardButtonListener
 * reads that index and calls startPayment, which shows progress and sends the action through
 * payEngine. The reply reaches onResult, which copies title, result rows, button and rules into
 * params under the "pay_" keys that RulesPayView reads, then calls goToPage(16).
 */
package com.unionpay.mobile.superTransfer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.unionpay.mobile.mpay.global.Dimens;
import com.unionpay.mobile.mpay.languages.LanguageStrings;
import com.unionpay.mobile.mpay.utils.JsonUtils;
import com.unionpay.mobile.mpay.views.ActionDialog;
import com.unionpay.mobile.mpay.widgets.TitleView;
import com.unionpay.mobile.mpay_2.upview.listview.CardListListener;
import com.unionpay.mobile.mpay_2.upview.listview.CardListWidget;
import com.unionpay.mobile.mpay_2.upwidget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CardListView extends ActionDialog implements
		CardListListener {
	/**
	 * Starts at 0, so pressing pay without touching the list uses the first card; only
	 * onCardSelected changes it.
	 */
	int selectedIndex = 0;
	CardListWidget listView;
	/**
	 * Filled from params "card_list" in initContent. CardButtonListener indexes it directly, so
	 * the pay button relies on a card list having been supplied.
	 */
	List cards = null;
	private Button payButton;

	/**
	 * A single listener instance serves the pay button and reaches back into this view's params,
	 * cards and selectedIndex.
	 */
	private android.view.View.OnClickListener clickListener = new CardButtonListener(
			this);

	public CardListView(Context context) {
		super(context);
		// Both layouts must exist before initTitle and initContent run, because those methods add
		// their views into them.
		titleLayout = createTitleLayout();
		contentLayout = createContentLayout();
		initTitle();
		initContent();
	}

	@Override
	public final void onCardSelected(int index) {
		selectedIndex = index;
	}

	void startPayment(String action, String data) {
		// The progress shown here stays up until onResult dismisses it.
		progress.show(LanguageStrings.current.processing);
		payEngine.sendAction(action, data);
	}

	@Override
	public final void onResult(JSONObject data) {
		progress.dismiss();
		// These four keys are the ones RulesPayView reads for its title, summary, rules and
		// button, so they are stored before goToPage runs.
		params.put("pay_title", JsonUtils.getString(data, "title"));
		params.put("pay_result", JsonUtils.getArray(data, "result"));
		params.put("pay_button", JsonUtils.getObject(data, "button"));
		params.put("pay_rules", JsonUtils.getArray(data, "rules"));
		goToPage(16);
	}

	@Override
	protected final void initTitle() {
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		String title = params.getString("title");
		TitleView t = new TitleView(context, title);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		titleLayout.addView(t, titleParams);
	}

	@Override
	protected final void initContent() {
		// cur_id holds the id of the last view added, so each next view can be placed BELOW it. It
		// stays 0 while nothing has been added, and RelativeLayout treats an anchor of 0 as no
		// anchor.
		int cur_id = 0;
		Object obj = null;

		obj = params.get("result");
		if (obj != null && obj instanceof JSONArray) {
			RelativeLayout.LayoutParams myParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			myParams.addRule(RelativeLayout.ALIGN_TOP,
					RelativeLayout.TRUE);

			InfoRowsLayout resultlayout = new InfoRowsLayout(context,
					(JSONArray) obj);
			// The view's hashCode doubles as its id, giving the next view something to anchor to.
			cur_id = resultlayout.hashCode();
			resultlayout.setId(cur_id);
			contentLayout.addView(resultlayout, myParams);
		}

		obj = params.get("card_list");
		// Only an ArrayList is accepted; another List type in "card_list" leaves cards null and
		// shows no list.
		if (obj != null && obj instanceof ArrayList) {
			cards = (List) obj;
			listView = new CardListWidget(context, cards, this);
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			listParams.topMargin = Dimens.sectionMargin;
			listParams.leftMargin = listParams.rightMargin = Dimens.sideMargin;
			listParams.addRule(RelativeLayout.BELOW, cur_id);
			contentLayout.addView(listView, listParams);

			// Setting the id after addView still works, because RelativeLayout resolves anchors
			// when it lays out its children.
			cur_id = listView.hashCode();
			listView.setId(cur_id);
		}

		obj = params.get("button");
		if (obj != null && obj instanceof JSONObject) {
			payButton = new Button(context);
			payButton.setText(JsonUtils.getString((JSONObject) obj, "label"));
			payButton.setTextSize(22);
			payButton.setTextColor(Color.WHITE);
			payButton.setGravity(Gravity.CENTER);
			payButton.setShadowLayer(1, 0, -2, 0x66000000);

			Drawable drawable = resources.getDrawable(2009);
			payButton.setBackgroundDrawable(drawable);

			payButton.setOnClickListener(clickListener);

			RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					Dimens.buttonHeight);
			btnParams.addRule(RelativeLayout.BELOW, cur_id);
			btnParams.topMargin = Dimens.itemMargin;
			btnParams.leftMargin = btnParams.rightMargin = Dimens.sideMargin;
			contentLayout.addView(payButton, btnParams);
			cur_id = payButton.hashCode();
			payButton.setId(cur_id);
		}

		obj = params.get("kalefu_info");
		if (obj != null && obj instanceof JSONObject) {
			Drawable md = resources.getDrawable(1012);
			Drawable td = resources.getDrawable(1001);
			IconTextView b = IconTextView.create(context, md, td);
			b.setLabel(JsonUtils.getString((JSONObject) obj, "label"));

			// ColorStateList returns the colour of the first state set the view matches, so order
			// matters. A pressed enabled row turns red. An enabled row that is neither pressed nor
			// focused falls to the third set and is black. The empty last set is the default.
			int[][] states = new int[][] {
					new int[] { android.R.attr.state_pressed,
							android.R.attr.state_enabled },
					new int[] { android.R.attr.state_enabled,
							android.R.attr.state_focused },
					new int[] { android.R.attr.state_enabled },
					new int[] { android.R.attr.state_focused },
					new int[] { android.R.attr.state_window_focused },
					new int[] {} };
			int[] colors = new int[] { 0xffff0000, 0xffff0000, 0xff000000,
					0xffff0000, 0xff444444, 0xff000000 };
			ColorStateList colorlist = new ColorStateList(states, colors);

			b.setLabelColors(colorlist);
			b.setLabelSize(20.0F);
			// That listener's onClick is empty, so tapping this row triggers nothing.
			b.setOnClickListener(new CardInfoClickListener(this));

			RelativeLayout.LayoutParams myParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			myParams.addRule(RelativeLayout.BELOW, cur_id);
			myParams.topMargin = Dimens.itemMargin;
			myParams.leftMargin = myParams.rightMargin = Dimens.sideMargin;
			contentLayout.addView(b, myParams);
		}
	}
}
