/*
 * Associates thread groups with logging contexts, each holding a handler file name plus product,
 * installation, instance and technology codes. A lookup starts from a thread's group and climbs
 * through its parent groups until it finds a bound context. When the chain runs out, it returns
 * the process-wide default context. bindLogContext registers a context for a group in a static
 * map, and bindDefaultLogContext replaces the default. getHandlerFileName uses the same parent
 * walk, so a context without a file name inherits the file name of the nearest ancestor group's
 * context.
 */
package com.sydalia.shared.util.logger;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class LogContext implements LogInterface {

    public static LogContext getLogContext() {
        return getLogContext(Thread.currentThread());
    }

	/**
	 * A null thread resolves directly to the default context, which is null until
	 * bindDefaultLogContext has been called.
	 */
	public static LogContext getLogContext(Thread thread) {
		if (thread == null) {
			return defaultLogContext;
		}

		return getLogContext(thread.getThreadGroup());
	}

	/**
	 * Recursive walk up the group tree. For example, if group G has no binding and its parent P is
	 * bound, P's context is returned. After the root group, getParent gives null and the default
	 * context is returned.
	 */
	public static LogContext getLogContext(ThreadGroup threadGroup) {
		if (threadGroup == null) {
			return defaultLogContext;
		}

		LogContext logContext = threadGroupToLogContext.get(threadGroup);
		if (logContext == null) {
			logContext = getLogContext(threadGroup.getParent());
		}

		return logContext;
	}

	/**
	 * Replaces any earlier binding for the same group. Threads in this group, or in descendant
	 * groups with no nearer binding, will resolve to the new context.
	 */
	public static LogContext bindLogContext(ThreadGroup threadGroup, String fileName) {
		LogContext logContext = new LogContext(threadGroup, fileName);
		threadGroupToLogContext.put(threadGroup, logContext);

		return logContext; 
	}

	public static LogContext bindLogContext(ThreadGroup threadGroup, 
											String		fileName,
											String 		productCode, 
											String 		installationCode, 
											String 		instanceName, 
											String 		technologyCode) 
	{
		LogContext logContext = new LogContext(threadGroup, fileName, productCode, installationCode, instanceName, technologyCode);
		threadGroupToLogContext.put(threadGroup, logContext);

		return logContext;
	}

	public static LogContext getDefaultLogContext() {
		return defaultLogContext;
	}
	
	public static LogContext bindDefaultLogContext(String fileName) {
		// The default context has no thread group, so its getHandlerFileName returns its own file
		// name without walking further.
		return defaultLogContext = new LogContext(null, fileName);
	}

	public static LogContext bindDefaultLogContext(String fileName, 
												   String productCode, 
												   String installationCode,
												   String instanceName,
												   String technologyCode) 
	{
		return defaultLogContext = new LogContext(null, fileName, productCode, installationCode, instanceName, technologyCode);
	}

	private LogContext(ThreadGroup _threadGroup, String _fileName) {
		threadGroup				= _threadGroup;
		fileName				= _fileName;
		productCode 			= null;
		installationCode 		= null;
		instanceName 			= null;
		technologyCode			= null;
	}	

	private LogContext(ThreadGroup _threadGroup, 
					   String 		_fileName,
					   String 		_productCode, 
					   String 		_installationCode, 
					   String 		_instanceName, 
					   String 		_technologyCode) 
	{
		threadGroup				= _threadGroup;
		fileName				= _fileName;
		productCode 			= _productCode;
		installationCode 		= _installationCode;
		instanceName 			= _instanceName;
		technologyCode			= _technologyCode;
	}

	public String getProductCode() {		return productCode; 		}
	public String getInstallationCode() {	return installationCode; 	}
	public String getInstanceName() {		return instanceName; 		}
	public String getTechnologyCode() { 	return technologyCode;		}
	
	@Override
	public String getHandlerFileName() {
		// without a file name of its own, fall back to the parent thread group's context
		if (fileName == null && threadGroup != null) {
			ThreadGroup parentThreadGroup 	= threadGroup.getParent(); 
			LogContext 	parentLogContext 	= getLogContext(parentThreadGroup);
			
			// The parent lookup may return the default context or null; if it is null, the method
			// falls through and returns this context's own null file name.
			if (parentLogContext != null) {
				return parentLogContext.getHandlerFileName();
			}
		}		

		return fileName;
	}

	private final ThreadGroup 	threadGroup;
	private final String		fileName;
	
	private final String 		productCode; 		
	private final String 		installationCode;
	private final String 		instanceName;
	private final String 		technologyCode;
	
	/**
	 * Weak keys let a context be dropped once its thread group is unreachable. The map is
	 * synchronized, so binding and lookup from several threads are coordinated.
	 */
	private static final Map<ThreadGroup, LogContext> threadGroupToLogContext = Collections.synchronizedMap(new WeakHashMap<ThreadGroup, LogContext>());
	/**
	 * Returned by every lookup that finds no binding along the group chain.
	 */
	private static LogContext defaultLogContext = null;

}
