/*
 * Holds compile-time constants shared by the client: platform codes, paging and SMS timing
 * numbers, payment identifiers, key strings with G_ and D_ prefixes naming stored values, relative
 * request paths with an I_ prefix, and screen or menu action names with an A_ prefix. There are no
 * methods, no mutable state and no call order to keep. Because every field is a static final
 * primitive or string literal, Java inlines each value into the classes that read it at compile
 * time, so a changed value only takes effect in callers that are recompiled.
 */
package com.meldarix.nationwidesecurepay;

public class Constance {
	/**
	 * The three platform codes are distinct ints 1 to 3, and Config.PLATFORM_TYPE selects one of
	 * them, so adding a code needs a value not already used.
	 */
	public static final int PLATFORM_DEVELOP = 1;//开发  
	public static final int PLATFORM_TEST = 2;//测试  
	public static final int PLATFORM_OFFICIAL = 3;//正式  
	
	/**
	 * With ten entries per page, 25 records would fill two full pages and leave five for a third.
	 */
	public static final int PAGE_SIZE = 10; // 每页条数 
	/**
	 * An int type code, not a string like the IDs below; its comment names 1 and 2 as the known
	 * types, and this constant fixes it to 1.
	 */
	public static final int SEND_SMS_TYPE = 1; // 产生短信类型 （1：获取token 2:话费充值验证）
	public static final int MES_WAIT_TIME = 60; // 获取短信验证码的间隔时间
	
	/**
	 * These payment and transaction identifiers are strings, not numbers, so they must be compared
	 * with equals rather than ==.
	 */
	public static final String PAY_UNION_ID = "1"; // 银联的ID
	public static final String PAY_EPAY_ID = "100000"; // 电子支付帐户的ID
	public static final String TRANSID = "3333"; // 交易ID
	
	/**
	 * For every G_ and D_ constant, the string value, not the field name, is the key that is used,
	 * and all of these values differ from one another, so no two keys can collide.
	 */
	public static final String G_MAIN_CONFIG = "g_mainConfig";
	public static final String G_supportBankList = "g_supportBankList";//支持的银行列表
	/**
	 * The value is spelled "g_activities" while the field name is spelled differently, so a text
	 * search for the stored key must use the value.
	 */
	public static final String G_activites = "g_activities";//活动的数据
	public static final String G_bindBankCards = "g_bindBankCards";//绑定的银行卡信息
	/**
	 * These G_ login keys have D_ counterparts further down with different strings, for example
	 * "g_login_account" versus "d_login_account", so the two sets never overwrite each other.
	 */
	public static final String G_login_phone = "g_login_phone";//当前登录的手机号码
	public static final String G_login_account = "g_login_account";//当前登录的用户账号
	public static final String G_login_pass = "g_login_pass";//当前登录的用户密码
	public static final String G_help_phone = "g_help_phone";//客服电话
	public static final String G_isLockScreen = "g_isLockScreen";//是否要锁屏
	/**
	 * The field name and its value differ: the key actually used is "g_charge_type".
	 */
	public static final String G_activeConsumptionChannel = "g_charge_type";//充值方式
	
	
	public static final String G_lastTransPhoneRecord = "g_lastTransPhoneRecord";//最后一次充值的手机号码记录
	/**
	 * A short key string; per its comment it names a database queue, while the G_ constant above
	 * holds the same record under a separate key.
	 */
	public static final String D_lastTransPhoneRecord = "d_ltpr";//最后一次充值的手机号码记录队列 数据库

	public static final String G_BG_URL = "g_bg_url"; //1号页面的背景图片
	public static final String G_REFRESH = "g_refresh"; //是否需要刷新此页面
	public static final String G_USER_INPUT_TIME = "g_user_input_time"; //用户最后操作时间
	public static final String G_amountList = "g_amountList"; //金额列表
	public static final String G_activeAmountList = "g_activeAmountList"; //活动金额列表
	
	public static final String G_thresholdList = "g_thresholdList"; //开放平台的阀值列表(静态变量)
	public static final String G_beforLogin_activity = "g_beforLogin_activity"; //登录窗口出现前的页面，登录完成后返回此页面
	public static final String G_communicationOperators = "g_communicationOperators"; //手机运营商
	public static final String G_shareClientInfo = "g_shareClientInfo"; //手机分享数据
	/**
	 * Differs from the key above only by its trailing 2, so the two share entries cannot be
	 * confused.
	 */
	public static final String G_shareClientInfo2 = "g_shareClientInfo2"; //手机分享数据(含分享截图)
	public static final String G_daijiao_phone_type = "g_daijiao_phone_type"; //判断手机号码运营商
	public static final String G_CUSTOMER_ID = "g_customerId"; //保存customerId值
	public static final String G_HOMEKEY_DOWN = "g_homekeydown"; //保存手机有点击home键
	public static final String G_userQrCode= "g_userQrCode"; //二维码内容
	/**
	 * The value uses underscores, "g_merchant_id", unlike the camel-case field name.
	 */
	public static final String G_merchantId="g_merchant_id";
	/**
	 * Unlike the other G_ keys, this value has no "g_" prefix.
	 */
	public static final String G_DetailNews_data="detailnews_data";//系统消息数据
	
	
	/**
	 * D_ keys name database entries, so changing one of these values would leave data saved under
	 * the old key unread.
	 */
	public static final String D_BankCradRecord = "d_bcr"; //最后一次充值的银行卡号

	/**
	 * This is only the name of the stored entry, not key material.
	 */
	public static final String D_3DESKEY = "d_3deskey";// 密钥
	public static final String D_LOGIN_AUTO = "d_loginAuto";//是否自动登录
	/**
	 * Each D_ login key is distinct from the G_ login key for the same item, so the database copy
	 * and the G_ copy are kept apart.
	 */
	public static final String D_LOGIN_ACCOUNT = "d_login_account";//登录用户帐号
	public static final String D_LOGIN_PHONE = "d_loginPhone";//登录手机号
	public static final String D_LOGIN_PASS = "d_loginPass";//登录用户密码
	public static final String D_LOCK_PIN = "d_lock_pin";//锁屏密码
	public static final String D_HUAFEI_PHONE = "d_huafeiphone";//最后一次充值的手机号码
	

	/****** 系统初始化 *****/
	public static final String SOFT_INIT = "soft_init";
	
	/****** 获取宣传信息 *****/
	public static final String I_message_hqxx = "message/hqxx";
	/****** 获取短信验证码 */
	public static final String I_verify_dxyzmhq = "verify/dxyzmhq";
	/****** 获取系统消息*/
	public static final String I_message_bcxxckjl = "message/bcxxckjl";
	
	/****** 用户登录 */
	public static final String I_customer_yhdl = "customer/yhdl";
	/****** 修改密码  ****/
	public static final String I_customer_xgmm = "customer/xgmm";
	/****** 客户端刷新  ****/
	public static final String I_client_khdxbbjc = "client/khdxbbjc";
	
	
	/****** 获取收费阀值*/
	public static final String I_payment_hqzffs_ex = "payment/hqzffs_ex";
	
	/****** 获取活动消费列表 */
	public static final String I_payment_hqzfbw = "payment/hqzfbw";

	/****** 获取支持的银行列表*/
	public static final String I_payment_hqyhlb_ex = "easyRecharge/queryClientTransPaymentSupportBank";
	
	/****** 换机注销用户 *****/
	public static final String I_ses_signOut = "ses/signOut";
/**********************************************************************************  easyRecharge**  **********************************************************************************/
	
	public static final String I_easyRecharge_userReg="easyRecharge/userReg";//用户注册，获取token
	/**
	 * Each I_easyRecharge path is a relative string with no leading or trailing slash, made of
	 * "easyRecharge/" and an action name.
	 */
	public static final String I_easyRecharge_bindBankcardAndAccount="easyRecharge/bindBankcardAndAccount";//绑定银行卡
	public static final String I_easyRecharge_queryUserBindBankcard="easyRecharge/queryUserBindBankcard";//用户绑定的银行卡列表
	/**
	 * Writing "public final static" instead of "public static final" has the same meaning in Java,
	 * since modifier order does not matter.
	 */
	public final static String I_easyRecharge_deletebindBankcard="easyRecharge/deletebindBankcard";//解绑银行卡
	public static final String I_easyRecharge_checkAccount="easyRecharge/checkAccount";//验证银行卡
	public final static String I_easyRecharge_bindBankcard="easyRecharge/bindBankcard";//绑定一个银行卡
	public final static String I_easyRecharge_queryMerchant="easyRecharge/queryMerchant";//商家查询（客户端方式）
	public final static String I_easyRecharge_queryTradeRecord="easyRecharge/queryTradeRecord";//交易明细
	public final static String I_easyRecharge_isCanJoinActivities="easyRecharge/isCanJoinActivities";//是否可以参加活动
	public final static String I_easyRecharge_joinActivities="easyRecharge/joinActivities";//参加活动
	public final static String I_easyRecharge_queryActivitiesAward="easyRecharge/queryActivitiesAward";//领取中奖信息
	public final static String I_easyRecharge_queryActivities="easyRecharge/queryActivities";//查询活动列表
	public final static String I_easyRecharge_recharge="easyRecharge/recharge";//充值
	public final static String I_easyRecharge_creditCardPayments="easyRecharge/creditCardPayments";//信用卡还款
	public final static String I_easyRecharge_bindMerchantUser="easyRecharge/bindMerchantUser";//绑定商户号
	public final static String I_easyRecharge_deleteBindMerchantUser="easyRecharge/deleteBindMerchantUser";//解绑商户号
	public final static String I_easyRecharge_updateBindMerchantUser="easyRecharge/updateBindMerchantUser";//更新商户号
	public final static String I_easyRecharge_queryBindMerchantUser="easyRecharge/queryBindMerchantUser";//查询绑定商户号列表
	public final static String I_easyRecharge_queryPhoneBalance="easyRecharge/queryPhoneBalance";//查询话费余额
	public final static String I_easyRecharge_queryUserInfo = "easyRecharge/queryUserInfo";//个人资料维护
	/**
	 * Declared without a comment; its value follows the same "easyRecharge/" pattern as the rest.
	 */
	public final static String I_easyRecharge_queryUserQrcode="easyRecharge/queryUserQrcode";
	
	
	/******* 快捷菜单 *************/
	
	public static final String A_share_content = "share_content"; // 分享内容
	/**
	 * A_ values are mostly the field name in lower case; A_MAIN is an exception, with the value
	 * "load_main".
	 */
	public static final String A_main_phone_tc = "main_phone_tc"; // 充值菜单
	public static final String A_more_bankyue = "more_bankyue"; // 银行余额查询
	public static final String A_HFCZ_choose = "hfcz_choose"; // 选择手机运营商充值
	public static final String A_hfdj_choose_fazhi = "hfdj_choose_fazhi"; // 选择手机运营商充值阀值
	/**
	 * The fazhi and jine variants share the "hfdj_choose_" prefix but differ in their final word,
	 * so each stays distinct.
	 */
	public static final String A_hfdj_choose_jine = "hfdj_choose_jine"; // 选择手机运营商充值金额
	
	
	/******* 话费充值申请相关 *************/
	
	public static final String A_hfdj_hfdj = "hfdj_hfdj"; // 最后一笔充值记录
	/**
	 * Each of these has a twin below with an "_hf" suffix; the suffix alone keeps the two groups
	 * apart.
	 */
	public static final String A_hfdj_input_banknum = "hfdj_input_banknum"; // 充值一个手机
	public static final String A_hfdj_choose_bankcard = "hfdj_choose_bankcard"; // 选择绑定的银行卡
	public static final String A_hfdj_choose_bank = "hfdj_choose_bank"; // 选择银行卡充值
	public static final String A_HFCZ_application = "hfcz_application"; // 充值订单
	
	/**
	 * The "_hf" suffix distinguishes these from the matching hfdj actions above, which carry the
	 * same comments.
	 */
	public static final String A_hfdj_input_banknum_hf = "hfdj_input_banknum_hf"; // 充值一个手机
	public static final String A_hfdj_choose_bankcard_hf = "hfdj_choose_bankcard_hf"; // 选择绑定的银行卡
	public static final String A_hfdj_choose_bank_hf = "hfdj_choose_bank_hf"; // 选择银行卡充值
	
	/**
	 * The two bind-success actions share a comment and differ only by the "_hf" suffix.
	 */
	public static final String A_hfdj_bindok_hf = "hfdj_bindok_hf"; // 绑卡成功
	public static final String A_hfdj_bindok = "hfdj_bindok"; // 绑卡成功

	/**
	 * The numbered variants "hfcz_application1" and "hfcz_choose_bank2" sit beside the unnumbered
	 * ones, and each is a separate value.
	 */
	public static final String A_HFCZ_application1 = "hfcz_application1"; // 充值订单1
	public static final String A_HFCZ_choose_bank = "hfcz_choose_bank"; // 选择银行卡充值
	public static final String A_HFCZ_choose_bank2 = "hfcz_choose_bank2"; // 选择银行卡充值2
	public static final String A_HFCZ_input_bank_card = "hfcz_input_bank_card"; // 输入银行卡充值信息
	
	
	/******* 消息首页相关 *************/
	
	public static final String A_MAIN = "load_main"; // 主界面
	/**
	 * The activity screen actions below all begin with "active_", and each has its own value.
	 */
	public static final String A_sys_news_detail="sys_news_detail";//系统消息详细
	
	public static final String A_active_getprize="active_getprize";//详情说明活动页面
	public static final String A_active_showprize="active_showprize";// 显示中奖界面
	public static final String A_active_dial="active_dial";//开始扭蛋（转盘滚动）
	public static final String A_active_prickegg="active_prickegg";//砸金蛋界面
	public static final String A_active_shake="active_shake";//开始扭蛋（晃动扭蛋）
	public static final String A_active_html="active_html";//活动详情的网页页面
	public static final String A_active_text="active_text";//活动介绍的文字页面
	/******* 我的相关 *************/
	public static final String A_my_bindbanknum = "my_bindbanknum"; // 绑定的银行卡
	public static final String A_my_recoder = "my_recoder"; // 充值记录
	public static final String A_my_phone = "my_phone"; // 充值手机号码管理
	/**
	 * No comment; the value matches the field name.
	 */
	public static final String A_recoder_detail="recoder_detail";
	/******* 我的相关->手机号码管理 *************/
	public static final String A_my_phone_del = "my_phone_del"; // 删除手机号码
	/**
	 * Both phone-management actions begin with "my_phone_".
	 */
	public static final String A_my_phone_detail = "my_phone_detail"; // 手机号码详细
	
	/******* 我的相关->绑定的银行卡 *************/
	public static final String A_my_bindbanknum_detail = "my_bindbanknum_detail"; // 绑卡详细
	/**
	 * All bound-card actions begin with "my_bindbanknum", followed by an optional suffix.
	 */
	public static final String A_my_bindbanknum_del = "my_bindbanknum_del"; // 绑卡删除
	public static final String A_my_bindbanknum_add_bank_input = "my_bindbanknum_add_bank_input"; // 银行卡绑卡详细
	public static final String A_my_bindbanknum_add_bank = "my_bindbanknum_add_bank"; // 新增银行卡
	public static final String A_my_bindbanknum_select = "my_bindbanknum_select"; // 选择绑定的银行卡
	
	/******* 设置相关 *************/
	public static final String A_setting_change_pwd1 = "setting_change_pwd1"; // 修改密码1
	/**
	 * The two password-change steps differ only by their trailing digit.
	 */
	public static final String A_setting_change_pwd2 = "setting_change_pwd2"; // 修改密码2
	public static final String A_main_my_msg = "main_my_msg"; // 我的信息
	public static final String A_setting_updateAPP = "setting_updateAPP"; // 更新应用
	public static final String A_setting_sys_news = "setting_sys_news"; // 系统消息版本控制
	public static final String A_setting_about = "setting_about"; // 关于
	public static final String A_setting_help = "setting_help"; // 帮助
	
	
	
	
	/******* 登录首页相关 *************/
	public static final String A_login_input_phone = "login_input_phone"; // 登录手机号
	public static final String A_login_input_pwd = "login_input_pwd"; // 登录密码
	public static final String A_login_input_code = "login_input_code"; // 手机验证码
	public static final String A_login_set_pwd = "login_set_pwd"; // 设置 密码
	/**
	 * This and the next constant share the same comment but have different values, so they act as
	 * two separate actions.
	 */
	public static final String A_lock_setpin = "lock_setpin"; // 锁屏页面再次进入程序时输入密码
	public static final String A_inputlock_lock = "inputlock_lock"; // 锁屏页面再次进入程序时输入密码
	public static final String A_inputlock_fail = "inputlock_fail"; // 输入失败，锁屏;
	public static final String A_login_set_lockpin = "login_set_lockpin"; // 登录并成功后，设置锁屏密码界面;
	
	public static final String A_login_register_agreement = "login_register_agreement"; // 注册协议;
	
	/******* 设置相关 *************/
	public static final String A_setting_check_update = "setting_check_update"; // 检测新版本
	/**
	 * These main-menu actions begin with "main_"; "main_hfcz" differs from the "hfcz_" recharge
	 * actions above, so the two do not clash.
	 */
	public static final String A_main_share = "main_share"; // 分享
	public static final String A_main_xykhk = "main_xykhk"; //信用卡还款
	public static final String A_main_hfye = "main_hfye"; //话费余额
	public static final String A_main_HFCZ = "main_hfcz"; //话费充值
	
	
}
