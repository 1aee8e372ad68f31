package com.sydalia.infra.informer.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.TaskPoolFactory;
import com.sydalia.shared.util.taskpools.TaskPoolInterface;

/**
 * This is an interface to the informer task pool.<br>
 *
 * InformerTaskPool is a singleton - the main purpose of this class is to have a single
 * access point to the task pool, which enables to activate tasks from any code point.<br>
 *
 * Note:<br>
 * This class should only be used as an interface between the informer jobs that request 
 * to schedule their tasks, and the real task pool existing in the system.<br>   
 *
 */
public final class InformerTaskPool {
	
	private static InformerTaskPool m_instance;
			
	private TaskPoolInterface m_pool = null;
	
	/**
	 * Private constructor - the singleton construction.<br>
	 *
	 * @throws PssInternalException
	 */
	private InformerTaskPool() throws PssInternalException {
		
		// get a task pool by the pool implementation name retrieved from the registry		
		m_pool = new TaskPoolFactory("IN").loadFromRegistry("informer");
					
	   	// The pool is started once, when the singleton is first built; that happens lazily on the
	   	// first getInstance call.
	   	m_pool.start();		
	}
		
	/**
	 * Returns a singleton instance of InformerTaskPool.<br>
	 * 
	 * @return returns a singleton instance of InformerTaskPool.<br>
	 *
	 */
	public static synchronized InformerTaskPool getInstance() throws PssInternalException {
		
		// If construction throws, m_instance stays null and the next call tries again.
		if (m_instance == null) {
			
			m_instance = new InformerTaskPool();			
		}
		
		return m_instance;	
	}
	
	/**
	 * Returns the task pool of the informer.<br>
	 * 
	 * @return the task pool of the informer.<br>
	 *
	 */
	public TaskPoolInterface getTaskPool(){		
		return m_pool;	
	}
	
}
