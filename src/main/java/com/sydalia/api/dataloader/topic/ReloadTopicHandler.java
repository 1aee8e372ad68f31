/*
 * Handler for the ReloadTopicInterface topic: activation calls doReload on each subscriber,
 * discarding the parameter, and subscribe ignores objects of other types.
 */
package com.sydalia.api.dataloader.topic;

public class ReloadTopicHandler extends TopicHandler {

	@Override
	public String getTopic() {
		return ReloadTopicInterface.NAME;
	}

	@Override
	protected void doFunc(TopicInterface ti, Object obj) throws TopicException {
		((ReloadTopicInterface) ti).doReload();
	}

	@Override
	public void subscribe(TopicInterface ti) {
		if (ti instanceof ReloadTopicInterface)
			super.doSub(ti);
	}
}
