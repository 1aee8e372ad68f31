package com.sydalia.ifweb.dataloader.network.functions;

import com.sydalia.api.dataloader.functions.AbstractFunction;
import com.sydalia.api.dataloader.infra.record.Record;

/**
 * NetworkPeriodFunction calculates the network period per hit of a network class,
 * the class' hit is given by the requestPeriod and resposePeriod fields, while
 * requestSilence and responseSilence are subtracted from each one.  
 *
 */
public class NetworkPeriodFunction extends AbstractFunction {

	public String realNetwork;
	public String requestPeriod;
	public String requestSilencePeriod;
	public String responsePeriod;
	public String responseSilencePeriod;
	
	public NetworkPeriodFunction() {}
	
	
	public void doFunc(Record inRecord,Record outRecord){
		long lRealNetwork;
		// Each side is floored at zero so that silence longer than the period cannot make the
		// total negative; e.g. request 100 and silence 30 give 70, response 20 and silence 50 give
		// 0, so 70 in all.
		lRealNetwork =  Math.max(inRecord.getLongValue(requestPeriod) - inRecord.getLongValue(requestSilencePeriod),0);
		lRealNetwork += Math.max(inRecord.getLongValue(responsePeriod) - inRecord.getLongValue(responseSilencePeriod),0);
		outRecord.setLongValue(realNetwork, lRealNetwork);
	}
}
