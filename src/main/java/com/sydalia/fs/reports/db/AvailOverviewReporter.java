/*
 * Summarizes availability per entity type from log rows. handleDataRow keeps a count, a minimum
 * and a sum of the third-column availability for each first-column key. postReportDataRetrieval
 * turns those totals into summary values or dictionary sentences before the superclass finishes.
 */
package com.sydalia.fs.reports.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AvailOverviewReporter extends LogReporter{

	/**
	 * Per key: count, minimum and sum; the minimum starts at 100, so any lower value replaces it.
	 */
	HashMap<Object, double[]> availabilityMap = new HashMap<Object, double[]>();

	public AvailOverviewReporter(Integer contextId, Integer reportId,
			Connection conn, Map<String, Object> parameters) throws SQLException {
		super(contextId, reportId, conn, parameters);
	}
	
	
	protected boolean handleDataRow(Object[] row) {
		double[] availData = null;
		if (availabilityMap.containsKey(row[0])) {
			availData = availabilityMap.get(row[0]); 
		} else {
			availData = new double[3];  // number of entries, min, sum
			availData[1] = 100;
			availabilityMap.put(row[0], availData);
		}
		availData[0]++;
		double avail = ((Double)row[2]).doubleValue();
		if (availData[1] > avail) {
			availData[1] = avail;
		}
		availData[2] += avail;
		
		return true;
	}
	
	protected void postReportDataRetrieval() throws SQLException {
        this.clearSummaryResults();
		if (!m_isEmpty && availabilityMap.size() > 0) {
            PreparedStatement svstmnt = null;
			try {
			    svstmnt = this.prepareInsertSummaryValues();
				Iterator<Object> it = availabilityMap.keySet().iterator();
				while (it.hasNext()) {
					// Keys are cast to String, so the first column must hold strings.
					String ent = (String)it.next();
					double[] availData = availabilityMap.get(ent);
                    // The Instance type is stored as availAvg and availMin summary values instead
                    // of a sentence; e.g. values 90 and 100 give an average of 95 and a minimum of
                    // 90.
                    if (ent.equals("Instance")) {
                        svstmnt.setString(4, "availAvg");
                        svstmnt.setDouble(5, availData[2]/availData[0]);
                        svstmnt.executeUpdate();
                        svstmnt.setString(4, "availMin");
                        svstmnt.setDouble(5, availData[1]);
                        svstmnt.executeUpdate();
                        continue;
                    }
					// Other types become a sentence with count, average, minimum and a singular or
					// plural label chosen by the count.
					String entStat = repDict.get("${AvailSumm}", 
						reportParameters, 
						new Object[]{ 
							"" + new Double(availData[0]).intValue(), 
							pctFormat.format(availData[2]/availData[0]), 
							pctFormat.format(availData[1]),
							availData[0] == 1?
							"${" + ent + "}" : "${" + ent + "Plur}"
						}               
					);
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
				// Non-SQL failures are rethrown as SQLException with the same message after the
				// statement is closed.
				throw new SQLException(exp.getMessage());
			}
        }
        super.postReportDataRetrieval();
	}
}
