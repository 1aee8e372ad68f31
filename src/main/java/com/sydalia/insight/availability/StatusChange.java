/*
 * Takes an XML status message from a server-class request, groups its status entries by
 * installation id, and leaves storage and notification to a background thread so the caller is
 * answered at once. serverClassFunction calls parseInput, which fills iidDistinctMap, then starts
 * a new thread that runs this object's run method. run writes every status entry into the status
 * table as one batched QueriesBuilder, and only after that batch succeeds does it send one
 * resample-by-demand request per distinct installation id. The map is the state shared between the
 * request path and the worker, so parseInput must finish before the thread starts.
 */
package com.sydalia.insight.availability;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.communication.SiteConfigParms;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Processes changes to the status of an installation. 
 * The change may be to either logically available/unavailable or to the product running/not running.
 */
public class StatusChange extends Thread implements ServerClassInterface
{
	/**
	 * Keys are iidAttributes, which are equal when their iid matches; values are lists of
	 * StatusAttributes in input order. Each parseInput call replaces the whole map.
	 */
	Map			iidDistinctMap;
	
	public StatusChange()
	{
		super();
	}
	
	/**
	 * Implements the ServerClassInterface interface.
	 */
	public void serverClassFunction(ServerClassDataInterface data) throws Exception 
	{
		PsiLog.printXmlDoc(PsiConstants.PSI_XML_DBG, data.getXml(), true);
		
		// Parsing happens on the caller's thread, so a malformed entry raises InsightException
		// here, before any worker is started.
		parseInput(data.getXml());
		
		// The new thread wraps this object as its Runnable, so the worker runs run() and reads the
		// iidDistinctMap that parseInput just built.
		Thread worker = new Thread(this,"Insight-change-iid-status");
		worker.start();

		// The reply is always rc 0 and is built without waiting for the worker, so database or
		// notification failures show up only in the log.
		Element response = new Element("response");
		response.addContent(new Element("rc").setText("0"));
		Document out = new Document(response);
		
		PsiLog.printXmlDoc(PsiConstants.PSI_XML_DBG, out, true);
		data.putXml(out);
	}
	
	/**
	 * Parses an XML object that could represent one or more status messages from Legacy products.
	 * @param doc
	 * @throws InsightException
	 */
	private void parseInput(Document doc) throws InsightException
	{
		iidDistinctMap = new HashMap();
		
		List rows = doc.getRootElement().getChildren("row");

		// With no row children, the root element itself is read as one status entry, so a message
		// may be flat or hold many rows.
		if (rows.size() == 0)
		{
			StatusAttributes statusEntry = new StatusAttributes(doc.getRootElement());
			iidAttributes iidEntry = new iidAttributes(doc.getRootElement());
			List iidList = new ArrayList ();

			iidList.add(statusEntry);
			iidDistinctMap.put(iidEntry, iidList);
		}
		else
		{
			for (Iterator it = rows.iterator(); it.hasNext();)
			{
				Element rowElm = (Element)it.next();
				StatusAttributes statusEntry = new StatusAttributes(rowElm);
				iidAttributes iidEntry = new iidAttributes(rowElm);
			
				// Rows with the same IID append to one list. For rows IID=5 N=a, IID=5 N=b, IID=7,
				// the map gets two keys and the IID 5 list holds two entries. HashMap.put keeps
				// the first key stored for an equal iid, so TECH and the process flag come from
				// the first row seen for that iid.
				List iidList = new ArrayList ();
				List iidEntryList = (List)iidDistinctMap.get(iidEntry);
				if (iidEntryList != null)
					iidList = iidEntryList;
				iidList.add(statusEntry);
				iidDistinctMap.put(iidEntry, iidList);
			}
		}
	}
	
	/**
	 * Processes status change requests.
	 */
	@Override
	public void run()
	{
		StatusTable statusTable = null;
		statusTable = new StatusTable();
		QueriesBuilder queriesB = null;
		
		try
		{
			// newQueriesBuilder authenticates the pool first; if that fails, nothing is stored and
			// no message is sent.
			queriesB = statusTable.newQueriesBuilder();
		} 
		catch (Exception e)
		{
			PsiLog.logError("3010257","","",e);
			return;
		} 
		// Each status entry only adds a request to the batch. The existence check inside
		// updateEntry runs at once for each entry, so it sees the table as it was before this
		// batch. Any failure ends run without running the batch or sending messages.
		for(Iterator iidKeysIt =iidDistinctMap.values().iterator(); iidKeysIt.hasNext(); )
		{
			for(Iterator statusToStoreIt =((List)iidKeysIt.next()).iterator(); statusToStoreIt.hasNext(); )
			{
				StatusAttributes attrs = (StatusAttributes)statusToStoreIt.next();
				try
				{
					queriesB = statusTable.updateEntry(queriesB, attrs.iid, attrs.status, attrs.timestamp, attrs.processName);
				} 
				catch (Exception e)
				{
					PsiLog.logError("3010257",attrs.iid,attrs.processName,e);
					return;
				}
			}
		}
		try
		{
			// The whole batch runs here in one request; the notification loop below is reached
			// only if it succeeds.
			statusTable.runQueriesBuilder(queriesB);
		} 
		catch (Exception e)
		{
			PsiLog.logError("3010257","","",e);
			return;
		} 

		// One message goes out per distinct iid, not per row. A failure for one iid is logged and
		// the loop goes on to the next.
		for(Iterator iidKeysIt =iidDistinctMap.keySet().iterator(); iidKeysIt.hasNext(); )
		{
			iidAttributes attrs = (iidAttributes) iidKeysIt.next();
			try
			{
				sendRbdMessage(attrs.iid,attrs.tech,attrs.isProcessAvailability);
			} 
			catch (Exception e)
			{
				PsiLog.logError("3010258",e);
			}
		}
		
	}
	
	/**
	 * Sends a resample-by-demand request for one installation to the product registered as "PU".
	 * If its port can't be found, the method returns without logging. A connection failure leaves
	 * the stream null and is logged at config level. Other send or parse errors become
	 * InsightException, which run logs.
	 */
	private void sendRbdMessage(String iid, String tech, boolean isProcessAvailability) throws InsightException 
	{
		Document out = null, rbdResponse = null;
		InputStream is = null;
	    int puPort = 0;
	    PortsData ports = new PortsData();
		
	    try
	    {
	    	puPort = ports.getProductPort("PU");
	    }
	    catch (CommunicationException e1)
        {
			return;
        }
	    out = buildRbdXml(tech, iid, isProcessAvailability);
	    
	    PsiLog.printXmlDoc(PsiConstants.PSI_XML_DBG, out, true);
	
	    ClientData cd = new ClientData(out);	
	    try
	    { 
	    	// Connects to the local bind address from SiteConfigParms on the looked-up PU port.
	    	ClientRequestor cr = new ClientRequestor("pu-resample-by-demand", SiteConfigParms.getLocalBindAddress(), puPort);
	    	cd = cr.sendAndReceive(cd);
	    	is = cd.getReturnedInputStream();
	    }
	    catch (CommunicationConnectException e)
	    {// PU/PS might not be running 
	    }
	    catch (Exception e)
	    {
	    	throw new InsightException ("3010258", e);
	    }
	    if (is == null) 
		{// PU/PS might not be running
	    	PsiLog.logConfig(StringUtils.replaceParam("3010259","null response"));
	    	return;
		}
	    try
		{
			SAXBuilder builder = new SAXBuilder();
			// the response comes over the network; do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			rbdResponse = builder.build(is);
			PsiLog.printXmlDoc(PsiConstants.PSI_XML_DBG, rbdResponse, true);
			Element error = rbdResponse.getRootElement().getChild("error");
			
			// The description is logged only when an error element is present and its code is not
			// "0"; a missing code also counts as non-zero, since "0".equals(null) is false.
			if ((error != null) && ("0".equals(error.getChildText("code")) == false))
				PsiLog.logConfig(StringUtils.replaceParam("3010259",error.getChildText("description")));
		}
		catch (Exception e)
		{
			throw new InsightException ("3010258", e);
		}
	}
	
	/**
	 * Reads the request template from the file on every call and fills instance-id, metric-id and
	 * installation-type in its request element. The process-availability metric and installation
	 * type are used when the status came with a process name. The first Dictionary.getInstance
	 * call loads the dictionary file and can throw InsightException.
	 */
	private Document buildRbdXml(String tech, String iid, boolean isProcessAvailability) throws InsightException
	{
		Document		doc = null;
		Element			reqElm = null;
		
	    try
	    {
	       SAXBuilder bldr = new SAXBuilder();
	       doc = bldr.build(new FileInputStream(PsiConstants.AVAILABILITY_RBD_FILE));
	    }
		catch (Exception e)
		{
			throw new InsightException (StringUtils.replaceParam("3010022",PsiConstants.AVAILABILITY_RBD_FILE), e);
		}
		
		reqElm = doc.getRootElement().getChild("request");
		reqElm.getChild("instance-id").setText(iid);
		if (isProcessAvailability)
		{
			reqElm.getChild("metric-id").setText(Dictionary.getInstance().getPaMetricId(tech));
			reqElm.getChild("installation-type").setText(Dictionary.getInstance().getPaInstallationType(tech));
		}
		else
		{
			reqElm.getChild("metric-id").setText(Dictionary.getInstance().getMetricId(tech));
			reqElm.getChild("installation-type").setText(Dictionary.getInstance().getInstallationType(tech));
		}
		
		return(doc);
	}
	
	/**
	 * Builds an object with status information
	 */
	private class StatusAttributes // status info plus process name
	{
		String	timestamp;
		String	iid;
		String processName;
		String status;
		
		/**
		 * Builds an object with status information from an XML entry
		 * @param entryElm the parent of the XML entry
		 * @throws InsightException
		 */
		StatusAttributes(Element entryElm) throws InsightException
		{
			// Each field is read from a child element: D for timestamp, S for status, IID for the
			// installation id and N for the process name.
			timestamp =entryElm.getChildText("D");
			status = entryElm.getChildText("S");
			iid = entryElm.getChildText("IID");
			processName = entryElm.getChildText("N");//may be null
			// The "N/A" placeholder means a process name is always written to the table, even for
			// installation-level status.
			if (processName == null)
				processName="N/A";
		}
	}
	/**
	 * Builds an object with iid information - Used by the hashmap, which uses the object as the key.
	 */
	private class iidAttributes
	{
		String	iid;
		String tech;
		boolean	isProcessAvailability; // true if status refers to a process
		/**
		 * Builds an object with iid info from an XML entry
		 * @param entryElm the parent of the XML entry
		 * @throws InsightException
		 */
		iidAttributes(Element entryElm) throws InsightException
		{	
			iid = entryElm.getChildText("IID");
			tech = entryElm.getChildText("TECH");
			// The flag depends only on whether an N child exists; an empty N element still counts
			// as process availability.
			isProcessAvailability = (entryElm.getChild("N") != null);
		}
		@Override
		public boolean equals(Object o) // required by hashmap
		{
			if ((o == null) || !(o instanceof iidAttributes))
				return false;
			// Equality and hashCode use only iid, so rows that share an IID but differ in TECH or
			// process flag fall under one key. A row with no IID gives a null iid, and storing
			// that key throws NullPointerException from hashCode.
			return iid.equals(((iidAttributes)o).iid);
		}
		@Override
		public int hashCode() // required by hashmap
		{
			return iid.hashCode();
		}
	}
	/**
	 * Runs a message read from a fixed local file through parseInput and the worker directly,
	 * skipping serverClassFunction and its reply.
	 */
	public static void main(String args[]) // testing
	{
		try
		{
			StatusChange sc = new StatusChange();
		    SAXBuilder builder = new SAXBuilder();
			sc.parseInput(builder.build(new FileReader("C:/I3/I3v8/paavl.xml")));
			Thread worker = new Thread(sc,"Insight-change-iid-status");
			worker.start();
		}
		catch (InsightException e)
		{
			e.printMessageStackTrace();
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}
}
