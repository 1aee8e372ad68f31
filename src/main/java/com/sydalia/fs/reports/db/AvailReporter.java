/*
 * Builds availability reports that can raise alerts. executeReport takes either an event query,
 * which counts rows per configured unavailability event type and adds them to the results, or a
 * numbered query list that goes to the superclass after startDate substitution. During that pass
 * validateIds closes each entity's hour-weighted availability and each instance's totals.
 * setAdditionalData accumulates per-row availability, queues red alerts and opens one summary row
 * per instance. postReportDataRetrieval closes the last entity and writes event counts, entity
 * count, average and minimum.
 */
package com.sydalia.fs.reports.db;

import com.sydalia.fs.peri.PerformanceData;
import com.sydalia.fs.peri.PerformanceRetriever;
import com.sydalia.fs.util.PWUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AvailReporter extends AlertableReporter {
    
	public static final String unavailEventsParam = "unavailEv";
	public static final String unavailabilityEvent = "event:";
	public static final String instanceSummary = "summary:";
	
	protected ArrayList<String> events = null;
	/**
	 * Maps an event name to its index in numOfEvents.
	 */
	protected HashMap<String, Integer> eventIds = null;
	
	private int[] numOfEvents = null;   //number of events
	private int numOfEntities = 0;  //number of entities
	private int currentNumOfEntities = 0;  //number of entities in the current report query
	private double sumAvailability = 0;
	private double minAvailability = 100;
	/**
	 * Running sums for the current entity, availability times hours and hours, so its average is
	 * weighted by hours.
	 */
	private double currentEntitySumAvail = 0;
	private double currentEntitySumHourCnt = 0;
	
	private Object currentInstance = null;
	private int numOfInstEntities = 0;
	private int numOfInstUnavailEntities = 0;
	private double sumInstAvailability = 0;
	
	/**
	 * Result row {summary:, instance, entity count, unavailable count, average}, opened on an
	 * instance's first data and filled when the instance changes or the report ends.
	 */
	private Object[] instanceSummaryRow = null;
	
    public AvailReporter(Integer contextId, Integer reportId, Connection conn,
            Map<String, Object> parameters) throws SQLException {
    
        super(contextId, reportId, conn, parameters);
        
		String eventList = this.getParameterValue(unavailEventsParam);
		if (eventList != null) {
			events = new ArrayList<String>();
			eventIds = new HashMap<String, Integer>();
			parseListString(eventList, events, eventIds);
			numOfEvents = new int[events.size()];
		}
	}
    
	public void executeReport(String queryListStr) throws SQLException {
        // Text not starting with a digit is treated as the event query; without configured events
        // nothing is done.
        if (!Character.isDigit(queryListStr.trim().charAt(0))) {
    		if (events == null || events.size() == 0) {
    			return;
    		}
            PreparedStatement pstmt = null;
            Statement stmt = null;
    		ResultSet eventsRes = null;
    		try {
                // With a ? the query binds startDate and endDate as its first two parameters.
                if (queryListStr.indexOf('?') != -1) {
                    pstmt = m_connection.prepareStatement(queryListStr);
                    PWUtil.setTimestamp(pstmt, 1, startDate);
                    PWUtil.setTimestamp(pstmt, 2, endDate);
                    eventsRes = pstmt.executeQuery();
                } else {
                    stmt = m_connection.createStatement();
                    eventsRes = stmt.executeQuery(queryListStr);
                }
                int numOfCol = eventsRes.getMetaData().getColumnCount();
                while (eventsRes.next()) {
                    m_isEmpty = false;
                    String eventType = eventsRes.getString(1); 
                    // Rows of event types that are not configured are skipped.
                    if (!eventIds.containsKey(eventType)) {
                        continue;
                    }
                    numOfEvents[eventIds.get(eventType).intValue()]++;
                    // Each kept event row is stored with the event: marker in column 0, followed
                    // by all query columns.
                    resultRow = new Object[numOfCol + 1];
                    resultRow[0] = unavailabilityEvent;
                    resultArray.add(resultRow);
                    for (int i = 1; i <= numOfCol; i++) {
                        resultRow[i] = eventsRes.getObject(i); 
                    }
                }
		        this.postReportDataRetrieval();
                m_connection.commit();
    		} finally {
    	        if (eventsRes != null) {
    	            eventsRes.close();
    	        }
                if (stmt != null) {
                    stmt.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
    		}
		    return;
		}
		
		// Per-query state is reset before the numbered queries run; the report-wide totals are
		// kept.
		currentInstance = null;
		instanceSummaryRow = null;
		currentNumOfEntities = 0;

        // Replaces the quoted placeholder 'startDate' with the formatted start date and keeps both
        // quotes: the text up to and including the opening quote, then the date, then the rest
        // from the closing quote on.
        int stDateIdx = queryListStr.indexOf("'startDate'");
        if (stDateIdx != -1) {
            String startDateStr = df.format(startDate);
            queryListStr = 
            	queryListStr.substring(0, stDateIdx + 1) + 
                   startDateStr + 
                   queryListStr.substring(stDateIdx + "startDate".length() + 1);
        }
		super.executeReport(queryListStr);
	}
	
	protected void setCompletionAlgorithm(PerformanceRetriever pr) {
		pr.setCompletionAlgorithmNextValue(1, 1, numberOfEntityIds  + 1, null);
		// the last two summary columns are completed with the constants 100 and 24
		int numOfSumQueries = pr.numOfSummaryQueries(); 
		if (numOfSumQueries == 1) {
			pr.setCompletionAlgorithmConstant(1, numberOfEntityIds + 3, numberOfEntityIds + 3, new Double(100));
			pr.setCompletionAlgorithmConstant(1, numberOfEntityIds + 4, numberOfEntityIds + 4, new Double(24));
		} else {
			pr.setCompletionAlgorithmConstant(2, 2, 2, new Double(100));
			pr.setCompletionAlgorithmConstant(2, 3, 3, new Double(24));
		}
	}

	/**
	 * Called at the start of each entity. It first closes the previous entity, then, when the
	 * instance in ids[0] changes, fills the previous instance's summary row and resets the
	 * instance counters.
	 */
	protected int validateIds(Object[] ids) throws SQLException {
		if (currentInstance != null) {
			// Hour-weighted average; zero hours divides by 1 and gives 0. E.g. 99% over 20 h and
			// 100% over 4 h give (1980 + 400) / 24 ≈ 99.17.
			double currentEntityAvgAvail = 
				currentEntitySumAvail / (currentEntitySumHourCnt != 0? currentEntitySumHourCnt : 1); 
			// An entity averaging below 100 counts as unavailable for its instance.
			if (currentEntityAvgAvail < 100) {
				numOfInstUnavailEntities++;
			}
			if (minAvailability > currentEntityAvgAvail) {
				minAvailability = currentEntityAvgAvail;
			}
			sumAvailability += currentEntityAvgAvail; 
			sumInstAvailability += currentEntityAvgAvail; 
		}
		if (currentInstance == null || !currentInstance.equals(ids[0])) {
			if (instanceSummaryRow != null) {
				instanceSummaryRow[2] = new Integer(numOfInstEntities);
				instanceSummaryRow[3] = new Integer(numOfInstUnavailEntities);
				instanceSummaryRow[4] = new Double(sumInstAvailability / numOfInstEntities);
				instanceSummaryRow = null;
			}
			currentInstance = ids[0];
			numOfInstEntities = 0;
			numOfInstUnavailEntities = 0;
			sumInstAvailability = 0;
		}
		numOfEntities++;
		numOfInstEntities++;
		currentNumOfEntities++;
		currentEntitySumAvail = 0;
		currentEntitySumHourCnt = 0;
		
		return super.validateIds(ids);
	}
	
	protected void postReportDataRetrieval() throws SQLException {
        this.clearSummaryResults();
		if (!m_isEmpty) {
            PreparedStatement svstmnt = null;
			try {
			    svstmnt = this.prepareInsertSummaryValues();
			    // summarize the unavailability events
			    if (events != null && events.size() != 0) {
			        String evIncluded = 
			    	    repDict.get("${RepIncl}",reportParameters,null);
                    for (int i = 0; i < events.size(); i++) {
                        if (i > 0) {
                            evIncluded += ", ";
                        }
                        evIncluded += 
                          repDict.get(
                          numOfEvents[i] == 0 ? "${NoEvIncluded}" :
                          "${EvIncluded}", reportParameters,
                          new Object[]{
                          "" + numOfEvents[i],
                          repDict.getTranslatedStr(events.get(i)),
                          numOfEvents[i] == 1 ? "${Event}" : "${EventPlur}"
                          }
                          );
    					svstmnt.setString(4, "" + events.get(i));
                        svstmnt.setDouble(5, numOfEvents[i]);
                        svstmnt.executeUpdate();
                    }			        
                    evIncluded += ".";
                    summarySentencesArray.add(evIncluded);
			    }
			    // handle the last instance
			    if (currentNumOfEntities > 0) {
					double currentEntityAvgAvail = 
						currentEntitySumAvail / (currentEntitySumHourCnt != 0? currentEntitySumHourCnt : 1); 
					if (currentEntityAvgAvail < 100) {
						numOfInstUnavailEntities++;
					}
					if (minAvailability > currentEntityAvgAvail) {
						minAvailability = currentEntityAvgAvail;
					}
					sumAvailability += currentEntityAvgAvail; 
					sumInstAvailability += currentEntityAvgAvail; 
					
					if (instanceSummaryRow != null) {
						instanceSummaryRow[2] = new Integer(numOfInstEntities);
						instanceSummaryRow[3] = new Integer(numOfInstUnavailEntities);
						instanceSummaryRow[4] = new Double(sumInstAvailability / numOfInstEntities);
						instanceSummaryRow = null;
					}
			    }
                // Report-wide figures: entity count, mean of the entity averages and the lowest
                // entity average.
                if (numOfEntities > 0) {
            	    double averageAvailability = sumAvailability / numOfEntities;
                    String entStat = repDict.get("${AvailSumm}", 
                    	reportParameters, 
                        new Object[]{ 
                            "" + numOfEntities, 
                            pctFormat.format(averageAvailability), 
                            pctFormat.format(minAvailability),
                            numOfEntities == 1 ? entityDisp : entityPlural
                        });
                    svstmnt.setString(4, "entNum");
                    svstmnt.setDouble(5, numOfEntities);
                    svstmnt.executeUpdate();
                    svstmnt.setString(4, "availAvg");
                    svstmnt.setDouble(5, averageAvailability);
                    svstmnt.executeUpdate();
                    svstmnt.setString(4, "availMin");
                    svstmnt.setDouble(5, minAvailability);
                    svstmnt.executeUpdate();
                    summarySentencesArray.add(entStat);
                }
                svstmnt.close();
            } catch (SQLException sqlExp) {
				if (svstmnt != null) {
					svstmnt.close();
				}
				throw sqlExp;
			} catch (Exception exp) {
				if (svstmnt != null) {
					svstmnt.close();
				}
				throw new SQLException(exp.getMessage());
			}
		}
		// Finishes through afterReportDataRetrieval rather than the superclass
		// postReportDataRetrieval.
		super.afterReportDataRetrieval();
	}
	
	/**
	 * Reads threshold, available percent, unavailable percent and hours from the summary columns
	 * after the entity ids, either in the first query or, when there are several summary queries,
	 * in the second.
	 */
	protected void setAdditionalData(Object[] ids, PerformanceData entityData, int nextBindVar) throws SQLException {
		double availThreshold = entityData.getSummaryDataDouble(1, numberOfEntityIds + 1);
		double availPct = 0;
		double unavailPct = 0;
		double hourCnt = 0;
		if (numberOfSummaryQueries == 1) {
			availPct = entityData.getSummaryDataDouble(1, numberOfEntityIds + 2);
			unavailPct = entityData.getSummaryDataDouble(1, numberOfEntityIds + 3);
			hourCnt = entityData.getSummaryDataDouble(1, numberOfEntityIds + 4); 
		} else {
			availPct = entityData.getSummaryDataDouble(2, 1);
			unavailPct = entityData.getSummaryDataDouble(2, 2);
			hourCnt = entityData.getSummaryDataDouble(2, 3); 
		} 
		
		currentEntitySumAvail += availPct * hourCnt;
		currentEntitySumHourCnt += hourCnt;
		
		// An alert is queued only when no unavailability is recorded, availability is below the
		// threshold and an availmetric parameter names the metric.
		if (unavailPct == 0 && availPct < availThreshold &&
			this.getParameterValue("availmetric") != null) {
			// toAlertIdIndx is 1-based: the id comes from position toAlertIdIndx - 1 of ids, while
			// the name comes from summary column toAlertIdIndx.
			this.sendAlert(ids[toAlertIdIndx - 1], 
        		entityData.getSummaryDataString(1, toAlertIdIndx), 
        		this.getParameterValue("availmetric"),
        		ALTR_COLOR_RED, entityData.getTimestamp());
		}
		// Opened on an instance's first data after validateIds cleared it; it joins the results
		// now and its counts are filled in later.
		if (instanceSummaryRow == null) {
			instanceSummaryRow = new Object[5];
			resultArray.add(instanceSummaryRow);
			instanceSummaryRow[0] = instanceSummary; 
			instanceSummaryRow[1] = entityData.getSummaryDataObject(1, 1);
		}
	}
}
