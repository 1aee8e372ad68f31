package com.sydalia.shared.multiThreads.mts;

/**
An interface that list to task life cycle changes. 
 */
public interface MTSListener {
	
    /**
 	Notify a life cycle occurrence for a specified task
 	@param taskKey The key of the task that changed its life cycle
 	@param task The reference to the task that changed its life cycle
 	@param lifeCycle The taskes new life cycle
    */
    public void notifyLifeCycle(Object taskKey, Task task, String lifeCycle);

}
