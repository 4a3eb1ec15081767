/*
 * Static helpers for the payment app's Android screens. They cover keyboard control and ListView
 * sizing. They run dialog-driven payment flows that hand a transaction number to UPPayAssistEx and
 * turn its activity result into success or failure screens through the app's message handler. They
 * also provide 3DES encryption with a key kept in the DBMoudle store, contact reading from the SIM
 * and the phone book, and per-user history lists. The key and the histories are stored as hex or
 * JSON strings in KVEntity rows. History rows are keyed by the "g_login_phone" global, so each
 * logged-in number gets its own rows.
 */
package com.meldarix.nationwidesecurepay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.unionpay.UPPayAssistEx;
import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideSecurePayAppliaction;
import com.meldarix.nationwidesecurepay.entity.ContactItem;
import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnDialogClickListener;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJEncryptionUtil;
import com.meldarix.zjcore.util.ZJLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state; every member is static, and shared data lives in DBMoudle rows or
 * GlobalDataHelper entries.
 */
public class NationwidesecurepayHelper {
	
	public static void shareBySMS(Activity activity,String msg){

		// The empty "smsto:" target opens the SMS composer with no recipient, so the user picks
		// one; msg is prefilled through the "sms_body" extra.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", msg);
		activity.startActivity(intent);
	}
	
	//打开键盘
	public static void showKeyBord(final Activity activity, final EditText ed) {

		// The 100 ms delay gives the EditText time to be laid out before a synthetic DOWN then UP
		// touch at (0,0), which makes the field react as if the user had tapped it.
		new Handler().postDelayed(new Runnable() { 

			@Override 

			public void run() { 

				ed.dispatchTouchEvent(MotionEvent.obtain(SystemClock 
						.uptimeMillis(), SystemClock.uptimeMillis(), 
						MotionEvent.ACTION_DOWN, 0, 0, 0)); 
				ed.dispatchTouchEvent(MotionEvent.obtain(SystemClock 
						.uptimeMillis(), SystemClock.uptimeMillis(), 
						MotionEvent.ACTION_UP, 0, 0, 0)); 

			} 
		}, 100);

	}	

	//隐藏键盘
	public static void hideKeyBord(Context activity, EditText ed) {

		// Hiding goes through the EditText's window token, so ed must be attached to a window; the
		// Context only supplies the input method service.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
	}	

	/**
	 * Sizes the ListView to the full height of all its rows by measuring each adapter view
	 * unconstrained and writing the total into its layout params. For example, 3 rows of 48 px
	 * with 2 px dividers give 144 + 2 * 2 = 148 px.
	 */
	public static void getTotalHeightofListView(ListView listView) { 
		ListAdapter mAdapter = listView.getAdapter(); 

		if (mAdapter == null) { 
			// pre-condition 
			return; 
		} 

		int totalHeight = 0; 
		for (int i = 0; i < mAdapter.getCount(); i++) { 
			// Passing null as the convert view makes the adapter build a fresh view per row. A
			// null view adds no height but is still counted for dividers.
			View mView = mAdapter.getView(i, null, listView); 
			if(mView!=null ){

				mView.measure( 
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
						MeasureSpec.UNSPECIFIED); 
				totalHeight += mView.getMeasuredHeight(); 
			}
		} 

		// The list must already have layout params, which it gets from its parent once added to a
		// layout.
		ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		params.height = totalHeight 
				+ (listView.getDividerHeight() * Math.max(0, mAdapter.getCount() - 1)); 
		listView.setLayoutParams(params); 
		listView.requestLayout(); 

	}
	
	/**
	 * Reverse lookup in the system handler's name-to-activity-class map. It returns the first key
	 * whose class has the same canonical name as baseClass, or null when the class is not
	 * registered.
	 */
	public static String getBaseActivityName(Class<?> baseClass){
		
		Map<String, Class<?>> v_list = NationwideSecurePayAppliaction.getInstance().getSysHandler().getActivityList();
		
		if(v_list.containsValue(baseClass)){
			
			Set<String> v_keys = v_list.keySet();
			
			Iterator<String> iterator = v_keys.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if(v_list.get(key).getCanonicalName().equals(baseClass.getCanonicalName()))
					return key;
			}
			return null;			
		}else
			return null;

	}
	

	/**
	 * <p>Title: bindOk</p>
	 * <p>Description: 处理银行卡号录入成功二级页面</p>
	 *
	 */
	public static void bindOk(BaseActivity context,String phone,String bankNum,String fazhi,String jine) {
		// The four values travel in a Bundle under their own names with an ActivityIntentInfo for
		// "hfdj_bindok". It is dispatched as a SYS_INTENT message through the activity rather than
		// by startActivity.
		Bundle v_bundle = new Bundle();
		v_bundle.putString("phone",phone);
		v_bundle.putString("bankNum",bankNum);
		v_bundle.putString("fazhi",fazhi);
		v_bundle.putString("jine",jine);
		//通过消息机制 
		ActivityIntentInfo v_intent = new ActivityIntentInfo(context,"hfdj_bindok",null,v_bundle,"");
		context.sendMessage(SystemHandler.SYS_INTENT, v_intent);	
	}
	
	
	/**
	 * <p>Title: bindOk_hf</p>
	 * <p>Description: 处理银行卡号录入成功一级页面</p>
	 *
	 */
	public static void bindOk_hf(BaseActivity context, String phone, String bankNum) {
		// Same dispatch as bindOk but for "hfdj_bindok_hf", carrying only phone and bankNum.
		Bundle v_bundle = new Bundle();
		v_bundle.putString("phone",phone);		
		v_bundle.putString("bankNum",bankNum);
		//通过消息机制 
		ActivityIntentInfo v_intent = new ActivityIntentInfo(context,"hfdj_bindok_hf",null,v_bundle,"");
		context.sendMessage(SystemHandler.SYS_INTENT, v_intent);	
	}
	
	/**
	 * <p>Title: bindFail_hf</p>
	 * <p>Description: 提示办理失败并返回主页面</p>
	 */
	public static void bindFail_hf(BaseActivity context) {
		
		// Shows a failure hint; its button dismisses the dialog and returns to the activity
		// registered as "load_main".
		DialogHelper.showHintDialogWithListener(context,"提示", "办理失败，请稍后重试！", new ZJOnDialogClickListener(){
			@Override 
			public  void onZJClick(DialogInterface dialog,int which){
				dialog.dismiss();
				NationwideSecurePayAppliaction.getInstance().back2Activity("load_main");
			}
		},	false);
	}
	
	/**
	 * <p>Title: onActivityResult_bind</p>
	 * <p>Description: 处理银联支付方式的返回值</p>
	 */
	public static void onActivityResult_bind(BaseActivity context, String phone, String bankNum,String fazhi,String jine, int requestCode, int resultCode, Intent data) {
		//处理带参数回调
		if(data == null){
			// A missing result Intent is handled the same way as a reported failure.
			bindFail_hf(context);
		}else{
			// The "pay_result" extra is matched case-insensitively. "success" leads to bindOk with
			// all four values and "fail" leads to the failure dialog. "cancel" only logs and
			// leaves the user on the current screen, and any other value does nothing.
			String payResult = data.getExtras().getString("pay_result");
			//处理银联支付成功回调
			if(payResult.equalsIgnoreCase("success")){						
				
				ZJLogger.getInstance().info("银联支付成功");
				bindOk(context,phone,  bankNum,  fazhi, jine);
							
			}else if(payResult.equalsIgnoreCase("fail")){	
				
				
				ZJLogger.getInstance().info("银联支付失败");
				bindFail_hf(context);
				
			}else if(payResult.equalsIgnoreCase("cancel")){
			
				ZJLogger.getInstance().info("银联支付户取消了支付");

				
			}
		}
	}	
	
	/**
	 * <p>Title: onActivityResult_bind_hf</p>
	 * <p>Description: 处理银联支付方式的返回值</p>
	 */
	
	public static void onActivityResult_bind_hf(BaseActivity context,String phone, String bankNum,int requestCode, int resultCode, Intent data) {
		//处理带参数回调
		if(data == null){
			// A missing result Intent shows the failure dialog, as in onActivityResult_bind.
			bindFail_hf(context);
		}else{
			// Same three-way match on "pay_result" as onActivityResult_bind, except that success
			// goes to bindOk_hf with only phone and bankNum.
			String payResult = data.getExtras().getString("pay_result");
			//处理银联支付成功回调
			if(payResult.equalsIgnoreCase("success")){						
				
				ZJLogger.getInstance().info("银联支付成功");
				bindOk_hf(context, phone,  bankNum);
							
			}else if(payResult.equalsIgnoreCase("fail")){	
				
				
				ZJLogger.getInstance().info("银联支付失败");
				bindFail_hf(context);
				
			}else if(payResult.equalsIgnoreCase("cancel")){
			
				ZJLogger.getInstance().info("银联支付户取消了支付");

				
			}
		}
	}		
	
	/**
	 * <p>Title: getIMEI</p>
	 *
	 * @param context
	 */
	public static String getIMEI(Context context){
		// Returns whatever TelephonyManager.getDeviceId reports; on Android this call needs the
		// phone-state permission.
		TelephonyManager v_teleM = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return v_teleM.getDeviceId();
	}
	
	public static void callPhone(final BaseActivity acitivity,String phoneNumber){
		// A null number falls back to the "g_help_phone" global. The call starts only after the
		// user confirms in the dialog, and ACTION_CALL dials directly, which needs the call
		// permission.
		final String v_phoneNumber = (phoneNumber==null? GlobalDataHelper.getInstance().getString("g_help_phone") : phoneNumber);
		DialogInterface.OnClickListener clicklistener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+v_phoneNumber));
				acitivity.startActivity(intent);
			}
		};
		DialogInterface.OnClickListener cancellistener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		DialogHelper.createHintDialog(acitivity, "拨打电话", "向"+v_phoneNumber+"拨打电话！", "确定", "取消", clicklistener, cancellistener).show();
	}
	
	/**
	 * <p>Title: unionPayBindBankNum</p>
	 */
	public static void unionPayBindBankNum(final String qn, final Activity context) {
		// When CommHelper.checkNull reports qn as null-like, no payment is started. A success
		// dialog is shown instead, and its button returns to "load_main".
		if (CommHelper.checkNull(qn)) {
			DialogHelper.showHintDialogWithListener(context,"提示", "办理成功！", new ZJOnDialogClickListener(){
							@Override 
							public void onZJClick(DialogInterface dialog,int which){
								dialog.dismiss();
								NationwideSecurePayAppliaction.getInstance().back2Activity("load_main");
							}
						},
						false);
		} else {
			String v_mode = "00";
			// A nonzero return from startPay is treated as the payment plugin being unavailable,
			// and the user is asked whether to install it.
			int v_ret = UPPayAssistEx.startPay(context, null, null, qn, v_mode);
			if (v_ret != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("完成办理需要安装银联手机支付控件，是否安装？");
				
				DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UPPayAssistEx.installUPPayPlugin(context);
					}
				};
				
				DialogInterface.OnClickListener NOListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				// The confirm label sits on the negative button and the cancel label on the
				// positive button. It is the listener attached, not the button role, that decides
				// which choice installs the plugin.
				builder.setNegativeButton("确定", OkListener);
				builder.setPositiveButton("取消", NOListener);
				builder.create().show();
			}
		}
	}
	/**
	 * <p>Title: unionPay</p>
	 */
	public static void unionPay(String TN,final Activity context) {
		// Same start-and-offer-install sequence as unionPayBindBankNum's else branch, with TN
		// passed on unchecked.
		String v_mode = "00";
		int v_ret = UPPayAssistEx.startPay(context, null, null, TN, v_mode);
		if (v_ret != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("完成支付需要安装银联手机支付控件，是否安装？");

			DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(context);
				}
			};

			DialogInterface.OnClickListener NOListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};

			builder.setNegativeButton("确定", OkListener);
			builder.setPositiveButton("取消", NOListener);
			builder.create().show();

		}

	}

	/**
	 * <p>Title: use3desEncode</p>
	 *
	 * @param value
	 * @return
	 */
	public static String use3desEncode(String value) {
		// Loads the hex-stored key from the "d_3deskey" row. If no row exists, it creates a random
		// key and saves it, so the first encode call creates the key that later encodes and
		// use3desDecode reuse. The value is encrypted as UTF-8 bytes and returned hex-encoded.
		DBMoudle v_db = NationwideSecurePayAppliaction.getInstance().getMoudle(DBMoudle.class);
		List<KVEntity> v_list = null;
		try {
			v_list = v_db.query(KVEntity.class, "d_3deskey");
		} catch (Exception e1) {
			e1.printStackTrace();
			ZJLogger.getInstance().error("获取3deskey密钥异常："+e1.getMessage());
		}
		byte[] v_3deskey;
		if(v_list!=null && v_list.size()!=0){
			v_3deskey = ZJEncryptionUtil.hexDecode(v_list.get(0).getValue());
		}else{
			// 24 bytes are three 8-byte DES keys, the key length DESede takes.
			v_3deskey = ZJEncryptionUtil.getRandomByte(24); //24位密钥，3DES加密
			try {
				v_db.insertOrUpdateById(new KVEntity("d_3deskey", ZJEncryptionUtil.hexEncode(v_3deskey)), "d_3deskey");
			} catch (Exception e) {
				e.printStackTrace();
				ZJLogger.getInstance().error("向数据库中保存3deskey密钥异常："+e.getMessage());
			}
		}
		byte[] v_data = null;
		try {
			v_data = ZJEncryptionUtil.encryptDESede(v_3deskey, value.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("使用3deskey密钥加密异常："+e.getMessage());
		}
		return ZJEncryptionUtil.hexEncode(v_data);
	}
	/**
	 * <p>Title: use3desDecode</p>
	 *
	 * @param value
	 * @return
	 */
	public static String use3desDecode(String value) {
		// Uses the same "d_3deskey" row as use3desEncode but never creates the key. It returns
		// null when no key is stored yet, and also when hex decoding or decryption throws, since
		// the exception is only logged.
		DBMoudle v_db = NationwideSecurePayAppliaction.getInstance().getMoudle(DBMoudle.class);
		List<KVEntity> v_list = null;
		try {
			v_list = v_db.query(KVEntity.class, "d_3deskey");
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("获取3deskey密钥异常："+e.getMessage());
		}
		byte[] v_3deskey;
		String v_ret = null;
		if(v_list!=null && v_list.size()!=0){
			v_3deskey = ZJEncryptionUtil.hexDecode(v_list.get(0).getValue());
			try {
				byte[] v_src = ZJEncryptionUtil.hexDecode(value);
				v_ret = new String(ZJEncryptionUtil.decryptDESede(v_3deskey, v_src),"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				ZJLogger.getInstance().error("使用3deskey密钥解密异常："+e.getMessage());
			}
		}else{
			v_ret = null;
		}
		return v_ret;
	}
	/**
	 * <p>Title: isCheckPhone</p>
	 */
	public static String  isCheckPhone(String phone) {
		// Normalises a phone number: null-like input gives null, spaces and hyphens are removed,
		// and only the last 11 characters are kept. Example: "+86 123-4567-8901" becomes
		// "+8612345678901" (14 characters), then "12345678901". Shorter results are returned as
		// they are.
		if (CommHelper.checkNull(phone)) {
			return null;
		} else {
			phone = phone.replaceAll(" ", "");
			phone = phone.replaceAll("-", "");
			int v_phoneLengh = phone.length();
			if (v_phoneLengh > 11) {
				phone = phone.substring( v_phoneLengh - 11, v_phoneLengh);
			}
			return phone;
			
		}
	}
	/**
	 * <p>Title: getAllPhones</p>
	 *
	 * @param activity
	 * @return
	 */
	public static List<ContactItem> getAllPhones(BaseActivity activity) {
		// Merges both contact sources with the phone book first. A SIM entry is appended only if
		// its normalised number is not already in the phone list. Duplicates within one source are
		// kept, and the returned list is the phone list itself.
		List<ContactItem> v_sim = getSIMContacts(activity);
		List<ContactItem> v_phone = getPhoneContacts(activity);
		for (ContactItem phone : v_sim) {
			boolean v_found = false;
			for (ContactItem p : v_phone) {
				if (phone.getPhone().equals(p.getPhone())) {
					v_found = true;
					break;
				}
			}
			if (!v_found) {
				v_phone.add(phone);
			}
		}
		return v_phone;
	}
	

	private static List<ContactItem> getSIMContacts(BaseActivity activity) {
		ContentResolver resolver = activity.getContentResolver();
		List<ContactItem> mPhoneList = new ArrayList<ContactItem>();
		// 读取SIM卡手机号,有两种可能:content://icc/adn与content://sim/adn
		Uri uri = Uri.parse("content://icc/adn");
		// The SIM's ADN provider is queried with the same projection and "data2='2'" selection as
		// the phone-book query.
		Cursor phoneCursor = resolver.query(uri, new String[] {
				Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.DATA 
			},
			"data2='2'", null, null);
		// A provider that returns no cursor yields an empty list rather than an error.
		if(phoneCursor==null){
			return mPhoneList;
		}
		while (phoneCursor.moveToNext()) {
			// Indexes 2 and 1 follow the projection order: DATA is the number, DISPLAY_NAME the
			// name.
			String phoneNumber = phoneCursor.getString(2);
			String dispName = phoneCursor.getString(1);
			if (!TextUtils.isEmpty(phoneNumber)) {
				ContactItem item = new ContactItem(dispName, isCheckPhone(phoneNumber));
				mPhoneList.add(item);
			}
		}
		// The cursor is closed only after the loop, so an exception while reading rows leaves it
		// open.
		phoneCursor.close();
		return mPhoneList;
	}
	private static List<ContactItem> getPhoneContacts(BaseActivity activity) {
		// Reads the phone book's phone rows with the same projection and filter as getSIMContacts.
		// Rows with an empty number are skipped, and numbers are normalised through isCheckPhone.
		List<ContactItem> mPhoneList = new ArrayList<ContactItem>();
		ContentResolver resolver = activity.getContentResolver();
		// 得到手机通讯录联系人信息
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, new String[] {
				Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.DATA
			},
			"data2='2'", null, null);
		if(phoneCursor==null){
			return mPhoneList;
		}
		while (phoneCursor.moveToNext()) {
			String phoneNumber = phoneCursor.getString(2);
			String dispName = phoneCursor.getString(1);
			if (!TextUtils.isEmpty(phoneNumber)) {
				ContactItem item = new ContactItem(dispName, isCheckPhone(phoneNumber));
				mPhoneList.add(item);
			}
		}
		phoneCursor.close();
		return mPhoneList;
	}
	
	/**
	 * Exact match on the normalised number; the first match wins. An unknown number gives "", so
	 * records get an empty name instead of null.
	 */
	private static String getNameByPhone(final String phone, List<ContactItem> list){
		for(ContactItem item: list){
			if(item.getPhone().equals(phone))
				return item.getName();
		}
		return "";
	}
	
	
	
	/**
	 * Hex is decoded to bytes and then to a Bitmap. BitmapFactory.decodeByteArray returns null for
	 * data it cannot read, so the 1x1 ALPHA_8 fallback applies only when something is thrown, such
	 * as an out-of-memory error.
	 */
	public static Bitmap decodeBitmapFromHex(final String srcDara){
		byte[] v_data = ZJEncryptionUtil.hexDecode(srcDara);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(v_data, 0, v_data.length);
		} catch (Throwable e) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		}
		return bitmap;
	}
	
	public static String getCurrentTimehhmmss() {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. HH
		// gives 24-hour time in the default time zone.
		SimpleDateFormat v_format = new SimpleDateFormat("HH:mm:ss");
		return v_format.format(new Date());
	}
	public static String getTime(String time){
		try {
			// Reformats a 14-digit yyyyMMddHHmmss stamp as "yyyy-MM-dd HH:mm:ss". On a parse
			// failure the input string is returned unchanged.
			SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
	        Date date = formater.parse(time);   
	        formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = formater.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("格式化时间异常："+e.getMessage());
		}
		return time;
	}
	
	public static String getDate(String time){
		SimpleDateFormat formater;
		try {
			// Same parse as getTime but keeps only "yyyy/MM/dd", and returns "" instead of the
			// input when parsing fails.
			formater = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = formater.parse(time);   
	        formater = new SimpleDateFormat("yyyy/MM/dd");
			time = formater.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("格式化时间异常："+e.getMessage());
			time = "";
		}
		
		return time;
	}
	
	/**
	 * Reads the per-user JSON array written by addTransPhone and sets a "name" on each entry from
	 * the current contacts. The names are not written back, so the stored entries keep only
	 * "phone". A missing row or any exception gives an empty array.
	 */
	public static JSONArray getLastTransRecord(BaseActivity activity){
		JSONArray v_ret = new JSONArray();
		try {
			DBMoudle v_db = NationwideSecurePayAppliaction.getInstance().getMoudle(DBMoudle.class);
			List<KVEntity> v_list = v_db.query(KVEntity.class , getTransPhoneKey());
			if(v_list==null || v_list.size()==0)
				return v_ret;
			String v_data = v_list.get(0).getValue();
			List<ContactItem> v_contactList = getAllPhones(activity);
			JSONArray v_record = new JSONArray(v_data);
			for(int i=0; i<v_record.length(); i++){
				String phone = v_record.optJSONObject(i).optString("phone");
				String name = getNameByPhone(phone, v_contactList);
				v_record.optJSONObject(i).put("name", name);
			}
			v_ret = v_record;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v_ret;
	}
	private static String getTransPhoneKey(){
		// Suffixing with the login phone keeps each user's transfer history in its own row.
		return "d_ltpr_"+GlobalDataHelper.getInstance().getString("g_login_phone");
	}
	
	/**
	 * Moves phone to the front of the stored history by removing an earlier entry with the same
	 * number and rebuilding the array with the new entry first. Example: [A, B, C] plus B gives
	 * [B, A, C]. Unlike the bank-card list, this history is not capped.
	 */
	public static void addTransPhone(String phone){
		try {
			DBMoudle v_db = NationwideSecurePayAppliaction.getInstance().getMoudle(DBMoudle.class);
			List<KVEntity> v_list = v_db.query(KVEntity.class, getTransPhoneKey());
			JSONArray v_data;
			if(v_list==null || v_list.size()==0){
				v_data = new JSONArray();
			}else{
				v_data = new JSONArray(v_list.get(0).getValue());
			}
			for(int i=0;i<v_data.length();i++){
				if(phone.equals(v_data.optJSONObject(i).optString("phone"))){
					v_data.remove(i);
					break;
				}
			}
			JSONObject v_temp = new JSONObject();
			v_temp.put("phone", phone);
			JSONArray v_tempdata = new JSONArray();
			v_tempdata.put(v_temp);
			for(int i=0; i<v_data.length(); i++){
				v_tempdata.put(v_data.optJSONObject(i));
			}
			v_db.insertOrUpdateById(new KVEntity(getTransPhoneKey(), v_tempdata.toString()), getTransPhoneKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the stored card-number history followed by any bound card numbers from
	 * "g_bindBankCards" that are not already in it. The result is an array of plain strings, and
	 * that global must hold a JSONArray of objects.
	 */
	public static JSONArray getAllBankCardList(){
		JSONArray v_records = getBankCardRecordList();
		
		if(GlobalDataHelper.getInstance().containKey("g_bindBankCards")){
			JSONArray v_cards = (JSONArray) GlobalDataHelper.getInstance().get("g_bindBankCards");
			for(int i=0;i<v_cards.length();i++){
				if(!containBankNum(v_records, v_cards.optJSONObject(i).optString("bankCardNum"))){
					// Putting at index length() appends to the end.
					v_records.put(v_records.length(), v_cards.optJSONObject(i).optString("bankCardNum"));
				}
			}
		}
		return v_records;
	}
	/**
	 * Compares entries by optString, so non-string entries are matched by their string form.
	 */
	private static boolean containBankNum(JSONArray data ,String bankNum){
		for(int i=0 ;i<data.length();i++){
			if(data.optString(i).equals(bankNum))
				return true;
		}
		return false;
	}
	
	/**
	 * A missing row or a query or parse failure gives an empty array.
	 */
	public static JSONArray getBankCardRecordList(){
		JSONArray v_record = new JSONArray();
		try {
			DBMoudle v_db = NationwideSecurePayAppliaction.getInstance().getMoudle(DBMoudle.class);
			List<KVEntity> v_list = v_db.query(KVEntity.class , getBankCardRecordKey());
			if(v_list==null || v_list.size()==0)
				v_record = new JSONArray();
			else
				v_record = new JSONArray(v_list.get(0).getValue());
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("查询历史交易银行列表异常："+e.getMessage());
		}
		return v_record;
	}
	private static String getBankCardRecordKey(){
		// Per-user row key for the bank-card history, built from the login phone like the
		// transfer-history key.
		return "d_bcr_"+GlobalDataHelper.getInstance().getString("g_login_phone");
	}
	
	public static String getLockPinKey(){
		// Per-user key name built the same way as the history keys.
		return "d_lock_pin_"+GlobalDataHelper.getInstance().getString("g_login_phone");
	}
	
	/**
	 * Moves bankNum to the front of the stored card history and keeps at most five entries.
	 * Example: [a, b, c, d, e] plus f gives [f, a, b, c, d]; [a, b, c, d, e] plus c gives [c, a,
	 * b, d, e].
	 */
	public static void addBankCardRecord(String bankNum){
		try {
			DBMoudle v_db = NationwideSecurePayAppliaction.getInstance().getMoudle(DBMoudle.class);
			List<KVEntity> v_list = v_db.query(KVEntity.class, getBankCardRecordKey());
			JSONArray v_record = new JSONArray();
			if(v_list==null || v_list.size()==0){
				v_record = new JSONArray();
			}else{
				v_record = new JSONArray(v_list.get(0).getValue());
			}
			for(int i=0; i<v_record.length(); i++){
				if(bankNum.equals(v_record.optString(i))){
					v_record.remove(i);
					break;
				}
			}
			JSONArray v_temp = new JSONArray();
			v_temp.put(bankNum);
			for(int i=0; i<v_record.length(); i++){
				// Stops after indexes 0 to 3, so four old entries plus the new one make the cap of
				// five.
				if(i>3)
					break;
				v_temp.put(v_record.optString(i));
			}
			v_db.insertOrUpdateById(new KVEntity(getBankCardRecordKey(), v_temp.toString()), getBankCardRecordKey());
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("添加历史交易银行列表异常："+e.getMessage());
		}
	}
	/**
	 * Removes the first entry equal to bankNum and always rewrites the row. When no row existed,
	 * an empty array "[]" is stored.
	 */
	public static void delBankCardRecord(String bankNum){
		try {
			DBMoudle v_db = NationwideSecurePayAppliaction.getInstance().getMoudle(DBMoudle.class);
			List<KVEntity> v_list = v_db.query(KVEntity.class, getBankCardRecordKey());
			JSONArray v_record = new JSONArray();
			if(v_list==null || v_list.size()==0){
				v_record = new JSONArray();
			}else{
				v_record = new JSONArray(v_list.get(0).getValue());
			}
			for(int i=0; i<v_record.length(); i++){
				if(bankNum.equals(v_record.optString(i))){
					v_record.remove(i);
					break;
				}
			}
			v_db.insertOrUpdateById(new KVEntity(getBankCardRecordKey(), v_record.toString()), getBankCardRecordKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Numbers under 9 characters are returned unchanged. Longer ones keep the first and last 4
	 * characters, mask the middle with '*', and get a space after every 4th character. Example:
	 * "1234567890123456" becomes "1234********3456", then "1234 **** **** 3456 " with a trailing
	 * space, because the length is a multiple of 4.
	 */
	public static String formatBankCardNum(String bankCardNum){
		String v_data = bankCardNum;
		if(bankCardNum.length()>=9){
			String v_temp = "************************************************************************";
			int v_len = bankCardNum.length();
			String v_a = v_temp.substring(0, v_len-8);
			v_data = bankCardNum.substring(0, 4) + v_a + bankCardNum.substring(v_len-4);
			StringBuffer sb = new StringBuffer();
			for(int i=0; i<v_data.length(); i++){
				sb.append(v_data.charAt(i));
				// i % 4 == 3 places the space after characters 4, 8, 12 and so on.
				if(i!=0 && i%4==3)
					sb.append(" ");
			}
			bankCardNum = sb.toString();
		}
		return bankCardNum;
	}
	
	/**
	 * Looks up the "bindBankcardId" of the bound card whose "bankCardNum" equals bankCardNum. It
	 * returns null when the global is absent or nothing matches, and "" when the matching object
	 * has no id field.
	 */
	public static String getBankCardId(String bankCardNum){
		String bankCardId = null;
		if(GlobalDataHelper.getInstance().containKey("g_bindBankCards")){
			JSONArray v_cards = (JSONArray) GlobalDataHelper.getInstance().get("g_bindBankCards");
			for(int i=0;i<v_cards.length();i++){
				if(bankCardNum.equals(v_cards.optJSONObject(i).optString("bankCardNum"))){
					bankCardId = v_cards.optJSONObject(i).optString("bindBankcardId");
					break;
				}
			}
		}
		return bankCardId;
	}
	
	public static JSONArray getSupportBankList(){
		// The "g_supportBankList" global is cast directly, so it must hold a JSONArray.
		return (JSONArray) GlobalDataHelper.getInstance().get("g_supportBankList");
	}
	
}
