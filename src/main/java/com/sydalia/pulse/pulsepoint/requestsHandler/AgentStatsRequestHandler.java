/*
 * Computes, for one job run, whether the agent of each monitored instance is available, and stores
 * the results. A run takes the "pw" connection and records the run time in local and GMT form. It
 * then refreshes the classification mapping data and reads the instances that are enabled,
 * monitored and not deleted. OS instances get a status from the count of server statistics rows in
 * the last hour; other instances get it by sampling their technology's Availability indicator from
 * the node indicator list. Rows that have a status are inserted under one shared run timestamp.
 * The connection and both timestamps are fields that every step uses, so serverClassFunction must
 * set them before getData runs.
 */
package com.sydalia.pulse.pulsepoint.requestsHandler;

import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.pulse.pulsepoint.sampler.Indicator;
import com.sydalia.pw.agents.AgentAvailability;
import com.sydalia.pw.agents.ClassificationMapping;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.time.DateUtil;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

public class AgentStatsRequestHandler implements ServerClassInterface{
	
	private static LogServices logger = LogWizard.getLogger("com.sydalia.alerts.informpoint.requestsHandler",
            "PU", "PUPNT", true);
	/**
	 * The manager and connection are set by serverClassFunction, shared by every step of the run,
	 * and freed in releaseResources.
	 */
	private ConnectionManager m_cm = null;
	private Connection m_con = null;
	/**
	 * Status strings returned by getAvailabilityForInstance; getData stores 1 for UP and 0 for
	 * UNKNOWN or DOWN.
	 */
	private static final String UP = "0";
	private static final String UNKNOWN = "1";
	private static final String DOWN = "2";
	private static final int THRESHOLD_OS_CYCLES = 120;
	/**
	 * Written to every inserted row, so all rows of one run carry the same timestamp.
	 */
	private Timestamp m_jobRunTime = null;
	/**
	 * Upper bound of the one-hour window in the OS statistics query.
	 */
	private Timestamp m_jobRunTimeInGMT = null;
	/**
	 * Returned when the technology has no Availability indicator; such instances get no row.
	 */
	private static String NO_AVAILABILITY = "NAV";
	

	public void serverClassFunction(ServerClassDataInterface myData)
	throws Exception{
	try {
			m_cm = ConnectionManager.getInstance();
			m_con = m_cm.getConnection("pw");
			// With autocommit off, rows are kept only through the commits in insertRecords.
			m_con.setAutoCommit(false);
		    m_jobRunTime = new Timestamp(I3Time.getTime());
		    Calendar cal = Calendar.getInstance();
		    // The offset is in milliseconds and includes daylight saving: a zone one hour ahead of
		    // GMT during DST gives 3600000 + 3600000 = 7200000, so offsetMin is 120.
		    int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		    int offsetMin = offset / 60000;
		    
		    // Both branches subtract the offset. For +120 the time moves back 120 minutes; for
		    // -300 addMinutes adds 300. Either way the result is GMT.
		    if (offsetMin > 0)
		    	m_jobRunTimeInGMT = DateUtil.DecreaseMinutes(m_jobRunTime, offsetMin);
		    else
		    	m_jobRunTimeInGMT = DateUtil.addMinutes(m_jobRunTime, -offsetMin);
		    
		    //update Mapping Data in classification mapping
			  updateMappingInDB(m_jobRunTime);
			
			//get data
			getData();
			
			// Reached only when getData returned without throwing.
			Element rootElement = new Element("success");
            org.jdom.Document responseDocument = new org.jdom.Document(rootElement);
            myData.putXml(responseDocument);
			} catch(Exception e) {
					// Every exception is logged and passed on, so the caller can tell a failed run
					// from one that produced a success document.
					logger.log(LogServices.SEVERE, e.getMessage());
					throw e;
			}finally{
						// Runs on every path, including a thrown failure, so the "pw" connection
						// is handed back even after a failure.
						releaseResources();
					}
		
	}
	
	private void updateMappingInDB(Timestamp jobRunTime){
        ClassificationMapping.getInstanceMappingData(jobRunTime);
	}
	
	private void releaseResources(){
		if(m_cm != null){
			   m_cm.freeConnection("pw", m_con);
			   m_cm.release();
			  }
		
	}
	
	//insert array of rows into DB table
	private void insertRecords(ArrayList<AgentAvailability> agAvArr) throws InfraException{
		String insertQuery = "INSERT INTO PW_PWAA_AGENT_AVAILABILITY " +
         "(PWAA_TIMESTAMP, PWAA_INCE_ID, PWAA_PROXY_ID, PWAA_AGENT_NAME, PWAA_AGENT_STATUS) " +
         "VALUES (?,?,?,?,?)";
		try{
			// Opens a connection only when no manager is held; in a normal run serverClassFunction
			// has already set both fields.
			if(m_cm == null){
				m_cm = ConnectionManager.getInstance();
				m_con = m_cm.getConnection("pw");
			}
			
			if(agAvArr != null && agAvArr.size() > 0){
				// Each row gets its own statement and its own commit, so rows before a failing row
				// stay committed and later rows are not written.
				for(int i = 0;i < agAvArr.size();i++){
					PreparedStatement pstmt = null;
					pstmt = m_con.prepareStatement(insertQuery);
					pstmt.setTimestamp(1,m_jobRunTime);
					pstmt.setLong(2,agAvArr.get(i).m_instanceId);
					pstmt.setLong(3,agAvArr.get(i).m_proxyId);
					pstmt.setString(4,agAvArr.get(i).m_agentName);
					pstmt.setInt(5,agAvArr.get(i).m_agentStatus);
					pstmt.executeUpdate();
					pstmt.close();
					//commit
					m_con.commit();
				}
			}
		}catch(Exception ex){
			 throw(new InfraException(ex,"Exception while inserting row into agent availability"));
		}
		
	}
	
	/**
	 * A failure anywhere, including in insertRecords, is rethrown as a RuntimeException, which
	 * serverClassFunction logs and rethrows.
	 */
	private void getData(){
		Statement stmt = null;
		String availability = UP;
		ArrayList<AgentAvailability> agAvArr = new ArrayList<AgentAvailability>();
		//PW_PWAA_AGENT_AVAILABILITY
		try{
			stmt = m_con.createStatement();
			ResultSet rset = stmt.executeQuery("SELECT INCE_TID, INCE_INPX_ID, " +
					"INCE_INTE_CODE FROM MN_INCE_INSTANCE " +
					"WHERE INCE_DELETED = 'F' " +
					"AND INCE_ENABLED = 'T' AND INCE_MONITORED = 'T'");
			while (rset.next()){
				long instanceId = rset.getLong(1);
				long proxy_id = rset.getLong(2);
				String pr_code = rset.getString(3);
				int av = 0;
				availability = getAvailabilityForInstance(instanceId, pr_code);
				if(!availability.equals(NO_AVAILABILITY)){
					// Either written form of zero counts as up and stores 1; "1", "2" and any
					// other value store 0.
					if(availability.equals(UP) || availability.equals("0.0"))
						av = 1;
					AgentAvailability agAv = new AgentAvailability(instanceId,proxy_id, pr_code, av);
					agAvArr.add(agAv);
				}
			}
			stmt.close();
			rset.close();
			
			// Skips insertRecords when no instance produced a status.
			if(agAvArr.size() > 0)
				insertRecords(agAvArr);
			
		}catch(Exception sqle){
			if(stmt != null)
		      try{stmt.close();} catch(Exception e){}
			throw new RuntimeException(sqle);
		}
	}
	
	/**
	 * Returns "0" up, "1" unknown, "2" down, or NAV when the technology has no availability
	 * indicator. Errors give UNKNOWN.
	 */
	private String getAvailabilityForInstance(long instanceId, String pr_code){
		Statement stmt = null;
		HashMap<Long, String> indicatorIds = new HashMap<Long, String>();
		String result = UP;
		
		try{
			//check if technology is OS. if so - use a different method (OSSS)
			if(pr_code.equals("OS")){
				// OS instances skip the indicator lookup; their status comes from the statistics
				// row count.
				result = getOSAgentData(instanceId);
				return result;
			}
			
			// Collects every Availability indicator of the technology, keyed by indicator id.
			PreparedStatement pstmt = m_con.prepareStatement("SELECT PUIN_INDICATOR_ID, " +
					"PUIN_DATA_SOURCE  " +
					"FROM PS_PUIN_INDICATORS " +
					"where PUIN_INDICATOR_NAME = 'Availability' " +
					"AND PUIN_TECHNOLOGY_ID = ?");
			stmt = pstmt;
			pstmt.setString(1, pr_code);
			ResultSet rset = pstmt.executeQuery();
			while (rset.next()){
				long indicator_id = rset.getLong(1);
				String datasrc = rset.getString(2);
				indicatorIds.put(new Long(indicator_id),datasrc);
			    }
			
			stmt.close();
			rset.close();
			
			//get indicators instances for selected technology
			if(indicatorIds.size() > 0){
				// Keys have the form "15-42-DB" for indicator 15, instance 42 and technology DB.
				// The first matching key decides the result.
				HashMap<String, Indicator>nodeIndList = Util.getNodeIndicatorList();
				if(nodeIndList != null && nodeIndList.size() > 0){
					Iterator<Long> i = indicatorIds.keySet().iterator();
					
					while(i.hasNext()){
						long ind_id = i.next().longValue();
						//key: indicator id, instance id, technology code
						Indicator ind = nodeIndList.get(ind_id + "-" + 
								instanceId + "-" + pr_code);
						if(ind != null){
							
							 // The indicator is sampled only when its own id equals the id used in
							 // the lookup.
							 long indicator_id = Long.parseLong(ind.indicatorId);
							 if (indicator_id == ind_id){
								 //get availability indicator sample and return 0,1 or 2
								 result = ind.sampleIndicatorByApiForAgentStats();
								
								 return result;
							 }
						}
					}
				}
			}else{
				//no availability indicator is found for this Technology
				return NO_AVAILABILITY;
			}

			
		}catch(Exception sqle){
			// Any failure, including a null technology code, gives UNKNOWN, which is stored as 0.
			logger.log(LogServices.SEVERE, sqle.getMessage());
			result = UNKNOWN;
			if(stmt != null)
		      try{stmt.close();} catch(Exception e){}
		}
		
		// Reached when indicators exist but none is found in the node list, or the list is empty.
		// The result is then still UP, so the instance is stored as available.
		return result;
	}
	
	private String getOSAgentData(long instanceId){
		// DOWN stays the answer when the query yields no row or fails.
		String result = DOWN;
		
		try{
		
		// Counts this instance's rows from one hour before the GMT run time up to it. For example,
		// a run at 10:30 GMT counts 09:30 to 10:30 inclusive. Both bounds are written into the SQL
		// as Timestamp.toString text.
		String query3 = "select count(OSSS_PWII_INSTANCE_ID) from  " +
				"PW_OSSS_SRV_STATISTICS_S where OSSS_TIMESTAMP between '"+
				DateUtil.DecreaseMinutes(m_jobRunTimeInGMT, 60).toString()+"' "+
				" and '"+m_jobRunTimeInGMT.toString() +"' and OSSS_PWII_INSTANCE_ID="+ instanceId;
		
		
		Statement st3 = m_con.createStatement();
		ResultSet re3 = st3.executeQuery(query3);
		// A count query returns one row, so the loop makes the decision once.
		while(re3.next()) {
			int availvalues = re3.getInt(1);
			// the agent is up when at least 108 samples arrived during the last hour
			if (availvalues >= 108.0){
				result = UP;
				} else {
					result = DOWN;
					break;
				}
		} //while(re3.next())
		
		st3.close();
		
		} catch (SQLException sqle){
			// On an SQL failure the status stays DOWN, not UNKNOWN.
			logger.log(LogServices.SEVERE, sqle.getMessage());
		}
		
		return result;
	}
	

}
