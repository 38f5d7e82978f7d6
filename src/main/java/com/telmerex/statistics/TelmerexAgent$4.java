package com.telmerex.statistics;

import android.os.Handler;
import android.os.Message;

/**
 * Only message 200 is handled, by posting a time check to mHandler. Returning true marks every
 * message as consumed.
 */
class TelmerexAgent$4 implements Handler.Callback {
	final TelmerexAgent this$0;
	
	TelmerexAgent$4(final TelmerexAgent agent) {
		this.this$0 = agent;
	}
	
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 200:
				TelmerexAgent$4$1 task = new TelmerexAgent$4$1(this);
				this$0.mHandler.post(task);
				break;
			}
		} catch (Exception e) {
			if(Log.sLOG){Log.w(e);}
			e.printStackTrace();
		}
		return true;
	}
}
