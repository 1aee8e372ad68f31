/*
 * Collects event data for one instance by running seven predefined PW queries over the instance ID
 * and date range. Every returned row is stored as a CollectedObject in one shared two-level table.
 * collect runs the queries in a fixed order, each through collectEventsData, which builds the
 * request and passes the response to saveEventState. The table maps an event name to a table of
 * event key to row, which the manager reads with Events::name::key::field urls. The collector
 * reports no PW job, so the manager never queries a job status for it, and it always reports new
 * data.
 */
package com.sydalia.smartune.collection;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PwErrorException;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class EventsCollector extends CollectorImpl {
    
    /**
     * Registry name in the manager and the collection part of lookup urls.
     */
    private static final String _name = "Events";
    private final static String _PWJobName = "'none'"; //events have no PW job to check
    private String _fromDate;
    private String _toDate;
    private String _instanceID;
	private String _databaseID;
	private static String _logger_name = "com.sydalia.smartune.collection";
	
	
	/**
	 * Outer key is the event name; the value is a Hashtable from event key to that row's
	 * CollectedObject. Results of all queries accumulate here across collect calls, since nothing
	 * in this class empties it.
	 */
	private Hashtable _state = new Hashtable();
	
	public String getName() {
		return _name;
	}
	
	/**
	 * Sets the dates and ID directly. The manager instead uses the no-argument constructor
	 * followed by the setters.
	 */
	public EventsCollector(String fromDate,String toDate, String instanceID) {
	        
	    SmtLogger.getLogger(_logger_name, instanceID).log(Level.FINEST, "-1",
                            "Creating new EventsCollector instance with parameters. Instance ID: %s, from date: %s, to date: %s",
                            new Object[] { instanceID, fromDate, toDate });
        
	    _fromDate = fromDate;
		_toDate = toDate;
		_instanceID = instanceID;
		
	}
	
    public EventsCollector( ) {
        
        SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,"-1","Creating new EventsCollector instance without parameters", null);

    }
    
	public void collect() throws SmtException {
	    
	    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1",
	                                                 "Collecting Events data for instance %s",
	                                                 new Object[] { _instanceID });
    	
		
		// All seven queries write into the same table, and a later row with the same outer and
		// inner key replaces an earlier one. A failure in one query stops the queries after it.
		collectEventsData("all_fg_events");
		collectEventsData("all_fg_enqueues");
		collectEventsData("st6_fg_enqueues");
		collectEventsData("all_fg_latch_free");
		collectEventsData("all_fg_buffer_busy");
		collectEventsData("object_fg_buffer_busy");
		collectEventsData("enq_row_lock_contention");
		
	}

	public Hashtable getCollectedData() {
		return _state;  
	}
	
	private void collectEventsData(String queryName) throws SmtException {
	    
		    Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "collectAllFGEvents");
			
	        List list = new ArrayList();
	        // Bind positions 1 to 3 are the instance ID as a string, then the from and to dates as
	        // timestamps. The date strings come from the manager, for example 2004-01-01
	        // 00:00:00.000 in its test entry point.
	        BindVariable bv1 = new BindVariable(1,_instanceID,"String");
	        BindVariable bv2 = new BindVariable(2,_fromDate,"timestamp");
	        BindVariable bv3 = new BindVariable(3,_toDate,"timestamp");
	        list.add(bv1);
	        list.add(bv2);
	        list.add(bv3);
	        
	        QueriesBuilder qb = new QueriesBuilder("pw",true,false,false);
	        
	        
	        // The file name is fixed here, unlike the manager's job check, which builds it from
	        // the product code.
	        String filename = new String("psor_smt_collection_predefined_queries.xml");
	        qb.addPreDefinedRequest("251",
	                                queryName,
	                                filename,
	                                null,
	                                null,
	                                list);
	        Document doc;
			try {
			    
			    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER,"-1","Calling PW. Query: %s, Filename: %s to get Foreground events data. Parameters are instance ID: %s, from date: %s, to date: %s",
			            new Object[]{queryName,filename,_instanceID,_fromDate,_toDate});
			    
				doc = qb.runRequestInFocal();
				// Any exception from the request or from storing is logged and rethrown as an
				// SmtException that carries only the original message.
				saveEventState(doc,queryName);
				
		    } catch (Exception e) {
		        
			    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE,"5080043",null,new Object[]{"Foreground Events", _instanceID},e);
		        throw new SmtException("Exception occured while trying to collect Foreground events for instance: "+_instanceID+". Message is: "+e.getMessage());
		        
		    }
			list = null;
	        qb = null;
	        Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "collectAllFGEvents");
		
	}
	private void saveEventState(Document doc,String queryName) throws SmtException {

        Clocker.getInstance().setStartTime("collect", "logical collect", this.getClass().toString(), "saveState");
		PwRowset pwr;
		try {
			
			pwr = new PwRowset(doc.getRootElement());
	        
	        if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {

                SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE,"5080042",null,new Object[]{queryName,_instanceID});
                // This PwErrorException is caught by the method's own catch and rewrapped, so
                // callers see only SmtException.
                throw new PwErrorException("Error returned from PW, for query: "+queryName+". XML is: "+ pwr.toString());
                
	        } else {
	            
	            Iterator i = pwr.getRowIterator();
	        	while(i.hasNext()) {
	        		
	        		Element row = (Element)i.next();
		        
			        CollectedObject ed = new CollectedObject();
			        ed.setObjectXML(row);
			        String eventName;
			        String eventKey;
			        // For all_fg_events the outer key comes from EVENT_KEY and the inner key from
			        // EVENT_NAME, the reverse of the other queries. Example: a row with EVENT_NAME
			        // a and EVENT_KEY b is stored under _state[b][a] for all_fg_events and under
			        // _state[a][b] otherwise.
			        if (queryName.equals("all_fg_events")) {
			            
			            eventName = ed.getFieldValue("EVENT_KEY");
			            eventKey = ed.getFieldValue("EVENT_NAME");
			            
			        }
			        else {
			            
			            eventName = ed.getFieldValue("EVENT_NAME");
			            eventKey = ed.getFieldValue("EVENT_KEY");
			            
			        }
			        ed.setCollectedObjectKey(eventName);
			        
			        Hashtable op;
			        
			        // Rows sharing an outer key merge into one inner table. A null key makes
			        // Hashtable throw, which ends in the catch below.
			        if (_state.containsKey(ed.getCollectedObjectKey())) {
			            
			            op = (Hashtable)_state.get(ed.getCollectedObjectKey());
			            
			        }
			        else {
			            
			            op = new Hashtable();
			        }
                    
			        op.put(eventKey,ed);
			        // Putting the table back changes nothing for an existing entry and registers a
			        // new one.
			        _state.put(eventName,op);
			        
	        }
	        
	        }
			
	    } catch (Exception e) {
	        
	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE,"5080044",null,new Object[]{queryName,_instanceID},e);
            throw new SmtException("Exception occured while trying to Save "+queryName+" for instance: "+_instanceID+". Message is: "+e.getMessage());
	        
	    }
	    pwr = null;
        Clocker.getInstance().setEndTime("collect", "logical collect", this.getClass().toString(), "saveState");
		
	}
	
	public String getPWJobName() {
  		return _PWJobName;
  	}

	
    public boolean isNewDataAvailable() throws SmtException {
        
        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER,"-1","Checking if new Events data is available: Events have no job so always true",null);
		
		// Returning true means every collectByName call reruns all seven queries.
		return true;
    }
    
    public void setToDate(String toDate) {
    	_toDate = toDate;
    }
    
    public void setFromDate(String fromDate) {
    	_fromDate = fromDate;
    }
    
    public void setInstanceID(String instanceID) {
    	_instanceID = instanceID;
    }
    
    public void setDatabaseID(String databaseID) {
    	_databaseID = databaseID ;
    }

}
