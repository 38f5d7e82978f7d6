/*
 * Shares one instance that owns a task looper. Tasks get readyToRun when they are added, and each
 * checkTime call runs one exec pass over every runner and then drops the runners that went dead.
 * onDestroy finishes every task and empties the queue.
 */
package com.telmerex.time;

import com.telmerex.statistics.Log;

public class TimeControl{
	private static TimeControl sInstance = null;
	private CTaskLooper mTaskLoop = new CTaskLooper();
	
	/**
	 * The instance is created on the first call, and later calls return that same instance.
	 */
	public static TimeControl getCurrentTimeControl(){
		if(sInstance == null){
			if(Log.sLOG){
				Log.i("TelmerexAgent","sInstance==null");
			}
			sInstance = new TimeControl();
			return sInstance;
		}
		return sInstance;
	}

	/**
	 * 添加一个task 同时建立一个runner
	 * @param task
	 * @param callback
	 */
	public void addTask(final CTask task , final ITaskCallback callback){
		addTaskRunner(new CTaskRunner(task, callback));
	}
	
	/**
	 * 建立任务链表
	 * @param runner
	 */
	public void addTaskRunner(final CTaskRunner runner){
		//task初始化
		runner.getTask().readyToRun();
		//放入任务链表
		mTaskLoop.add(runner);
	}
	
    public void checkTime(){
    	//回调调入 那些tast满足执行任务
		try {
			mTaskLoop.moveToFirst();
			//遍历
			while(mTaskLoop.moveToNext()){
				// exec only marks runners dead; removal waits until the pass ends, so the cursor
				// stays in line with the list.
				mTaskLoop.next().exec();
			}
			
			//移除垃圾对象
			mTaskLoop.clearDiedRunner();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public CTask getTask(final String name){
		return mTaskLoop.getTask(name);
	}
    
	public int getTaskSize(){
		return mTaskLoop.getSize();
	}
	
	/**
	 * 销毁 及时清理
	 */
	public void onDestroy(){
		if(Log.sLOG){
			Log.i("TelmerexAgent","TimeControl onDestroy .....");
		}
		//清理 污垢
		try {
			mTaskLoop.moveToFirst();
			while(mTaskLoop.moveToNext()){
				// finish is called directly, without the state check that exec does, so it runs
				// whatever state the task is in.
				mTaskLoop.next().getTask().finish();
			}
		} catch (final Exception e) {
			// exceptions are swallowed; the queue is emptied in finally
		}finally{
			mTaskLoop.clearDiedRunner();
			mTaskLoop.clear();
		}
	}
	
	public void removeTask(final String name){
		if(Log.sLOG){
			Log.i("TelmerexAgent","removeTask name:" + name);
		}
		mTaskLoop.removeTaskRunner(name);
	}
}
