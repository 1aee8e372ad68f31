/*
 * Holds a set of tasks registered with the scheduler's MTS manager under keys chosen by the
 * caller, so the caller can submit several tasks and block until all finish. addTask registers a
 * task with MTS first and stores it here only if that succeeds. waitForTasks then polls each task
 * once a second until it finishes, and terminates it in MTS.
 */
package com.sydalia.pw.scheduler;

import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.shared.multiThreads.mts.MTSManager;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;

public class SchedulerTaskGroup {
	private static Logger m_stgLog = LogService.loadLogger("com.sydalia.pw.scheduler", null, "PW", "FP", null, null, false, null);

	/**
	 * Uses the same keys as MTS; adding a task with an existing key replaces the local entry.
	 */
	private HashMap<Object, SchedulerTask> m_tasks = null;

	public SchedulerTaskGroup(int size) {
		m_tasks = new HashMap<Object, SchedulerTask>(size);
		
	}

	public SchedulerTaskGroup() {
		this(11);
	}
	
	public void addTask(Object taskKey, SchedulerTask task) throws SchedulerException {
		try {
			Scheduler.getInstance().getMTS().addTask(taskKey, task, task.getThreadGroup());
		} catch (Exception ex) {
			throw new SchedulerException(m_stgLog.getMSGTranslation("2000066", null, null), ex);
		}
		m_tasks.put(taskKey, task);
	}

	public void waitForTasks() {
		Iterator<Object> keys = m_tasks.keySet().iterator();
		while (keys.hasNext()) {
			Object currKey = keys.next();
			// waitForTasks requires every task in the group to be a DisposableTask; any other type
			// throws ClassCastException here.
			DisposableTask currTask = (DisposableTask) m_tasks.get(currKey);

			while (currTask.isTaskFinished() == false) {
				try {
					// Interrupts are ignored, so polling continues until the task reports it has
					// finished.
					Thread.sleep(1000);
				} catch (InterruptedException ie) { }
			}
			
			try {
				MTSManager mts = Scheduler.getInstance().getMTS();
				// IllegalMTSOperationException is ignored. Other errors are logged as a warning
				// and the loop moves on to the next key.
				mts.terminate(currKey);
			} catch (IllegalMTSOperationException ex) {
			} catch (Exception e) {
				m_stgLog.log(Level.WARNING, "2000067", null, new Object[] { currKey, new Integer(currTask.getAlarmId())}, e);
			}
		}
	}

	public Iterator<SchedulerTask> getTaskIterator()	{
		return m_tasks.values().iterator();
	}

	
	/**
	 * Clears only the local map; the tasks stay registered with MTS.
	 */
	public void removeAllTasks() {
		if (m_tasks != null)
			m_tasks.clear();
	}

}
