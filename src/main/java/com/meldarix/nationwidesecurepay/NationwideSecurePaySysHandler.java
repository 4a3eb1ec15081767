/*
 * Dispatches app-wide events posted as messages: login prompts, session timeout and retry, silent
 * re-login, idle lock-screen polling and background account fetches. Network calls run on
 * ZJThreadPool, and their results come back as further messages to this handler, so each stage is
 * a separate message. The retry chain runs as follows: a timeout dialog leads to RE_SESSION_INIT,
 * which re-inits the session and posts either doHideLogin or INIT_SESSION_FAIL, whose dialog loops
 * back to RE_SESSION_INIT. State is shared through GlobalDataHelper keys: g_customerId gates the
 * account fetches and the lock check, and g_user_input_time and g_isLockScreen drive the lock
 * polling.
 */
package com.meldarix.nationwidesecurepay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnDialogClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.ApplicationShutDownListener;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.thread.ZJThreadPool;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJEncryptionUtil;
import com.meldarix.zjcore.util.ZJLogger;

import java.util.List;

public class NationwideSecurePaySysHandler extends SystemHandler implements DialogInterface.OnClickListener,ApplicationShutDownListener{
    /**
     * Message codes for the switch in handleMessage; the SYS_* codes it also handles come from
     * SystemHandler.
     */
    public final static int READ_CONFIG             =   15793169;//读取配置信息
    public final static int INIT_DATA               =   15793174;//初始化信息
    public final static int RELOGIN_OK              =   15793170;//登陆成功
    public final static int DEAL_OTHER_LOGIN        =   15793171;//异地登录处理
    public final static int RE_SESSION_INIT         =   15793172;//重新初始化内部session
    public final static int INIT_MAIN_CUSTOMER      =   15793173;//初始化主账户信息
    public final static int LOAD_INI_CONFIG         =   15793175;//加载配置文件
    public final static int SHOW_NEDD_LOGIN         =   15793165;//显示需要登录对话框
    public final static int doHideLogin             =   15793166;//隐式登陆
    public final static int CHECK_LOCK_SCREEN       =   15793167;//检测锁屏
    public final static int REFRESH_USER_BIND_CARD  =   15793168;//刷新用户的绑定的信用卡
    public final static int QUERY_USER_INFO         =   15793164;//查询用户信息
    public final static int INIT_SESSION_FAIL       =   15793163;//session初始化失败
    
    
    
    
    /**
     * Stops a second "logged in elsewhere" dialog from stacking. Set on the first SYS_OTHER_LOGIN and
     * cleared by that dialog's OK button or by RELOGIN_OK.
     */
    private boolean isLoging=false;//标示用户是否已经在登录中
	/**
	 * The handler registers as a shutdown listener on the application it serves.
	 */
	public NationwideSecurePaySysHandler(ZJApplication appliaction) {
		super(appliaction);
		appliaction.addShutDownListener(this);
	}
	@Override
	public void handleMessage(Message msg) {
		// The base class sees every message first, including the codes handled below.
		super.handleMessage(msg);
		switch(msg.what){
		    case SHOW_NEDD_LOGIN:
		        // msg.obj carries the name of the page the user tried to open; when it is null, no
		        // prompt is shown.
		        if(msg.obj!=null){
		            final String toAcivity=msg.obj.toString();
		            DialogHelper.createHintDialog(getCurrentBaseActivity(), "提示",
		                    "使用该功能需要您进行注册或登录，请点击确定继续！", "确定", "取消",new ZJOnDialogClickListener() {
                                @Override
                                public void onZJClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The requested page name is stored under
                                    // g_beforLogin_activity before the login_input_phone page
                                    // opens through SYS_INTENT.
                                    GlobalDataHelper.getInstance().put("g_beforLogin_activity",toAcivity);
                                    Message v_msg=new Message();
                                    v_msg.what=SYS_INTENT;//显示页面
                                    v_msg.obj=new ActivityIntentInfo(NationwideSecurePaySysHandler.this.getCurrentBaseActivity(),"login_input_phone",null,null,null);
                                    sendMessage(v_msg);
                                }
                            },new ZJOnDialogClickListener(){
                                @Override
                                public void onZJClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
		        }
		        break;
		    case INIT_SESSION_FAIL:
		        dealSessionInitFail();
		        break;
		    case QUERY_USER_INFO:
		        queryUserInfo();
		        break;
            case REFRESH_USER_BIND_CARD:
                refreshUserBindCards();
                break;
			case RE_SESSION_INIT:
				reSessionInit();
				break;
			case LOAD_INI_CONFIG:
				break;
			case INIT_MAIN_CUSTOMER:
				break;
			case SYS_SESSION_TIME_OUT://session超时
				dealSessionTimeOut();
				break;
            case SYS_OTHER_LOGIN://他处登录
                // While a logged-in-elsewhere dialog is open, repeat notices are dropped rather
                // than queued.
                if(!isLoging){
                    isLoging=true;
                    showOtherLogin();
                }
                break;
			case DEAL_OTHER_LOGIN:
				dealOtherLogin();
				break;
			case RELOGIN_OK:
	            // Clearing the flag lets a later SYS_OTHER_LOGIN show its dialog again.
	            isLoging=false;
	            break;
			case INIT_DATA:
				initData();
				break;
			case READ_CONFIG:
				readConfig();
				break;
			case doHideLogin:
			    doLogin();
			    break;
			case CHECK_LOCK_SCREEN:
			    checkLockScreen();
			    break;
		}
	}
	
	/**
	 * Runs only when a customer id is stored. The request sends the login phone and client id on a
	 * pool thread.
	 */
	private void queryUserInfo(){
        if(GlobalDataHelper.getInstance().containKey("g_customerId")){
            ZJThreadPool.getInstance().addRunnable(new Runnable() {
                @Override
                public void run() {
                    try{
                        JSONObject v_send=new JSONObject();
                        v_send.put("phone", GlobalDataHelper.getInstance().getString("g_login_phone"));
                        v_send.put("clientId", "1086");
                        String v_ret=mAppliation.getMoudle(HttpNetMoudle.class).synPostTrans("easyRecharge/queryUserInfo",v_send.toString(),null);
                        JSONObject v_data=new JSONObject(v_ret);
                        // A reply without a code counts as -1 and so as a failure. Failures retry
                        // after 100000 ms (100 s).
                        if(v_data.optInt("code",-1)!=0){
                            ZJLogger.getInstance().error("查询用户信息异常:"+v_data.optString("msg"));
                            sendEmptyMessageDelayed(QUERY_USER_INFO,100000);
                        }else{
                            // If data is missing, optJSONArray yields null and the next call
                            // throws. The catch below then retries, just as for a failure code.
                            JSONArray v_userInfo=v_data.optJSONArray("data");
                            GlobalDataHelper.getInstance().put("g_shareClientInfo2",v_userInfo.optJSONObject(0).optString("clientShare"));
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        ZJLogger.getInstance().error("查询用户信息异常:"+e.getMessage());
                        sendEmptyMessageDelayed(QUERY_USER_INFO,100000);
                    }
                }
            });
        }
	}
	
	/**
	 * Locks the app after 3 minutes without input, polling every 56 seconds. For example, with
	 * input at t=0, a poll at 200000 ms sees 200000 > 180000 and locks, while exactly 180000 does
	 * not lock. It acts only when a lock PIN row exists and the lock screen is not already marked
	 * as showing. Every path that returns normally schedules the next poll, so one
	 * CHECK_LOCK_SCREEN keeps the loop alive. A g_user_input_time that does not parse throws
	 * before any rescheduling.
	 */
	public void checkLockScreen(){
	    int v_check_time=3*60*1000;
	    int v_check_period=56*1000;
	    if(GlobalDataHelper.getInstance().containKey("g_user_input_time") && GlobalDataHelper.getInstance().containKey("g_customerId")){
	        long v_time=Long.parseLong(GlobalDataHelper.getInstance().getString("g_user_input_time"));
	        long v_current=System.currentTimeMillis();
	        // While showOtherLogin has pushed the input time into the future, this difference is
	        // negative, so no lock happens.
	        if(v_current-v_time>v_check_time){
	            try {
                    List<KVEntity> v_list=mAppliation.getMoudle(DBMoudle.class).query(KVEntity.class, NationwidesecurepayHelper.getLockPinKey());
                    if(v_list.size()>0){
                        if(!"1".equals(GlobalDataHelper.getInstance().getString("g_isLockScreen"))){
                            String v_tempName=NationwidesecurepayHelper.getBaseActivityName(getCurrentBaseActivity().getClass());
                            if(v_tempName!=null){
                                Bundle v_bundle=new Bundle();
                                v_bundle.putString("backActivity", v_tempName);
                                //跳转前先标记为锁屏状态
                                GlobalDataHelper.getInstance().put("g_isLockScreen","1");
                                getCurrentBaseActivity().sendMessage(SYS_INTENT, new ActivityIntentInfo(getCurrentBaseActivity(),"inputlock_lock",null,v_bundle,""));
                                sendEmptyMessageDelayed(CHECK_LOCK_SCREEN, v_check_period);
                            }else{
                                GlobalDataHelper.getInstance().put("g_isLockScreen","1");
                                getCurrentBaseActivity().sendMessage(SYS_INTENT,new ActivityIntentInfo(getCurrentBaseActivity(),"inputlock_lock",null,null,""));
                                sendEmptyMessageDelayed(CHECK_LOCK_SCREEN, v_check_period);
                            }
                        }else{
                            sendEmptyMessageDelayed(CHECK_LOCK_SCREEN, v_check_period);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
	        }
	    }
	    sendEmptyMessageDelayed(CHECK_LOCK_SCREEN, v_check_period);
	}
	
	/**
	 * Runs only when a customer id is stored. On success, the data array is stored as-is under
	 * g_bindBankCards, so it is null if the reply lacks data.
	 */
	private void refreshUserBindCards(){
	    if(GlobalDataHelper.getInstance().containKey("g_customerId")){
            ZJThreadPool.getInstance().addRunnable(new Runnable() {
                @Override
                public void run() {
                    try{
                        JSONObject v_send=new JSONObject();
                        v_send.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
                        String v_ret=mAppliation.getMoudle(HttpNetMoudle.class).synPostTrans("easyRecharge/queryUserBindBankcard",v_send.toString(),null);
                        JSONObject v_data=new JSONObject(v_ret);
                        if(v_data.optInt("code",-1)!=0){
                            ZJLogger.getInstance().error("查询用户绑定银行卡信息异常:"+v_data.optString("msg"));
                            // Like queryUserInfo, failures retry after 100000 ms.
                            sendEmptyMessageDelayed(REFRESH_USER_BIND_CARD,100000);
                        }else{
                            JSONArray v_bankList=v_data.optJSONArray("data");
                            GlobalDataHelper.getInstance().put("g_bindBankCards",v_bankList);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        ZJLogger.getInstance().error("查询用户绑定银行卡信息异常:"+e.getMessage());
                        sendEmptyMessageDelayed(REFRESH_USER_BIND_CARD,100000);
                    }
                }
            });
        }
	}
	
    private void showOtherLogin(){
        getCurrentBaseActivity().dismissNetDialog();
        // The dialog is not cancelable, so only its OK button, or a RELOGIN_OK message, clears
        // isLoging.
        AlertDialog.Builder v_builder=new AlertDialog.Builder(getCurrentBaseActivity());
        v_builder.setTitle("提示");
        v_builder.setMessage("您已在他处登录！");
        v_builder.setCancelable(false);
        // The input time is moved 100000000000 ms (about 3.2 years) ahead, so the idle difference
        // stays negative and no lock fires while this dialog is up.
        GlobalDataHelper.getInstance().put("g_user_input_time",System.currentTimeMillis()+100000000000l);//暂时推迟锁屏检查
        v_builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Moving the input time 1000000000 ms (about 11.6 days) back makes the idle
                // difference exceed 3 minutes. The immediate check below therefore locks at once
                // if a PIN is stored.
                GlobalDataHelper.getInstance().put("g_user_input_time",System.currentTimeMillis()-1000000000l);
                // 立即检查锁屏
                sendEmptyMessage(CHECK_LOCK_SCREEN);
                isLoging = false;
            }
        });
        v_builder.create();
        v_builder.show();
    }
    
	
	
	/**
	 * Removing g_customerId stops the customer-gated work: user info, bank cards and the lock
	 * check. The current page name is then recorded, and login opens with t_sessionTimeout true
	 * and canback false.
	 */
	private void dealOtherLogin(){
		GlobalDataHelper.getInstance().clear("g_customerId");
		getCurrentBaseActivity().dismissNetDialog();
		GlobalDataHelper.getInstance().put("g_beforLogin_activity", NationwidesecurepayHelper.getBaseActivityName(getCurrentBaseActivity().getClass()));
	    Bundle v_bunBundle=new Bundle();
		v_bunBundle.putBoolean("t_sessionTimeout", true);
		v_bunBundle.putBoolean("canback", false);
		getCurrentBaseActivity().sendMessage(SYS_INTENT, new ActivityIntentInfo(getCurrentBaseActivity(), "login_input_phone",null,v_bunBundle,""));
	}
	
	private void dealSessionTimeOut(){
		getCurrentBaseActivity().dismissNetDialog();
		// This handler serves as both button listeners; onClick tells them apart by the button id.
		DialogHelper.createHintDialog(getCurrentBaseActivity(), "提示", "网络连接失败!", "重试", "退出", this, this).show();
	}
	
	/**
	 * Generates 24 random bytes (the triple-DES key length) and stores them hex-encoded, as 48
	 * characters, under d_3deskey. The soft_init flag is saved only after the insert succeeds. If
	 * the insert fails, the flag stays false, and the next init queues INIT_DATA again.
	 */
	private void initData(){
		DBMoudle v_db=mAppliation.getMoudle(DBMoudle.class);
		byte[] v_3deskey=ZJEncryptionUtil.getRandomByte(24);
		try {
            v_db.insertOrUpdateById(new KVEntity("d_3deskey",ZJEncryptionUtil.hexEncode(v_3deskey)), "d_3deskey");
            v_db.saveBooleanBySharedPreferences("soft_init", true);
        } catch (Exception e) {
            e.printStackTrace();
            ZJLogger.getInstance().error("向数据库中保存3deskey密钥异常："+e.getMessage());
        }
	}
	
	private void readConfig(){
	    
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Button ids other than positive and negative are ignored.
		if(which==DialogInterface.BUTTON_POSITIVE){
			// 需要重试
			sendEmptyMessage(RE_SESSION_INIT);
		}else if(which==DialogInterface.BUTTON_NEGATIVE){
			// 退出
			mAppliation.shutdown();
		}
	}
	
	/**
	 * Re-initialises the session, then logs in on a pool thread with the stored account and a
	 * password encrypted using the account as key.
	 */
	private void doLogin(){
	    getCurrentBaseActivity().dismissNetDialog();
	    ZJThreadPool.getInstance().addRunnable(new Runnable() {
            @Override
            public void run() {
                try{
                    mAppliation.getMoudle(HttpNetMoudle.class).synInitSession();//初始化session
                    JSONObject v_send=new JSONObject();
                    v_send.put("loginAccount", GlobalDataHelper.getInstance().getString("g_login_account"));
                    v_send.put("pwd", ZJEncryptionUtil.encrypt(GlobalDataHelper.getInstance().getString("g_login_pass"), GlobalDataHelper.getInstance().getString("g_login_account")));
                    v_send.put("clientId", "1086");
                    String v_ret=mAppliation.getMoudle(HttpNetMoudle.class).synPostTrans("customer/yhdl",v_send.toString(),null);
                    JSONObject v_data=new JSONObject(v_ret);
                    if(v_data.optInt("code",-1)!=0){
                        ZJLogger.getInstance().info("隐式登陆失败！");
                    }else{
                        ZJLogger.getInstance().info("隐式登陆成功！");
                        // The customer id is read from the first element of the data array. A
                        // missing array throws, and the catch below skips the rest.
                        GlobalDataHelper.getInstance().put("g_customerId", v_data.optJSONArray("data").optJSONObject(0).optString("customerId"));
                        sendEmptyMessage(QUERY_USER_INFO);//查询用户详细信息
                    }
                    // The idle timer restarts whether the login succeeded or not. The bank-card
                    // refresh does nothing unless a customer id is already stored.
                    GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
                    sendEmptyMessage(REFRESH_USER_BIND_CARD);//查询
                }catch(Exception e){
                    e.printStackTrace();
                    ZJLogger.getInstance().error("隐式登陆异常:"+e.getMessage());
                }
            }
        });
	}
	
	/**
	 * The session-initialised state is cleared first, and a connecting dialog replaces any open
	 * net dialog. Both next steps, doLogin and dealSessionInitFail, dismiss it.
	 */
	private void reSessionInit(){
		final HttpNetMoudle v_net=mAppliation.getMoudle(HttpNetMoudle.class);
		v_net.setInitSession(false);
		getCurrentBaseActivity().dismissNetDialog();
		getCurrentBaseActivity().mNetDialog=DialogHelper.createNetConectingDialog(getCurrentBaseActivity(), false);
		ZJThreadPool.getInstance().addRunnable(new Runnable() {
			@Override
			public void run() {
				if(v_net.synInitSession()){
					// 隐式登陆
					sendEmptyMessage(doHideLogin);
				}else{
					sendEmptyMessage(INIT_SESSION_FAIL);
				}
			}
		});
	}
	
	/**
	 * Retry loops back to RE_SESSION_INIT with no limit, and exit shuts the application down.
	 */
	private void dealSessionInitFail(){
	    getCurrentBaseActivity().dismissNetDialog();
	    DialogHelper.createHintDialog(getCurrentBaseActivity(), "提示", "网络连接失败!", "重试", "退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 需要重试
                dialog.dismiss();
                sendEmptyMessage(RE_SESSION_INIT);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 退出
                dialog.dismiss();
                mAppliation.shutdown();
            }
        }).show();
	}

	/**
	 * Nothing is released here.
	 */
	@Override
	public void doShutDown() {
		
	}
}
