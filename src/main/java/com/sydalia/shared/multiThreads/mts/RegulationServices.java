/*
 * Groups cap how many tasks run at once; executeTask starts or queues a task for its group, and
 * returnTask frees that slot or starts the next waiting task.
 */
package com.sydalia.shared.multiThreads.mts;

/**
 * Regulation module services.
 */

public interface RegulationServices {
    public void addGroup(String groupCode, int threadsLimit) throws IllegalGroupOperationException;
    public boolean isGroupExists(String groupCode);
    /**
     * In RegulationManager, urgent puts a task ahead of waiting ones only when its group is at its
     * limit.
     */
    public void executeTask(String groupCode, Task task, boolean urgent) throws IllegalGroupOperationException;
    public void executeTask(String groupCode, Task task) throws IllegalGroupOperationException;
    public void returnTask(String groupCode) throws IllegalGroupOperationException;

} // End of RegulationServices
