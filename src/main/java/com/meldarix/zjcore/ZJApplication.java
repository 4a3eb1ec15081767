/*
 * Application base that owns the global state: the static instance, an ordered map of live pages
 * as BaseActivity registers them, the module registry and the shutdown listeners. onCreate sets
 * the instance, builds the database, HTTP and cache modules in that order and starts them. It then
 * runs the subclass init and queues SYS_READ_MANIFEST so the handler fills its page-name map.
 * shutdown runs the listeners, destroys the modules, finishes each live page and kills the
 * process. Subclasses supply configuration through the abstract getters.
 */
package com.meldarix.zjcore;

import android.app.Application;

import com.meldarix.zjcore.cache.CacheMoudle;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.util.ZJLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 核心类，程序的启动类
 */
public abstract class ZJApplication extends Application {
	private static ZJApplication application;
	/**
	 * Insertion order matters: back2Activity walks it from the newest page backwards.
	 */
	private static final LinkedHashMap<String, BaseActivity> mAliveActivitys = new LinkedHashMap<String, BaseActivity>();
	/**
	 * Insertion order fixes the order in which modules are started and destroyed.
	 */
	private static final Map<Class<?>, ZJMoudle> m_moudles = Collections
			.synchronizedMap(new LinkedHashMap<Class<?>, ZJMoudle>());
	private List<ApplicationShutDownListener> mShutDownListeners = new ArrayList<ApplicationShutDownListener>();

	public static ZJApplication getInstance() {
		return application;
	}

	@SuppressWarnings("unchecked")
	public <T> T getMoudle(Class<T> t) {
		// Returns null for a class never registered in initMoudles.
		return (T) m_moudles.get(t);
	}

	public void addShutDownListener(ApplicationShutDownListener listener) {
		mShutDownListeners.add(listener);
	}

	public void removeShutDownListener(ApplicationShutDownListener listener) {
		mShutDownListeners.remove(listener);
	}

	public void shutdown() {
		// 关闭程序
		for (ApplicationShutDownListener listener : mShutDownListeners) {
			// Listeners run before the modules are destroyed, so they can still use them.
			listener.doShutDown();
		}
		try {
			// A module failure is logged and shutdown carries on with the pages and the process.
			destoryMoudles();
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("关闭模块异常："+e.getMessage());
		}
		Set<String> keys = mAliveActivitys.keySet();
		for (String key : keys) {
			BaseActivity baseactivity = mAliveActivitys.get(key);
			// finishAcitivity leaves the map untouched, so this loop over its keys isn't
			// disturbed.
			baseactivity.finishAcitivity();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public void addBaseActivity(String name, BaseActivity activity) {
		mAliveActivitys.put(name, activity);
	}

	public BaseActivity getBaseActivity(String name) {
		return mAliveActivitys.get(name);
	}

	public BaseActivity removeBaseActivity(String name) {
		return mAliveActivitys.remove(name);
	}

	public void back2Activity(String name) {
		ZJLogger.getInstance().info("name="+name);
		// The name is a manifest label from the handler's map; an unknown name, or one looked up
		// before the manifest is read, does nothing.
		Class<?> v_calss=this.getSysHandler().getActivityList().get(name);
		if(v_calss!=null){
			String simpleName=v_calss.getSimpleName();
			String[] keys = mAliveActivitys.keySet().toArray(new String[]{});
			// Walks from the newest key back, finishing each page until a key equals the target's
			// simple name. Example: keys [Load, Main, Pay, Detail] with target Main finish Detail
			// and Pay. The loop stops at index 1, so the first page is never finished. Iterating
			// an array copy lets finish() remove entries meanwhile.
			for(int i=keys.length-1;i>0;i--){
				if(keys[i].equals(simpleName)){
					break;
				}
				ZJLogger.getInstance().info("ok ffff a="+keys[i]);
				
				mAliveActivitys.get(keys[i]).finish();
			}
		}		
	}
	
	public int getBaseActivitySize() {
		return mAliveActivitys.size();
	}

	private void initMoudles() {
		// The abstract database getters are called here, before the subclass init() runs, so they
		// must not depend on it.
		m_moudles.put(DBMoudle.class, new DBMoudle(this, getDbEntity(),
				getDBName(), getDBVersion()));
		m_moudles.put(HttpNetMoudle.class, new HttpNetMoudle(this));
		m_moudles.put(CacheMoudle.class, new CacheMoudle(this));
	}

	private void startMoudles() throws Exception {
		Iterator<Class<?>> v_moudleKeys = m_moudles.keySet().iterator();
		while (v_moudleKeys.hasNext()) {
			m_moudles.get(v_moudleKeys.next()).start();
		}

	}

	private void destoryMoudles() throws Exception {
		Iterator<Class<?>> v_moudleKeys = m_moudles.keySet().iterator();
		while (v_moudleKeys.hasNext()) {
			m_moudles.get(v_moudleKeys.next()).destory();
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		ZJLogger.getInstance().setOutLog(isOpenLog());
		initMoudles();
		try {
			// An exception stops the loop, so modules after the failing one stay unstarted while
			// onCreate continues.
			startMoudles();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		// Subclass setup runs after the modules start; the manifest read is only queued on the
		// handler, not done inline.
		init();
		// 读取manifest文件
		this.getSysHandler().sendEmptyMessage(SystemHandler.SYS_READ_MANIFEST);
	}

	public abstract void init();

	public abstract String getRequestHeaderUrl();

	public abstract boolean isOpenLog();

	public abstract int getHttpsP12ResourceId();

	public abstract String getHttpsP12Key();

	public abstract List<Class<?>> getDbEntity();

	public abstract SystemHandler getSysHandler();

	public abstract String getCachePath();

	public abstract boolean getSQLiteEncription();

	public abstract String getDBName();

	public abstract int getDBVersion();

	public abstract String getSQLitePassWord();
	
}
