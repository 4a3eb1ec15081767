/*
 * Fixed client identity strings and the active platform type, which is taken from Constance's
 * platform codes, here its official value 3.
 */
package com.meldarix.nationwidesecurepay;

public class Config {
	
	/** 客户id  全国通定义 */
	public static final String CLIENT_ID = "1086"; 
	
	/** 客户版本  全国通定义 */
	public static final String CLIENT_VERSION = "2.0"; 
	
	/** 平台类型（1：开发，2：测试，3：正式） */
	public static final int PLATFORM_TYPE = Constance.PLATFORM_OFFICIAL; 
	
	/** 推荐人类型 */
	public static final String RECOMMEND_TYPE = "1"; 
	
	/** 推荐人ID */
	public static final String RECOMMEND_ID = "1"; 
	
	/** 渠道号 */
	public static final String CHANNEL_NO = "1"; 
}
