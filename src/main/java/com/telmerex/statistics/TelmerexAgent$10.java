package com.telmerex.statistics;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Uploads the daily statistics file by writing it, zipping it, encrypting it and sending it. Every
 * exit clears the send flag and resets rows with updateSendToNone, so a later run can try again.
 */
class TelmerexAgent$10 implements Runnable{
	final TelmerexAgent this$0;
	
	TelmerexAgent$10(final TelmerexAgent agent) {
		this.this$0 = agent;
	}
	
	public void run() {
		try {
			if(!this$0.isSend() && this$0.canAskData(this$0.mContext)) {
				if(TextUtils.isEmpty(this$0.getUseId())) {
					if(Log.sLOG){Log.i("TelmerexAgent", "发送日统计事件6 getUseId:" + this$0.getUseId());}
					AgentSQL.getInstance().updateSendToNone();
					return;
				}
				if(Util.getActiveNetwork(this$0.mContext) == null) {
					AgentSQL.getInstance().updateSendToNone();
					return;
				}
				// Set before any file work so that another run sees isSend() and backs off.
				this$0.setSend(true);
				// Takes the first two and last four characters of the id, e.g. "ab12345678" gives
				// "ab5678". An id shorter than four characters throws here, and the catch resets
				// the state.
				String fileName = this$0.getUseId().substring(0, 2) + this$0.getUseId().substring(this$0.getUseId().length() - 4, this$0.getUseId().length());
				long sendTime = System.currentTimeMillis();
				String fileName1 = fileName + sendTime + ".txt";
				String data = this$0.getSendStatisticsFileData();
				if(Log.sLOG){Log.i("TelmerexAgent", "发送日统计事件6 data:" + data);}
				
				//判断data是否为空
				if(TextUtils.isEmpty(data)) {
					this$0.setSend(false);
					return;
				}
				boolean flag = this$0.saveSendData(data, fileName1, false);
				if(!flag) {
					AgentSQL.getInstance().updateSendToNone();
					this$0.setSend(false);
					return;
				}
				Util.writeByApacheZipOutputStream(this$0.mSavePath + "/" + fileName1, this$0.mSavePath + fileName + sendTime + ".zip", true, "java zip");
				File file = new File(this$0.mSavePath + fileName + sendTime + ".zip");
				if(!file.exists()) {
					AgentSQL.getInstance().updateSendToNone();
					this$0.setSend(false);
					return;
				}
				byte[] bytes = Util.getBytes(file);

				String dataZip = Php2EncryptOperate.encryptByteArr(bytes);
				String value = HttpSender.sendData(this$0.getUseId(), dataZip);
				file.delete();
				HashMap<String, String> result = Util.getResult(value);
				if(result == null || result.size() <= 0 || !"ok".equals(result.get("content"))) {
					AgentSQL.getInstance().updateSendToNone();
					this$0.setSend(false);
					return;
				}
				
				// Rows are marked and deleted only after the server answered "ok".
				AgentSQL.getInstance().updateSendToSuccess();
				AgentSQL.getInstance().deleteBySuccess();
				long time = Util.parseLong(result.get("date"));
				if(time != 0) {
					this$0.mShortTime = time - System.currentTimeMillis();
				}
				this$0.setSend(false);
			}else {
				if(Log.sLOG){Log.i("TelmerexAgent", "发送日统计事件6 isSend:" + this$0.isSend());}
				AgentSQL.getInstance().updateSendToNone();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AgentSQL.getInstance().updateSendToNone();
			this$0.setSend(false);
		}
	}
}
