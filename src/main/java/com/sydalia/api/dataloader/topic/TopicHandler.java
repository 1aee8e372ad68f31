/*
 * Base for one topic's handler: subclasses name the topic, type-check subscribers before doSub
 * registers them, and define doFunc, which activate applies to each subscriber in registration
 * order.
 */
package com.sydalia.api.dataloader.topic;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.util.Iterator;
import java.util.Vector;

public abstract class TopicHandler implements Configurable {
	protected Vector<TopicInterface> vec = new Vector<TopicInterface>();

	public TopicHandler() {
		super();
	}

	public void init(Conf conf) {
	}

	abstract public String getTopic();

	abstract protected void doFunc(TopicInterface ti, Object obj) throws TopicException;

	abstract public void subscribe(TopicInterface ti);

	protected void doSub(TopicInterface ti) {
		// Duplicate subscriptions, judged by equals, are ignored so one activation never calls a
		// subscriber twice.
		if (!vec.contains(ti))
			vec.add(ti);
	}

	public void unsubscribe(TopicInterface ti) {
		vec.remove(ti);
	}

	/**
	 * A doFunc exception stops the loop, so later subscribers miss that activation.
	 */
	public void activate(Object parameter) throws TopicException {
		Iterator<TopicInterface> iter = vec.iterator();
		while (iter.hasNext())
			doFunc(iter.next(), parameter);
	}
}
