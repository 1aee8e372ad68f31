/*
 * Runs the example product loader as a product request: the inherited runTask opens a "PRODUCT
 * REQUEST" job history, calls productRequestor, which builds a ProductLoaderExample and runs its
 * load process, then finishes the job. No request is sent to a product here, and the static
 * factory builds an instance from the same arguments as the constructor.
 */
package com.sydalia.shared.loader.productRequestor;

import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.loader.productDirectLoad.ProductLoaderExample;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.SQLException;

//An example requestor that runs the example product loader

public class ProductRequestorExample extends ProductRequestor
{
	public ProductRequestorExample(int instanceId, String installCode, String productCode,
		String technology, String server, String instanceName, int alarmId, 
		String threadGroup, JobGroup jg, int timeout)
	{
		super(instanceId, installCode,productCode, technology, server, instanceName, alarmId, threadGroup, jg, timeout);
	}
	/**
	 * runs the loader example
	 * @throws ConnectionPoolException
	 * @throws SQLException
	 * @throws PssInternalException
	 * @throws LoaderException
	 */
	public void productRequestor() throws ConnectionPoolException, SQLException, PssInternalException, LoaderException
	{
		// The loader receives the job group inherited from the base class, the same group runTask
		// used to open this task's job history.
		ProductLoaderExample loader = new ProductLoaderExample(false, m_jobGroup, null);
		// Any exception thrown by the load reaches runTask, which marks the job history failed and
		// sets isAllEndedOk to false.
		loader.runLoadProcess();
	}
	public static ProductRequestor productRequestorFactory(int instanceId, String installCode, String productCode,
		String technology, String server, String instanceName, int alarmId, 
		String threadGroup, JobGroup jg, int timeout)
	{
		return new ProductRequestorExample(instanceId, installCode,productCode, technology, server, instanceName, alarmId, threadGroup, jg, timeout);
	}
}
