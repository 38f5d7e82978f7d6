package com.telmerex.statistics;

import android.text.TextUtils;

import com.telmerex.statistics.rms.DataRms;

import java.util.HashMap;

/**
 * Sends queued immediate events 0 to 2. After a success it repeats sendImmediateData while
 * mSendImmediate is set, then hands over to sendFileData. A failure resets mSendImmediate and the
 * count.
 */
class TelmerexAgent$13 implements Runnable{
	final TelmerexAgent this$0;
	
	TelmerexAgent$13(final TelmerexAgent agent) {
		this.this$0 = agent;
	}
	
	public void run() {
		try {
			// With no id or no network it returns without touching the immediate state.
			if(TextUtils.isEmpty(this$0.getUseId())) {
				if(Log.sLOG){Log.i("TelmerexAgent", "发送普通事件0~2 getUseId:" + this$0.getUseId());}
				return;
			}
			
			if(Util.getActiveNetwork(this$0.mContext) == null) {
				if(Log.sLOG){Log.i("TelmerexAgent", "无网络..........");}
				return;
			}
			final String data = this$0.getEventImmediateData();
			
			//判断data是否为空
			if(TextUtils.isEmpty(data)) {
				// No data left, so the immediate state is reset and the file upload takes over.
				this$0.mSendImmediate = false;
				this$0.mSendImmediateCount = 0;
				//继续发送数据，直到数据发送完毕
				this$0.sendFileData();
				
				return;
			}
			
			String value = HttpSender.sendImmediateData(this$0.getUseId(), data);
    		HashMap<String, String> result = Util.getResult(value);
    		
	    	boolean isSend = false;
	    	if(result != null && result.size() > 0 && "ok".equals(result.get("content"))) {
	    		isSend = true;
	    	}
	    	if(isSend) {
	    		DataRms rms = new DataRms(this$0.mContext);
	    		if(this$0.mRmsSend != null && this$0.mRmsSend[0]) {
	    			rms.clearImmediateData0();
	    			this$0.mRmsSend[0] = false;
	    		}
	    		if(this$0.mRmsSend != null && this$0.mRmsSend[1]) {
	    			rms.clearImmediateData1();
	    			this$0.mRmsSend[1] = false;
	    		}
	    		if(this$0.mRmsSend != null && this$0.mRmsSend[2]) {
	    			rms.clearImmediateData2();
	    			this$0.mRmsSend[2] = false;
	    		}
	    		rms.onDestroy();
	    		
	    		AgentSQL.getInstance().updateSendToSuccess();
    			AgentSQL.getInstance().deleteBySuccess();
    			long time = Util.parseLong(result.get("date"));
    			if(time != 0) {
    				TelmerexAgent.getInstance().mShortTime = time - System.currentTimeMillis();
    			}
    			
    			// The count grows only while mSendImmediate is true. Counts 1, 2 and 3 send
    			// another batch; count 4 resets and moves on to sendFileData.
    			if((this$0.mSendImmediate == false) || ((this$0.mSendImmediateCount = this$0.mSendImmediateCount + 1) > 3)) {
    				this$0.mSendImmediate = false;
    				this$0.mSendImmediateCount = 0;
    				
    				this$0.sendFileData();
    			} else {
    				this$0.sendImmediateData();
    			}
	    	} else {
				if(this$0.mRmsSend != null && this$0.mRmsSend[0]) {//数据发送前，如果没有成功，把状态改回去
					this$0.mRmsSend[0] = false;
				}
				if(this$0.mRmsSend != null && this$0.mRmsSend[1]) {
					this$0.mRmsSend[1] = false;
				}
				if(this$0.mRmsSend != null && this$0.mRmsSend[2]) {
					this$0.mRmsSend[2] = false;
				}
				AgentSQL.getInstance().updateSendToNone();
				
				long time = Util.parseLong(result.get("date"));
				if(time != 0) {
					this$0.mShortTime = time - System.currentTimeMillis();
				}
				
				//发送失败
				this$0.mSendImmediate = false;
				this$0.mSendImmediateCount = 0;
			}
		} catch (Exception e) {
			if(Log.sLOG){Log.w(e);}
			e.printStackTrace();
			
			//发送失败
			this$0.mSendImmediate = false;
			this$0.mSendImmediateCount = 0;
		}
	}
}
