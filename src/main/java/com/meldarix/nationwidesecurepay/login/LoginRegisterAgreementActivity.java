/*
 * Shows the agreement text under a fixed title, with full-width characters in the string resource
 * converted to half-width before display. The back control closes the screen.
 */
package com.meldarix.nationwidesecurepay.login;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.torterio.easyrecharge.pe.R;

public class LoginRegisterAgreementActivity extends NationwideBaseActivity {
	private View mBack;
	private TextView mText;
	private TextView mTitle;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_login_agreement);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mText = (TextView) findViewById(R.id.login_agreement_text);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(new ZJOnClickListener() {

			@Override
			public void onZJClick(View v) {
				LoginRegisterAgreementActivity.this.finish();
			}
		});
	}

	@Override
	public void init() {
		mTitle.setText("易充值协议");
		// The resource text goes through ToDBC so full-width punctuation and letters display as
		// ASCII.
		mText.setText(ToDBC(getString(R.string.register_agreement)));
	}

	@Override
	public void dealHandler(Message message) {

	}

	/**
	 * 全角转半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串
	 */
	public String ToDBC(String input) {
		// Throws NullPointerException on null input. U+3000 becomes a space, and U+FF01 to U+FF5E
		// shift down by 65248 (0xFEE0) to 0x21 to 0x7E; for example U+FF21 becomes 0x41, 'A'. All
		// other characters are copied unchanged.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
