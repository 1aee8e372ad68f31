/*
 * Handler for the InstanceConfTopicInterface topic: activation calls doUpdateConf on each
 * subscriber and discards the parameter, and subscribe ignores objects of any other type.
 */
package com.sydalia.api.dataloader.topic;

public class InstanceConfTopicHandler extends TopicHandler {

	@Override
	public String getTopic() {
		return InstanceConfTopicInterface.NAME;
	}

	@Override
	protected void doFunc(TopicInterface ti, Object obj) throws TopicException {
		((InstanceConfTopicInterface) ti).doUpdateConf();
	}

	@Override
	public void subscribe(TopicInterface ti) {
		if (ti instanceof InstanceConfTopicInterface)
			super.doSub(ti);
	}
}
