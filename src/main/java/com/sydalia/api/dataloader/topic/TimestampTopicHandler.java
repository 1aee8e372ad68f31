/*
 * Handler for the TimestampTopicInterface topic: activation passes its parameter to each
 * subscriber's doWakeup and ignores the boolean each call returns.
 */
package com.sydalia.api.dataloader.topic;

public class TimestampTopicHandler extends TopicHandler {
	@Override
	public String getTopic() {
		return TimestampTopicInterface.NAME;
	}

	@Override
	protected void doFunc(TopicInterface ti, Object obj) throws TopicException {
		((TimestampTopicInterface) ti).doWakeup(obj);
	}

	@Override
	public void subscribe(TopicInterface ti) {
		if (ti instanceof TimestampTopicInterface)
			super.doSub(ti);
	}
}
