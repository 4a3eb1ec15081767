package com.meldarix.zjcore;

/**
 * 应用程序关闭时的监听类.
 */
public interface ApplicationShutDownListener
{
	/**
	 * 执行关闭应用程序前的处理工作
	 */
	public void doShutDown();
}
