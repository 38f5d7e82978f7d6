/*
 * Adds a list of event collection rule records to a BaseResult. setRules keeps the caller's list
 * reference without copying.
 */
package com.telmerex.locker.log.dtd.result;

import com.telmerex.locker.log.dtd.data.EventCollectRuleData;

import java.util.List;

public class EventCollectRuleResult extends BaseResult {

	private static final long serialVersionUID = -7362868673796055166L;

	private List<EventCollectRuleData> rules;

	public List<EventCollectRuleData> getRules() {
		return rules;
	}

	public void setRules(List<EventCollectRuleData> rules) {
		this.rules = rules;
	}

}
