/*
 * Handler for the MaintenanceRecordTopicInterface topic: activation calls sendMaintenanceRecord on
 * each subscriber, discarding the parameter, and subscribe ignores objects not implementing that
 * interface.
 */
package com.sydalia.api.dataloader.topic;

public class MaintenanceRecordTopicHandler extends TopicHandler {
	@Override
	public String getTopic() {
		return MaintenanceRecordTopicInterface.NAME;
	}

	@Override
	protected void doFunc(TopicInterface ti, Object obj) throws TopicException {
		((MaintenanceRecordTopicInterface) ti).sendMaintenanceRecord();
	}

	@Override
	public void subscribe(TopicInterface ti) {
		if (ti instanceof MaintenanceRecordTopicInterface)
			super.doSub(ti);
	}
}
