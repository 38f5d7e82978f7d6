/*
 * Keeps task runners in the order they were added and walks them with a cursor: moveToFirst resets
 * it, moveToNext only tests whether a runner remains, and next returns that runner and advances.
 * Runners marked dead are purged later by clearDiedRunner, and lookups and removals by name
 * compare against each runner's task name.
 */
package com.telmerex.time;

import com.telmerex.statistics.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class CTaskLooper{
	private ArrayList<CTaskRunner> mTaskQueue = null;
	private int mIndex;

	public CTaskLooper(){
		mTaskQueue = new ArrayList<CTaskRunner>();
		mIndex = 0;
	}
	
	/**
	 * 添加task
	 * @param newRunner
	 */
	public void add(CTaskRunner newRunner){
		mTaskQueue.add(newRunner);
	}
	
	public void clear(){
		if(mTaskQueue != null){
			mTaskQueue.clear();
		}
	}
	
	/**
	 * 先要检测时间 在调用该方法 有用
	 * 清除已经执行完的runner
	 */
	public void clearDiedRunner(){
		if(Log.sLOG){
			Log.i("TelmerexAgent","clearDiedRunner ....");
		}
		try{
			if(mTaskQueue != null){
				Iterator<CTaskRunner> it=this.mTaskQueue.iterator();
				while(it.hasNext()){
					final CTaskRunner r = it.next();
					if(r.isDied()){
						if(Log.sLOG){
							Log.i("TelmerexAgent","clearDiedRunner r.name:" + r.getTask().name);
						}
						it.remove();
						this.mTaskQueue.remove(r);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public int getSize(){
		return mTaskQueue.size();
	}
	
	public CTask getTask(final String name){
		for(final CTaskRunner r : mTaskQueue){
			if(r.getTask().name.equals(name)){
				return r.getTask();
			}
		}
		return null;
	}
	
	public void moveToFirst(){
		mIndex = 0;
	}
	
	/**
	 * This does not move the cursor. With three runners it is true for index 0, 1 and 2.
	 */
	public boolean moveToNext(){
		if(mIndex < mTaskQueue.size()){
			return true;
		}else{
			//到底
			return false;
		}
	}
	
	/**
	 * Returns the runner at the cursor and then increments it. Call moveToNext first, because an
	 * index equal to the size makes get throw.
	 */
	public CTaskRunner next(){
		return mTaskQueue.get(mIndex++);
	}
	
	public boolean removeRunner(final CTaskRunner runner){
		if(mTaskQueue != null && mTaskQueue.contains(runner)){
			return mTaskQueue.remove(runner);
		}
		return false;
	}
	
	public void removeTaskRunner(final String name){
		Iterator<CTaskRunner> it = mTaskQueue.iterator();
		while(it.hasNext()){
			final CTaskRunner r = it.next();
			// Every runner whose task has this name is dropped, not only the first, whereas
			// getTask returns only the first match.
			if(r.getTask().name.equals(name)){
				it.remove();
			}
		}
	}
}
