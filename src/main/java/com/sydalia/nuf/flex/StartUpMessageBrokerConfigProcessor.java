/*
 * Hooks into Flex message broker startup through Spring's MessageBrokerConfigProcessor. Before
 * startup it looks up the remoting service and, if that service is already started, logs its
 * destination count. Neither hook changes the broker; each returns the same instance it is given.
 */
package com.sydalia.nuf.flex;

import com.sydalia.nuf.uxlogger.UxLogger;
import com.sydalia.shared.util.logger.Logger;

import flex.messaging.MessageBroker;
import flex.messaging.services.RemotingService;

import org.springframework.flex.config.MessageBrokerConfigProcessor;

public class StartUpMessageBrokerConfigProcessor implements
		MessageBrokerConfigProcessor {
	private static Logger logger = UxLogger.getLogger();

	public MessageBroker processBeforeStartup(MessageBroker broker) {
		// The cast assumes the service registered under the RemotingService class name is a
		// RemotingService.
		RemotingService remotingService = (RemotingService) broker
				.getServiceByType(RemotingService.class.getName());

		if (remotingService.isStarted())
		{
			logger.fine(String.format("The Remote Service has been started with %d Destinations.", remotingService.getDestinations().size()));
		}
		return broker;
	}

	public MessageBroker processAfterStartup(MessageBroker broker) {
		return broker;
	}

}
