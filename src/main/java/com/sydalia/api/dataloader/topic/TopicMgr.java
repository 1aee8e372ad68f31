/*
 * Maps topic names to handlers, built in init from configuration or added via addHandler;
 * subscribe and unsubscribe reach every handler, each keeping only its own interface, while
 * activate targets one name.
 */
package com.sydalia.api.dataloader.topic;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.shared.util.time.I3Time;

import java.util.HashMap;
import java.util.Iterator;

public class TopicMgr implements Configurable {
	private HashMap<String, TopicHandler> hashMap = new HashMap<String, TopicHandler>();

	public TopicMgr() {
		super();
	}

	public void init(Conf conf) {
		// Each topic entry under topics must build a TopicHandler, or the cast fails.
		Iterator<Conf> confs = conf.getConf("topics").getConfs("topic");
		while (confs.hasNext()) {
			Conf temp = confs.next();
			addHandler((TopicHandler) InstanceFactory.newInstance(temp));
		}
	}

	public void activate(String key, Object parameter) throws TopicException {
		TopicHandler th = hashMap.get(key);
		// An unknown topic name is ignored without error.
		if (th != null)
			th.activate(parameter);
	}

	public void activateTimestampTopic() throws TopicException {
		activate(TimestampTopicInterface.NAME, Long.valueOf(I3Time.getTime()));
	}

	/**
	 * Only handlers present now are offered the subscriber, so handlers added later start without
	 * earlier subscriptions.
	 */
	public void subscribe(TopicInterface ti) {
		Iterator<TopicHandler> iter = hashMap.values().iterator();
		while (iter.hasNext())
			iter.next().subscribe(ti);
	}

	public void unsubscribe(TopicInterface ti) {
		Iterator<TopicHandler> iter = hashMap.values().iterator();
		while (iter.hasNext())
			iter.next().unsubscribe(ti);
	}

	public void addHandler(TopicHandler th) {
		// A second handler with the same topic replaces the first in the map, along with the
		// subscribers it held.
		hashMap.put(th.getTopic(), th);
	}
}
