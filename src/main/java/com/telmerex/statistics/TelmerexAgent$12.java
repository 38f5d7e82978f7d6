package com.telmerex.statistics;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telmerex.locker.log.dtd.data.EventCollectRuleData;
import com.telmerex.locker.log.dtd.result.EventCollectRuleResult;

import java.util.List;

/**
 * Fetches the collection rules and rebuilds mCanSend, which maps each rule type to {start, end}.
 * mRequestRule is true only while this runs, and every path resets it in finally.
 */
class TelmerexAgent$12 implements Runnable{
	final TelmerexAgent this$0;
	
	TelmerexAgent$12(final TelmerexAgent agent) {
		this.this$0 = agent;
	}
	
	public void run() {
		try {
			this$0.mRequestRule = true;
			String data = HttpSender.requestSendRule(this$0.getUseId());
			
	    	if(!TextUtils.isEmpty(data)) {
			    // A response starting with an HTML marker is treated as a failed request and is
			    // not parsed as JSON.
			    if(data.startsWith("<html>") || data.startsWith("<!DOCTYPE")) {
			    	if(Log.sLOG){Log.e("TelmerexAgent", "requestSendRule Err");}
			    	this$0.mRequestRule = false;
				    return;
			    }
		    	Gson gson = new Gson();
		    	try {
			    	EventCollectRuleResult sendRuleResult = gson.fromJson(data, EventCollectRuleResult.class);
			    	if(sendRuleResult.isSuccess()) {
			    		// The stored rule is serialised again from the parsed result, not saved as
			    		// the raw response.
			    		data = gson.toJson(sendRuleResult);
			    		this$0.setSendRule(data);
			    		List<EventCollectRuleData> rules = sendRuleResult.getRules();
			    		// A new map replaces the old one, so types missing from the latest rules
			    		// drop out. A repeated type keeps its last entry.
			    		this$0.mCanSend = new SparseArray<int[]>();
			    	    for(EventCollectRuleData rule : rules) {
			    	    	int type = rule.getType();
			    	    	int[] param = {rule.getStart(), rule.getEnd()};
			    	        this$0.mCanSend.put(type, param);
			    	    }
					} else {
						if(Log.sLOG){Log.e("TelmerexAgent", "requestSendRule Failt");}
					}
		    	} catch(JsonSyntaxException ex) {
		    		ex.printStackTrace();
		    	} catch(Exception ex) {
		    		ex.printStackTrace();
		    	} finally {
		    		this$0.mRequestRule = false;
		    	}
	    	} else {
	    		try {
	    			if(Log.sLOG){Log.e("TelmerexAgent", "requestSendRule return null");}
	    		} catch(Exception ex) {
		    		ex.printStackTrace();
		    	} finally {
		    		this$0.mRequestRule = false;
		    	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this$0.mRequestRule = false;
		}
	}
}
