/*
 * Handles the per-minute time tick and the screen turning off, but only while the agent's
 * mUnenable flag is off. The tick posts message 200 to the agent's handler after 50 ms, if a
 * handler exists, and screen-off flushes buffered data through saveSQLDataByRMS.
 */
package com.telmerex.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimeAndScreenReceiver extends BroadcastReceiver{

	final TelmerexAgent agent;
	
	TimeAndScreenReceiver(final TelmerexAgent agent){
		this.agent = agent;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (agent.mUnenable) {
			return;
		}

		if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
			if(Log.sLOG)
				Log.i("TelmerexAgent", "接收到广播:" + Intent.ACTION_TIME_TICK + " , pid: " + android.os.Process.myPid());
			if (null != agent.mHandler) {
				agent.mHandler.sendEmptyMessageDelayed(200, 50);
			}
		}else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			if(Log.sLOG)
				Log.i("TelmerexAgent", "屏幕暗屏");
			
			agent.saveSQLDataByRMS();
		}
	}

}
