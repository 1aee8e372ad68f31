/*
 * Reads the allowed classification name/value pairs from one registry tree and the
 * instance-to-classification mappings from another. It checks each mapping against the allowed
 * pairs and stores the accepted mappings in PW_PWCM_CLASSIFICATION_MAPPING under the job run time.
 * getInstanceMappingData is the entry point: it stores the run time in static state, calls
 * getMappingData for the allowed pairs, parses the mappings, and passes the list and an overall
 * validity flag to updateDB. updateDB resolves each instance to an id, skips the insert when the
 * result equals the latest stored set, and records which timestamp's rows apply to this run.
 * updateTimestampTable uses the static connection that updateDB opens, so it must only run inside
 * updateDB.
 */
package com.sydalia.pw.agents;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * One classification name/value pair, optionally bound to an instance by id, name and technology
 * code. The same type holds allowed pairs (id 0, no instance), parsed mappings and rows read back
 * from the database.
 */
public class  ClassificationMapping implements java.lang.Comparable<ClassificationMapping>
{
	protected static final Logger logger = LogService.loadLogger("com.sydalia.pw.agents", null, "PW", "FP", null, null, false, null);
	public static final String CLASSIFICATION = "classification";
	public static final String CLASSSIFICATION_NAME = "name";
	public static final String CLASSSIFICATION_VALUE = "value";
	public static final String CLASSIFICATION_URL ="registry/products/pw/agent/classifications/";
	public static final String INSTANCE_MAPPING_URL ="registry/products/pw/agent/mappings/";
	/**
	 * Joins instance name and technology code into the lookup key used by updateDB and
	 * updateMappingWithInstanceId, e.g. "db1" and "X" give "db1::X".
	 */
	private static final String connector = "::";
	/**
	 * Reserved name and value: checkForValidNameValue rejects any pair that uses either of them.
	 */
	private static final String INVALID_CLASSIFICATION_NAME="DEFAULT";
	private static final String INVALID_CLASSIFICATION_VALUE = "UNCLASSIFIED";
	
	protected String m_classificationName=null;
	protected String m_classificationValue=null;
	protected long  m_instanceId=0;
	protected String m_instanceName=null;
	protected String m_techCode=null;
	/**
	 * Set by getInstanceMappingData; stamped on every inserted mapping row and written as the
	 * current timestamp by updateTimestampTable.
	 */
	private static Timestamp m_jobRunTime2 =null;
	/**
	 * The pool and connection are opened by updateDB and borrowed by updateTimestampTable;
	 * autocommit is off, so each write is committed explicitly.
	 */
	private static ConnectionManager m_cm=null;
	private static Connection m_con=null;
	public ClassificationMapping(String cname, String cvalue, long ince,String incename,String techcode)
	{
		m_classificationName = cname;
		m_classificationValue = cvalue;
		m_instanceId=ince;
		m_instanceName=incename;
		m_techCode=techcode;
		
	}
	
	/**
	 * Builds the list of allowed pairs: each child of the classifications tree needs exactly one
	 * name and exactly one values element, and every child of values yields one pair under that
	 * name. A malformed child or a registry error makes the whole result null rather than a
	 * partial list, and reserved pairs are dropped with a warning.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<ClassificationMapping> getMappingData()
	{
		ArrayList<ClassificationMapping> cmapping=new ArrayList<ClassificationMapping>();
		String classification_name,classification_value;
		Element classification=null;
		try 
		{
			classification=QuickRegistry.getTree(CLASSIFICATION_URL,CLASSIFICATION_URL);
			List<Element> list=XmlUtility.getChildren(classification);
			for(Iterator<Element> itor=list.iterator();itor.hasNext();)
			{
				Element elem=itor.next();
				classification_name=null;
				List<Element> nameList=XmlUtility.getChildren(elem,CLASSSIFICATION_NAME);
				if(nameList!=null && nameList.size()==1)
				{
					Element nameElem=nameList.get(0);
					classification_name=nameElem.getText();
					List<Element> valuesList = XmlUtility.getChildren(elem,"values");
					if(valuesList!=null && valuesList.size()==1)
					{
						//Value case
						Iterator<Element> valueIterator=XmlUtility.getChildren(valuesList.get(0)).iterator();
						Element valueElem;
						while(valueIterator.hasNext())
						{
							valueElem=valueIterator.next();
							classification_value=valueElem.getText();
							if(checkForValidNameValue(classification_name,classification_value))
							{
								ClassificationMapping cm=new ClassificationMapping(classification_name,classification_value,0, null, null);
								cmapping.add(cm);
							}
						}
					}
					else
					{
						//Error as a classification must have exactly one values tag
						logger.log(Level.SEVERE,"-1","Classifications xml is not structured properly. " +
								"Classification must have one values tag",null);
						// A null result makes validate reject every mapping later, so one
						// malformed classification fails the whole run.
						return null;
					}
				}
				else
				{
					//Error as a classification must have exactly one name
					logger.log(Level.SEVERE,"-1","Classifications xml is not structured properly. " +
							"Classification cannot have more than one name or less than one name",null);
					return null;
				}
			}
			
			
		} 
		catch (PssInternalException exp) 
		{
			return null;
		}
		return cmapping;
		
	}
	/**
	 * Checks both parts and logs one warning per reserved part, so a pair using both the reserved
	 * name and the reserved value gives two warnings. Callers must pass non-null strings, which is
	 * why the mapping loop tests for null first.
	 */
	private static boolean checkForValidNameValue(String classification_name,String classification_value)
	{
		boolean valid=true;
		if(classification_name.equals(INVALID_CLASSIFICATION_NAME))
		{
			logger.log(Level.WARNING,"-1","Cannot use "+INVALID_CLASSIFICATION_NAME+" as classification name. Kindly use a different one",null);
			valid= false;
		}
		if(classification_value.equals(INVALID_CLASSIFICATION_VALUE))
		{
			logger.log(Level.WARNING,"-1","Cannot use "+INVALID_CLASSIFICATION_VALUE+" as classification value. Kindly use a different one",null);
			valid= false;
		}
		return valid;
	}
	/**
	 * Each mapping child needs exactly one instance, one techcode and one classification holding
	 * one name and one value. A structural error, a reserved pair or a pair missing from the
	 * allowed list clears retVal, but parsing goes on so that every problem is logged in one pass.
	 * Returns false only when reading the mappings tree throws; otherwise updateDB runs and true
	 * is returned, and retVal decides inside updateDB whether new rows are written.
	 */
	@SuppressWarnings("unchecked")
	public static boolean getInstanceMappingData(Timestamp jobRunTime2)
	{
		m_jobRunTime2 = jobRunTime2;
		boolean retVal = true;
		ArrayList<ClassificationMapping> base_cmapping=getMappingData();
		ArrayList<ClassificationMapping> cmapping=new ArrayList<ClassificationMapping>();
		String instance_name,classification_name,classification_value,tech_code;
		Element mappings=null;
		try 
		{
			mappings=QuickRegistry.getTree(INSTANCE_MAPPING_URL,INSTANCE_MAPPING_URL);
			List<Element> list=XmlUtility.getChildren(mappings);
			for(Iterator<Element> itor=list.iterator();itor.hasNext();)
			{
				Element elem=itor.next();
				// Reset for each mapping so that values from the previous mapping never carry over
				// into this one.
				instance_name="";tech_code="";classification_name=null;classification_value=null;
				List<Element> instanceList=XmlUtility.getChildren(elem,"instance");
				if(instanceList!=null && instanceList.size()==1)
				{
					Element instanceElem=instanceList.get(0);
					instance_name=instanceElem.getText();
				}
				else
				{
					logger.log	(Level.SEVERE,"-1","Mappings xml is not structured properly. There should be one instance name for the mapping",null);
					retVal=false;
				}
				List<Element> techcodeList=XmlUtility.getChildren(elem,"techcode");
				if(techcodeList!=null && techcodeList.size()==1)
				{
					Element techcodeElem=techcodeList.get(0);
					tech_code=techcodeElem.getText();
				}
				else
				{
					logger.log	(Level.SEVERE,"-1","Mappings xml is not structured properly. There should be one technology code for the mapping",null);
					retVal=false;
				}
				List<Element> classificationList=XmlUtility.getChildren(elem,CLASSIFICATION);
				if(classificationList!=null && classificationList.size()==1)
				{
					// The size check above makes this loop run exactly once.
					for(Iterator<Element> classIterator=classificationList.iterator();classIterator.hasNext(); )
					{
						Element classificationElem=classIterator.next();
						List<Element> nameList=XmlUtility.getChildren(classificationElem,CLASSSIFICATION_NAME);
						if(nameList!=null && nameList.size()==1)
						{
							Element nameElem=nameList.get(0);
							classification_name=nameElem.getText();
						}
						else
						{
							logger.log(Level.SEVERE,"-1","Mappings xml is not structured properly. There should be one classification name for the mapping",null);
							retVal=false;
						}
						List<Element> valueList=XmlUtility.getChildren(classificationElem,CLASSSIFICATION_VALUE);
						if(valueList!=null && valueList.size()==1)
						{
							Element valueElem=valueList.get(0);
							classification_value=valueElem.getText();
						}
						else
						{
							logger.log(Level.SEVERE,"-1","Mappings xml is not structured properly. There should be one classification value for the mapping",null);
							retVal=false;
						}
						// If the name or value child was missing, one of them is still null here
						// and the mapping is treated as invalid.
						if(classification_name!=null && classification_value!=null
								&& checkForValidNameValue(classification_name,classification_value))
						{
							// The instance id starts at 0 and is filled in later by
							// updateMappingWithInstanceId.
							ClassificationMapping cm=new ClassificationMapping(classification_name,classification_value,0,instance_name,tech_code);
							if(validate(base_cmapping,classification_name,classification_value))
							{
								cmapping.add(cm);
							}
							else
							{
								logger.log(Level.SEVERE,"-1","Validaton failed for classification name = "+classification_name
										+" and "+"classification value = "+classification_value +
										" as these values do not exist in classifications.xml",null);
								retVal=false;
							}
						}
						else
						{
							retVal=false;
						}
					}
				}
				else
				{
					logger.log(Level.SEVERE,"-1","Mappings xml is not structured properly. There should be one classification for the mapping",null);
					retVal=false;
				}
			}
			// Called even when retVal is false, so that a timestamp row pointing at the previous
			// data can still be recorded.
			updateDB(cmapping, retVal);
			return true;
		} 
		catch (PssInternalException exp) 
		{
			logger.log(Level.INFO,"-1","Error while processing mappings xml"+exp.getMessage(),null);
			return false;
		}
	}
	/**
	 * Linear search of the allowed pairs for an exact, case-sensitive match of name and value; a
	 * null or empty allowed list rejects every pair.
	 */
	private static boolean validate(ArrayList<ClassificationMapping> base_cmapping,
			String name, String value) {
		if(base_cmapping!=null && base_cmapping.size()>0 )
		{
			for(ClassificationMapping cmap: base_cmapping)
			{
				if(cmap.m_classificationName.equals(name) && cmap.m_classificationValue.equals(value))
				{
					return true;
				}
			}
		}
		return false;
		
	}
	/**
	 * Reads the rows of the most recent stored timestamp first, because both outcomes need them.
	 * On invalid input it only records that the previous timestamp still applies; on valid input
	 * it inserts a new set only when the resolved mappings differ from those rows. Exceptions are
	 * logged and swallowed, and the finally block hands the connection back whenever the pool was
	 * obtained.
	 */
	private static void updateDB(ArrayList<ClassificationMapping> cm, boolean retVal)
	{
		try
		{
			m_cm=ConnectionManager.getInstance();
			m_con=m_cm.getConnection("pw");
			m_con.setAutoCommit(false);

            //check whether data is identical to previous checkins

            String fetchLastTimeData = "SELECT PWCM_TIMESTAMP, PWCM_INCE_ID, PWCM_CLASSIFICATION_NAME, PWCM_CLASSIFICATION_VALUE" +
                                       " FROM PW_PWCM_CLASSIFICATION_MAPPING " +
                                       "WHERE PWCM_TIMESTAMP IN " +
                                       "(SELECT MAX(PWCM_TIMESTAMP) FROM PW_PWCM_CLASSIFICATION_MAPPING)";

            // The subquery picks the newest PWCM_TIMESTAMP, so the result holds every row of the
            // last inserted batch; an empty table returns no rows and leaves lastTimestampFromDB
            // null.
            java.sql.Statement lastTimeStmt = m_con.createStatement();
            ResultSet lastTimeRes = lastTimeStmt.executeQuery(fetchLastTimeData);

            Timestamp lastTimestampToUse=null;
            Timestamp lastTimestampFromDB=null;

            ArrayList<ClassificationMapping> cmFromDB = new ArrayList<ClassificationMapping>();

            while(lastTimeRes.next()){

                lastTimestampFromDB = lastTimeRes.getTimestamp(1);

                // Rows read back carry empty instance name and tech code; the comparison later
                // uses only name, value and id.
                ClassificationMapping clmap = new ClassificationMapping(lastTimeRes.getString(3), lastTimeRes.getString(4), lastTimeRes.getLong(2),"","");
                cmFromDB.add(clmap);
            }

            lastTimeRes.close();
            lastTimeStmt.close();

            //validation failed for at least one entry from the xml
            if(!retVal){
                // With no earlier data there is nothing to point at, so no timestamp row is
                // written.
                if(lastTimestampFromDB!=null){
                    updateTimestampTable(lastTimestampFromDB);
                }
                return;
            }

			String fetchQuery1="",fetchQuery2="";
			// One placeholder per mapping in each IN list, e.g. three mappings give "?, ?, ?" in
			// both lists; with no accepted mappings nothing below is queried, inserted or
			// timestamped.
			if(cm!=null && cm.size()>0)
			{
				//Prepare query placeholders
				for(int i=0;i<cm.size()-1;i++)
				{
					fetchQuery1+="?, ";
					fetchQuery2+="?, ";
				}
				fetchQuery1+="?";
				fetchQuery2+="?";
			}
			int proxyId=0;
			try 
			{
				// If the proxy id cannot be read it stays 0 and the query runs with that value.
				proxyId = PmdbManager.getLocalProxyId();
			} 
			catch (PssInternalException e) 
			{	
				logger.config("6600100", "Failed to get proxy id", null, e);
			}
			// Names and tech codes are matched as two separate IN lists, so the result can include
			// combinations not present in any mapping; the exact name::code key built below
			// decides each mapping's id.
			String fetchQuery = "SELECT INCE_TID, INCE_NAME, INCE_INTE_CODE FROM MN_INCE_INSTANCE WHERE INCE_NAME IN ("+fetchQuery1+")" +
					" AND INCE_INTE_CODE IN ("+fetchQuery2+")" +
					" AND INCE_INPX_ID = ?";
			String insertQuery="INSERT INTO PW_PWCM_CLASSIFICATION_MAPPING " +
					"(PWCM_TIMESTAMP, PWCM_INCE_ID, PWCM_CLASSIFICATION_NAME, PWCM_CLASSIFICATION_VALUE) " +
					"VALUES (?,?,?,?)";
			if(cm!=null && cm.size()>0)
			{
				PreparedStatement stmt=m_con.prepareStatement(fetchQuery);
				int paramIndex=1;
				// Parameter order must follow the SQL: all instance names, then all tech codes,
				// then the proxy id, e.g. three mappings use indexes 1-3, 4-6 and 7.
				for(ClassificationMapping cmap:cm)
				{
					stmt.setString(paramIndex++,cmap.m_instanceName);
				}
				for(ClassificationMapping cmap:cm)
				{
					stmt.setString(paramIndex++,cmap.m_techCode);
				}
				stmt.setInt(paramIndex,proxyId);
				ResultSet instanceRes=stmt.executeQuery();
				PreparedStatement pstmt=null;
				HashMap<String,Long> hmap = new HashMap<String, Long>();
				long instance_tid;
				String instance_name,tech_code,keyName;
				while(instanceRes.next())
				{
					instance_tid=instanceRes.getLong(1);
					instance_name=instanceRes.getString(2);
					tech_code=instanceRes.getString(3);
					keyName=instance_name+connector+tech_code;
					hmap.put(keyName,instance_tid);
				}
				//Prepare the list of rows to insert from cm
				ArrayList<ClassificationMapping> cmWithId=updateMappingWithInstanceId(hmap, cm);
				ArrayList<ClassificationMapping> invalidEntriesInCm = new ArrayList<ClassificationMapping>();
				ArrayList<ClassificationMapping> validEntriesInCm = new ArrayList<ClassificationMapping>();
				
				// An id of 0 means no instance matched the mapping's name::code key; such entries
				// are only logged below and never inserted.
				for(ClassificationMapping entry:cmWithId)
				{
					if(entry.m_instanceId==0)
					{
						invalidEntriesInCm.add(entry);
					}
					else
					{
						validEntriesInCm.add(entry);
					}
				}
				
				// When the set equals the latest stored set, no rows are inserted and the new
				// timestamp row points back at the earlier timestamp so that its rows are reused.
				boolean classificationMappingMatchesDB = checkClassificationMappingMatchesDB(validEntriesInCm, cmFromDB);
                if(classificationMappingMatchesDB){

                    lastTimestampToUse = lastTimestampFromDB;

                }
                else{
                    // Every valid mapping gets the same run time, so the batch forms one complete
                    // set that the next run's MAX(PWCM_TIMESTAMP) query reads back.
                    pstmt=m_con.prepareStatement(insertQuery);
                    for(ClassificationMapping cmap:validEntriesInCm)
                    {
                        pstmt.setTimestamp(1,m_jobRunTime2);
                        pstmt.setLong(2,cmap.m_instanceId);
                        pstmt.setString(3,cmap.m_classificationName);
                        pstmt.setString(4,cmap.m_classificationValue);
                        pstmt.addBatch();
                    }
                    //use batch
                    pstmt.executeBatch();
                    pstmt.close();
                    m_con.commit();

                    lastTimestampToUse = m_jobRunTime2;
                }



                if(lastTimestampToUse!=null){

                    updateTimestampTable(lastTimestampToUse);

                }
				if(invalidEntriesInCm!=null && invalidEntriesInCm.size()>0)
				{
					for(ClassificationMapping cmap:invalidEntriesInCm)
					{
						logger.log(Level.WARNING,"-1","The instance name "+ cmap.m_instanceName+ " and technology code "
								+ cmap.m_techCode + " combination does not exist in the database",null);
					}
				}
				instanceRes.close();
				stmt.close();
			}
		} 
		catch(Exception ex)
		{
			logger.log(Level.INFO,"-1","Error while inserting data to Classification mapping table "+ex.getMessage(),null);
			return;
		}
		finally
		{
			if(m_cm!=null) 
			{
				m_cm.freeConnection("pw",m_con);
				m_cm.release();
			}
		}
	}
	
	/**
	 * Records a pair of timestamps: the current run time, and the timestamp whose mapping rows
	 * apply to this run (this run or an earlier one). It uses the connection updateDB holds, and
	 * SQL errors are logged, not rethrown.
	 */
	private static void updateTimestampTable(Timestamp lastTimestampToUse){
		
//Perform the same operation for PW_PWTM_TIMESTAMP_MAPPING
        String insertTimestampQuery="INSERT INTO PW_PWTM_TIMESTAMP_MAPPING " +
        "(PWTM_CURRENT_TIMESTAMP, PWTM_LAST_TIMESTAMP_TO_USE) " +
        "VALUES (?,?)";

        PreparedStatement timestampStmt;
        try {
            timestampStmt = m_con.prepareStatement(insertTimestampQuery);
            timestampStmt.setTimestamp(1, m_jobRunTime2);
            timestampStmt.setTimestamp(2, lastTimestampToUse);
            timestampStmt.executeUpdate();
            timestampStmt.close();
            m_con.commit();
        } catch (SQLException e) {
			logger.log(Level.INFO, "-1", "Error while inserting data to PW_PWTM_TIMESTAMP_MAPPING table "+e.getMessage(), null);
		}
		

		
		
	}
	/**
	 * Sets each mapping's instance id in place from its name::code key, or to 0 when the key is
	 * absent, and returns a new list holding the same objects in the same order.
	 */
	private static ArrayList<ClassificationMapping> updateMappingWithInstanceId( HashMap<String,Long> hmap,ArrayList<ClassificationMapping> cm)
	{
		ArrayList<ClassificationMapping> cm1=new ArrayList<ClassificationMapping>();
		for(ClassificationMapping cmap:cm)
		{
			if(hmap.get(cmap.m_instanceName+connector+cmap.m_techCode)!=null)
			{
				cmap.m_instanceId=hmap.get(cmap.m_instanceName+connector+cmap.m_techCode).longValue();
			}
			else
			{
				cmap.m_instanceId=0;
			}
			cm1.add(cmap);
		}
		return cm1;
	}
	
	/**
	 * Compares the two sets regardless of order by sorting both caller lists in place and matching
	 * them element by element with equals. An empty list on either side counts as a mismatch, so
	 * an empty table never matches.
	 */
	private static boolean checkClassificationMappingMatchesDB(ArrayList<ClassificationMapping> validEntriesInCm, ArrayList<ClassificationMapping> cmFromDB) {
		if (validEntriesInCm == null || cmFromDB == null || validEntriesInCm.isEmpty() || cmFromDB.isEmpty())
		{
			return false;
		}
		if (validEntriesInCm.size() != cmFromDB.size())
		{
			return false;
		}

		Collections.sort(validEntriesInCm);
		Collections.sort(cmFromDB);

		for (int i = 0; i < validEntriesInCm.size(); i++)
		{
			ClassificationMapping entry = validEntriesInCm.get(i);
			ClassificationMapping entryfromDB = cmFromDB.get(i);
			if (!entry.equals(entryfromDB))
			{
				return false;
			}
		}
		return true;	
	}
	/**
	 * Orders by classification name, then value, then instance id, the same fields equals checks,
	 * so the sorted lists line up pairwise in checkClassificationMappingMatchesDB.
	 */
	@Override
	public int compareTo(ClassificationMapping o) 
	{
		ClassificationMapping other=o;
		int cmp=m_classificationName.compareTo(other.m_classificationName);
		if(cmp!=0)
		{
			return cmp;
		}
		
		cmp=m_classificationValue.compareTo(other.m_classificationValue);
		if(cmp!=0)
		{
			return cmp;
		}
		
		return (int) (this.m_instanceId -other.m_instanceId);		
	}
	
	/**
	 * Equal when instance id, name and value match; instance name and tech code are ignored, which
	 * lets rows read from the database match parsed mappings.
	 */
	@Override
	public boolean equals(Object obj)
	{
		ClassificationMapping other=(ClassificationMapping)obj;
		if (other == null)
		{
			return false;
		}
		
		if (other.m_instanceId != this.m_instanceId)
		{
			return false;
		}
		
		if (! other.m_classificationName.equals(this.m_classificationName))
		{
			return false;
		}
		
		if (! other.m_classificationValue.equals(this.m_classificationValue))
		{
			return false;
		}
		
		return true;
	}

}
