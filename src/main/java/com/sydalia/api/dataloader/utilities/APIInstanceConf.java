/*
 * Builds a single instance record from configuration. The main conf supplies the field names, and
 * the values come from a registry subtree and a pdq rowset, with fixed defaults when registry data
 * is incomplete. init must run before any getter. getRecord returns the one record for any
 * argument, getAllRecords returns a list holding only that record, and both change checks always
 * report false.
 */
package com.sydalia.api.dataloader.utilities;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.configuration.RefreshableConf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class APIInstanceConf implements InstanceConf
{
  /** Global API Instance configuration parameters */
  private static final String DEFAULT_INSTANCE_ID = "8";
  private static final String DEFAULT_INSTANCE_NAME = "Default-Api-Instance";
  private static final String DEFAULT_INSTANCE_TECH_CODE = "AI";
  private static final double DEFAULT_INSTANCE_TOTAL_TIME = 10.0;
  public static final String INSTANCE_dESCRIPTION = "instance-description";

  public static final String TOTAL_TIME = "total-time";

  private static final String INSTANCE_DESC_PDQ_FIELD = "INSTANCEDESCRIPTION";

  /**
   * These fields hold record field names read from configuration, not values. The values are
   * written into instanceRec under these names.
   */
  protected String fieldInstanceID;
  protected String fieldInstanceName;
  protected String fieldTechCode;
  protected String fieldTotalTime;
  protected String fieldInstanceDescription;

  protected Record instanceRec;

  private Collection<Record> instanceRecords;

  /**
   * Refreshable views of the pdq and reg subtrees, set by init.
   */
  protected RefreshableConf pdqRefreshableConf;
  protected RefreshableConf regRefreshableConf;

  public void init(Conf conf) throws Exception
  {
    Conf pdqConf = conf.getConf("pdq");
    pdqRefreshableConf = pdqConf.getRefreshableConf();
    Conf regConf = conf.getConf("reg");
    regRefreshableConf = regConf.getRefreshableConf();

    fieldInstanceID = conf.getString("instance-id");
    fieldInstanceName = conf.getString("instance-name");
    fieldTechCode = conf.getString("tech-code");
    fieldTotalTime = conf.getString(TOTAL_TIME);
    fieldInstanceDescription = conf.getString(INSTANCE_dESCRIPTION);

    // The record must exist before the two build methods run, since both write into it.
    instanceRec = (Record) InstanceFactory.newInstance(conf.getConf("record"));

    // The registry values go in first; the pdq step then writes only the description field.
    buildRegistryInstanceConf(regConf);
    buildPdqInstanceConf(pdqConf);

    this.instanceRecords = new ArrayList<Record>();
    this.instanceRecords.add(this.instanceRec);
  }

  protected void buildPdqInstanceConf(Conf pdqConf)
  {
      // Only the first row is used; any further rows are ignored.
      Iterator<Conf> instanceIterator = pdqConf.getConf("rowset").getConfs("row");
      if (instanceIterator.hasNext())
      {
        Conf instanceConf = instanceIterator.next();
        String instanceDesc = instanceConf.getString(INSTANCE_DESC_PDQ_FIELD);
        instanceRec.setStringValue(fieldInstanceDescription,instanceDesc);
      }
      else   // instance not found in pdq
      {
        instanceRec.setStringValue(fieldInstanceDescription,"Description Not Found");
      }
  }

  protected void buildRegistryInstanceConf(Conf regConf)
  {
    List<String> serverList = regConf.getConfsHeader();
    // Only the first server header is used, and the instance is looked up under the fixed default
    // name inside it.
    String server = serverList.get(0);

    Conf apiInstanceConf = regConf.getConf(server).getConf(DEFAULT_INSTANCE_NAME);
    try
    {
      instanceRec.setStringValue(fieldInstanceID,apiInstanceConf.getString("iis-instance-number"));
      instanceRec.setStringValue(fieldTechCode,apiInstanceConf.getString("type"));
      instanceRec.setDoubleValue(fieldTotalTime,apiInstanceConf.getDouble("total-time-lim"));
      instanceRec.setStringValue(fieldInstanceName,DEFAULT_INSTANCE_NAME);
    }
    // just in case data isn't complete - set default values
    catch (ConfigurationException ce)
    {
      // If any registry value is missing, all four fields are overwritten with defaults, including
      // those already set from the registry.
      setInstanceRecDefaultValues();
    }
  }

  // just in case data incomplete,
  private void setInstanceRecDefaultValues()
  {
    instanceRec.setStringValue(fieldInstanceID,DEFAULT_INSTANCE_ID);
    instanceRec.setStringValue(fieldInstanceName,DEFAULT_INSTANCE_NAME);
    instanceRec.setStringValue(fieldTechCode,DEFAULT_INSTANCE_TECH_CODE);
    instanceRec.setDoubleValue(fieldTotalTime,DEFAULT_INSTANCE_TOTAL_TIME);
  }

  public Collection<Record> getAllRecords()
  {
    return this.instanceRecords;

  }

  /**
   * The instance argument is not consulted; every id yields the same record.
   */
  public ReadOnlyRecord getRecord(Long instance)
  {
    return this.instanceRec;
  }

  public boolean isChangedConf()
  {
    return false;
  }

  public boolean isForcedChangedConf()
  {
    return false;
  }
}
