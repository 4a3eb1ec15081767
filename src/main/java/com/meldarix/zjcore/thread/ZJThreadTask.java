/*
 * A Runnable that calls task() repeatedly until stopTask() clears the volatile flag, which is
 * checked before each call.
 */
package com.meldarix.zjcore.thread;

/**
 * 线程任务
 */
public abstract class ZJThreadTask implements Runnable {
	private volatile boolean mFlag = false;
	public ZJThreadTask() {
		mFlag = true;
	}
	
	public void stopTask() {
		mFlag = false;
	}

	@Override
	public void run() {
		while (mFlag) {
			task();
		}
	}
	
	public abstract void task();
}
