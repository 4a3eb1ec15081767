/*
 * Static helpers that fetch system services from the application object returned by
 * ZJApplication.getInstance(). They also ask the user to activate a device admin, test Wi-Fi,
 * mobile or any network connectivity, report traffic counters in KB, and check external storage.
 * Every method without a Context or ConnectivityManager parameter depends on that application
 * object being available.
 */
package com.meldarix.zjcore.util;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Environment;
import android.view.WindowManager;

import com.meldarix.zjcore.ZJApplication;

/**
 * 获取系统服务
 */
public class DeviceHelper {
	public static DevicePolicyManager getDevicePolicyManager() {
		return (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
	}
	
	public static KeyguardManager getKeyguardManager() {
		return (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
	}
	
	// 设备管理器未激活时请求激活
	public static void registAdminDevice(Context context, Class<? extends DeviceAdminReceiver> admin) {
		DevicePolicyManager devicePolicyManager = DeviceHelper.getDevicePolicyManager();
		ComponentName component = new ComponentName(context, admin);
		// The activation screen is launched only when the admin is not yet active, so repeat calls
		// after activation do nothing.
		if (!devicePolicyManager.isAdminActive(component)) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, component);
			context.startActivity(intent);
		}
	}
	
	/** 获取LocationManager服务 */
	public static LocationManager getLocationManager() {
		return (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
	}
	
	/** 获取WindowManager服务 */
	public static WindowManager getWindowManager() {
		return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	}
	
	/** 获取ActivityManager服务 */
	public static ActivityManager getActivityManager() {
		return (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	/** 获取NotificationManager服务 */
	public static NotificationManager getNotificationManager() {
		return (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/** 获取PackageManager服务 */
	public static PackageManager getPackManager() {
		return getContext().getPackageManager();
	}
	
	/** 获取ConnectivityManager服务 */
	public static ConnectivityManager getConnectivtyManager() {
		return (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	private static Application getContext() {
		return ZJApplication.getInstance();
	}
	
	public static boolean isWifiConnecting(ConnectivityManager conn) {
		// Returns false when the device reports no Wi-Fi network info as well as when Wi-Fi is
		// disconnected.
		NetworkInfo v_info = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return v_info != null && v_info.isConnected();
	}
	
	public static boolean isWifiConnecting() {
		return isWifiConnecting(getConnectivtyManager());
	}
	
	public static boolean isMobileConnecting(ConnectivityManager conn) {
		NetworkInfo v_info = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return v_info != null && v_info.isConnected();
	}
	
	public static boolean isMobileConnecting() {
		return isMobileConnecting(getConnectivtyManager());
	}
	
	/** 判断是否连接 */
	public static boolean isConnectingToInternet()
	{
		ConnectivityManager connectivity = getConnectivtyManager();
		if (connectivity != null)
		{
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// Checks isAvailable rather than isConnected, so an available active network counts
			// even while it is still connecting.
			if (info != null && info.isAvailable())
			{
				return true;
			}
		}
		return false;
	}
	
	public static long getTotalBytes(){
		return getTotalRxBytes() + getTotalTxBytes();
	}
	
	public static long getTotalRxBytes(){
		// An UNSUPPORTED counter gives 0; otherwise integer division truncates to KB, for example
		// 5000 bytes gives 4. The counter is read twice, once to compare and once to divide.
		return TrafficStats.getTotalRxBytes()==TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes()/1024);//转为KB
	}

	public static long getTotalTxBytes(){
		return TrafficStats.getTotalTxBytes()==TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalTxBytes()/1024);//转为KB
	}
	
	public static long getTotalMobileBytes(){
		return getMobileRxBytes() + getMobileTxBytes();
	}
	
	public static long getTotalWifiBytes(){
		// Derived rather than read: total KB minus mobile KB, for example 900 − 300 = 600, so it
		// counts every non-mobile interface, and truncation in each part can shift it by a few KB.
		return getTotalBytes() - getTotalMobileBytes();
	}
	
	/**获取3G或GPRS网络当次开机以来下载的流量(KB)*/
	public static long getMobileRxBytes(){
		return TrafficStats.getMobileRxBytes()==TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getMobileRxBytes()/1024);//转为KB
	}

	/**获取3G或GPRS网络当次开机以来上传的流量(KB)*/
	public static long getMobileTxBytes(){
		return TrafficStats.getMobileTxBytes()==TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getMobileTxBytes()/1024);//转为KB
	}
	
	/**获取某进程已经使用的流量*/
	public static long getUidTotalBytes(int uid){
		// The uid is an app's Linux user id, not a process id, and the result is the sum of its
		// received and sent KB.
		return getUidRxBytes(uid) + getUidTxBytes(uid);
	}
	
	/**获取某进程已经下载的流量*/
	public static long getUidRxBytes(int uid){
		return TrafficStats.getUidRxBytes(uid)==TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getUidRxBytes(uid)/1024);//转为KB
	}
	
	/**获取某进程已经上传的流量*/
	public static long getUidTxBytes(int uid){
		return TrafficStats.getUidTxBytes(uid)==TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getUidTxBytes(uid)/1024);//转为KB
	}
	
	public static boolean isCanUseSdCard() {
		try
		{
			// Only a fully mounted card counts; a read-only mount or any exception returns false.
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
