/*
 * Timer callback that asks the agent to request its send rule each time its task fires, unless the
 * agent's mUnenable flag is set.
 */
package com.telmerex.statistics;

import com.telmerex.time.CTask;
import com.telmerex.time.ITaskCallback;

class RequestRuleCallback implements ITaskCallback{
	
	final TelmerexAgent agent;
	
	RequestRuleCallback(TelmerexAgent agent){
		this.agent = agent;
	}
	
	@Override
	public void onTaskHappen(CTask task) {
		if (agent.mUnenable) {
			return;
		}
		if(Log.sLOG)
			Log.i("TelmerexAgent", "请求发送规则");
		agent.requestSendRule();
	}

}
