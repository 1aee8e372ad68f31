/*
 * Keeps an in-memory map from (host, jvmId) to JVMStatus, refreshed by a daemon thread that the
 * constructor starts. Each cycle asks the archive agent over a plain socket for the list of
 * connected collectors as XML. It then queries each collector through a command channel for its
 * JVMs, mapping "green" to ACTIVE and "red" to INACTIVE. Cached entries that no collector reported
 * during the cycle are removed, so getStatus returns UNKNOWN for them. Every access to the map
 * synchronizes on the map itself, and one DOMParser is shared by both parsing methods.
 */
package com.sydalia.javaperf.ui.services.communication.collector;

import com.sydalia.javaperf.j2c.rmi.CollectorClientCommandChannel;
import com.sydalia.javaperf.j2c.rmi.J2CRMIPlugIn;
import com.sydalia.javaperf.j2c.rmi.XMLResultWrapper;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UIEngine;
import com.sydalia.javaperf.ui.conf.UIConfiguration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class JVMStatusMonitorImpl extends JVMStatusMonitor {

  /**
   * The value is in milliseconds because it goes straight to Thread.sleep; the default of 30000
   * means 30 seconds.
   */
  public static final String JVM_STATUS_POLL_INTERVAL = "indepth.j2ee.jvmstatus.refresh";

  public static final int DEFAULT_POLLING_INTERVAL = 30000;

  /**
   * The value is in seconds; the constructor multiplies it by 1000, so the default of 10 becomes
   * 10000 ms.
   */
  private static final String ARCHIVE_SOTIMEOUT_PROPERTY = "indepth.j2ee.archive.sotimeout";

  private static final int DEFAULT_ARCHIVE_SOTIMEOUT = 10;

  private int archiveSoTimeout = DEFAULT_ARCHIVE_SOTIMEOUT * 1000;

  private static final String GREEN = "green";

  private static final String RED = "red";

  /**
   * Keys are JVM objects and values are JVMStatus; every read and write locks on this map.
   */
  private HashMap statusCache;

  private Trace trace;

  private StatusMonitorThread pollingThread;

  /**
   * Each parse replaces the parser's previous document, so getDocument has to be read right after
   * parse and before any other parse.
   */
  private DOMParser parser;

  /**
   * Set by the polling thread at the end of its first cycle, whether that cycle succeeded or
   * failed.
   */
  private boolean cacheInitialized = false;

  class Collector {

    String host;

    int port;

    public Collector(String host, int port) {
      setHost(host);
      setPort(port);
    }

    public String getHost() {
      return host;
    }

    public void setHost(String host) {
      this.host = host;
    }

    public int getPort() {
      return port;
    }

    public void setPort(int port) {
      this.port = port;
    }

    @Override
    public String toString() {
      StringBuffer sb = new StringBuffer(getHost()).append(":").append(getPort());
      return sb.toString();
    }

  }

  /**
   * Cache key. equals compares host and jvmId, and hashCode hashes the "host:jvmId" string (for
   * example "h1:9080"), so equal keys get equal hashes.
   */
  class JVM {

    String host;

    String jvmId;

    public JVM(String host, String jvmId) {
      super();
      setHost(host);
      setJvmId(jvmId);
    }

    public String getHost() {
      return host;
    }

    public void setHost(String host) {
      this.host = host;
    }

    public String getJvmId() {
      return jvmId;
    }

    public void setJvmId(String jvmId) {
      this.jvmId = jvmId;
    }

    @Override
    public int hashCode() {
      return this.toString().hashCode();
    }

    @Override
    public boolean equals(Object o) {
      boolean result = false;
      if (o instanceof JVM) {
        JVM jvm = (JVM) o;
        if (this.getHost().equals(jvm.getHost()) && this.getJvmId().equals(jvm.getJvmId())) {
          result = true;
        }
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuffer sb = new StringBuffer(getHost()).append(":").append(getJvmId());
      return sb.toString();
    }

  }

  /**
   * Runs as a daemon so that it does not keep the process alive.
   */
  class StatusMonitorThread extends Thread {

    private int pollingInterval = DEFAULT_POLLING_INTERVAL;

    public StatusMonitorThread() {
      super();
      setDaemon(true);
    }

    public int getPollingInterval() {
      return pollingInterval;
    }

    public void setPollingInterval(int pollingInterval) {
      this.pollingInterval = pollingInterval;
    }

    @Override
    public void run() {
      // The loop never ends. Taking a snapshot of the cached keys first means that any key which
      // no collector reports during this cycle is still in the list at the end and gets deleted.
      while (true) {
        long startTime = System.currentTimeMillis();
        try {
          List previouslyPolledJvms = getListOfCurrentlyCachedJvms();
          List collectorList = getListOfAllCollectors();
          Iterator collectorIter = null;
          if (collectorList != null) {
            for (collectorIter = collectorList.iterator(); collectorIter.hasNext();) {
              // A per-collector catch lets the remaining collectors still be queried. The JVMs of
              // a failed collector stay in the stale list, so their entries are dropped and read
              // as UNKNOWN.
              try {
                Collector collector = (Collector) collectorIter.next();
                updateStatusCache(collector, previouslyPolledJvms);
              } catch (Exception unexpected) {
                trace.log(TraceLevel.WARNING,
                    "Unexpected Exception while querying Collector/JVMStatus", unexpected);
              }
            }
          }
          markStaleJVMsAsUnknown(previouslyPolledJvms);
        } catch (Throwable t) {
          trace.log(TraceLevel.WARNING, "Unexpected Throwable while querying Collector/JVMStatus", t);
        } finally {
          // Setting this in finally means callers stop waiting after the first pass, even when
          // that pass threw.
          if (!cacheInitialized) {
            cacheInitialized = true;
          }
        }
        long endTime = System.currentTimeMillis();
        trace.log(TraceLevel.VERBOSE, "querying all Collectors getStatus took " + (endTime - startTime) + " ms");
        try {
          // The pause starts after the cycle ends, so the period is the cycle time plus the
          // interval: a 2000 ms cycle with the 30000 ms default repeats about every 32 seconds.
          Thread.sleep(getPollingInterval());
        } catch (Throwable t) {
          // Being interrupted only ends the current sleep; the loop carries on.
          trace.log(TraceLevel.INFO, "StatusMonitorThread received Throwable while sleeping; ignoring.", t);
        }
      }
    }

  }

  /**
   * The cache, parser and settings are prepared before the polling thread starts, because the
   * thread reads all of them from its first cycle.
   */
  JVMStatusMonitorImpl() {
    statusCache = new HashMap();
    trace = Trace.getInstance(JVMStatusMonitorImpl.class);
    parser = new DOMParser();
    // XML comes from remote agents; do not resolve external entities or DTDs
    try {
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (SAXException unsupported) {
      trace.log(TraceLevel.WARNING, "Unable to disable external entity resolution in XML parser", unsupported);
    }
    // For example, "5" gives 5000 ms, while "0" or a negative number falls back to 10000 ms. Text
    // that is not a number leaves the default in place, because the assignment never happens.
    String timeoutStr = System.getProperty(ARCHIVE_SOTIMEOUT_PROPERTY);
    if (timeoutStr != null) {
      try {
        archiveSoTimeout = Integer.parseInt(timeoutStr) * 1000;
        trace.log(TraceLevel.DEBUG, "Set Archive Agent socket timeout seconds: " + timeoutStr);
        if (archiveSoTimeout <= 0) {
          trace.log(TraceLevel.WARNING, "Unable to set Archive Agent socket timeout seconds'" + timeoutStr
              + "'; must be greater than zero; using default: " + DEFAULT_ARCHIVE_SOTIMEOUT);
          archiveSoTimeout = DEFAULT_ARCHIVE_SOTIMEOUT * 1000;
        }
      } catch (NumberFormatException invalidParameter) {
        trace.log(TraceLevel.WARNING, "Unable to set Archive Agent socket timeout seconds'" + timeoutStr
            + "'; using default: " + DEFAULT_ARCHIVE_SOTIMEOUT, invalidParameter);
      }
    }
    pollingThread = new StatusMonitorThread();
    String pollingInterval = System.getProperty(JVM_STATUS_POLL_INTERVAL);
    if (pollingInterval != null) {
      int customInterval = -1;
      try {
        // Unlike the socket timeout, this value has no range check and is used as milliseconds
        // exactly as given.
        customInterval = Integer.parseInt(pollingInterval);
        pollingThread.setPollingInterval(customInterval);
        trace.log(TraceLevel.DEBUG, "Set JVMStatus refresh interval: " + customInterval);
      } catch (NumberFormatException invalidParameter) {
        trace.log(TraceLevel.WARNING, "Unable to set JVMStatus refresh interval '" + pollingInterval
            + "'; using default: " + DEFAULT_POLLING_INTERVAL, invalidParameter);
      }
    }
    pollingThread.start();
  }

  @Override
  public boolean isCacheInitialized() {
    return cacheInitialized;
  }

  /**
   * Removing the entry, rather than storing UNKNOWN, lets getStatus supply UNKNOWN through its
   * missing-entry path.
   */
  private void deleteCachedStatus(JVM jvm) {
    synchronized (statusCache) {
      statusCache.remove(jvm);
    }
    trace.log(TraceLevel.DEBUG, jvm.toString() + " status removed from cache (effectively reverting to UNKNOWN)");
  }

  public void deleteCachedStatus(String host, String jvmId) {
    JVM key = new JVM(host, jvmId);
    deleteCachedStatus(key);
  }

  /**
   * Replaces any existing entry whose key has an equal host and jvmId.
   */
  public void setStatus(String host, String jvmId, JVMStatus status) {
    JVM key = new JVM(host, jvmId);
    synchronized (statusCache) {
      statusCache.put(key, status);
    }
    trace.log(TraceLevel.DEBUG, key.toString() + " status set to: " + status);
  }

  /**
   * Never returns null: a missing entry gives JVMStatus.UNKNOWN.
   */
  public JVMStatus getStatus(String host, String jvmId) {
    JVM key = new JVM(host, jvmId);
    JVMStatus status = null;
    synchronized (statusCache) {
      status = (JVMStatus) statusCache.get(key);
    }
    if (status == null) {
      trace.log(TraceLevel.DIAGNOSTIC, "No known status for " + key + "; returning UNKNOWN");
      return JVMStatus.UNKNOWN;
    } else {
      trace.log(TraceLevel.DIAGNOSTIC, "Returning status for " + key + ": " + status);
      return status;
    }
  }

  /**
   * Returns a copy made while holding the lock, so the polling loop can remove items from it
   * without touching the map.
   */
  public List getListOfCurrentlyCachedJvms() {
    ArrayList result = new ArrayList();
    synchronized (statusCache) {
      for (Iterator iter = statusCache.keySet().iterator(); iter.hasNext();) {
        JVM jvm = (JVM) iter.next();
        result.add(jvm);
      }
    }
    return result;
  }

  /**
   * Sends the single line "GetConnectedCollectorList", reads until the agent closes the stream,
   * then turns each collector element's host and port attributes into a Collector. Any failure is
   * logged and the list built so far is returned, never null. An empty list means the polling
   * cycle clears every cached status.
   */
  public List getListOfAllCollectors() {
    long startTime = System.currentTimeMillis();
    ArrayList result = new ArrayList();
    Socket socket = null;
    try {
      UIConfiguration conf = UIEngine.getConfiguration();
      socket = new Socket(conf.getArchiveAgent().getHost(), conf.getArchiveAgent().getPort());
      // Limits how long each read blocks; when it expires the exception is caught below and the
      // result is returned unfinished.
      socket.setSoTimeout(archiveSoTimeout);
      PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
      BufferedReader connectedCollectorListReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      StringBuffer receivedXml = new StringBuffer();
      out.println("GetConnectedCollectorList");
      out.flush();
      String line = null;
      // Lines are joined with no separators, which is enough for the XML parser.
      while ((line = connectedCollectorListReader.readLine()) != null) {
        receivedXml.append(line);
      }
      trace.log(TraceLevel.VERBOSE, "Read XML response from ArchiveAgent.GetConnectedCollectorList: "
          + receivedXml.toString());
      try {
        connectedCollectorListReader.close();
      } catch (Exception ignored) {
        trace.log(TraceLevel.DEBUG, "Unexpected exception closing BufferedReader", ignored);
      }
      InputSource xmlInputSource = new InputSource(new StringReader(receivedXml.toString()));
      parser.parse(xmlInputSource);
      Document doc = parser.getDocument();
      NodeList nodes = doc.getElementsByTagName("collector");
      Element collectorNode;
      if (nodes != null) {
        for (int i = 0; i < nodes.getLength(); i++) {
          collectorNode = (Element) nodes.item(i);
          String host = collectorNode.getAttribute("host");
          String portString = collectorNode.getAttribute("port");
          int port = -1;
          try {
            // A port such as "abc", or a missing port attribute (which reads as ""), skips just
            // that collector.
            port = Integer.parseInt(portString);
            Collector collector = new Collector(host, port);
            trace.log(TraceLevel.DIAGNOSTIC, "found Collector: " + collector);
            result.add(collector);
          } catch (NumberFormatException nfe) {
            trace.log(TraceLevel.WARNING,
                "Non-numeric collector port returned by ArchiveAgent for collector host: " + host + " (port: "
                    + portString + ")");
          }
        }
      }
    } catch (Exception failed) {
      trace.log(TraceLevel.ERROR, "Unexpected exception querying list of connected collectors from Archive Agent",
          failed);
    } finally {
      // The socket is closed whether parsing succeeded or not.
      if (socket != null) {
        try {
          socket.close();
        } catch (Throwable ignored) {
          trace.log(TraceLevel.DEBUG, "Unexpected exception closing socket", ignored);
        }
      }
    }
    long endTime = System.currentTimeMillis();
    trace.log(TraceLevel.VERBOSE, "getting list of Collectors took " + (endTime - startTime) + " ms");
    return result;
  }

  /**
   * The list holds only keys that no collector reported during this cycle, because
   * updateStatusCache removes each one it sees.
   */
  private void markStaleJVMsAsUnknown(List staleJvms) {
    if (staleJvms != null && !staleJvms.isEmpty()) {
      trace.log(TraceLevel.VERBOSE, "Removing stale JVM Status records from cache...");
      for (Iterator iter = staleJvms.iterator(); iter.hasNext();) {
        JVM jvm = (JVM) iter.next();
        deleteCachedStatus(jvm);
      }
    }
  }

  /**
   * Sends GetJvmStatus on the "j2c-management" channel. If the reply is not well-formed XML, it
   * sends GetStatus and parses that reply instead. A second parse failure, or any channel error,
   * goes to the per-collector catch in the polling loop.
   */
  private void updateStatusCache(Collector collector, List previouslyPolledJvms) throws Exception {
    long startTime = System.currentTimeMillis();
    CollectorClientCommandChannel channel = 
      J2CRMIPlugIn.getInstance().createCollectorClientCommandChannel("j2c-management", collector.getHost(), collector.getPort());
    InputStream is = channel.sendCommand("GetJvmStatus", null);
    XMLResultWrapper wrapper = channel.createXMLResultWrapper(is);
    String xml = wrapper.unwrap().getXml();
    if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE)) {
      trace.log(TraceLevel.VERBOSE, collector.getHost() + ":" + collector.getPort() + " GetJvmStatus = " + xml);
    }
    InputSource xmlInputSource = new InputSource(new StringReader(xml));
    try {
      parser.parse(xmlInputSource);
    } catch (SAXParseException invalidXml) {
      trace.log(TraceLevel.DEBUG, "Parsing XML from Collector " + collector.getHost() + ":" + collector.getPort()
          + " failed; trying 7.1.1 compatible status query...");
      is = channel.sendCommand("GetStatus", null);
      wrapper = channel.createXMLResultWrapper(is);
      xml = wrapper.unwrap().getXml();
      if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE)) {
          trace.log(TraceLevel.VERBOSE, collector.getHost() + ":" + collector.getPort() + " 7.1.1-compatible getStatus = " + xml);
      }
      xmlInputSource = new InputSource(new StringReader(xml));
      parser.parse(xmlInputSource);
    }
    Document doc = parser.getDocument();
    NodeList nodes = doc.getElementsByTagName("jvm");
    if (nodes != null) {
      for (int i = 0; i < nodes.getLength(); i++) {
        Element jvmNode = (Element) nodes.item(i);
        String host = jvmNode.getAttribute("host");
        // The jvm element's port attribute serves as the jvmId of the cache key.
        String jvmId = jvmNode.getAttribute("port");
        String status = jvmNode.getAttribute("status");
        if (previouslyPolledJvms != null) {
          JVM jvm = new JVM(host, jvmId);
          // List.remove uses JVM.equals, so this takes the key out of the stale list. This happens
          // before the status check, so a JVM with an unrecognized status keeps its previous
          // cached value.
          boolean jvmRemoved = previouslyPolledJvms.remove(jvm);
          if (jvmRemoved) {
            trace.log(TraceLevel.DIAGNOSTIC, "Removed JVM " + jvm + " from the list of stale JVM Statuses");
          }
        }
        // For example, "green" stores ACTIVE and "red" stores INACTIVE, while "yellow" only logs a
        // warning and leaves the cache unchanged.
        if ( JVMStatusMonitorImpl.GREEN.equals(status)) {
          setStatus(host, jvmId, JVMStatus.ACTIVE);
        } else if (JVMStatusMonitorImpl.RED.equals(status)) {
          setStatus(host, jvmId, JVMStatus.INACTIVE);
        } else {
          trace.log(TraceLevel.WARNING, host + ":" + jvmId + " getStatus returned unexpected status string: " + status
              + "; ignoring");
        }
      }
    }
    long endTime = System.currentTimeMillis();
    trace.log(TraceLevel.VERBOSE, collector.getHost() + ":" + collector.getPort() + " getStatus took "
        + (endTime - startTime) + " ms");
  }

}
