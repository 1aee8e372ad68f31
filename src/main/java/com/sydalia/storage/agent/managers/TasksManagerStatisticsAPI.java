/*
 * Read and reset access to per-key task execution statistics, plus a formatted summary of them.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.storage.agent.repository.objects.TaskStatistics;

public  interface TasksManagerStatisticsAPI {
	 

		public abstract  TaskStatistics getTaskStatistics(String taskStatisticsKey);

		public abstract void resetStatistics();

		public abstract String getTasksStatisticsSummary();

		
		

}
