/*
 * Offers DB2 partition numbers as a choice list, built from the detection results held by the
 * EntryDb2Db2Instance entry. readScriptResult scans those results for names that start with the
 * chosen instance name plus a slash. It collects partition values and copies any detected cluster
 * type into the parameters. When the cluster type ends up as SA, the list shrinks to the single
 * value "0", which also becomes the default, and isEnabled reports the entry as off. getList and
 * isEnabled both rebuild the list and the flag from scratch.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

public class EntryDb2Partition extends CollectionEntryDetectList
{
/**
 * Rebuilt on each readScriptResult call: it holds the detected partition values, or just "0" when
 * the cluster type is SA.
 */
private List<String> m_partitionList;
/**
 * True only after a scan in which the cluster type was not SA; isEnabled returns it when the base
 * class allows the entry.
 */
private boolean m_partitionEnabled;
public static final String PARTITION_TYPE_PARTITION = "Partitioned";
public static final String PARTITION_TYPE_SA = "SA";
/**
 * The instance name plus "/", e.g. "inst1/"; detection names are compared against this prefix
 * followed by a field name.
 */
private String m_detectedPrefix;

public EntryDb2Partition(SetupProcess setupProcess) throws PssInternalException
{
	super(setupProcess);

	this.addScope("db2-instance");
	this.addScope("collector-server-machine-name");
}

@Override
protected String getRequiredField() throws PssInternalException
{
	return "db2-partition";
}

@Override
protected List<String> getList() throws PssInternalException
{
	this.readScriptResult();
	return m_partitionList;
}

private void setDetectedPartition() throws PssInternalException
{
	SetupProcessTier setupProcess;
	Parameters parameters;
	String instanceName;

	setupProcess = (SetupProcessTier)this.getSetupProcess();
	parameters = setupProcess.getParameters();

	instanceName = parameters.getParameterValue("db2-instance", true);

	m_detectedPrefix = instanceName + "/";
}

private void readScriptResult() throws PssInternalException
{
	EntryDb2Db2Instance entry;

	m_partitionList = new LinkedList<String>();
	entry = (EntryDb2Db2Instance)this.getEntries().getFirstEntryByClass(EntryDb2Db2Instance.class);

	LinkedList<ScriptResult> scriptResult = entry.getScriptResult();
	// Setting the cluster type to SA first means that, when no cluster-type result exists for this
	// instance, the entry falls back to SA and a single partition.
	this.setDefaultType();
	this.setDetectedPartition();
	m_partitionEnabled = false;

	for (ScriptResult scriptResultItem : scriptResult)
	{
		if (scriptResultItem instanceof ScriptResultDetect)
		{
			ScriptResultDetect detect;

			detect = (ScriptResultDetect)scriptResultItem;
			// With prefix "inst1/", a result named "inst1/db2-partition" adds its value; any other
			// name is tried as "inst1/db2-cluster-type" and ignored if that does not match either.
			if (detect.getDetectedName().equals(m_detectedPrefix + this.getRequiredField()))
			{
				m_partitionList.add(detect.getDetectedValue());
			}
			else
			{
				this.setParameter(detect, "db2-cluster-type");
			}
		}
	}

	this.clearListIfNeeded();
}

private void setDefaultType() throws PssInternalException
{
	this.getParameters().setParameter("db2-cluster-type", PARTITION_TYPE_SA);
}

private boolean setParameter(ScriptResultDetect detect, String parameterName) throws PssInternalException
{
	if (detect.getDetectedName().equals(m_detectedPrefix + parameterName))
	{
		this.getParameters().setParameter(parameterName, detect.getDetectedValue());
		return true;
	}
	return false;
}

private void clearListIfNeeded() throws PssInternalException
{
	SetupProcessTier setupProcess;
	Parameters parameters;
	boolean isPartitionedDb;

	setupProcess = (SetupProcessTier)this.getSetupProcess();
	parameters = setupProcess.getParameters();

	m_partitionEnabled = true;

	// Reads either the SA value written by setDefaultType or a value copied from a detected
	// cluster-type result.
	isPartitionedDb = parameters.getParameterValue("db2-cluster-type", true).equals(EntryDb2Partition.PARTITION_TYPE_SA);
	if (isPartitionedDb)
	{
		m_partitionEnabled = false;

		m_partitionList = new LinkedList<String>();
		m_partitionList.add("0");
		this.getDefaults().setDefaultValue(this.getRequiredField(), "0");
	}
}

@Override
protected boolean isEnabled() throws PssInternalException
{
	boolean isEnabled = super.isEnabled();

	this.readScriptResult();

	if (isEnabled)
		return m_partitionEnabled;

	return isEnabled;
}

}
