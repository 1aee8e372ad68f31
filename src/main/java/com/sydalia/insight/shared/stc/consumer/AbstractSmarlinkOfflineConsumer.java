/*
 * Decodes the hex text in each package's "data" property into bytes. It then hands them to one
 * offline collector, which is created on first use.
 */
package com.sydalia.insight.shared.stc.consumer;

import com.sydalia.insight.shared.stc.CollectorUtils;
import com.sydalia.insight.shared.stc.SmartlinkCollector;
import com.sydalia.insight.shared.stc.SmartlinkCollectors;
import com.sydalia.shared.util.thin.InterfaceConsumerWorkerNew;
import com.sydalia.shared.util.thin.InterfaceThinDataElement;
import com.sydalia.shared.util.thin.InterfaceThinPackageNew;

public abstract class AbstractSmarlinkOfflineConsumer implements InterfaceConsumerWorkerNew {
	protected String technology;
	protected SmartlinkCollector smartlinkCollectorObj;
	protected String filesPath;
	
	public AbstractSmarlinkOfflineConsumer(String technology, String filesPath){
		this.technology = technology;
		this.filesPath = filesPath;
	}
	
	@Override
	public void handle(InterfaceThinPackageNew data) throws Exception {
		try {
			if (smartlinkCollectorObj == null) 
				smartlinkCollectorObj = SmartlinkCollectors.newOfflineCollector(technology, filesPath, CollectorUtils.CONSUMER_LOGGER);
			byte[] buffer = getBuffer(data.getData());
			// The slice size is always 30 here, whatever the package holds. Any failure is logged
			// with a code instead of rethrown.
			smartlinkCollectorObj.finish(buffer, data.getTypeVersion(), technology, data.getInstanceId(), 
					data.getSliceTime(), 30);
		} catch (Exception e) 
		{
			SmartlinkCollectors.getLogger().logSevere("3010007", "Failed to send data to offline collector", null, e);
		}
	}
	
	private byte[] getBuffer(InterfaceThinDataElement element) throws Exception
	{
		String hex = element.getProperty("data", true);
		
		int length = hex.length();
		byte[] data = new byte[length / 2];
		// Each pair of hex characters becomes one byte: "1F" gives 31. An odd length makes the
		// last charAt(i+1) go out of range, and a non-hex character yields -1 and corrupts its
		// byte.
		for (int i = 0; i < length; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
			                     + Character.digit(hex.charAt(i+1), 16));
		}
		return data;
	}
}
