/*
 * Runs a queue of tasks one at a time on the thread that created it. Each head task's onRequest
 * asks to skip to the next task, wait for a response, or stop the queue. Responses and errors
 * arriving later go to the head task, which is then removed, and the next task is asked. All queue
 * changes run on the creating thread, posted through the handler when called from elsewhere.
 */
package com.renvetro.wireless_sync.platform.http;

import android.os.Handler;

import com.renvetro.wireless_sync.platform.data.DataBundle;

import java.util.ArrayList;

public class TagSerialTask {
	private static final String TAG = "EVERIO TagSerialTask";
	private static final boolean D = false;
	
	public static class TaskList extends ArrayList<Task> {
		private static final long serialVersionUID = 5387946699650343318L;
	};
	
	public interface Task {
		public NextAction onRequest();
		public void onResponsed(boolean result, DataBundle data);
		public void onErrorResponsed(int error, int code);
	}
	
	public enum NextAction {
		Wait,
		Skip,
		Stop,
		Busy,
	}
	
	private volatile boolean  		   mIsRunning; 
	private volatile ArrayList<Task>   mTaskList;
	private volatile boolean           mIsAbort;
	private volatile NextAction        mRet;
	
	private Handler					   mHandler;
	
	/**
	 * コンストラクタ
	 */
	public TagSerialTask()
	{
		// new Handler() binds to the creating thread's Looper, so the constructor must run on a
		// thread that has one.
		mHandler  = new Handler();
		mTaskList = new ArrayList<Task>();
		mIsAbort = false;
		mIsRunning = false;
	}
	
	public void pushTaskList(final ArrayList<Task> taskList)
	{
		if (taskList != null) {
			runOnCreatedThread(new Runnable() { public void run() {
				mTaskList.addAll(taskList);
			}});
		}
	}
	
	public void abort()
	{
		mIsAbort = true;
	}
	
	public boolean isRunning()
	{
		return mIsRunning;
	}
	
	public NextAction execute()
	{
		mRet = NextAction.Skip;
		if (mIsRunning) {
			return NextAction.Busy;
		} else {
			runOnCreatedThread(new Runnable(){ public void run(){
				// A run started since the post keeps the queue to itself.
				if (!mIsRunning) {
					mIsAbort = false;
					mIsRunning = true;
					mRet = request();
				}
			}});
			// When called off the creating thread the request is only posted, so the value
			// returned may still be the Skip set above.
			return mRet;
		}
	}

	private NextAction request()
	{
		NextAction ret = NextAction.Skip;
		// For example, with task A returning Skip and B returning Wait, A is removed, B stays at
		// the head, and Wait is returned while the queue stays running.
		while ((ret == NextAction.Skip) && !mIsAbort) {
			if (!mTaskList.isEmpty()) {
				ret = mTaskList.get(0).onRequest();
				if (ret == NextAction.Skip) {
					mTaskList.remove(0);
				}
			} else {
				break;
			}
		}
		// An empty queue, an abort or Stop clears the queue and marks the instance idle, after
		// which execute can start again.
		if (mTaskList.isEmpty()|| mIsAbort || (ret == NextAction.Stop)) {
			mTaskList.clear();
			ret = NextAction.Stop;
			mIsRunning = false;
		}
		return ret;
	}
	
	public void onResponsed(final boolean result, final DataBundle data)
	{
		runOnCreatedThread(new Runnable(){ public void run(){
			if (!mTaskList.isEmpty()) {
				// After abort the head task gets no callback, and the following request call
				// clears the queue.
				if (!mIsAbort) {
					mTaskList.get(0).onResponsed(result, data);
					mTaskList.remove(0);
				}
			}
			request();
		}});
	}
	
	public void onErrorResponsed(final int error, final int code)
	{
		runOnCreatedThread(new Runnable(){ public void run(){
			if (!mTaskList.isEmpty()) {
				if (!mIsAbort) {
					mTaskList.get(0).onErrorResponsed(error, code);
					mTaskList.remove(0);
				}
			}
			request();
		}});
	}
	
	private void runOnCreatedThread(Runnable runnable)
	{
		if (Thread.currentThread() == mHandler.getLooper().getThread()) {
			runnable.run();
		} else {
			mHandler.post(runnable);
		}
	}
}
