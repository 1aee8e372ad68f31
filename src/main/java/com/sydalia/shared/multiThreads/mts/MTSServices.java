package com.sydalia.shared.multiThreads.mts;

/**

An interface that declares all the methods that the clock must implement
*/
public interface MTSServices {

    // Methods to add groups and tasks
    public void addGroup(String groupCode, int threadsLimit) throws IllegalGroupOperationException;
    /**
     * The two-argument addTask places the task in the always-present default group.
     */
    public void addTask(Object taskKey, Task task, String groupCode) throws IllegalGroupOperationException, IllegalMTSOperationException;
	public void addTask(Object taskKey, Task task)  throws IllegalMTSOperationException;

    // Methods to shutdown the clock
    public void shutdown();

    // Methods to manage clock's Tasks:
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Terminate tasks
	public void terminate(Object taskKey) throws IllegalMTSOperationException;
	/**
	 * The bulk operations act on a snapshot of the task keys taken when they run, so tasks added
	 * afterwards are not covered.
	 */
	public void terminateAll();
	
	// Reschedule tasks (schedule them again to run their task)
	public void reschedule(Object taskKey) throws IllegalMTSOperationException;
	
	// Resample tasks
	public void resample(Object taskKey) throws IllegalMTSOperationException;
	
    // Pause tasks
	public void pause(Object taskKey) throws IllegalMTSOperationException;
	/**
	 * Declared to throw, but MTSManager's version of this method throws no checked exception.
	 */
	public void pauseAll() throws IllegalMTSOperationException;
	
    // Resume paused task
	public void resume(Object taskKey) throws IllegalMTSOperationException;
	public void resumeAll() throws IllegalMTSOperationException;

    // Methods to manage MTS listeners
    public void addMTSListener(MTSListener listener);
	/**
	 * Removing a listener that was never added does nothing.
	 */
	public void removeMTSListener(MTSListener listener);

}
