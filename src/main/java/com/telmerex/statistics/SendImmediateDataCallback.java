/*
 * Timer callback that, each time its task fires and the agent's mUnenable flag is off, has the
 * agent send the data held in its database.
 */
package com.telmerex.statistics;

import com.telmerex.time.CTask;
import com.telmerex.time.ITaskCallback;

class SendImmediateDataCallback implements ITaskCallback{

	final TelmerexAgent agent;
	
	SendImmediateDataCallback(TelmerexAgent agent){
		this.agent = agent;
	}
	
	@Override
	public void onTaskHappen(CTask task) {
		if (agent.mUnenable) {
			return;
		}
		
		if(Log.sLOG)
			Log.i("TelmerexAgent", "定时发送数据库中的数据");
		agent.sendImmediateData();
	}

}
