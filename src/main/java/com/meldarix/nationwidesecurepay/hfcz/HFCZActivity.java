package com.meldarix.nationwidesecurepay.hfcz;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.comm.LastTransRecordAdapter;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnItemClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnScrollListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOntouchListener;
import com.meldarix.nationwidesecurepay.listeners.ZJTextWatcher;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

public class HFCZActivity extends NationwideBaseActivity {

	private OnClick mOnClickListener;

	private View mBack;
	private TextView mTitle;
	private View mNext;
	private EditText mPhoneText;
	private ImageView mContactButton;
	private ImageView mContactBg;
	private View mLastRecord;
	private ListView mUserList;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_hfcz);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mPhoneText = (EditText) findViewById(R.id.hfcz_phone);
		mContactButton = (ImageView) findViewById(R.id.hfcz_phone_icon3);
		mContactBg = (ImageView) findViewById(R.id.hfcz_phone_icon1);
		mLastRecord = findViewById(R.id.hfcz_record);
		mUserList = (ListView) findViewById(R.id.hfcz_user_list);
		mNext = findViewById(R.id.next);
	}

	@Override
	public void init() {
		mTitle.setText("话费充值");
		mNext.requestFocus();
		mTitle.setVisibility(View.VISIBLE);
		mPhoneText.addTextChangedListener(new ZJTextWatcher());
		try {
			String phone = this.getIntent().getExtras().getString("phone");

			if (!CommHelper.checkNull(phone)) {
				mPhoneText.setText(phone);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		initRecords();
	}

	private void initRecords() {
		if (!GlobalDataHelper.getInstance().containKey("g_customerId")) {
			mLastRecord.setVisibility(View.INVISIBLE);
			return;
		}

		// 检查是否有历史充值手机号记录
		JSONArray records = NationwidesecurepayHelper.getLastTransRecord(this);
		if (records == null || records.length() == 0) {
			mLastRecord.setVisibility(View.INVISIBLE);
		} else {
			mLastRecord.setVisibility(View.VISIBLE);
			mUserList.setAdapter(new LastTransRecordAdapter(this, records));
			mUserList.setOnScrollListener(new ZJOnScrollListener());
			mUserList.setOnItemClickListener(new ZJOnItemClickListener() {

				@Override
				public void onZJItemClick(AdapterView<?> parent, View view, int position, long id) {

					JSONObject json = (JSONObject) parent.getAdapter().getItem(position);

					mPhoneText.setText(json.optString("phone"));
					mPhoneText.setSelection(mPhoneText.getText().length());
				}
			});
		}
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		mNext.setOnClickListener(mOnClickListener);

		mContactButton.setOnTouchListener(new ZJOntouchListener() {

			@Override
			public boolean onZJTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.hfcz_phone_icon3) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mContactBg.setVisibility(View.INVISIBLE);
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						mContactBg.setVisibility(View.INVISIBLE);
					} else {
						mContactBg.setVisibility(View.VISIBLE);
						getPhoneBooks();
					}
					return true;
				}

				return false;
			}
		});
	}

	private class OnClick extends ZJOnClickListener {

		@Override
		public void onZJClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.next:
				String phone = mPhoneText.getText().toString().trim();

				if (CommHelper.checkNull(phone) || phone.length() == 0) {
					DialogHelper.showToast(HFCZActivity.this, "手机号码不能为空！", 3);
				} else if (!phone.matches("1\\d{10}")) {
					DialogHelper.showToast(HFCZActivity.this, "请输入正确的手机号码！", 3);
				} else {
					NationwidesecurepayHelper.hideKeyBord(HFCZActivity.this, mPhoneText);
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone);
					sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFCZActivity.this, "hfcz_choose", null, bundle, ""));
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void dealHandler(Message msg) {

	}

	private void getPhoneBooks() {
		Intent intent = new Intent();
		/* 调用Contacts.People存放联系人的Uri */
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String phone = null;
		switch (requestCode) {
		case 1:
			if (data != null) {
				Uri uri = data.getData();

				if (uri != null) {

					Cursor cursor = managedQuery(uri, null, null, null, null);
					if (cursor.moveToFirst()) {
						String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

						if (hasPhone.equalsIgnoreCase("1")) {
							Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
							while (phones.moveToNext()) {
								phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							}
							phones.close();
						}
					}

					phone = NationwidesecurepayHelper.isCheckPhone(phone);

					if (!CommHelper.checkNull(phone)) {
						mPhoneText.setText(phone);
						mPhoneText.setSelection(mPhoneText.getText().length());
					}
					break;
				}
			}
			return;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
