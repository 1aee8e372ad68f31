/*
 * Handler for the MaintenanceTopicInterface topic: activation hands the parameter to each
 * subscriber's doMaintenance, and subscribe ignores objects not implementing that interface.
 */
package com.sydalia.api.dataloader.topic;

public class MaintenanceTopicHandler extends TopicHandler {
	@Override
	public String getTopic() {
		return MaintenanceTopicInterface.NAME;
	}

	@Override
	protected void doFunc(TopicInterface ti, Object obj) throws TopicException {
		((MaintenanceTopicInterface) ti).doMaintenance(obj);
	}

	@Override
	public void subscribe(TopicInterface ti) {
		if (ti instanceof MaintenanceTopicInterface)
			super.doSub(ti);
	}
}
