/*
 * Gathers the details of one communication service call and turns them into a flat field map
 * through the SdkRecord getFields hook. Setters fill in the identity fields and the two add
 * methods accumulate byte counters. The start times taken at construction give the record's
 * timestamp and the elapsed service time. setServerProduct also decides the real-communication
 * value.
 */
package com.sydalia.infra.communication.sdk;

import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.sdk.SdkRecord;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.HashMap;

public class CommunicationSdkRecord extends SdkRecord {

  private String  m_serviceId        = null;
  private String  m_handlerType      = null;
  private String  m_className        = null;
  private String  m_cmdline          = null;
  private String  m_serverProduct    = null;
  private String  m_error            = null;
  private String  m_realCommunication = null;
  private String  m_clientHost       = null;
  private String  m_clientProduct    = null;
  private long    m_bytesRead        = 0;
  private long    m_bytesWrite       = 0;
  /**
   * Set from I3Time in the constructor and used only for the formatted "timestamp" field.
   */
  private long    m_startTimeCommonTime;
  /**
   * Wall-clock start used only to compute the elapsed "service-time" in getFields.
   */
  private long    m_startTime        = System.currentTimeMillis();

  public CommunicationSdkRecord() {
    m_startTimeCommonTime = I3Time.getTime();
  }

  public void setServiceId(String id) {
    m_serviceId = id;
  }

  public void setHandlerType(String type) {
    m_handlerType = type;
  }

  public void setClassName(String className) {
    m_className = className;
  }

  public void setCmdLine(String cmdline) {
    m_cmdline = cmdline;
  }

  public void setServerProduct(String code) {
    // code must not be null. "local-run" marks an in-process call: it is recorded as "internal",
    // and the product becomes any registered product when one exists, otherwise it stays
    // "local-run".
    if (code.equals("local-run")) {
      m_realCommunication = "internal";
      String product = PreciseServer.getAnyRegisteredProduct();
      if (product != null)
        code = product;
    } else {
      m_realCommunication = "real";
    }
    m_serverProduct = code;
  }

  public void setError(String error) {
    m_error = error;
  }

  public void setClientHost(String host) {
    m_clientHost = host;
  }

  public void setClientProduct(String product) {
    m_clientProduct = product;
  }

  /**
   * Both counters only grow across calls and are never reset, so repeated chunks sum up, e.g. 100
   * then 50 gives 150.
   */
  public void addBytesRead(long amount) {
    m_bytesRead += amount;
  }

  public void addBytesWrite(long amount) {
    m_bytesWrite += amount;
  }

  @Override
  protected HashMap<String, Object> getFields() throws Exception {
    // Negative elapsed time is clamped, e.g. start 1000 and now 900 gives -100, stored as 0.
    long serviceTime = System.currentTimeMillis() - m_startTime;
    if (serviceTime < 0)
      serviceTime = 0;
    HashMap<String, Object> record = new HashMap<String, Object>();
    record.put("timestamp", PsDateFormat.formatGMT(m_startTimeCommonTime));
    record.put("server-product", m_serverProduct);
    record.put("service-id", m_serviceId);
    record.put("handler-type", m_handlerType);
    record.put("class-name", m_className);
    record.put("real-communication", m_realCommunication);
    // Only the command line and the error pass through getXmlSafeText; the other string fields are
    // stored as set, and can be null.
    record.put("command-line", getXmlSafeText(m_cmdline));
    record.put("exit-code", getXmlSafeText(m_error));
    record.put("service-time", getXmlSafeTextForDuration(serviceTime));
    record.put("bytes-read", new Long(m_bytesRead));
    record.put("bytes-write", new Long(m_bytesWrite));
    record.put("client-product", m_clientProduct);
    record.put("client-host", m_clientHost);
    return record;
  }
};
