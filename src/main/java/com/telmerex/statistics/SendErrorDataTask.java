/*
 * Uploads the queued error log as a zip and reports the outcome to an optional callback as a code:
 * 0 already sending, 1 no Wi-Fi, 2 no user id, 3 zip missing, 4 accepted, 5 rejected, 6 save
 * failed. Each failure path marks AgentSQL rows as not sent. The agent's send flag is raised
 * before the file work and lowered on every exit after that.
 */
package com.telmerex.statistics;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

class SendErrorDataTask implements Runnable{

	final TelmerexAgent agent;
	private final ICallBack callback;
	
	SendErrorDataTask(final TelmerexAgent agent, final ICallBack callback){
		this.agent = agent;
		this.callback = callback;
	}
	@Override
	public void run() {

		try {
		if (agent.isSend()) {
			if(Log.sLOG)
				Log.i("TelmerexAgent", "发送异常数据9 isSend:" + agent.isSend());
			AgentSQL.getInstance().updateSendToNone();
			if (null != callback) {
				callback.callBack(0);
			}
			return;
		}

		if (!Util.isWifi(agent.mContext)) {
			if(Log.sLOG)
				Log.i("TelmerexAgent", "发送异常数据9 isWifi:" + Util.isWifi(agent.mContext));
			AgentSQL.getInstance().updateSendToNone();
			if (null != callback) {
				callback.callBack(1);
			}
			return;
		}

		if (TextUtils.isEmpty(agent.getUseId())) {
			if(Log.sLOG)
				Log.i("TelmerexAgent", "发送异常数据9 getUseId:" + agent.getUseId());
			AgentSQL.getInstance().updateSendToNone();
			if (null != callback) {
				callback.callBack(2);
			}
			return;
		}

		agent.setSend(true);

		// The name joins the first two and last four characters of the user id, e.g. "u1234567"
		// gives "u14567"; an id shorter than four characters throws and lands in the catch.
		String fileName = agent.getUseId().substring(0, 2) + agent.getUseId().substring(agent.getUseId().length() - 4, agent.getUseId().length());
		
		long time = System.currentTimeMillis();
		
		final String filePath = fileName + time + ".txt";
		final String data = agent.getSendErrorFileData(true);
		
		if(Log.sLOG)
			Log.i("TelmerexAgent", "发送异常数据9 data:" + data);
		
		final boolean isSaved = agent.saveSendData(data, filePath, true);
		if (isSaved) {
			final String unzipPath = agent.mSavePath + "/" + filePath;
			final String zipPath = agent.mSavePath + fileName + time + ".zip";

			Util.writeByApacheZipOutputStream(unzipPath, zipPath, true, "java zip");

			File file = new File(zipPath);
			if (!file.exists()) {
				AgentSQL.getInstance().updateSendToNone();
				agent.setSend(false);
				if (null != callback) {
					callback.callBack(3);
				}
				return;
			}

			final byte[] bytes = Util.getBytes(file);
			final String result = HttpSender.sendErr(agent.getUseId(), bytes);

			// The zip is deleted right after the upload, whatever the response says.
			file.delete();

			HashMap<String, String> mResult = Util.getResult(result);
			if (null != mResult
					&& mResult.size() > 0
					&& "ok".equals(mResult.get("content"))) {

				AgentSQL.getInstance().updateSendToSendOver();
				AgentSQL.getInstance().deleteBySuccess();

				// 解析时间
				long nowTime = Util.parseLong(mResult.get("date"));

				if (nowTime != 0) {
					// mShortTime holds server minus local clock, e.g. server 1,000,500 and local
					// 1,000,000 give 500; a date that parses to 0 leaves the previous offset.
					agent.mShortTime = nowTime - System.currentTimeMillis();
				}

				if (null != callback) {
					callback.callBack(4);
				}

				agent.setSend(false);
				return;
			} else {
				AgentSQL.getInstance().updateSendToNone();
				agent.setSend(false);
				if (null != callback) {
					callback.callBack(5);
				}
			}
		} else {
			AgentSQL.getInstance().updateSendToNone();
			agent.setSend(false);
			if (null != callback) {
				callback.callBack(6);
			}
		}
		} catch (Exception e) {
			// An exception gives the callback no code; it only resets the rows and the send flag.
			e.printStackTrace();
			AgentSQL.getInstance().updateSendToNone();
			agent.setSend(false);
		}
		
	}


}
