/*
 * Shows a product-specific scheduler implementation that passes all timing and grouping settings
 * to SchedulerImplementation unchanged. Its only added behavior is building its product requestor
 * through ProductRequestorExample.
 */
package com.sydalia.shared.loader.loaderImplementation;

import com.sydalia.shared.loader.productRequestor.ProductRequestor;
import com.sydalia.shared.loader.productRequestor.ProductRequestorExample;

public class ProductSchedulerImplementationExample  extends SchedulerImplementation{

	public ProductSchedulerImplementationExample(int weekday, int hour, int mintues, int seconds,
												 String timeUnits, int numUnits, int alarmId,
												 String threadGroup,
												 int timeout) {
		
		super(weekday, hour, mintues, seconds, timeUnits, numUnits, alarmId, 
			  threadGroup, timeout);
	}
	
	protected ProductRequestor getProductRequestor(String instanceId,
												   String fpInstallationId,
	   											   String product,String tech,
	   											   String serverName,
	   											   String instanceName,
	   											   boolean sendRequest2InfraFp){
		// instanceId must be numeric; the alarm id, thread group, job group and timeout come from
		// inherited fields, and serverName, fpInstallationId and the other arguments are passed
		// through.
		return ProductRequestorExample.productRequestorFactory(Integer.parseInt(instanceId),
	   	   fpInstallationId,product,tech,serverName,
	   	   instanceName,m_alarmId,m_threadGroup,m_jobGroup,m_timeout);
	}

}
