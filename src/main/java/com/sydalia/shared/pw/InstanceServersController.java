/*
 * Caches id-to-(instance name, server name) pairs, and the reverse from name pair to id, in two
 * static maps filled by the "getAllInstances" predefined query. Lookups read the maps without
 * locking; on a miss they reload everything once and look again, so an unknown key costs one query
 * per call. A reload builds new maps under the class lock and swaps them in, so readers never see
 * a half-filled map. An error of any kind keeps the old maps.
 */
package com.sydalia.shared.pw;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.InstanceNameTranslator;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Translates instance ids to instance and server names and back, caching the results.
 */
public class InstanceServersController implements InstanceNameTranslator {
	
	private static InstanceServersController singelton = null;
	
	/**
	 * Each value is {instance name, server name}; refreash replaces the map rather than changing
	 * it.
	 */
	private static volatile HashMap<Integer,String[]> ht = new HashMap<Integer,String[]>();
	
	/**
	 * The key is the instance name followed directly by the server name.
	 */
	private static volatile HashMap<String,Integer> htByNames = new HashMap<String,Integer>();
	
	/*
	 * see InstanceNameTranslator.getInstanceNameByID()
	 */
	@Override
	public String getInstanceNameByID(int instanceID) {
		
		String[] tmp = null;
		String instanceName=null;
		// Ids 0 and -1 are never looked up and yield null.
		if(instanceID!=0 && instanceID!=-1){
			tmp = ht.get(new Integer(instanceID));
			if (tmp==null){
				refreash();
				tmp = ht.get(new Integer(instanceID));
				if(tmp != null){
					instanceName = tmp[0];
				}
			}
			else{
				instanceName = tmp[0];
			}
		}
		return instanceName;
	}

	/*
	 * see InstanceNameTranslator.getServerNameByInstanceID()
	 */
	@Override
	public String getServerNameByInstanceID(int instanceID) {
		String[] tmp = null;
		String server=null;
		if(instanceID!=0 && instanceID!=-1){
			tmp = ht.get(new Integer(instanceID));
			if (tmp==null){
				refreash();
				tmp = ht.get(new Integer(instanceID));
				if(tmp != null){
					server = tmp[1];
				}
			}
			else{
				server = tmp[1];
			}
		}
		return server;
	}

	/*
	 * Returns the id of the instance with the given instance and server names, or 0 if none is known.
	 */
	public int getInstanceIdByNames(String instanceName, String serverName) {
		int instance=0;
		if(instanceName!=null && serverName!=null){
			// The key is plain concatenation, so ("ab", "c") and ("a", "bc") share the key "abc".
			Integer inst = htByNames.get(instanceName+serverName);
			if (inst==null){
				refreash();
				inst = htByNames.get(instanceName+serverName);
				if(inst != null){
					instance = inst.intValue();
				}
			}
			else{
				instance = inst.intValue();
			}
		}
		return instance;
	}
	
	
	/*
	 * Helper method to reload all instances and cache the results
	 * in both a HashMap<Integer, String[]> and a HashMap<String, Integer>.
	 */
	private void refreash(){
		synchronized(InstanceServersController.class){
		try {
			HashMap<Integer, String[]> newHt = new HashMap<Integer, String[]>();
			// Starts from the old name map, so names that are no longer returned keep their old
			// ids, while the id map is rebuilt from empty.
			HashMap<String,Integer> newByNames = new HashMap<String,Integer>(htByNames);
            Document doc = null;

            QueriesBuilder qb = new QueriesBuilder("pw", true);
            qb.addPreDefinedRequest("getAllInstances", "getAllInstances", "ps_pw_predefined_queries.xml", null, null, null);
            doc = qb.sendRequestToPW().getReturnedXml();
            
            
			// root -> rowset -> row
			Element rowset = doc.getRootElement().getChild("rowset");
			List<Element> rows = XmlUtility.getChildren(rowset, "row");

			for (Iterator<Element> i = rows.iterator(); i.hasNext();) {
				Element item = i.next();
				
				// A non-numeric id throws NumberFormatException, which abandons the whole reload.
				Integer instanceId = new Integer(item.getChild("INSTANCE_ID").getText());
				String instanceName = item.getChild("INSTANCE_NAME").getText();
				String serverName = item.getChild("SERVER_NAME").getText();
				String[] tmp = {instanceName,serverName};
				newHt.put(instanceId,tmp);
				newByNames.put(instanceName+serverName,instanceId);
			}
			// The two maps are assigned one after the other, so a reader between the two
			// assignments can see the new id map together with the old name map.
			ht = newHt;
			htByNames = newByNames;

		} catch (Exception ex) {
			// errors are ignored; the caches from the last successful reload are kept
		}
		}
	}

	/*
	 * Singlton instance getter
	 */
	public static InstanceServersController getInstance() {
	      synchronized(InstanceServersController.class)
	      {
	          if(singelton == null)
	          {
	        	  singelton=new InstanceServersController();
	          }

	          return singelton;
	      }

	}

    public static void main(String[] args)
    {
    }

}
