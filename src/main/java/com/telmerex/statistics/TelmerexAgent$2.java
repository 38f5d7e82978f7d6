package com.telmerex.statistics;

import com.telmerex.statistics.rms.DataRms;

import java.util.HashMap;

/**
 * Sends one type-1 event with its message at once. If the server does not answer "ok" and flag 1
 * of mRmsSend is clear, the payload is queued through addImmediateData1.
 */
class TelmerexAgent$2 implements Runnable {
	final TelmerexAgent this$0;
	
	private final String eventInfo;
	private final String eventMessage;
	
	TelmerexAgent$2(final TelmerexAgent agent, String infoStr, String messageStr) {
		this.this$0 = agent;
		this.eventInfo = infoStr;
		this.eventMessage = messageStr;
	}

	public void run() {
		try {
			String useId = this$0.getUseId();
    		if(Log.sLOG){Log.i("TelmerexAgent", "onEvent_immediate id :" + this$0.mUseId);}
    		String data = Util.getDataFormat(1, 0, eventInfo, eventMessage);

    		String value = HttpSender.sendImmediateData(useId, data);
        	HashMap<String, String> result = Util.getResult(value);

	    	boolean isSend = false;
	    	if(result != null && result.size() != 0 && "ok".equals(result.get("content"))) {
	    		long time = Util.parseLong(result.get("date"));
	    		if(time != 0) {
	    			// Server clock offset, e.g. server 2000300 against local 2000000 gives 300. A
	    			// date of 0 keeps the old value.
	    			this$0.mShortTime = time - System.currentTimeMillis();
	    		}
				isSend = true;
	    	}
	    	
        	if(!isSend) {
        		if(Log.sLOG){Log.i("TelmerexAgent", "发送数据失败");}
            	boolean isSendRms = false;
            	if(this$0.mRmsSend != null) {
            		isSendRms = this$0.mRmsSend[1];
            	}
        		if(this$0.mRmsSend != null && !isSendRms) {
        			DataRms rms = new DataRms(this$0.mContext);
        			rms.addImmediateData1(data);
            		rms.onDestroy();
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
