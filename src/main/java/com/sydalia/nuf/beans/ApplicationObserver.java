/*
 * Logs, at fine level, the timestamp of the second ContextRefreshedEvent this listener receives.
 * Other event types are ignored, and refreshes after the second are counted but not logged.
 */
package com.sydalia.nuf.beans;

import com.sydalia.nuf.uxlogger.UxLogger;
import com.sydalia.shared.util.logger.Logger;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class ApplicationObserver implements ApplicationListener {

	private static Logger logger = UxLogger.getLogger();

	private int applicationEventCounter;

	@Override
	public void onApplicationEvent(ApplicationEvent event) {

		// The exact class comparison means subclasses of ContextRefreshedEvent are not counted.
		if (event.getClass() == ContextRefreshedEvent.class) {
			applicationEventCounter++;
			if (applicationEventCounter == 2) {
				logger.fine(String.format("onApplicationEvent: [%s ] ", event.getTimestamp()));

			}
		}
	}
}
