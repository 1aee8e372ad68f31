/*
 * Reads one JSON package from a thin client and binds it to a monitored instance. The constructor
 * parses the stream, stamps a slice time into the headers when the package came through the SSL
 * listener, and turns the headers into parameters. It then finds the instance, or on the SSL path
 * installs it, and builds a key from the translated instance id and the type. inject later turns
 * the data into tables, converts each row if asked, adds them to an STS data manager and sends
 * everything once.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.infra.thin.core.data.ThinTablesManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.jackson.JacksonUtil;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.sts.StsDataManager;
import com.sydalia.shared.util.thin.InterfaceRowConvert;
import com.sydalia.shared.util.thin.InterfaceThinDataElement;
import com.sydalia.shared.util.thin.InterfaceThinPackageNew;
import com.sydalia.shared.util.thin.InterfaceThinTable;
import com.sydalia.shared.util.thin.InterfaceThinTablesManager;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;

public class ThinPackageNew implements InterfaceThinServerData, InterfaceThinPackageNew
  {
  private InterfaceThinDataElement m_data;
  private DbInstance m_dbInstance;
  private String m_key;
  /**
   * Set only on the SSL listener path; otherwise it stays zero.
   */
  private long m_queueTime;
  private String m_type;
  private Parameters m_parameters;
  private ThinInstance instance;
  
  public ThinPackageNew(InputStream in, boolean isSslListener, SSLSocket client) throws PssInternalException
    {
    JacksonUtil jsp = new JacksonUtil();
    boolean enableTrace = ThinServerLogger.getLogger().isLoggerLevelEnabled(Level.FINE);
    // Tracing while reading is turned on when the FINE level is enabled.
    m_data = jsp.readNodeAsElement(in, enableTrace);
    
    if (ThinServerLogger.getLogger().isLoggerLevelEnabled(Level.FINER))    
      ThinServerLogger.getLogger().finer("data received is " + m_data.getRawAsString());
    
    InterfaceThinDataElement headers = m_data.getChildElement("headers", true);
    // This must run before the headers become parameters so that slice-time is among them.
    // getSliceTime requires that value, so non-SSL packages must carry slice-time in their own
    // headers.
    addTimesHeaders(isSslListener, headers);
    
    m_parameters = headers.getPropertiesAsParameters();
       
    getOrCreateInstance(isSslListener, client, m_parameters);                                                   
    
    m_type = m_parameters.getParameterValue("type", true);  
                      
    // With translated id 42 and type "data-jr" the key is "42_data-jr". The instance must already
    // be resolved at this point.
    m_key = getInstanceId() + "_" + m_type;                

    }
  
  public ThinInstance getThinInstance()
    {
    return instance;
    }

  public void addTimesHeaders(boolean isSslListener, InterfaceThinDataElement headers) throws PssInternalException
    {
    if (!isSslListener)
      return;
            
    m_queueTime = System.currentTimeMillis();
    // The current time is placed into its time slice, using the slice size from the registry
    // settings.
    long secs = StsRegistrySettings.getInstance().getTimesliceSize();
    EnhancedTime time = new EnhancedTime(m_queueTime);
    long sliceTime = time.getSliceTime(secs);
    headers.setProperty("slice-time", sliceTime);
    
    }
  
  /**
   * The technology header is required, and a null type is passed, so ThinInstance uses this
   * technology directly. Off the SSL path the instance must already exist, or the mandatory lookup
   * throws. On the SSL path a missing instance is installed after the socket read timeout is
   * raised to 300000 ms.
   */
  public void getOrCreateInstance(boolean isSSlListener, SSLSocket client, Parameters parm) throws PssInternalException, InfraException
    {
    String technologyCode = parm.getParameterValue("technology", true);
    TechnologyCode technology = RegisteredProducts.getInstance().produceTechnology(technologyCode);
    
    instance = new ThinInstance(parm, technology, null);
    
    if (!isSSlListener)
      {
      m_dbInstance = instance.getExistingInstance(true);
      return;
      }
    
    
    m_dbInstance = instance.getExistingInstance(false);
    if (m_dbInstance != null)
      return; // no need for new timeout
    
    try
      {
      client.setSoTimeout(300000); // 5 mins to configure instance
      }
    catch(Exception e)
      {
      throw new InfraException(e, "set timeout error");
      }
            
    m_dbInstance = instance.install();    
    }

  @Override
  public int getInstanceId() throws PssInternalException
    {
    // Returns the translated id, not the raw database id; the key and injected rows use this
    // value.
    return m_dbInstance.getTranslatedId();
    }

  @Override
  public String getKey() throws PssInternalException
    {
    return m_key;
    }

  @Override
  public long getQueueTime() throws PssInternalException
    {
    return m_queueTime;    
    }

  @Override
  public void write(OutputStream out) throws PssInternalException
    {
    m_data.print(out);
    }

  @Override
  public boolean isNewConsumer()
    {
    return true;
    }

  @Override
  public String getType()
    {
    return m_type;
    }

  @Override
  public InterfaceThinDataElement getData() throws PssInternalException
    {
    return m_data;
    }

  @Override
  public String getInstanceName() throws PssInternalException
    {
    return m_dbInstance.getName();
    }

  @Override
  public String getInstanceServerName() throws PssInternalException
    {
    return m_dbInstance.getServer().getName();
    }

  @Override
  public String getTypeVersion() throws PssInternalException
    {
    return m_parameters.getParameterValue("type-version", true);
    }

  @Override
  public long getSliceTime() throws PssInternalException
    {
    return m_parameters.getParameterValueAsLong("slice-time", true);
    }

  @Override
  public InterfaceThinTablesManager getDataAsTables() throws PssInternalException
    {
    // A new manager is built on each call, so every inject parses the tables again.
    ThinTablesManager manager = new ThinTablesManager(getData());
    return manager;
    }

  @Override
  public void inject(InterfaceRowConvert convert) throws PssInternalException
    {
    StsDataManager manager = new StsDataManager();
    InterfaceThinTablesManager tablesManager = getDataAsTables();
    // A failure in any table is wrapped with that table's name and ends the loop, so sendData is
    // not reached for this package.
    for(InterfaceThinTable table : tablesManager.getTables())
      {
      try
        {
        injectTable(convert, manager, table);
        }
      catch(Exception e)
        {
        throw new InfraException(e, "error injecting table " + table.getName());
        }
      }
    
    manager.sendData();
    }

  public void injectTable(InterfaceRowConvert convert, StsDataManager manager, InterfaceThinTable table) throws PssInternalException, InfraException
    {
    // The table's columns are registered first. Each row is then added with the instance id and
    // slice time. A failed conversion reports the original row, because row is only reassigned
    // when convert succeeds.
    manager.addActivityTable(table.getName(), table.getColumns());
    int instanceId = getInstanceId();
    long timeslive = getSliceTime();
    for(String[] row : table.getRows())
      {
      if (convert != null)
        {
        try
          {
          row = convert.convert(row);          
          }
        catch(Exception e)
          {
          throw new InfraException(e, "error converting row " + Arrays.toString(row));
          }
        }
      manager.addRecordForLastTable(instanceId, timeslive, row);
      }
    }
  }
