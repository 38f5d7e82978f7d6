/*
 * Flushes buffered text from DataRms into the agent's SQL writers, then moves each backup buffer
 * back into its main buffer. Buckets 0–2 go to writeSQL_Immediate, 3–5 to writeSQL, 6 to
 * writeStatisticsSQL and 9 to writeSQL_Err.
 */
package com.telmerex.statistics;

import com.telmerex.statistics.rms.DataRms;

class SaveSqlDataTask implements Runnable{
	
	final TelmerexAgent agent;
	
	SaveSqlDataTask(TelmerexAgent agent){
		this.agent = agent;
	}

	@Override
	public void run() {
		try {
			// The agent's mSaveSQL flag is raised before any read, so a run that starts while
			// another is flushing does nothing.
			if (!agent.mSaveSQL) {
				
				if(Log.sLOG)
					Log.i("TelmerexAgent", "saveSQLDataByRMS start ...................");
				agent.mSaveSQL = true;

				DataRms dataRms = new DataRms(agent.mContext);
				
				// CRLF record breaks become "<>" before writing, e.g. "a\r\nb" is passed as
				// "a<>b". Each bucket is cleared only after its write returns, so a write that
				// throws leaves that bucket and later ones stored.
				String data = dataRms.getImmediateData0().replace("\r\n", "<>");
				agent.writeSQL_Immediate(data);
				
				dataRms.clearImmediateData0();
				data = dataRms.getImmediateData1().replace("\r\n", "<>");
				agent.writeSQL_Immediate(data);
				dataRms.clearImmediateData1();
				
				data = dataRms.getImmediateData2().replace("\r\n", "<>");
				agent.writeSQL_Immediate(data);
				dataRms.clearImmediateData2();

				// ------------ 存储一般事件

				data = dataRms.getEventData3().replace("\r\n", "<>");
				agent.writeSQL(data);
				dataRms.clearEventData3();
				
				
				data = dataRms.getEventData4().replace("\r\n", "<>");
				agent.writeSQL(data);
				dataRms.clearEventData4();
				
				
				data = dataRms.getEventData5().replace("\r\n", "<>");
				agent.writeSQL(data);
				dataRms.clearEventData5();


				data = dataRms.getEventData6().replace("\r\n", "<>");
				agent.writeStatisticsSQL(data);
				dataRms.clearEventData6();
				
				
				// ------------ 存储异常日志
				data = dataRms.getEventData9().replace("\r\n", "<>");
				agent.writeSQL_Err(data);
				dataRms.clearEventData9();
				
				agent.mSaveSQL = false;

				// ------------ 设置回需保存的数据
				dataRms.addImmediateData0(dataRms.getImmediateData0_Bak());
				// Each *_Bak buffer is appended to its main buffer and then emptied, so its
				// contents wait for the next flush instead of being written now.
				dataRms.clearImmediateData0_Bak();

				dataRms.addImmediateData1(dataRms.getImmediateData1_Bak());
				dataRms.clearImmediateData1_Bak();

				dataRms.addImmediateData2(dataRms.getImmediateData2_Bak());
				dataRms.clearImmediateData2_Bak();

				dataRms.addEventData3(dataRms.getEventData3_Bak());
				dataRms.clearEventData3_Bak();

				dataRms.addEventData4(dataRms.getEventData4_Bak());
				dataRms.clearEventData4_Bak();

				dataRms.addEventData5(dataRms.getEventData5_Bak());
				dataRms.clearEventData5_Bak();

				dataRms.addEventData6(dataRms.getEventData6_Bak());
				dataRms.clearEventData6_Bak();
				
				dataRms.addEventData9(dataRms.getEventData9_Bak());
				dataRms.clearEventData9_Bak();

				dataRms.onDestroy();
				
				if(Log.sLOG)
					Log.i("TelmerexAgent", "saveSQLDataByRMS end ...................");

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Lowering the flag here keeps one failed run from making every later run skip.
			agent.mSaveSQL = false;
		}
	}

}
