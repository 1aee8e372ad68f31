/*
 * Base for post-processing steps that adjust each discovered instance in a DetectorResponse.
 * processDetectorResponse visits every instance in every server's list, hands it to the subclass's
 * updateInstance, and returns the same response it was given. The public constants name instance
 * properties for subclasses to read or set. createDetectorProcessorObject builds a processor from
 * a class name through its no-argument constructor.
 */
package com.sydalia.autodiscovery.detectors.processors;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.detectors.DetectorResponse;
import com.sydalia.autodiscovery.shared.util.ReflectionUtils;
import com.sydalia.autodiscovery.topology.Instance;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractDetectorResponseProcessor implements DetectorResponseProcessor
{
	public static final String VERSION             = "version";
	public static final String INSTANCE_NAME       = "instanceName";
	public static final String CONFIG_FILE         = "configFile";
	public static final String HOME_DIR            = "homeDir";
	public static final String VERSION_BITS_NUM    = "versionBitsNum";
	public static final String PRODUCT_NAME        = "productName";
	public static final String EXECUTABLE_PATH     = "executablePath";
	public static final String JAVA_HOME    	   = "javaHome";
	public static final String DESCRIPTION 	       = "description";
	public static final String PORTS               = "ports";


	@Override
	public DetectorResponse processDetectorResponse(DetectorResponse response)
	{
		Map<String, List<Instance>> serversInstances = response.getInstances();
		
		Iterator<List<Instance>> instancesIterator = serversInstances.values().iterator();
		while (instancesIterator.hasNext())
		{
			List<Instance> currServerInstances = instancesIterator.next();
			
			// The size is read once, so instances that updateInstance appends to a list are not
			// visited.
			int currNumOfInstances = currServerInstances.size();	
			
			for (int i=0; i<  currNumOfInstances; i++)
			{
				Instance currInstance = currServerInstances.get(i);
				
				updateInstance(currInstance);
			}
		}

		return response;
	}

	/**
	 * Called once per instance and expected to change it in place, since processDetectorResponse
	 * returns the response object it received.
	 */
	public abstract void updateInstance(Instance currInstance);
	
	/**
	 * Instantiates className reflectively with no constructor arguments and casts the result to
	 * DetectorResponseProcessor.
	 */
	public static DetectorResponseProcessor createDetectorProcessorObject(String className) throws ADException
	{
		Class<?>[] constructorArgsType = new Class[0];
		Object[] propertiesArgs = new Object[0];
		
		DetectorResponseProcessor detectorProcessor;

		try
		{
			detectorProcessor = (DetectorResponseProcessor)ReflectionUtils.createObject(className, constructorArgsType, propertiesArgs);
		}
		catch (Exception e)
		{
			// Uses the message and the exception of the underlying cause, rather than the outer
			// reflective exception, and reports them as CREATE_DETECTOR_PROBLEM.
			throw new ADException(e.getCause().getMessage(), ADException.CREATE_DETECTOR_PROBLEM, e.getCause());
		}
		return detectorProcessor;
	}

}
