/*
 * Builds the task list for one scheduler, with one SchedulerTask per schedule child of the
 * configuration, kept in document order.
 */
package com.sydalia.shared.util.scheduler;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class SchedulerTasks {

	LinkedList<SchedulerTask>	tasks	= new LinkedList<SchedulerTask>();

	public SchedulerTasks(Element config) throws PssInternalException {

		createTasks(config);
	}

	private void createTasks(Element config) throws PssInternalException {

		Iterator<?> schedules = config.getChildren("schedule").iterator();

		while (schedules.hasNext()) {

			Element schedule = (Element) schedules.next();

			// a faulty schedule is logged and skipped
			try {
				SchedulerTask data = new SchedulerTask(schedule);
				tasks.add(data);
			} catch (Exception e) {
				SchedulerLogger.log(e, Level.WARNING, "1001304");
			}
		}
	}

	public int getSize() {
		return tasks.size();
	}

	public List<SchedulerTask> getList() {
		// Returns the live list, not a copy, so callers see and can change the scheduler's tasks.
		return tasks;
	}
}
