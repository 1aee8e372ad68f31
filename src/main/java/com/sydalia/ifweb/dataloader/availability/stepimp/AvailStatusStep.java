/*
 * Keeps a status repository in line with the status carried by incoming records, with one stored
 * row per instance ID. For each record, doStep looks up the stored status. When it differs from
 * the record's status, handleStatusChange first writes the record's status, inserting or updating
 * the row, and then may send an RBD alert. init must run first, because it builds the instance
 * configuration, the optional RBDSender and the repository. Repository failures are rethrown as
 * the unchecked DataLoaderRTException, and every record is passed on with status OK.
 */
package com.sydalia.ifweb.dataloader.availability.stepimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.communication.RBDSender;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;

public class AvailStatusStep extends AbstractStep
{
    protected DataRepository statusRepository = null;


/**
 * Names of fields read from incoming records (instance ID, name, status). The db-prefixed names
 * are columns in the status repository, and fieldAlerts names the value read from the instance
 * configuration record.
 */
public String fieldInstanceID = null;
public String fieldInstanceName = null;
public String fieldStatus = null;
public String dbFieldInstanceID = null;
public String dbFieldStatus = null;
public String fieldAlerts = null;

protected boolean rbdEnable = true;
protected RBDSender rbdSender = null;
protected InstanceConf instanceConf;//for alerting

public void init(Conf conf)
{
    super.init(conf);
    instanceConf=(InstanceConf)InstanceFactory.newInstance(conf.getConf("instance-conf"));
    // When alerts are disabled, rbdSender stays null, and sendRBDMessageAlerts relies on that null
    // to skip all alerts.
    rbdEnable = conf.getBoolean("rbd-enable",true);
    if (rbdEnable == false)
    {
        Logger.warning("6510035");//RBD alerts are disabled by configuration
    }
    else
    {
        rbdSender = new RBDSender(conf.getString("rbd-xml-path"));
    }
    statusRepository = (DataRepository) InstanceFactory.newInstance(conf.getConf("availability-status-repository"));
    try
    {
        statusRepository.reload();
    }
    catch (DataRepositoryException drex)
    {
        throw new DataLoaderRTException(drex);
    }
}

public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException
{
    long instanceId = record.getLongValue(fieldInstanceID);
    String instanceName = record.getStringValue(fieldInstanceName);
    // A missing row yields -1, so a record with any other status counts as a change. For example,
    // no row and status 2 inserts 2 and may alert.
    long dbStatus = getStatusByInsatnce(instanceId);

    long lastStatus = record.getLongValue(fieldStatus);
    if (dbStatus != lastStatus)
    {
        // The record's status is the value that gets stored.
        handleStatusChange(lastStatus, instanceId, instanceName);
    }
    recordList.add(record);
    return StepStatus.OK;
}

protected void handleStatusChange(long newStatus, long instanceID, String instanceName)
{
    updateRepository(newStatus, instanceID);
    sendRBDMessageAlerts(instanceID, instanceName);
}

protected void sendRBDMessageAlerts(long instanceID, String instanceName)
{
    // The alerts value must equal "yes" in any letter case. Any other value suppresses the alert
    // even when alerts are enabled.
    if (rbdSender != null)//send RBD if needed,
    {
        String isAlertExists = instanceConf.getRecord(new Long(instanceID)).getStringValue(fieldAlerts);
        if(isAlertExists.equalsIgnoreCase("yes"))
        {
            Logger.trace("web.dataloader.availability",Logger.FINER, "AvailStatusStep::sendRBDMessageAlerts: Send RDB, ID=" + instanceID + ", "  + "Name=" + instanceName);
            rbdSender.sendRBD(instanceID, instanceName);
        }
    }
}

protected long getStatusByInsatnce(long instanceId)
{
    ReadOnlyRecord roRecord = getRecordByInstanceID(instanceId);

    return roRecord == null ? -1 : roRecord.getLongValue(dbFieldStatus);
}

protected ReadOnlyRecord getRecordByInstanceID(long instanceId)
{
    // A probe record with only the instance ID set serves as the lookup key, and a null result
    // means there is no stored row.
    Record tempRec = statusRepository.newRecord();
    tempRec.setLongValue(dbFieldInstanceID,instanceId);
    try
    {
        return statusRepository.findByConstraint(tempRec);
    }
    catch (DataRepositoryException drex)
    {
        throw new DataLoaderRTException(drex);
    }
}


protected void updateRepository(long newStatus, long instanceID)
{
    Record tempRec = statusRepository.newRecord();
    tempRec.setLongValue(dbFieldInstanceID,instanceID);
    tempRec.setLongValue(dbFieldStatus,newStatus);

    try
    {
        // A second lookup decides between insert and update, because the caller only knows that
        // the status differs.
        if (getRecordByInstanceID(instanceID) == null)
        {
            statusRepository.insert(tempRec);
        }
        else
        {
            statusRepository.update(tempRec);
        }
    }
    catch (DataRepositoryException drex)
    {
        throw new DataLoaderRTException(drex);
    }
}
}
