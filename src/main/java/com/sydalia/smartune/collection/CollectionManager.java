/*
 * Holds the collectors of one monitored instance, runs their data collection and answers lookups
 * of collected data by a '::' separated path. initialize copies the instance's dates, ID and key
 * from InstanceData and builds one collector per knowledge-base data collection entry. Each
 * collector is registered under its own name. collectByName and collectAll then fill each
 * collector's data, and getCollectedValue, getCollectedObject and getCollectedTable read it back.
 * A collector tied to a PW job is skipped while that job's status is DISABLED. clean empties
 * everything, so initialize has to run again before the next collection or lookup.
 */
package com.sydalia.smartune.collection;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.engine.InstanceData;
import com.sydalia.smartune.knowledgebase.DataCollection;
import com.sydalia.smartune.knowledgebase.KnowledgeBaseManager;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.Formula;
import com.sydalia.smartune.util.PwErrorException;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;

public class CollectionManager {

    private static String _logger_name = "com.sydalia.smartune.collection";
    
    /**
     * Collectors keyed by Collector.getName. loadCollectors fills this table and clean empties it.
     */
    private Hashtable _collectors = new Hashtable();
    private String _fromDate;
    private String _toDate;
    private String _instanceID;
    private String _instance_name;
    /**
     * Time of the latest initialize call; clean sets it to null.
     */
    private Timestamp _start = new Timestamp(new Date().getTime());
    /**
     * Product code that selects the predefined-queries file in isPwJobActive. It stays null if the
     * context lookup in the constructor fails.
     */
    private String _fpProductCode;
    
    /**
     * Constructor method
     */
    public CollectionManager() {
        
        // An SmtException here is only logged, and the manager is still created.
        try {
            _fpProductCode = SmartuneContext.getInstance().getFocalPointProductCode();
        } catch (SmtException e) {
           SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080115",null,null,e);
        }
    }

    /**
     * <code>initialize</code> method
     * 
     * Initializes all variables and loads definitions of all collectos
     * 
     * @exception throws <code>SmtException</code> if there is run-time error.
     * 
     */
    
    
    public void initialize(InstanceData id) throws SmtException {
        
        
        // These values are stored before loadCollectors runs because each collector receives them
        // once, at creation, through its setters.
        _fromDate = id.getFromDate();
        _toDate = id.getToDate();
        _instanceID = id.getInstanceID();
        _instance_name = id.getInstanceKey();
        _start = new Timestamp(new Date().getTime());
        loadCollectors();
        
    }

    /**
     * Drops the instance values, calls each collector's clean, then empties the table. Collection
     * and lookups need a new initialize afterwards.
     */
    public void clean() throws SmtException {
        
        _fromDate = null;
        _toDate = null;
        _instanceID = null;
        _instance_name = null;
        _start = null;
        
        // Every collector is cleaned before the table is cleared, so none is removed without its
        // clean call.
        Enumeration collectorsItr = _collectors.elements();
        while (collectorsItr.hasMoreElements()) {
            
            Collector currCollector = (Collector)collectorsItr.nextElement();  
            currCollector.clean();
            
        }
        
        _collectors.clear();
        
    }
    
    
    public void collectByName(String collectorName) throws SmtException {
        
   
        Clocker.getInstance().setStartTime("instance", "collect", this.getClass().toString(), "collectByName");
        
        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER,"-1","Collect by name, collector: %s for instance: %s",new Object[]{collectorName,_instanceID});

        // collectorName must be one of the names registered by loadCollectors.
        Collector c = (Collector)_collectors.get(collectorName);
        
        // The literal 'none', single quotes included and compared ignoring case, marks a collector
        // with no PW job; EventsCollector returns it. For any other job name the job status is
        // queried first, and a DISABLED job means nothing is collected.
        if (!c.getPWJobName().equalsIgnoreCase("'none'") && !isPwJobActive(c.getPWJobName())) {
	            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER,"-1","Collector: %s, instance: %s - not collecting data since PW job is disabled. Job name: %s ",
	                    new Object[]{collectorName,_instanceID,c.getPWJobName()});
	      }
	else {
		
	    // collect runs only when the collector reports new data; otherwise only a log line is
	    // written.
	    if (c.isNewDataAvailable())
	        c.collect();
	    else 
	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER,"-1","Collector: %s, instance: %s - NO new data is available, nothing to collect ",
			    new Object[]{collectorName,_instanceID});
	}
         Clocker.getInstance().setEndTime("instance", "collect", this.getClass().toString(), "collectByName");        
    }
    
    /**
     * 
     * <code>collectAll</code> method
     *
     * Runs the collection of every loaded collector.
     *
     * @exception throws <code>SmtException</code> if there is run-time error. 
     *
     */
    public void collectAll() throws SmtException {
    	
        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE,"-1","Begin collecting all collectors, for Instance: %s ",new Object[]{_instanceID});
    	        
        // Hashtable key order is unspecified, so collectors run in no fixed order. An SmtException
        // from one collector leaves the loop, and the remaining collectors are not collected.
        Enumeration colls = _collectors.keys();
        
        while (colls.hasMoreElements()) {
        	
            String currName = (String)colls.nextElement();
            collectByName(currName);
            
        }
        
        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE,"-1","Finished collecting all collectors, for Instance: %s ",new Object[]{_instanceID});
    	
        
    }
    
    /**
     * <code>loadCollectors</code> method
     * 
     * this method instantiates all collectors defined in the knowledge base data collection
     * 
     * @exception throws <code>SmtException</code> if there is run-time error.
     * 
     */
    private void loadCollectors() throws SmtException {
        
        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINEST,"-1","Load definitions of all collectors, for Instance: %s ",new Object[]{_instanceID});
    	
        try {
             
            // Build each collector from its data source class name.
            Hashtable dcs = KnowledgeBaseManager.getInstance().getDataCollection();
            Enumeration colls = dcs.elements();
            
            while (colls.hasMoreElements()) {
               
                DataCollection dc = (DataCollection)colls.nextElement();
                
			       
                // getDataSource must name a class that implements Collector and has a public
                // no-argument constructor. A missing class, a failed instantiation or a wrong type
                // ends in the catch below.
                Class c = Class.forName(dc.getDataSource());
	            Collector cc = (Collector)c.newInstance();	            
                // The dates and IDs come from initialize, which sets them before calling this
                // method.
                cc.setFromDate(_fromDate);
			    cc.setToDate(_toDate);
			    cc.setInstanceID(_instanceID);
			    cc.setDatabaseID(_instance_name);
                SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINEST,"-1","Load definitions of collector: %s ",new Object[]{dc.getDataSource()});
			    // The collector is registered under its own name, not the data collection's key.
			    // Two collectors reporting the same name leave only the last one, and a reload
			    // without clean replaces entries with matching names.
			    _collectors.put(cc.getName(),cc);
			     
    		}
            
	    } catch (Exception e) {
	        
	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE,"5080037",null,new Object[]{_instanceID},e);
	        // Every failure, checked or runtime, is logged and rethrown as an SmtException that
	        // carries only the message. Loading stops at the failing entry, and the collectors
	        // already put stay in the table.
	        throw new SmtException("Exception occured while trying to load all data collectors. Instance ID: "+_instanceID+". Message is: "+e.getMessage());
	        
	    }
        
    }
    
    
    /*
     * Test entry point.
     */
    
    
    public static void main(String [] args) {
        
        // Each step has its own try block, so a failure in initialize or in collection is printed
        // and the next step still runs.
        CollectionManager cm = new CollectionManager();
        
         try {
             
             InstanceData id = new InstanceData("1016","ora920","OR","testhost.example");
             id.setFromDate("2004-01-01 00:00:00.000");
             id.setToDate("2005-01-01 00:00:00.000");
             cm.initialize(id);
             
         } catch (Exception e) {e.printStackTrace();}
        
        
         try {
             cm.collectByName("Statistics");
         } catch (Exception e) {e.printStackTrace();}
        
         String c = cm.getCollectedValue("Statistics::SysStat::opened cursors current::VALUE");
         
         System.out.println(c);
        
         // The formula embeds three collection urls between !! markers and is passed to Formula
         // together with this manager.
         String d = "((!!Statistics::SysStat::logons current::VALUE!!-!!Statistics::SysStat::session pga memory max::VALUE!!)+!!Statistics::SysStat::opened cursors current::VALUE!!)"; 
         
         try {
             
             new Formula().calculateMathFormula(d, cm );
             
         } catch (Exception e) {e.printStackTrace();}
         

         
    }
   
    
    
    /**
     * Returns false only when the PW job_status query reports a STATUS of exactly DISABLED for the
     * job. A null job name, a null STATUS or any other status gives true. Any failure of the query
     * is rethrown as SmtException.
     */
    public boolean isPwJobActive(String jobName) throws SmtException {
    	
    	boolean retVal = true;
    	
        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER,"-1","Check if PW job is active. Job name: %s, instance ID: %s ",
                new Object[]{jobName,_instanceID});

    	if (jobName == null) {
    	    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER,"-1","No job to check (probably instance problems data collection). instance ID: %s ",
                    new Object[]{_instanceID});
    	    return true;
    	}

    	// The product code is lower-cased with the English locale, so the result does not depend
    	// on the default locale. For example, a code OR gives
    	// psor_smt_collection_predefined_queries.xml.
    	String filename = new String("ps"+_fpProductCode.toLowerCase(Locale.ENGLISH)+"_smt_collection_predefined_queries.xml");
    	Hashtable parameters = new Hashtable();
    	// The job name reaches the predefined request as its ~values~ substitution parameter.
    	parameters.put("~values~",jobName);

    	 QueriesBuilder qb = new QueriesBuilder("pw",true,false,false);
    	    
         String queryName =  new String("job_status");
         qb.addPreDefinedRequest("201",
                                 "job_status",
                                 filename,
                                 null,
                                 parameters,
                                 null);
        
         Document doc;
         PwRowset pwr;
         try {
         	
             SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER,"-1","Calling PW. Query: %s, Filename: %s to get PW job activation status. Parameters are job name: %s",
                     new Object[]{queryName,filename,jobName});

         	doc = qb.runRequestInFocal();
         	
         	pwr = new PwRowset(doc.getRootElement());
            // Either error flag leads to the PwErrorException thrown here, which the catch below
            // logs again and rewraps as SmtException.
            if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {

                SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE,"5080038",null,new Object[]{jobName,_instanceID});
                throw new PwErrorException("Error returned from PW query name: "+queryName+". Job: "+jobName+", Instance ID:"+_instanceID);
                
        		
            } else {
            	// STATUS is read from the row returned by getRow, and the comparison with DISABLED
            	// is case-sensitive.
            	Element row = pwr.getRow();
            		String status = row.getChildText("STATUS");
            		row = null;
            		
                    // Check if the status is DISABLED and if so return false, else return true
            		if (status != null && status.equals("DISABLED")) {
            			retVal = false;
            		}
                
            
       		}
	        
         } catch (Exception e) {
             
	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE,"5080039",null,new Object[]{jobName,_instanceID},e);
	        throw new SmtException("Exception occured while trying to get the status of job: "+jobName+". Instance ID:"+_instanceID+". Message is: "+e.getMessage());
	        
        
         }
         pwr = null;
         doc = null;
         qb = null;
        
        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE,"-1","PW job activation status is: %s on instance: %s ",
                                                    new Object[]{new Boolean(retVal).toString(),_instanceID});
    	
    	return retVal;
    }
    
    
    public String getFromDate() {
        return _fromDate;
    }
    
    
    public String getToDate() {
        return _toDate;
    }
    
    
    public String getInstanceID() {
        return _instanceID;
    }
    
    
    public String getInstanceName() {
        return _instance_name;
    }
    
    
    /**
     * This method parses the url - which is actually <collection>::<subcollection>::<key>::<field> and
     * returns the value of that field of the collected object, or "0" if none is found.
     * 
     * @param url
     * @return
     */
    public String getCollectedValue(String url) {
        
    	Clocker.getInstance().setStartTime("collect", "logical collect", this.getClass().toString(), "getCollectedValue");
    	
        // the url is <collection>::<subcollection>::<key>::<field>
        int firstPos = url.indexOf("::");
        // Example: Statistics::SysStat::opened cursors current::VALUE has separators at 10, 19 and
        // 43. That gives collection Statistics, subcollection SysStat, key opened cursors current
        // and field VALUE. The url must contain at least three separators.
        int secondPos = url.indexOf("::", firstPos + 2);
        int thirdPos = url.indexOf("::",secondPos + 2);
        String collection = url.substring(0,firstPos);
        String subcollection = url.substring(firstPos + 2, secondPos);
        String key = url.substring(secondPos + 2,thirdPos);
        String value = url.substring(thirdPos + 2);
       
        // A CONSTANT url whose field is BLANK yields a single space without touching any
        // collector. Other CONSTANT urls go on to the collector lookup like any other collection.
        if (collection.equals("CONSTANT")) {
            if (value.equals("BLANK")) return " ";
        }
        
        Collector c = (Collector)_collectors.get(collection);
        Hashtable state = c.getCollectedData();
        CollectedObject co;
        
        // These collections, and any SysStat subcollection, keep two levels: the collector's data
        // maps a subcollection to a table of key to CollectedObject. All others map key to
        // CollectedObject directly and ignore the subcollection part. getCollectedObject and
        // getCollectedTable use the same list, so a new nested collection must be added to all
        // three.
        if (collection.equals("SchemaChange") || collection.equals("StructureChange") || collection.equals("PlanChange") || subcollection.equals("SysStat") || collection.equals("Events") || collection.equals("InstanceData") || collection.equals("Findings")) {
            
        	Hashtable ht = (Hashtable)state.get(subcollection);
        	// A missing subcollection table gives 0, just as a missing field does.
        	if (ht == null) return "0";
        	co = (CollectedObject)ht.get(key);

        	ht = null;
        }
        else
			co = (CollectedObject)state.get(key);
		
        state = null;
        
        // A missing object, a missing field element and empty text all give the string 0, so
        // absence reads the same as a stored zero.
        if (co == null || co.getFieldValue(value) == null || co.getFieldValue(value).equals("")) {
        	
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER,"-1", "No collection data found for key: %s. Zero (0) is returned",
                    new Object[] { url });
            
			Clocker.getInstance().setEndTime("collect", "logical collect", this.getClass().toString(), "getCollectedValue");
			
			return "0";
		} 
		else {
		    
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINEST,"-1", "Collection data found for key: %s. Value is: %s",
	                                                    new Object[] { url , co.getFieldValue(value)});
            
			Clocker.getInstance().setEndTime("collect", "logical collect", this.getClass().toString(), "getCollectedValue");
			
			return co.getFieldValue(value);
		}
        
    }
    
    /**
     * This method parses the url - which is actually <collection>::<subcollection>::<key> and
     * returns a collected object of the collection, or null if none is found.
     * 
     * @param url
     * @return 
     */
	public CollectedObject getCollectedObject(String url) {
		
	    CollectedObject co;
	    Collector c;
	    Hashtable state;
	    
	    Clocker.getInstance().setStartTime("collect", "logical collect", this.getClass().toString(), "getCollectedObject");
		// the url is <collection>::<subcollection>::<key>
		int firstPos = url.indexOf("::");
        int secondPos = url.indexOf("::",firstPos + 2);
        String collection = url.substring(0,firstPos);
        String subcollection = url.substring(firstPos + 2,secondPos);
        // Everything after the second separator is the key, so an added ::field would become part
        // of the key. Example: Events::a::b gives collection Events, subcollection a and key b.
        String key = url.substring(secondPos + 2);
		
        c = (Collector)_collectors.get(collection);
		state = c.getCollectedData();
		
		if ((collection.equals("SchemaChange") || collection.equals("StructureChange") || collection.equals("PlanChange")) || subcollection.equals("SysStat") || collection.equals("Events") || collection.equals("InstanceData") || collection.equals("Findings")) {
		    
		    Hashtable ht = (Hashtable)state.get(subcollection);
        	// Unlike getCollectedValue, a missing subcollection table gives null here rather than
        	// a default.
        	co = ht == null ? null : (CollectedObject)ht.get(key);
        	
		    ht = null;
		}
		else
			co = (CollectedObject)state.get(key);
		
		if (co != null) {
		    
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINEST,"-1", "Collection object found for key: %s. Returned object is: %s",
                    new Object[] { url, co.getCollectedObjectKey()});
			
		}
        else   {
            
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINEST,"-1", "Collection object not found for key: %s. Null returned",
                    new Object[] { url});
            
        }
		
		state = null;
		Clocker.getInstance().setEndTime("collect", "logical collect", this.getClass().toString(), "getCollectedObject");
		
		return co;
        
	}
	
    /**
     * This method parses the url - which is actually <collection>::<subcollection>[::...] 
     * and returns the collected table.
     * 
     * @param url
     * @return 
     */
	public Hashtable getCollectedTable(String url) {
		 
	    Hashtable ret;
	    Collector c;
	    Hashtable state;
	    String subcollection;
	    
	    Clocker.getInstance().setStartTime("collect", "logical collect", this.getClass().toString(), "getCollectedTable");
        // the url is <collection>::<subcollection>[::...]
        int firstPos = url.indexOf("::");
        int secondPos = url.indexOf("::", firstPos + 2);
        String collection = url.substring(0,firstPos);
        
        // When there is no second separator, indexOf gives -1 and the subcollection is the rest of
        // the url. Statistics::SysStat and Statistics::SysStat::x both give the subcollection
        // SysStat.
        if (secondPos > 0)
            subcollection = url.substring(firstPos + 2,secondPos);
        else
            subcollection = url.substring(firstPos + 2);
		 
        // The collection part must name a loaded collector.
        c = (Collector)_collectors.get(collection);
		state = c.getCollectedData();

		// Nested collections return the inner table for the subcollection. Others return the
		// collector's whole data table and ignore the subcollection part.
		if ((collection.equals("SchemaChange") || collection.equals("StructureChange") || collection.equals("PlanChange")) || subcollection.equals("SysStat") || collection.equals("Events") || collection.equals("InstanceData") || collection.equals("Findings"))
			ret = (Hashtable)state.get(subcollection);
		else
			ret = state;
		
        if (ret != null) {
            
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINEST,"-1", "Collection table found for key: %s. ",
                    new Object[] { url});
            
        }
        else {
            
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINEST,"-1", "Collection table not found for key: %s.",
                    new Object[] { url});
            
        }
        
		state = null;
		Clocker.getInstance().setEndTime("collect", "logical collect", this.getClass().toString(), "getCollectedTable");
		return ret;
       
	}
	
}
