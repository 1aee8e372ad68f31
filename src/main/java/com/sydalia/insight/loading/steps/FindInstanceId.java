/*
 * Stamps each record's "iid" field with the instance id found for the file's "instance" and
 * "server" attributes.
 */
package com.sydalia.insight.loading.steps;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.loading.fwr2.InputRecordData;
import com.sydalia.insight.loading.fwr2.Instance;
import com.sydalia.insight.loading.fwr2.InstanceManager;

public class FindInstanceId extends BaseRecordStep
{
	public void processOneRecord(InputRecordData record) throws InsightException
	{
		record.getFieldDataByClassification("iid").setFieldValue(getIid());
	}

	private String getIid() throws InsightException
	{
		// The id is cached in the file attributes, so the lookup runs once per file.
		if (!context.fileData.isAttrExists("instance-id"))
		{
			setIid();
		}
		return context.fileData.getAttrValue("instance-id");
	}

	private void setIid() throws InsightException
	{
		// Searching for FW instance in InstanceManager
		Instance instance = null;
		String instanceName = context.fileData.getAttrValue("instance");
		String serverName = context.fileData.getAttrValue("server");

		// If either attribute is missing, instance stays null and the error below is thrown.
		if (instanceName != null && serverName != null)
		{
			instance = InstanceManager.getInstance().getInstanceData(instanceName, serverName);
		}

		if (instance == null)
		{
			throw new InsightException(new PsiLogMsg("3010247", instanceName));
		}

		context.fileData.setAttrValue("instance-id", String.valueOf(instance.id));
	}
}
