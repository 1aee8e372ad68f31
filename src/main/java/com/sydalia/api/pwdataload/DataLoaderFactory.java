/*
 * Creates the CommonDataLoader that AbstractDataLoadHandler.recieve runs for each request.
 */
package com.sydalia.api.pwdataload;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.util.communication.ServerClassDataInterface;

public class DataLoaderFactory
{
	public static CommonDataLoader produce(boolean pwResponse, JobGroup jobGroup, ServerClassDataInterface data)
	{
		// Each call builds a new loader, so no per-file maps are shared between requests.
		return new CommonDataLoader(pwResponse,jobGroup, data);
	}

}
