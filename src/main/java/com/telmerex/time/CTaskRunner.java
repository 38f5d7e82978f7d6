/*
 * Wraps one task and an optional callback, and moves the task one step on each exec call according
 * to its state. Once the state reaches 2 or 3 the runner marks itself dead so the looper can drop
 * it.
 */
package com.telmerex.time;

import com.telmerex.statistics.Log;

public class CTaskRunner {
    private CTask mTask = null;
    private ITaskCallback mCallback = null;
    private boolean isLive = true;
    
    /**
     * 存放一个任务
     * @param task 任务
     * @param callback 回调 某些任务不需要回调
     */
    public CTaskRunner(final CTask task, final ITaskCallback callback){
    	mTask = task;
    	mCallback = callback;
    	isLive = true;
    }
    
    /**
     * 根据状态判断 是否可以执行
     */
    public synchronized void exec(){
    	if(Log.sLOG){
    		Log.i("TelmerexAgent","exec start mTask.name:" + mTask.name + ",state:" + mTask.getTaskState());
    	}
    	// Locking the task keeps the state read and the state change together, as against any
    	// other code that locks the same task.
    	synchronized (mTask) {
    		// State 0 waits for canStartTask, then sets state 1 and notifies the callback if there
    		// is one. State 1 calls nextLoop once canEndTask holds.
    		switch(mTask.getTaskState()){
    		case 0:	
    			if(mTask.canStartTask()){
    				mTask.setTaskState(1);
    				if(mCallback != null){
    					if(Log.sLOG){
    						Log.i("TelmerexAgent","exec onTaskHappen mTask.name:" + mTask.name);
    					}
    					mCallback.onTaskHappen(mTask);
    				}
    			}
    			break;
    		case 1:
    			if(mTask.canEndTask()){		
    				if(Log.sLOG){
    					Log.i("TelmerexAgent","exec nextLoop mTask.name:" + mTask.name);
    				}
    				mTask.nextLoop();
    			}
    			break;
    		case 2:
    		case 3:
    			if(Log.sLOG){
					Log.i("TelmerexAgent","exec 移除此对象 mTask.name:" + mTask.name);
				}
				isLive = false;
    			// States 2 and 3 both end the runner, but only state 2 calls finish on the task.
    			if(2 == mTask.getTaskState()){
    				//死的哦 该调用移除任务
    				mTask.finish();
    			}
    			break;
    		}
    	}
    	if(Log.sLOG){
    		Log.i("TelmerexAgent","exec end mTask.name:" + mTask.name + ",state:" + mTask.getTaskState());
    	}
    }
    
    public CTask getTask(){
    	return mTask;
    }
    
    public boolean isDied(){
    	return !isLive;
    }
}
