/*
 * Keeps one process-wide map from collector host name to CollectorStatus. Each entry holds a map
 * of JvmStatus objects keyed by JVM id and a count of GREEN JVMs kept in step with them. The
 * single instance is built at class load and seeded from the ArchiveAgent.xml listener
 * configuration with UNKNOWN entries. Entries change in two ways: storeCurrentStatus polls a
 * collector over its command channel and parses the GetStatus and DetectVersion XML replies, while
 * handleStatusUpdate, jvmConnected, jvmDisconnected and collectorDisconntected apply pushed
 * changes. getCollectorStatus re-polls only stale collectors that don't support reverse statuses,
 * and status values are StatusColor indices: UNKNOWN -1, GREEN 0, YELLOW 1, RED 2.
 */
package com.sydalia.javaperf.db.cache;

import com.sydalia.javaperf.db.access.CollectorStatus;
import com.sydalia.javaperf.db.access.JvmStatus;
import com.sydalia.javaperf.j2c.rmi.CollectorClientCommandChannel;
import com.sydalia.javaperf.j2c.rmi.J2CRMIPlugIn;
import com.sydalia.javaperf.j2c.rmi.XMLResultWrapper;
import com.sydalia.javaperf.lib.config.ArchiveAgentConfiguration;
import com.sydalia.javaperf.lib.config.ConfigPlugIn;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.ConfigManager;
import com.sydalia.javaperf.util.I3CommonTime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * Singleton object, local cache where we store the status of all J2Cs.
 * Entries are initially filled in during startup, and are updated via the
 * reverse heartbeat mechanism.
 * If some communication fault is discovered, the collector and its JVMs
 * are marked with the "unknown" status.
 */
public class CollectorStatusCache
{
    private static Trace trace = Trace.getInstance(CollectorStatusCache.class); 
    
    /**
     * Age limit in milliseconds (30 000) after which getCollectorStatus re-polls a collector that
     * does not push its own status.
     */
    private final long DEFAULT_TIMEOUT = 30 * 1000;
    
    /**
     * Created eagerly during class initialization, so the configuration file is read by the
     * constructor the first time this class is used.
     */
    private static final CollectorStatusCache instance = new CollectorStatusCache();
    
    /**
     * Keyed by collector host name only; the port lives inside the CollectorStatus value, so a
     * second entry for the same host replaces the first.
     */
    private final Map innerCache = new HashMap();
    
    /**
     * When the instance is created, we fill in default, "unknown" status
     * to all listed J2C's 
     */
    private CollectorStatusCache()
    {
        init();
    }
    
    public static CollectorStatusCache getInstance()
    {
        return instance;
    }
    
    /**
     * Marks a collector and every JVM it already lists as UNKNOWN, resets its active count to 0
     * and stamps it with the current time. An unknown host gets a fresh UNKNOWN entry first, so
     * the call always ends with an entry in the cache; the port is used only when that entry is
     * created.
     */
    public void collectorDisconntected(String hostname, int port) {
    	
    	CollectorStatus status = (CollectorStatus) innerCache.get(hostname);
        long now = I3CommonTime.getTime();
        
        if(status == null) {
        	if(trace.isTraceLevelEnabled(TraceLevel.WARNING)) {
        		trace.log(TraceLevel.WARNING, 
        				  "CollectorStatus not found in cache for "
        				  + hostname + ", creating a new cache element.");
        	}
        	status = new CollectorStatus(hostname, port,
                    StatusColor.UNKNOWN.getIndex(), now);
        	innerCache.put(hostname, status);
        }
        
    	status.setStatus(StatusColor.UNKNOWN.getIndex());
        
        // mark all JVMs of this collector as unknown
        HashMap theJvms = status.getJvms();
        Collection jvmsCollection = theJvms.values();
        Iterator iter = jvmsCollection.iterator();

        while(iter.hasNext()) {
        	JvmStatus element = (JvmStatus) iter.next();
        	element.setStatus(StatusColor.UNKNOWN.getIndex());
        }

        // The per-JVM entries are kept rather than removed, so a later status poll or connect
        // signal updates them in place.
        status.setNumOfActiveJvms(0);
        status.setTimestamp(now);
        
        if(trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            trace.log(
           		 TraceLevel.DEBUG
           		, "collector at " + hostname + " disconntected. Now "
           		+ status.getNumOfActiveJvms() + " JVM's are listed as connected");
        }
    }
    
    /**
     * Polls one collector and writes the result into its cache entry, creating an UNKNOWN entry
     * keyed by collectorHost if none exists, then returns that entry. Communication, status
     * parsing and version parsing are three stages that each log their own failure instead of
     * throwing, so the caller gets the entry back with whatever could be stored.
     */
    public CollectorStatus storeCurrentStatus(String collectorHost, int port)
    {
    	
        final String CHANNEL_NAME = "j2c-management";
        final String STATUS_COMMAND = "GetStatus";
        final String VERSION_COMMAND = "DetectVersion";

        boolean failed = false;
        // The one builder is reused for both replies; disabling external general and parameter
        // entities stops the parser from resolving entity references that point outside the reply
        // text.
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        long now = I3CommonTime.getTime();
        
        CollectorStatus collectorStatus = (CollectorStatus) innerCache.get(collectorHost);
        
        if(collectorStatus != null) {
            trace.log(TraceLevel.INFO, "8004 Collector Status Cache: collector status for " + collectorHost + ", port " + port + " is " + collectorStatus.getStatus() + " (" + StatusColor.findByIndex(collectorStatus.getStatus()) + ")");
        }
        
        if(collectorStatus == null) {
            trace.log(TraceLevel.INFO, "8004 Collector Status Cache: collector status for " + collectorHost + ", port " + port + " is null, setting it to be UNKNOWN");
        	collectorStatus =   new CollectorStatus(collectorHost, port,
                    StatusColor.UNKNOWN.getIndex(), now);
            innerCache.put(collectorHost, collectorStatus);
        }

        String statusXML = null;
        String versionXML = null;
        
        // Both commands go over one channel in order: if GetStatus throws, DetectVersion is never
        // sent, and if only DetectVersion throws, statusXML is still set and is parsed below.
        try {
            CollectorClientCommandChannel channel = J2CRMIPlugIn.getInstance().createCollectorClientCommandChannel(CHANNEL_NAME,
                    collectorStatus.getHost(), collectorStatus.getPort());

            statusXML = activateCommand(channel, STATUS_COMMAND);
            versionXML = activateCommand(channel, VERSION_COMMAND);
        } catch (Exception ce) {
            trace.log(TraceLevel.INFO, "8004 Collector Status Cache caught cacheException " + ce.getMessage(), ce);
       	    // collector seems not to be reachable
            collectorStatus.setStatus(StatusColor.UNKNOWN.getIndex());
            
            trace.log(TraceLevel.INFO, "8004 Set status UNKNOWN for collector " + collectorStatus.getHost());

            // set all jvm's for that collector to UNKNOWN
            HashMap theJvms = collectorStatus.getJvms();
            Collection jvmsCollection = theJvms.values();
            Iterator iter = jvmsCollection.iterator();

            while (iter.hasNext()) {
                JvmStatus element = (JvmStatus) iter.next();
                element.setStatus(StatusColor.UNKNOWN.getIndex());
                trace.log(TraceLevel.INFO, "8004 Set status UNKNOWN for collector " + element.getHostName() + " JVM: " + element.getJvmId());
            }
        }

        try {
	        // Skipped when the channel failed; the timestamp below is still set in that case, so
	        // getCollectorStatus will not poll this collector again for another 30 seconds.
	        if (statusXML != null) {
	            InputSource xmlInputSource = new InputSource(new StringReader(statusXML));
	            Document doc = null;
	            try {
	                doc = builder.build(xmlInputSource);
	            } catch (Exception e) {
	                String message = "can't parse xml " + statusXML + " Error is: " + e.toString();
	                trace.log(TraceLevel.ERROR, message);
	                throw new CacheException(message);
	            }
	
	            Element collector = doc.getRootElement();
	            String cStatus = collector.getAttributeValue("status");
	            // The root's status attribute is matched case-insensitively against the color
	            // names unknown, GREEN, YELLOW and RED; a missing or unmatched value leaves the
	            // collector UNKNOWN.
	            StatusColor cStatusColor = StatusColor.findByColor(cStatus);
	
	            if (cStatusColor != null) {
	            	collectorStatus.setStatus(cStatusColor.getIndex());
	            } else {
	                collectorStatus.setStatus(StatusColor.UNKNOWN.getIndex());
	            }
	            
	            List jvms = collector.getChild("jvms").getChildren("jvm");
	            // The count is rebuilt from this reply alone: jvm elements with port 8100 status
	            // GREEN and port 8101 status RED leave it at 1. The JVM id is taken from the port
	            // attribute, and entries for JVMs absent from the reply stay in the map with their
	            // old status.
	            collectorStatus.setNumOfActiveJvms(0); 
	            
	            if (jvms != null) {
	                for (int i = 0; i < jvms.size(); i++) {
	                    Element jvmNode = (Element) jvms.get(i);
	                    String jvmId = jvmNode.getAttributeValue("port");
	                    String jStatus = jvmNode.getAttributeValue("status");
	                    
	                    StatusColor jStatusColor = StatusColor.findByColor(jStatus);
	                    
	                    if (jStatusColor == null) {
	                        jStatusColor = StatusColor.UNKNOWN;
	                    }
	
	                    JvmStatus jvmStatus = new JvmStatus(collectorHost, jvmId, jStatusColor.getIndex());
	                    collectorStatus.getJvms().put(jvmId, jvmStatus);
	                    
	                    if (jStatusColor == StatusColor.GREEN) {
	                    	collectorStatus.incNumOfActiveJvms();
	                    }
	                }
	            } 
	            
	            if(trace.isTraceLevelEnabled(TraceLevel.INFO)) {
	            	trace.log(TraceLevel.INFO, "collector at " + collectorHost + " connected. Now "
	              		+ collectorStatus.getNumOfActiveJvms() + " JVM's are listed as connected");
	            }
	        }
        } catch (Exception e) {
            // Setting failed stops the version reply from being parsed after a status reply that
            // could not be stored.
            failed = true;
            String message = "Error storing collector status " + e.toString();
            trace.log(TraceLevel.ERROR, message, e);
            trace.log(TraceLevel.ERROR, "The status XML that was parsed was:\n" + statusXML);
        }

        try {
	        // The version is the root element's text read as a decimal integer, with surrounding
	        // whitespace allowed; a non-numeric value throws into the catch below.
	        if (versionXML != null && ! failed ) 
	        {
	            InputSource xmlInputSource = new InputSource(new StringReader(versionXML));
	            Document doc = null;
	            try {
	                doc = builder.build(xmlInputSource);
	            } catch (Exception e) {
	                String message = "can't parse xml " + versionXML + " Error is: " + e.toString();
	                trace.log(TraceLevel.ERROR, message);
	                throw new CacheException(message);
	            }
	            
	            Element versionElem = doc.getRootElement();
	            String versionStr = versionElem.getText();
	
	            int version = Integer.parseInt(versionStr.trim());
	            collectorStatus.setVersion(version);
	
	            if(trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
	           	 trace.log(TraceLevel.DEBUG, "collector at " + collectorHost + " is of version " + version);
	            }
	        }
	        
	        // Reached only if the version stage did not throw, so a bad version reply keeps the
	        // old timestamp and a stale polling collector may be polled again on the next
	        // getCollectorStatus call.
	        collectorStatus.setTimestamp(now);
        } catch (Exception e) {
        	String message = "Error storing collector status " + e.toString();
            trace.log(TraceLevel.ERROR, message, e);
            trace.log(TraceLevel.ERROR, "The version XML that was parsed was:\n" + versionXML);
        }
        
        return collectorStatus;
    }

    /**
     * Returns the cached entry for host, or null with an error log if the host is not cached. For
     * collectors that don't support reverse statuses, an entry older than DEFAULT_TIMEOUT is
     * refreshed through storeCurrentStatus first: with a timestamp of 1 000 and a current time of
     * 32 000 the age is 31 000 ms and a poll happens, while an age of exactly 30 000 does not.
     */
    public CollectorStatus getCollectorStatus(String host) {

    	CollectorStatus status = (CollectorStatus) innerCache.get(host);
    	long now = I3CommonTime.getTime();
    	
        if(status == null) {
            if(trace.isTraceLevelEnabled(TraceLevel.ERROR)) {
                trace.log(TraceLevel.ERROR, 
               		 "CollectorStatus for " + host + " not found in cache!");
            }
        } else if(!status.supportsReverseStatuses()) {
            long statusTimestamp = status.getTimestamp();
            if(now - statusTimestamp > DEFAULT_TIMEOUT) {
                status = storeCurrentStatus(host, status.getPort());
            }
        }
        
        return status;
    }
    
    /**
     * get certain JvmStatus object
     * 
     * @param host host name 
     * @param jvmId jvm id
     * @return the object.
     */
    public JvmStatus getJvmStatus(String host, String jvmId) {
        // Goes through getCollectorStatus, so looking up one JVM can trigger a poll of a stale
        // collector; returns null if either the collector or the JVM id is not cached.
        CollectorStatus colStatus = instance.getCollectorStatus(host);
        HashMap jvms = null;

        if (null != colStatus) {
            jvms = colStatus.getJvms();

            if (null != jvms) {
                return (JvmStatus) jvms.get(jvmId);
            }
        }

        return null;
    }
    
    /**
     * Signal from outside, an XML like:
     * <?xml version="1.0" encoding="ISO-8859-1"?>
     * <jvm jvmId="8100" status="ACTIVE" />
     * 
     * @param hostname the collector host
     * @param xml the status update
     */
    public void handleStatusUpdate(String hostname, String xml)
    {
        InputSource xmlInputSource = new InputSource(new StringReader(xml));
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        String jvmId = null;
        String status = null;
        
        try {
            Document doc = builder.build(xmlInputSource);
            jvmId = doc.getRootElement().getAttributeValue("jvmId");
            status = doc.getRootElement().getAttributeValue("status");
        } catch (Exception e) {
            String message = "can't parse xml " + xml + " Error is: " + e.toString();
            trace.log(TraceLevel.ERROR, message);
        }
        
        // Only an exact, case-sensitive "ACTIVE" counts as connected; any other status, a missing
        // attribute or unparseable XML is handled as a disconnect, in the last case with a null
        // jvmId since both values stay null.
        if(status != null && status.equals("ACTIVE")) {
            jvmConnected(hostname, jvmId);
        } else {
            jvmDisconnected(hostname, jvmId);
        }
        
    }
    
    /**
     * Records jvmId as GREEN and turns the whole collector GREEN. An unknown host is only logged,
     * since pushed signals never create collector entries.
     */
    protected void jvmConnected(String hostname, String jvmId)
    {
        CollectorStatus status = (CollectorStatus) innerCache.get(hostname); 
        long now = I3CommonTime.getTime();

        if(status != null) {
            JvmStatus jvmStatus = new JvmStatus(hostname, jvmId, StatusColor.GREEN.getIndex());
            JvmStatus previous = (JvmStatus) status.getJvms().put(jvmId, jvmStatus);
            status.setStatus(StatusColor.GREEN.getIndex());
            // The count is incremented only if this JVM was not already GREEN, so repeated connect
            // signals for the same JVM do not raise the count again.
            if (previous == null || previous.getStatus() != StatusColor.GREEN.getIndex()) {
                status.incNumOfActiveJvms();
            }
            status.setTimestamp(now);
            
            if(trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                trace.log(
               		 TraceLevel.DEBUG
               		, "JVM " + jvmId + " connected to collector at " + hostname
               		+ ". Total of " + status.getNumOfActiveJvms() 
               		+ " are connected.");
            }
        } else {
            if(trace.isTraceLevelEnabled(TraceLevel.ERROR)) {
                trace.log(TraceLevel.ERROR, "CollectorStatus not found in cache for " + hostname);
            }
        }
    }
    
    /**
     * Records jvmId as RED and lowers the active count only when the replaced entry was GREEN, so
     * a repeated disconnect, or one for a JVM never seen, leaves the count unchanged.
     */
    protected void jvmDisconnected(String hostname, String jvmId) {
        CollectorStatus status = (CollectorStatus) innerCache.get(hostname); 
        long now = I3CommonTime.getTime();

        if(status != null) {
            JvmStatus jvmStatus = new JvmStatus(hostname, jvmId, StatusColor.RED.getIndex());
            JvmStatus previous = (JvmStatus) status.getJvms().put(jvmId, jvmStatus);
            if (previous != null && previous.getStatus() == StatusColor.GREEN.getIndex()) {
                status.decNumOfActiveJvms();
            }

            // While any JVM remains GREEN the collector status is left as it is. With two GREEN
            // JVMs, one disconnect brings the count to 1 and the status stays GREEN; a second
            // brings it to 0 and sets YELLOW.
            if(status.getNumOfActiveJvms() == 0) {
                status.setStatus(StatusColor.YELLOW.getIndex());
            }

            status.setTimestamp(now);

            if(trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                trace.log(
               		 TraceLevel.DEBUG
               		, "JVM " + jvmId + " disconnected from collector at " + hostname
               		+ ". Total of " + status.getNumOfActiveJvms() 
               		+ " are connected.");
            }
        } else {
            if(trace.isTraceLevelEnabled(TraceLevel.ERROR)) {
                trace.log(TraceLevel.ERROR, "CollectorStatus not found in cache for " + hostname);
            }
        }
    }

    /**
     * Reads ArchiveAgent.xml from the global configuration directory and adds one UNKNOWN entry
     * per listed collector, all stamped with the same start time; a host listed twice keeps only
     * the later entry.
     */
    private void init()
    {
        ArchiveAgentConfiguration conf 
            = ConfigPlugIn.getInstance()
                .createArchiveAgentConfiguration(
                        new File(ConfigManager.getGlobalConfigDirectoryName(), "ArchiveAgent.xml"));

        List ac = conf.getListener().getCollectors();
        long now = I3CommonTime.getTime();
        
        for(int i = 0; i < ac.size(); i++) {
            ArchiveAgentConfiguration.Listener.Collector col
                = (ArchiveAgentConfiguration.Listener.Collector) ac.get(i);

            CollectorStatus collectorStatus 
                = new CollectorStatus(col.getHostName(), col.getPort(),
                        StatusColor.UNKNOWN.getIndex(), now);
            System.out.println("innerCache=" + innerCache);
            System.out.println("collectorStatus.getHost()=" + collectorStatus.getHost());
            System.out.println("collectorStatus=" + collectorStatus);
            innerCache.put(collectorStatus.getHost(), collectorStatus);
        }
    }

	/**
	 * Sends one command with a null argument and returns the XML text unwrapped from the reply. An
	 * IOException and any other exception are both turned into a CacheException with different
	 * messages, after closing the stream if it was opened; storeCurrentStatus catches these in its
	 * communication stage.
	 */
	private String activateCommand(CollectorClientCommandChannel channel, String command)
        throws CacheException
    {
        InputStream is = null;
        XMLResultWrapper wrapper = null;
        String xml = null;
        
        try {
            is = channel.sendCommand(command, null);
            wrapper = channel.createXMLResultWrapper(is);
            xml = wrapper.unwrap().getXml();
            is.close();
        } catch (IOException ioe) {
            if (is != null) try { is.close(); } catch (Exception ise) {}

            String message = "can't send command to " + channel.getHostName() + ":" + channel.getPort() + " Error is: " + ioe.toString();
            trace.log(TraceLevel.ERROR, message);
            throw new CacheException(message);
        } catch (Exception e) {
            if (is != null) try { is.close(); } catch (Exception ise) {}

            String message = "can't unwrap xml " + channel.getHostName() + ":" + channel.getPort() + " Error is: " + e.toString();
            trace.log(TraceLevel.ERROR, message);
            throw new CacheException(message);
        }

        if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE)) {
       	 trace.log(TraceLevel.VERBOSE, channel.getHostName() + ":" + channel.getPort() + " replied for " + command + " answer is " + xml);
        }
        
        return xml;
    }
    
    /**
     * Puts the given object as it is under its own host name, replacing any existing entry for
     * that host.
     */
    public void store(CollectorStatus status)
    {
        innerCache.put(status.getHost(), status);
        
    }
    
    /**
     * After removal, pushed JVM signals for this host are only logged as errors until an entry is
     * created again by store, storeCurrentStatus or collectorDisconntected.
     */
    public void remove(String hostname)
    {
        innerCache.remove(hostname);
    }
    
}
