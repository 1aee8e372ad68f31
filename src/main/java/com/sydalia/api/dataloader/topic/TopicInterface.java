/*
 * Empty marker extended by each topic's subscriber interface, letting handlers and TopicMgr accept
 * any subscriber.
 */
package com.sydalia.api.dataloader.topic;

public interface TopicInterface {}
