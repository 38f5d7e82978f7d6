package com.telmerex.statistics;

import android.text.TextUtils;

import com.telmerex.statistics.rms.DataRms;

import java.io.File;
import java.util.HashMap;

/**
 * Uploads ordinary events 3 to 5 in the same write, zip, encrypt and send order as the daily
 * upload. It then calls sendFileStatisticsData again, so batches keep going until getSendFileData
 * returns nothing.
 */
class TelmerexAgent$11 implements Runnable{
	final TelmerexAgent this$0;
	
	TelmerexAgent$11(final TelmerexAgent agent) {
		this.this$0 = agent;
	}
	
	public void run() {
		try {
			if(!this$0.isSend() && this$0.canAskData(this$0.mContext)) {
				if(TextUtils.isEmpty(this$0.getUseId())) {
					if(Log.sLOG){Log.i("TelmerexAgent", "发送普通事件3~5 getUseId:" + this$0.getUseId());}
					AgentSQL.getInstance().updateSendToNone();
					return;
				}
				if(Util.getActiveNetwork(this$0.mContext) == null) {
					if(Log.sLOG){Log.i("TelmerexAgent", "无网络..........");}
					AgentSQL.getInstance().updateSendToNone();
					return;
				}
				this$0.setSend(true);
				String fileName = this$0.getUseId().substring(0, 2) + this$0.getUseId().substring(this$0.getUseId().length() - 4, this$0.getUseId().length());
				long sendTime = System.currentTimeMillis();
				String fileName1 = fileName + sendTime + ".txt";
				String data = this$0.getSendFileData();
				if(Log.sLOG){Log.i("TelmerexAgent", "发送普通事件3~5 data:" + data);}
				
				//判断data是否为空
				if(TextUtils.isEmpty(data)) {
					// The flag must be cleared before the chained call, otherwise that call would
					// see isSend() and stop.
					this$0.setSend(false);
					//继续发送数据，直到数据发送完毕
					this$0.sendFileStatisticsData();
					
					return;
				}
				
				boolean flag = this$0.saveSendData(data, fileName1, false);
				if(!flag) {
					if(this$0.mRmsSend != null && this$0.mRmsSend[3]) {//数据发送前，如果没有成功，把状态改回去
						this$0.mRmsSend[3] = false;
					}
					if(this$0.mRmsSend != null && this$0.mRmsSend[4]) {
						this$0.mRmsSend[4] = false;
					}
					if(this$0.mRmsSend != null && this$0.mRmsSend[5]) {
						this$0.mRmsSend[5] = false;
					}
					AgentSQL.getInstance().updateSendToNone();
					this$0.setSend(false);
					//继续发送数据，直到数据发送完毕
					this$0.sendFileStatisticsData();
					
					return;
				}
				Util.writeByApacheZipOutputStream(this$0.mSavePath + "/" + fileName1, this$0.mSavePath + fileName + sendTime + ".zip", true, "java zip");
				File file = new File(this$0.mSavePath + fileName + sendTime + ".zip");
				if(!file.exists()) {
					if(this$0.mRmsSend != null && this$0.mRmsSend[3]) {//数据发送前，如果没有成功，把状态改回去
						this$0.mRmsSend[3] = false;
					}
					if(this$0.mRmsSend != null && this$0.mRmsSend[4]) {
						this$0.mRmsSend[4] = false;
					}
					if(this$0.mRmsSend != null && this$0.mRmsSend[5]) {
						this$0.mRmsSend[5] = false;
					}
					AgentSQL.getInstance().updateSendToNone();
					this$0.setSend(false);
					//继续发送数据，直到数据发送完毕
					this$0.sendFileStatisticsData();
					
					return;
				}
				byte[] bytes = Util.getBytes(file);

				String dataZip = Php2EncryptOperate.encryptByteArr(bytes);
				String value = HttpSender.sendData(this$0.getUseId(), dataZip);
				file.delete();
				HashMap<String, String> result = Util.getResult(value);
				if(result == null || result.size() <= 0 || !"ok".equals(result.get("content"))) {
					if(this$0.mRmsSend != null && this$0.mRmsSend[3]) {//数据发送前，如果没有成功，把状态改回去
						this$0.mRmsSend[3] = false;
					}
					if(this$0.mRmsSend != null && this$0.mRmsSend[4]) {
						this$0.mRmsSend[4] = false;
					}
					if(this$0.mRmsSend != null && this$0.mRmsSend[5]) {
						this$0.mRmsSend[5] = false;
					}
					AgentSQL.getInstance().updateSendToNone();
					this$0.setSend(false);
					//继续发送数据，直到数据发送完毕
					this$0.sendFileStatisticsData();
					
					return;
				}
				
				// DataRms stores 3 to 5 are cleared only when their flag is set and only after a
				// confirmed "ok". On any failure their data stays for the next batch.
				DataRms rms = new DataRms(this$0.mContext);
				if(this$0.mRmsSend != null && this$0.mRmsSend[3]) {
					rms.clearEventData3();
					this$0.mRmsSend[3] = false;
				}
				if(this$0.mRmsSend != null && this$0.mRmsSend[4]) {
					rms.clearEventData4();
					this$0.mRmsSend[4] = false;
				}
				if(this$0.mRmsSend != null && this$0.mRmsSend[5]) {
					rms.clearEventData5();
					this$0.mRmsSend[5] = false;
				}
				rms.onDestroy();
				
				AgentSQL.getInstance().updateSendToSuccess();
				AgentSQL.getInstance().deleteMoreEventData();
				AgentSQL.getInstance().deleteBySuccess();
				
				long time = Util.parseLong(result.get("date"));
				if(time != 0) {
					this$0.mShortTime = time - System.currentTimeMillis();
				}
				// Cleared before chaining for the same reason as above. Leaving it set would end
				// the drain loop after one batch.
				this$0.setSend(false);
				//继续发送数据，直到数据发送完毕
				this$0.sendFileStatisticsData();
			}else {
				if(Log.sLOG){Log.i("TelmerexAgent", "发送普通事件3~5 isSend:" + this$0.isSend());}
				AgentSQL.getInstance().updateSendToNone();
			}
		} catch (Exception e) {
			// An exception still chains into the next batch, so one bad batch does not stop the
			// drain.
			e.printStackTrace();
			AgentSQL.getInstance().updateSendToNone();
			this$0.setSend(false);
			//继续发送数据，直到数据发送完毕
			this$0.sendFileStatisticsData();
		}
	}
}
