/*
 * Holds one savvy condition: a service name, a numeric service id and an optional predicate,
 * filled by SavvyConditionXml and grouped in SavvyConditions.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;

/**
 * Request implementation of a savvy condition (filter or drilldown) in Abstract request
 * 
 * 
 */
public class SavvyCondition {
	protected String savvyName;
	protected int serviceId;
	protected Predicate predicate;

	public void checkValidity() throws InsightException {
		// Negative ids are clamped to zero, e.g. -3 becomes 0, and no exception is thrown.
		serviceId = Math.max(serviceId, 0);
	}

	public Predicate getPredicate() {
		return predicate;
	}

	public void setPredicate(Predicate predicate) {
		this.predicate = predicate;
	}

	public String getSavvyName() {
		return savvyName;
	}

	public void setSavvyName(String savvyName) {
		this.savvyName = savvyName;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
}
