/*
 * Cuts a list of performance statistics down to its first entries in
 * PerformanceStatisticsDataCopmarator order, with the limit looked up for the given unit. filter
 * sorts a copy of the input, so the caller's list keeps its order, and returns a sublist view of
 * that copy. getTopNParamFromPW runs a predefined query through the PW adaptor, scans the returned
 * rows for one whose unit id matches, and returns that row's value. If no row matches, or the
 * query or scan throws, it returns the 5000 default.
 */
package com.sydalia.storage.agent.tasks.objects;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;
import com.sydalia.storage.agent.adaptors.DBRsponse.UnitTopNRow;
import com.sydalia.storage.agent.adaptors.PreciseDBPWAdaptor;
import com.sydalia.storage.agent.adaptors.requests.PreciseDBQBAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.PreciseDBAdaptorResponse;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.managers.AdaptorsManager;
import com.sydalia.storage.agent.managers.AdaptorsManagerAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatisticsTopNFilter implements FilterInterface{
	
	/**
	 * Fallback limit, kept as text because filter parses every limit with Integer.parseInt.
	 */
	private static String defaultTopNValue = "5000";//Default topN value
	
	@Override
	public List<PerformanceStatisticsData> filter(List listToBeFiltered,String UnitID,AspectLogger.LoggerType logType,String loggerId) {
		List<PerformanceStatisticsData> filtered = new ArrayList<>(listToBeFiltered);
		Collections.sort(filtered, new PerformanceStatisticsDataCopmarator());
		// Math.min keeps the end index inside the list, so a limit of 5000 on 120 entries returns
		// all 120. The parse runs outside the lookup's try block, so a non-numeric value from a
		// row raises NumberFormatException out of filter.
		return filtered.subList(0, Math.min(Integer.parseInt(getTopNParamFromPW(UnitID,logType,loggerId )), filtered.size()));
	}
	
	private String getTopNParamFromPW(String UnitID,AspectLogger.LoggerType logType,String loggerId) {
		
		AdaptorsManagerAPI adaptorsManager = AdaptorsManager.getInstance();
		PreciseDBPWAdaptor preciseDBPWAdaptor = 
				(PreciseDBPWAdaptor)adaptorsManager.
				getAdaptor(PreciseDBPWAdaptor.class);
		LogServices logger=AspectLogger.getLogger(logType,loggerId);

		try{
			String topNValue = null;
			String unitIdFromPW = null; 
			PreciseDBAdaptorResponse topNDBResponse = preciseDBPWAdaptor.execute(new PreciseDBQBAdaptorRequest("main", "getTopNDevicesByUnitID", "getTopNDevicesByUnitID","psst_predefined_queries_PW.xml",null,null,null, null,null,"UnitTopNRow",logType,loggerId,true ));
			List<RowAPI> TopNList = topNDBResponse.getRowList();
			for(RowAPI topNRow : TopNList){
				topNValue =  ((UnitTopNRow)topNRow).getTopNValue();
				unitIdFromPW = ((UnitTopNRow)topNRow).getUnitId();
				// The comparison ignores case, and the first matching row wins. A row with a null
				// unit id throws here and ends up in the catch, which returns the default.
				if (unitIdFromPW.equalsIgnoreCase(UnitID)){
					return topNValue;
				}
			}
		} catch(Exception e) {
			// Any exception from the query or the row scan is logged at level 3 with a message
			// code, and control falls through to the default.
			logger.log(3, "7990019");
		}
		return defaultTopNValue;
	}
}
