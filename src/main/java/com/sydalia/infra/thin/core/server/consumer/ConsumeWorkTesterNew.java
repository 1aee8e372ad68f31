/*
 * Prints a diagnostic dump of one new-format package to standard output: the instance id, name and
 * server, the raw payload as a string, and the same payload parsed into tables.
 */
package com.sydalia.infra.thin.core.server.consumer;

import com.sydalia.shared.util.thin.InterfaceConsumerWorkerNew;
import com.sydalia.shared.util.thin.InterfaceThinPackageNew;
import com.sydalia.shared.util.thin.InterfaceThinTablesManager;

public class ConsumeWorkTesterNew implements InterfaceConsumerWorkerNew
	{

	@Override
	public void handle(InterfaceThinPackageNew data) throws Exception
		{
		// The whole text is built first so that a single println writes it as one block.
		StringBuilder result = new StringBuilder();
		result.append("\n\ngot data for instance " + data.getInstanceId() + ":" + data.getInstanceName() + " on "
						+ data.getInstanceServerName() + "\n");
		result.append("raw data:\n" + data.getData().getRawAsString());
		InterfaceThinTablesManager tables = data.getDataAsTables();
		result.append("\n\ntables data:" + tables);
		System.out.println(result);
		}
	}
