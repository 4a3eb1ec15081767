/*
 * Wraps one process-wide fixed pool of four worker threads, created when the class loads, that
 * runs ZJThreadTask loops, Callables and Runnables. stopTask only clears a task's run flag, and
 * after shutDown the pool accepts no new work.
 */
package com.meldarix.zjcore.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 线程池
 */
public class ZJThreadPool {
	private static ZJThreadPool mThreadPool = new ZJThreadPool();
	private ExecutorService mPool = null;
	
	private ZJThreadPool() {
		// With four threads, a fifth task waits in the queue until a worker is free.
		mPool = Executors.newFixedThreadPool(4);
	}
	
	public static ZJThreadPool getInstance() {
		return mThreadPool;
	}
	
	public void addTask(ZJThreadTask task) {
		mPool.submit(task);
	}
	
	/**
	 * 使用Callable方式的线程，任务执行成功后返回result
	 * @param task 线程任务
	 */
	public <T> Future<T> add(Callable<T> task) {
		return mPool.submit(task);
	}
	
	public Future<?> addRunnable(Runnable run) {
		return mPool.submit(run);
	}
	
	public void execTask(ZJThreadTask task) {
		// Unlike submit, execute returns no Future, so an exception thrown by the task reaches the
		// worker thread.
		mPool.execute(task);
	}
	
	public void stopTask(ZJThreadTask task) {
		task.stopTask();
	}
	
	public void shutDown() {
		mPool.shutdown();
	}
	
	public void shutDownNow() {
		mPool.shutdownNow();
	}
}
