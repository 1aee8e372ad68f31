/*
 * Reads an instance's registry parameters and writes a chosen subset as key=value lines.
 * serverClassFunction takes sid and host from the root element of the input document and then
 * calls execute. execute rebuilds properties from the global parameters each time it is called.
 * For the sid "symmetrx", the parameters are host-level, the PW filter lookup is skipped, and the
 * symmetrix flags are tested against a different registry key.
 */
package com.sydalia.db2.shared;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssPwDatabaseIds;
import com.sydalia.db.shared.SharedUtilities;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;

/*
 *	gets its parameters from the In Depth registry
 *	and writes them as key=value lines
 *	
 *	Input attributes:
 *		sid		I3 installations instance
 *		host	the machine of the instance
 */
public class ReadRegistry implements ServerClassInterface
{
	/**
	 * Must be set before execute; a null sid throws in getInstanceProperties.
	 */
	String sid=null;
	String host=null;
	
	GlobalParams gp;
	Properties properties;
	
    public ReadRegistry ()
    {
    }
	
    /**
     *  Execute.
     *  @param data	Input data for the class.
     * @throws Exception 
     */
    public void serverClassFunction(ServerClassDataInterface data) throws Exception
    {
        Document myDoc = data.getXml ();     // Document with the input data provided to this component.			

        Element root = myDoc.getRootElement();
        // JDOM returns null for a missing attribute, so a request without sid or host throws here
        // before anything is written.
        sid = root.getAttribute ("sid").getValue();
        host = root.getAttribute ("host").getValue();
        OutputStream os = data.getOutputStream();
        // execute flushes this writer but never closes it, so the stream is left open for the
        // caller.
        PrintWriter printWriter = new PrintWriter (os);
        execute (printWriter);
    }
    
    public void execute (PrintWriter printWriter)
    {
    	getInstanceProperties();
    	 // Properties enumerates in hash order, so the output line order does not follow the order
    	 // of insertion.
    	 Enumeration keys = properties.keys();
         while(keys.hasMoreElements()) {
             String key = (String)keys.nextElement();
             String value = ((String)properties.get(key)).trim();
             // Each line ends with "\n" rather than the platform line separator.
             printWriter.print(key+"="+value);
             printWriter.print("\n");
         }
		printWriter.flush();
    }

    private void getInstanceProperties ()
    {
		properties = new Properties ();
		boolean isSymmetrixSid = sid.equals ("symmetrx");
		if (isSymmetrixSid)
			gp = GlobalParamsMgr.getParams (host);
		else
			gp = GlobalParamsMgr.getParams (host, sid);
		
		// copy keys
		Map allParams = new HashMap ();
		gp.getAllParams (allParams);
		Object[] keys = allParams.keySet ().toArray ();
		for (int i = 0; i < keys.length; i++)
		{
			String key = (String) keys[i];
			// Only keys with the collector, interpoints or storage prefixes are copied.
			if (key.startsWith ("collector") || key.startsWith ("interpoints") || key.startsWith ("storage"))
			{
				String value = ((String) allParams.get (key)).trim ();
				// replace all '-'s with '_'s in storage keys
				if (key.startsWith ("storage"))
					key = key.replaceAll ("-", "_");
				// Only the text after the last dot is kept, so "storage.data-dir" becomes
				// "data_dir". A key without a dot is kept whole, and keys with the same suffix
				// overwrite each other in the order they are processed.
				key = key.substring (key.lastIndexOf (".")+1);
				properties.put (key, value);
			}
		}
		
		// pss_interpoint
		if (gp.getBooleanParam(Constants.SAP_INTRPNT_INSTALLED))
			properties.put ("pss_interpoint", "2");
		else
			properties.put ("pss_interpoint", "0");

		// pss_root_dir
		String pssRootDir = gp.getParam("pss-root-dir");
		// Properties, like Hashtable, rejects null values, so a null value in this put or in the
		// puts below throws NullPointerException.
		properties.put ("pss_root_dir", SharedUtilities.removeFinalSlash (pssRootDir));

		// pss_db2_instance
		properties.put ("pss_db2_instance", gp.getParam(Constants.DB2_INSTANCE_REG_ID));
		
		// pss_db2_database
		properties.put ("pss_db2_database", gp.getParam("database"));
		
		// pss_db2_partition
		properties.put ("pss_db2_partition", gp.getParam("partition"));
		
		// pss_db2_i3_name
		properties.put ("pss_db2_i3_name", sid);
		
		// pss_db2_connection_user
		properties.put ("pss_db2_connection_user", gp.getParam("connection.user"));
		
		// pss_db2_connection_password
		properties.put ("pss_db2_connection_password", gp.getParam("connection.password"));
		
		// pss_db2_bits
		properties.put ("pss_db2_bits", gp.getParam(Constants.DB2_BITS_PARAM));
		
		// filter (pss_topn_udsa and pss_topn_udas)
		
		if(!isSymmetrixSid)
		{
			
//			gather interesting params from PW and ITG
			PssPwDatabaseIds dbIds = PssPwDatabaseIds.getInstance();
			
			String pwInstId = dbIds.getInstanceId(sid, Constants.DB2_TECHNOLOGY, host, true);
		
			// This call may clear and reload the cached PW filter once its refresh interval has
			// passed.
			PwLoadFilter pwLoadFilter = PwLoadFilter.getInstance();
			// An id with no PW data, or a failed PW load, gets a map with every filter key set to
			// "N/A", so pss_topn_udsa and pss_topn_udas are still written.
			HashMap<String, String> instanceFilterDetails = pwLoadFilter.getInstanceFilterParameters(pwInstId);	
		
		//push the result in the properties
			Iterator<String> filterParametersIterator = instanceFilterDetails.keySet().iterator();
			// Filter entries overwrite any key of the same name copied from the registry above.
			while (filterParametersIterator.hasNext())
			{
				String filterParameterName = filterParametersIterator.next();
				String filterParameterValue = instanceFilterDetails.get(filterParameterName);
				properties.put(filterParameterName, filterParameterValue);
			}
			
		}
		
		// pss_symmetrix_installed
		if ((isSymmetrixSid && gp.getBooleanParam(Constants.SYMM_AGENT_INSTALLED)) || (!isSymmetrixSid && gp.getBooleanParam(Constants.SYMM_INST_INSTALLED)))
			properties.put ("pss_symmetrix_installed", "YES");
		
		// pss_symmetrix
		if ((isSymmetrixSid && gp.getBooleanParam(Constants.SYMM_AGENT_INSTALLED)) || (!isSymmetrixSid && gp.getBooleanParam(Constants.SYMM_INST_INSTALLED)))
			properties.put ("pss_symmetrix", "YES");			
	}
}
