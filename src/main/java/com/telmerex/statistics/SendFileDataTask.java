/*
 * Runs one upload round of pending event data: unless an upload already holds the agent's send
 * flag, it needs a user id and an active network, then saves the agent's pending text to a .txt
 * file, zips it, encrypts the zip bytes and posts them with the id. A reply whose "content" is
 * "ok" clears the stored event sets whose mRmsSend flags (3 to 5) are set and marks records sent.
 * Each exit after the flag is taken clears it and asks the agent for another round.
 */
package com.telmerex.statistics;

import android.text.TextUtils;

import com.telmerex.statistics.rms.DataRms;

import java.io.File;
import java.util.HashMap;

class SendFileDataTask implements Runnable{
	/**
	 * Shared with other tasks: the send flag, mRmsSend, mSavePath and mShortTime all live on this
	 * agent.
	 */
	final TelmerexAgent agent;
	
	SendFileDataTask(final TelmerexAgent agent) {
		this.agent = agent;
	}
	
	public void run() {
		try {
			// When another round holds the send flag, only the else branch runs, marking records
			// unsent.
			if(!agent.isSend() && agent.canAskData(agent.mContext)) {
				if(TextUtils.isEmpty(agent.getUseId())) {
					if(Log.sLOG){Log.i("TelmerexAgent", "发送普通事件3~5 getUseId:" + agent.getUseId());}
					AgentSQL.getInstance().updateSendToNone();
					return;
				}
				if(Util.getActiveNetwork(agent.mContext) == null) {
					if(Log.sLOG){Log.i("TelmerexAgent", "无网络..........");}
					AgentSQL.getInstance().updateSendToNone();
					return;
				}
				// Taken before any file work so overlapping runs take the else branch; every later
				// exit, including the catch, releases it.
				agent.setSend(true);
				// Prefix is the id's first two and last four characters, e.g. "abcdef123456" gives
				// "ab3456"; an id under four characters throws and lands in the catch.
				String fileName = agent.getUseId().substring(0, 2) + agent.getUseId().substring(agent.getUseId().length() - 4, agent.getUseId().length());
				long sendTime = System.currentTimeMillis();
				String txtFileName = fileName + sendTime + ".txt";
				String data = agent.getSendFileData();
				if(Log.sLOG){Log.i("TelmerexAgent", "发送普通事件3~5 data:" + data);}
				
				//判断data是否为空
				if(TextUtils.isEmpty(data)) {
					agent.setSend(false);
					//继续发送数据，直到数据发送完毕
					agent.sendFileStatisticsData();
					
					return;
				}
				
				boolean isSaved = agent.saveSendData(data, txtFileName, false);
				if(!isSaved) {
					// Flags 3 to 5 mark which stored event sets went into this payload; resetting
					// them keeps those sets from being cleared.
					if(agent.mRmsSend != null && agent.mRmsSend[3]) {//数据发送前，如果没有成功，把状态改回去
						agent.mRmsSend[3] = false;
					}
					if(agent.mRmsSend != null && agent.mRmsSend[4]) {
						agent.mRmsSend[4] = false;
					}
					if(agent.mRmsSend != null && agent.mRmsSend[5]) {
						agent.mRmsSend[5] = false;
					}
					AgentSQL.getInstance().updateSendToNone();
					agent.setSend(false);
					//继续发送数据，直到数据发送完毕
					agent.sendFileStatisticsData();
					
					return;
				}
				Util.writeByApacheZipOutputStream(agent.mSavePath + "/" + txtFileName, agent.mSavePath + fileName + sendTime + ".zip", true, "java zip");
				File file = new File(agent.mSavePath + fileName + sendTime + ".zip");
				if(!file.exists()) {
					if(agent.mRmsSend != null && agent.mRmsSend[3]) {//数据发送前，如果没有成功，把状态改回去
						agent.mRmsSend[3] = false;
					}
					if(agent.mRmsSend != null && agent.mRmsSend[4]) {
						agent.mRmsSend[4] = false;
					}
					if(agent.mRmsSend != null && agent.mRmsSend[5]) {
						agent.mRmsSend[5] = false;
					}
					AgentSQL.getInstance().updateSendToNone();
					agent.setSend(false);
					//继续发送数据，直到数据发送完毕
					agent.sendFileStatisticsData();
					
					return;
				}
				byte[] bytes = Util.getBytes(file);

				String dataZip = Php2EncryptOperate.encryptByteArr(bytes);
				String value = HttpSender.sendData(agent.getUseId(), dataZip);
				// The zip is deleted whether or not the post succeeded.
				file.delete();
				HashMap<String, String> result = Util.getResult(value);
				// A null, empty or non-"ok" reply is handled like a failed save.
				if(result == null || result.size() <= 0 || !"ok".equals(result.get("content"))) {
					if(agent.mRmsSend != null && agent.mRmsSend[3]) {//数据发送前，如果没有成功，把状态改回去
						agent.mRmsSend[3] = false;
					}
					if(agent.mRmsSend != null && agent.mRmsSend[4]) {
						agent.mRmsSend[4] = false;
					}
					if(agent.mRmsSend != null && agent.mRmsSend[5]) {
						agent.mRmsSend[5] = false;
					}
					AgentSQL.getInstance().updateSendToNone();
					agent.setSend(false);
					//继续发送数据，直到数据发送完毕
					agent.sendFileStatisticsData();
					
					return;
				}
				
				// Only sets whose flags are still set are cleared, then the store is released.
				DataRms rms = new DataRms(agent.mContext);
				if(agent.mRmsSend != null && agent.mRmsSend[3]) {
					rms.clearEventData3();
					agent.mRmsSend[3] = false;
				}
				if(agent.mRmsSend != null && agent.mRmsSend[4]) {
					rms.clearEventData4();
					agent.mRmsSend[4] = false;
				}
				if(agent.mRmsSend != null && agent.mRmsSend[5]) {
					rms.clearEventData5();
					agent.mRmsSend[5] = false;
				}
				rms.onDestroy();
				
				AgentSQL.getInstance().updateSendToSuccess();
				AgentSQL.getInstance().deleteMoreEventData();
				AgentSQL.getInstance().deleteBySuccess();
				
				// The offset is server time minus local time, e.g. 1000500 against 1000000 gives
				// 500; a zero result leaves the old offset.
				long time = Util.parseLong(result.get("date"));
				if(time != 0) {
					agent.mShortTime = time - System.currentTimeMillis();
				}
				agent.setSend(false);
				//继续发送数据，直到数据发送完毕
				agent.sendFileStatisticsData();
			}else {
				if(Log.sLOG){Log.i("TelmerexAgent", "发送普通事件3~5 isSend:" + agent.isSend());}
				AgentSQL.getInstance().updateSendToNone();
			}
		} catch (Exception e) {
			// Unlike the failure paths above, the mRmsSend flags keep their values here.
			e.printStackTrace();
			AgentSQL.getInstance().updateSendToNone();
			agent.setSend(false);
			//继续发送数据，直到数据发送完毕
			agent.sendFileStatisticsData();
		}
	}
}
