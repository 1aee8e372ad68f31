/*
 * Handler for the ShutdownTopicInterface topic: activation calls doShutdown on each subscriber,
 * discarding the parameter and each returned boolean.
 */
package com.sydalia.api.dataloader.topic;

public class ShutdownTopicHandler extends TopicHandler {

	@Override
	public String getTopic() {
		return ShutdownTopicInterface.NAME;
	}

	@Override
	protected void doFunc(TopicInterface ti, Object obj) throws TopicException {
		((ShutdownTopicInterface) ti).doShutdown();
	}

	@Override
	public void subscribe(TopicInterface ti) {
		if (ti instanceof ShutdownTopicInterface)
			super.doSub(ti);
	}

}
