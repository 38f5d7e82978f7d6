package com.telmerex.statistics;

import com.telmerex.statistics.rms.DataRms;

import java.util.HashMap;

/**
 * Sends one type-0 event at once. If the server does not answer "ok" and flag 0 of mRmsSend is
 * clear, the payload is queued in DataRms to go out later.
 */
class TelmerexAgent$1 implements Runnable {
	final TelmerexAgent this$0;
	
	private final String eventInfo;
	
	TelmerexAgent$1(final TelmerexAgent agent, String infoStr) {
		this.this$0 = agent;
		this.eventInfo = infoStr;
	}

	public void run() {
		try {
			String useId = this$0.getUseId();
    		if(Log.sLOG){Log.i("TelmerexAgent", "onEvent_immediate id :" + this$0.mUseId);}
    		String data = Util.getDataFormat(0, 0, eventInfo);

    		String value = HttpSender.sendImmediateData(useId, data);
        	HashMap<String, String> result = Util.getResult(value);

	    	boolean isSend = false;
	    	if(result != null && result.size() != 0 && "ok".equals(result.get("content"))) {
	    		long time = Util.parseLong(result.get("date"));
	    		if(time != 0) {
	    			// Offset of the server clock from the local clock, e.g. server date 1000500
	    			// against local 1000000 gives 500. A date of 0 leaves the offset unchanged.
	    			this$0.mShortTime = time - System.currentTimeMillis();
	    		}
				isSend = true;
	    	}
	    	
        	if(!isSend) {
        		if(Log.sLOG){Log.i("TelmerexAgent", "发送数据失败");}
            	boolean isSendRms = false;
            	if(this$0.mRmsSend != null) {
            		isSendRms = this$0.mRmsSend[0];
            	}
        		if(this$0.mRmsSend != null && !isSendRms) {
        			DataRms rms = new DataRms(this$0.mContext);
        			rms.addImmediateData0(data);
            		rms.onDestroy();
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
