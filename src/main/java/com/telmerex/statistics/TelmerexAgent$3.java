package com.telmerex.statistics;

import com.telmerex.statistics.rms.DataRms;

import java.util.HashMap;

/**
 * Sends one type-2 event whose maps are flattened by Util.getStringByMaps. On failure it queues
 * the payload through addImmediateData2 when flag 2 of mRmsSend is clear.
 */
class TelmerexAgent$3 implements Runnable {
	final TelmerexAgent this$0;
	
	private final HashMap[] maps;
	private final String eventInfo;
	
	TelmerexAgent$3(final TelmerexAgent agent, HashMap[] arr, String infoStr) {
		this.this$0 = agent;
		this.maps = arr;
		this.eventInfo = infoStr;
	}

	public void run() {
		try {
			String value = Util.getStringByMaps(maps);
			String useId = this$0.getUseId();
    		if(Log.sLOG){Log.i("TelmerexAgent", "onEvent_immediate id :" + this$0.mUseId);}
    		String data = Util.getDataFormat(2, 0, eventInfo, value);

    		// value now holds the server response and no longer the flattened maps.
    		value = HttpSender.sendImmediateData(useId, data);
        	HashMap<String, String> result = Util.getResult(value);

	    	boolean isSend = false;
	    	if(result != null && result.size() != 0 && "ok".equals(result.get("content"))) {
	    		long time = Util.parseLong(result.get("date"));
	    		if(time != 0) {
	    			this$0.mShortTime = time - System.currentTimeMillis();
	    		}
				isSend = true;
	    	}
	    	
        	if(!isSend) {
        		if(Log.sLOG){Log.i("TelmerexAgent", "发送数据失败");}
            	boolean isSendRms = false;
            	if(this$0.mRmsSend != null) {
            		isSendRms = this$0.mRmsSend[2];
            	}
        		if(this$0.mRmsSend != null && !isSendRms) {
        			DataRms rms = new DataRms(this$0.mContext);
        			rms.addImmediateData2(data);
            		rms.onDestroy();
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
