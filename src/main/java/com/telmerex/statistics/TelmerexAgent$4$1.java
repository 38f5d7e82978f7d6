package com.telmerex.statistics;

import com.telmerex.time.TimeControl;

/**
 * Runs one TimeControl check. Exceptions are logged so the handler thread keeps working.
 */
class TelmerexAgent$4$1 implements Runnable {
	final TelmerexAgent$4 this$1;
	
	TelmerexAgent$4$1(final TelmerexAgent$4 agent) {
		this.this$1 = agent;
	}
	
	public void run() {
    	try {
    		if(Log.sLOG){Log.i("TelmerexAgent", "时间控制器检查================" + TimeControl.getCurrentTimeControl().getTaskSize());}
    		TimeControl.getCurrentTimeControl().checkTime();
		} catch (Exception e) {
			if(Log.sLOG){Log.w(e);}
			e.printStackTrace();
		}
	}
}
