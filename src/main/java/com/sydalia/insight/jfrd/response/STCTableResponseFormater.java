/*
 * Post-processes a successful query result held in context.pwResponse so it can be shown as an STC
 * table, editing the row elements in place. format first runs the base formatting. It then adds to
 * each row average-time columns per application tier and stale/active count-with-percent columns,
 * and appends a rowset-info element naming column groups that have no data. Next, when the first
 * row asks for it, it fills activity and tier text from STCTextProvider, resolves unnamed WC
 * activities by a database lookup, and drops rows still labelled "Additional invocation". The last
 * two steps read the ROOT_ACTIVITY element written by the text fill, so that order must be kept.
 */
package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.NumberUtils;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.InsightRequestXml;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * @file STCTableResponseFormater.java
 * contain the logic of the response formation for JFRD Farm's STC Tabels
 *
 */
public class STCTableResponseFormater extends BasicResponseFormater {

	/**
	 * Any failure in the steps below is rethrown as InsightException with message code 3010137,
	 * wrapping the original cause.
	 */
	@Override
	public void format() throws InsightException {
		// Base formatting runs first and is expected to leave an error element with a code child
		// in pwResponse.
		super.format();
	
		// Only a response whose error code text is exactly "0" is formatted further; any other
		// code leaves the response untouched.
		if(!context.pwResponse.getChild("error").getChildText("code").equals("0")){			
			return;
		}
		
		//Formatting:
		try {
			// Tier columns are numbered 1 to MAX_APPTIER, so suffixes _1 through _72 are visited
			// in each row.
			final int MAX_APPTIER = 72;
			
			// For tier index i (column suffix i+1), these flags record whether any row had a
			// non-empty RES_TIME or computed AVG_RES_TIME value; they start false and only ever
			// turn true.
			boolean [] bResHasValue = new boolean[MAX_APPTIER];
			boolean [] bAvgHasValue = new boolean[MAX_APPTIER];
			for(int i = 0; i < bResHasValue.length; i++){
				bResHasValue[i] = false;
				bAvgHasValue[i] = false;				
			}
			
			try {
					
				// A single pass over all rows gives each row its AVG_RES_TIME_n elements and its
				// stale/active columns.
				for(Iterator rowsItr = context.pwResponse.getChildren("row").iterator(); rowsItr.hasNext();){
		            Element	row = (Element) rowsItr.next();
		            // The CURRENT variant of the table average is preferred and the plain name is
		            // the fallback; one of the two is assumed present.
		            Element elTableAvgResTime = row.getChild("TBL_AVG_TIME_WRAPPERCURRENT");
		            if (elTableAvgResTime == null)
		            {
		            	elTableAvgResTime = row.getChild("TBL_AVG_TIME_WRAPPER");
		            }
		            String strAvgVal = elTableAvgResTime.getText();
		            // -1 marks "no average", which suppresses the per-tier computation below;
		            // empty text keeps that marker.
		            double rowAvgVal = -1;
		            if (strAvgVal != null && !strAvgVal.equals("")) {
		            	rowAvgVal = Double.valueOf(strAvgVal);
		            }
		            
		            //Calculate AVG Activity Time per apptier:
		        	for(int i = 0; i < MAX_APPTIER; i++){
		        		Element resColumn = row.getChild("RES_TIME_" + (i +1));
		        		// Every row gets all 72 AVG_RES_TIME_n elements, empty by default, so the
		        		// column set is the same across rows.
		        		Element avgColumn = new Element("AVG_RES_TIME_" + (i+1));
		        		avgColumn.setText("");
		        		row.addContent(avgColumn);
		        		
		        		Element percentColumn = row.getChild("RES_PERCENT_" + (i +1));
		        		// The average is filled only when the tier's percent column exists and is
		        		// non-empty and the row has an average.
		        		if (percentColumn != null && !percentColumn.getText().equals("") && rowAvgVal != -1) {
		        			double percentValue = Double.valueOf(percentColumn.getText());
		        			// This is the tier's share of the row average: for example, a
		        			// RES_PERCENT_3 of 25 and a row average of 8.0 give 25*8.0/100 = 2.0,
		        			// stored as the text "2.0".
		        			double imposedAvgTime = (percentValue * rowAvgVal)/100;
		        			avgColumn.setText(String.valueOf(imposedAvgTime));
		        		}
		        		
		        		// A missing RES_TIME column counts as no value, the same as empty text.
		        		if(resColumn != null){		        			
			        		if (resColumn.getText().compareTo("") != 0){
			        			bResHasValue[i] = true;
			        		}		        			
		        		}
		        		
		        		if(avgColumn != null){
		        			if (avgColumn.getText().compareTo("") != 0){
			        			bAvgHasValue[i] = true;
			        		}
		        		}
		        	}	
		        	
		        	createActiveStalePercentColumns(row);
				}
			}
			catch (Exception e) {
				throw new InsightException(new PsiLogMsg("3010137"),e);
			}
        	
			// Collects a semicolon-terminated list of column groups to hide. For example, if no
			// row had text in RES_TIME_5, the string contains "RES_TIME_5_COLUMN_GROUP;". A tier
			// can contribute both its RES_TIME and AVG_RES_TIME group names.
			String hideColumnsString = "";
			String STR_DELIMITER = ";";
			for(int i = 0; i < bResHasValue.length; i++){
				if(!bResHasValue[i]){					
					String strNumber = "" + (i + 1);
					hideColumnsString += "RES_TIME_" + strNumber + "_COLUMN_GROUP" + STR_DELIMITER;
				}
				if(!bAvgHasValue[i]){
					String strNumber = "" + (i + 1);
					hideColumnsString += "AVG_RES_TIME_" + strNumber + "_COLUMN_GROUP" + STR_DELIMITER;
				}
			}
			
			//Update response with hide-columns info
			if(hideColumnsString.length() > 0){
				// rowset-info is added only when at least one group is hidden, and it is appended
				// as a child of the response element after the rows.
				Element rowsetInfo = new Element("rowset-info");
				Element elHideColumns = new Element("hide-columns-info");
				Element elColumnGroup = new Element("column-group");
				elColumnGroup.setText(hideColumnsString);
				elHideColumns.addContent(elColumnGroup);
				rowsetInfo.addContent(elHideColumns);
				context.pwResponse.addContent(rowsetInfo);
			}
			
			// The text fill creates ROOT_ACTIVITY and ROOT_ACTIVITY_PAGE_URL, which the next two
			// calls read and change.
			getActivityTextFromCache();
			
			findURLforWCwithNoText();
			
			// Runs last so that rows whose names were resolved by the lookup above are kept.
			removeAdditionalInvocationTransactions();
			
		} catch (Exception e) {
			throw new InsightException(new PsiLogMsg("3010137"),e);
		}
		
	}
	
	/**
	 * Appends STALE_VALUE_AND_PERCENT and ACTIVE_VALUE_AND_PERCENT to a row that has either
	 * active-request column; rows with neither are left unchanged. The CURRENT set of request
	 * columns is used when present, otherwise the plain set, and the matching STALE and RES
	 * columns are assumed to exist alongside.
	 */
	private void createActiveStalePercentColumns(Element row) throws InsightException{
		if(row.getChild("ACTIVE_OK_REQUESTSCURRENT") == null && row.getChild("ACTIVE_OK_REQUESTS") == null){
			return;
		}
		
		String strActiveOkExec = null;
		String strStaleExec = null;
		String strAllExectutions = null;
		
		if(row.getChild("ACTIVE_OK_REQUESTSCURRENT") != null){
			strActiveOkExec = row.getChild("ACTIVE_OK_REQUESTSCURRENT").getText();
			strStaleExec = (row.getChild("STALE_REQUESTSCURRENT").getText());
			strAllExectutions = (row.getChild("RES_REQUESTSCURRENT").getText());
		}
		else{
			strActiveOkExec = row.getChild("ACTIVE_OK_REQUESTS").getText();
			strStaleExec = (row.getChild("STALE_REQUESTS").getText());
			strAllExectutions = (row.getChild("RES_REQUESTS").getText());
		}
		
		// Both elements are always added to the row, and they stay empty unless the counts below
		// are present and usable.
		Element stalePrecentColumn = new Element("STALE_VALUE_AND_PERCENT");
		Element activeOkPrecentColumn = new Element("ACTIVE_VALUE_AND_PERCENT");
		
		// Counts of "N/A" or empty text skip the text. Any remaining text that is not a whole
		// number makes parseLong throw, which surfaces as InsightException code 3010137.
		if(strStaleExec != null && strActiveOkExec != null && strAllExectutions != null &&
		   !strAllExectutions.equals("N/A") &&
		   !strStaleExec.equals("N/A") && !strStaleExec.equals("") &&
		   !strActiveOkExec.equals("N/A") && !strActiveOkExec.equals("")){
			
			
			try{
		        long activeOkExec = 	Long.parseLong(strActiveOkExec);
		        long staleExec   =	Long.parseLong(strStaleExec);
		        long totalExecutions = 	Long.parseLong(strAllExectutions);

	            // NumberFormat.getInstance uses the default locale, so separators follow it;
	            // fractions are limited to at most two digits.
	            NumberFormat doubleWithTwoDigits =  NumberFormat.getInstance();
	            doubleWithTwoDigits.setMaximumFractionDigits(2);
		        
		        String strStalePercent   		= doubleWithTwoDigits.format(NumberUtils.percentRatio(totalExecutions, staleExec));
		        String strActivePercent   		= doubleWithTwoDigits.format(NumberUtils.percentRatio(totalExecutions, activeOkExec));
	
		        // The text is the raw count, three spaces, and the formatted result of
		        // NumberUtils.percentRatio in parentheses with a percent sign, e.g. "3
		        // (<value>%)" for a stale count of 3.
		        String text = "" +staleExec + "   (" + strStalePercent + "%)";
		        stalePrecentColumn.setText(text);
		        
		        text = "" +activeOkExec + "   (" + strActivePercent + "%)";
		        activeOkPrecentColumn.setText(text);
			}
			catch(Exception ex){
				throw new InsightException(new PsiLogMsg("3010137"),ex);
			}
		}
		
		row.addContent(stalePrecentColumn);
		row.addContent(activeOkPrecentColumn);
	}
	
	
	/**
	 * Decides from the first row only. It returns true when that row has a GET_TEXT_FROM_CACHE
	 * child, and false for an empty response or when the first row lacks it.
	 */
	private boolean doGetFromCache(){
		for(Iterator rowsItr = context.pwResponse.getChildren("row").iterator(); rowsItr.hasNext();){
			
            Element	row = (Element) rowsItr.next();
            
            if(row.getChild("GET_TEXT_FROM_CACHE")!= null)
            	return true;
            else
            	return false;
		}
		return false;
	}
	
	/**
	 * Builds, for each technology code WW, JE and DN, the distinct ids whose text must be fetched.
	 * Each row's TECH_CODE is expected to be one of these three, since only these keys have lists.
	 */
	private Map<String, List<String>> getIdsFromQueryResponse(){
		Map<String, List<String>> IdsMapByTech = new HashMap<String, List<String>>();
		IdsMapByTech.put("WW", new ArrayList<String>());
		IdsMapByTech.put("JE", new ArrayList<String>());
		IdsMapByTech.put("DN", new ArrayList<String>());
		
		//iterate over rows and collect ids, seperate by tech in different lists
		for(Iterator rowsItr = context.pwResponse.getChildren("row").iterator(); rowsItr.hasNext();){
			
            Element	row = (Element) rowsItr.next();
            
            String techCode = row.getChild("TECH_CODE").getText();
            String callingUrlId  = row.getChild("ROOT_ACTIVITY_CALLING_URL_ID").getText();
            String rootActivityId  = row.getChild("ROOT_ACTIVITY_ID").getText();

            List<String> idsList = IdsMapByTech.get(techCode);            
            // JE and DN rows also need the text of their calling URL, so that id is listed too; WW
            // rows contribute only the root activity id.
            if((techCode.equals("JE") || techCode.equals("DN")) && !idsList.contains(callingUrlId))
            	idsList.add(callingUrlId);
            
            // The contains checks keep each list free of duplicates, so an id shared by many rows
            // appears once.
            if(!idsList.contains(rootActivityId))
            	idsList.add(rootActivityId);
		}
		
		return IdsMapByTech;
	}
	
	/**
	 * Gives each id a fresh map preloaded with the name "Additional invocation" and the given
	 * default additional text. The text provider receives these maps afterwards, and an empty id
	 * list yields an empty map.
	 */
	private Map<String, Map<String,String>> prepareMapForTextProvider(List<String> ids, String additionalTextDefaultValue){
		Map<String, Map<String, String>> webIdsAndTextsMap = new HashMap<String, Map<String, String>>();
		
		if(ids.size() > 0){
			for (String id : ids){
				Map<String, String> textAndValuesMap = new HashMap<String,String>();				
				textAndValuesMap.put("ACTIVITY_NAME", "Additional invocation");
				textAndValuesMap.put("ACTIVITY_ADD_TEXT", additionalTextDefaultValue);
				webIdsAndTextsMap.put(id, textAndValuesMap);
			}		
		}
		
		return webIdsAndTextsMap;
	}
	
	/**
	 * Adds seven text elements to every row and fills them from the per-technology maps built by
	 * getActivityTextFromCache. Those maps are keyed by ids taken from the same rows, so each
	 * row's ids are expected to be found in its technology's map.
	 */
	private void fillTextIntoResponse(Map<String, Map<String, Map<String,String>>> techMaps) throws InsightException{		
		Map<String, Map<String, String>> webIdsAndTextsMap = techMaps.get("WW");
		Map<String, Map<String, String>> jeIdsAndTextsMap  = techMaps.get("JE");
		Map<String, Map<String, String>> dnIdsAndTextsMap  = techMaps.get("DN");
		
		try{				
			for(Iterator rowsItr = context.pwResponse.getChildren("row").iterator(); rowsItr.hasNext();){
				Element	row = (Element) rowsItr.next();
				
				// The elements are attached before their text is known; a row with another tech
				// code keeps them with null text.
				Element rootActivityTextEl = new Element("ROOT_ACTIVITY");
				Element rootActivityPageTitleTextEl = new Element("ROOT_ACTIVITY_PAGE");
				Element rootActivityPageTitleAndUrlTextEl = new Element("ROOT_ACTIVITY_PAGE_URL");
				Element rootAppTierNameEl = new Element("ROOT_APPTIER");
				Element rootAppTierNameSnapEl = new Element("ROOT_APPTIER_FROM_SNAP");
				Element technologyTypeForActionEl = new Element("ROOT_APP_TYPE_CODE_4ACT_TYPE");
				Element iconTypeEl = new Element("TABLE_TECH_ICON_NEW");
				
				row.addContent(rootActivityTextEl);
				row.addContent(rootActivityPageTitleTextEl);
				row.addContent(rootActivityPageTitleAndUrlTextEl);
				row.addContent(rootAppTierNameEl);
				row.addContent(rootAppTierNameSnapEl);
				row.addContent(technologyTypeForActionEl);
				row.addContent(iconTypeEl);
				
	            String techCode = row.getChild("TECH_CODE").getText();
	            String callingUrlId = row.getChild("ROOT_ACTIVITY_CALLING_URL_ID").getText();
	            String callingUrlCount = row.getChild("ROOT_ACTIVITY_URL_COUNT").getText();
	            String rootActivityId  = row.getChild("ROOT_ACTIVITY_ID").getText();
	            String tableTechIcon   = row.getChild("TABLE_TECH_ICON").getText();
	            String appType = row.getChild("ROOT_CODE_4ACT_TYPE").getText();
	            String appTierName = null;
	            // The tier name comes from ROOT_REAL_APPTIER_NAME when present, otherwise from
	            // ROOT_REAL_APP_NAME_SNAP.
	            if(row.getChild("ROOT_REAL_APPTIER_NAME") != null){	            	
	            	appTierName =  row.getChild("ROOT_REAL_APPTIER_NAME").getText();
	            }
	            else{
	            	appTierName =  row.getChild("ROOT_REAL_APP_NAME_SNAP").getText();
	            }	           
	            
	            String activity = null;
	            String title = null;
	            String activityAndTitle = null;
	            String rootAppType = null;
	            String tableTechIconNew = null;
	            String rootAppTierName = null;
	            
	            // Parsed for every row, so a non-numeric ROOT_ACTIVITY_URL_COUNT fails the whole
	            // fill.
	            int intCallingUrlCount = Integer.valueOf(callingUrlCount);            
	            
	            if(techCode.equals("WW")){
	            	activity  = webIdsAndTextsMap.get(rootActivityId).get("ACTIVITY_NAME");
	            	// A TECH_WS row shows only the activity name. Other WW rows show
	            	// "title(activity)": for example, title "Home" and activity "/index" give
	            	// "Home(/index)", and "(No Page Title)" replaces a null or empty title.
	            	if(tableTechIcon.equals("TECH_WS")){
	            		title = activity;
	            		activityAndTitle = activity;
	            	}
	            	else{
		            	title = webIdsAndTextsMap.get(rootActivityId).get("ACTIVITY_ADD_TEXT");
		            	if(title == null || title.equals(""))
		            		title = "(No Page Title)";
	            		activityAndTitle =  title + "(" + activity + ")";
	            	}
	            	
	            	tableTechIconNew = tableTechIcon;
	            	rootAppType = appType;
	            	rootAppTierName = appTierName;
	            }
	            else if(techCode.equals("JE") || techCode.equals("DN")){
	            	String callingUrlText = "";
	            	if(techCode.equals("JE")){
	            		// JE and DN rows look up both the root activity and the calling URL in
	            		// their own technology's map.
	            		activity = jeIdsAndTextsMap.get(rootActivityId).get("ACTIVITY_NAME");
	            		callingUrlText = jeIdsAndTextsMap.get(callingUrlId).get("ACTIVITY_NAME");
	            	}
	            	else{
	            		activity = dnIdsAndTextsMap.get(rootActivityId).get("ACTIVITY_NAME");
	            		callingUrlText = dnIdsAndTextsMap.get(callingUrlId).get("ACTIVITY_NAME");
	            	}
 	            	
            		// When calling-URL text is available, the row is shown as an unmonitored web
            		// entry point. The activity becomes the URL text, and icon, type and tier are
            		// replaced with fixed web values.
            		if(callingUrlId != null && !callingUrlText.equals(" ")){            			
            			// A count above 2 prefixes the URL text with "Multiple URLs including: ";
            			// a count of 2 or less shows the URL text alone.
            			if(intCallingUrlCount > 2)
            				activity = "Multiple URLs including: " + callingUrlText;
            			else
            				activity = callingUrlText;
						
						tableTechIconNew = "TECH_WS";
						rootAppType = "AT_WS_WEB";
						rootAppTierName = "Unmonitored WEB AppTier";
            		}
            		else{
            			tableTechIconNew = tableTechIcon;
    	            	rootAppType = appType;
    	            	rootAppTierName = appTierName;
            		}
            		            		
            		// For JE and DN, the page title and the combined field both repeat the
            		// activity text.
            		title = activity;
            		activityAndTitle =  activity;	            		
	            }
	           
	            rootActivityTextEl.setText(activity);	
	            rootActivityPageTitleTextEl.setText(title);	
	            rootActivityPageTitleAndUrlTextEl.setText(activityAndTitle);

	            rootAppTierNameEl.setText(rootAppTierName);
	            // Both tier elements receive the same name.
	            rootAppTierNameSnapEl.setText(rootAppTierName);
	            technologyTypeForActionEl.setText(rootAppType);
	            iconTypeEl.setText(tableTechIconNew);
			}
		}	
		catch (Exception e) {
			throw new InsightException(new PsiLogMsg("3010137"),e);
		}
	}
	
	/**
	 * For TECH_WC rows whose root activity is still "Additional invocation", queries
	 * PW_WWDV_DIMENSION_VIEW for the activity whose id is one lower. If that activity has a real
	 * name, the name is put into ROOT_ACTIVITY and into ROOT_ACTIVITY_PAGE_URL.
	 */
	private void findURLforWCwithNoText() throws InsightException{
		try{
            HashMap<Long, Element> idsMap = new HashMap<Long, Element>();
            StringBuilder wsIdsForQuery = new StringBuilder();

            boolean doGetURLsForWCActivities = Env.get("stc.hide-additional-invocations-roots", true);
            doGetURLsForWCActivities = true;
            if (!doGetURLsForWCActivities)
                return;

			for(Iterator rowsItr = context.pwResponse.getChildren("row").iterator(); rowsItr.hasNext();){
				
	            Element	row = (Element) rowsItr.next();

	            Element rootActivityElement = row.getChild("ROOT_ACTIVITY");
	            // A row with no ROOT_ACTIVITY makes the method return at once, before any query,
	            // even when earlier rows were already collected.
	            if (rootActivityElement == null)
	            	return;
	            	
	            
	           // TABLE_TECH_ICON is read first, with TABLE_TECH_ICON_NEW as the fallback.
	           Element technologyType  = row.getChild("TABLE_TECH_ICON");
               if(technologyType == null)
                       technologyType  = row.getChild("TABLE_TECH_ICON_NEW");

               if (technologyType.getText().equals("TECH_WC")){

            	   String rootActivityText = rootActivityElement.getText();
	               if (rootActivityText.equals("Additional invocation")){
	                   //The activity has no text
	                   Element elActivityId  = row.getChild("ROOT_ACTIVITY_ID");
	                   if(elActivityId == null){
	                       continue;
	                   }
	                   else{
	                	   long wcActivityId = Long.parseLong(elActivityId.getText());
	                	   // The looked-up id is one below the WC activity id, so WC id 1001
	                	   // queries 1000. idsMap maps that id back to its row, and a later row
	                	   // with the same id replaces an earlier one.
	                	   long wsActivityId = wcActivityId - 1;
	                	   idsMap.put(wsActivityId, row);
	                	   
                           // The ids are joined with commas, and the trailing comma is removed
                           // below, giving for example "1000,2040".
                           wsIdsForQuery.append(wsActivityId);
                           wsIdsForQuery.append(",");
	                   }
	               }
	           }
			}


           if (wsIdsForQuery.length() > 0){
               //remove last character - ","
               wsIdsForQuery.deleteCharAt(wsIdsForQuery.length()-1);
               String inPart = wsIdsForQuery.toString();
               
               // The DIM_ID and ACTIVITY_NAME aliases are the names read back from each result row
               // below.
               String sql = "SELECT WWDV_ID DIM_ID, WWDV_NAME ACTIVITY_NAME FROM PW_WWDV_DIMENSION_VIEW WHERE WWDV_ID in (" +inPart+ ")";
               Document dbResponse;
               try {                                         
                  // A query failure is logged with code 3010040 and rethrown, and the outer catch
                  // then wraps it again as 3010137.
                  dbResponse = QueryUtil.execSingleFreeQuery("1", sql, null, -1, -1, 0, "IS", true, true); 
               }
               catch (InsightException e)  {
                   PsiLog.logError(new PsiLogMsg("3010040"), e);
                   throw e;
               }

               PsiLog.printXmlDoc(PsiConstants.PSI_STC_FINE, dbResponse, true);

               // A query or database error code above zero is turned into an exception; when rows
               // are reported, the rowset element must exist.
               if (QueryUtil.getQueryErrorCode(dbResponse) > 0 ||
                       QueryUtil.getQueryDbErrorCode(dbResponse) > 0 )  {
                    PsiLog.logDebug(PsiConstants.PSI_STC_FINE, new PsiLogMsg("3010040"));
                    throw new InsightException(new PsiLogMsg("3010040"));
               }

               if (QueryUtil.rowCount(dbResponse) > 0){
                   if (dbResponse.getRootElement().getChild("rowset") == null){
                       throw new InsightException(new PsiLogMsg("3010040"));
                   }

                   List rows  = dbResponse.getRootElement().getChild("rowset").getChildren("row");
                   if (rows == null)
                      return;

                   for(Element row : (List<Element>) rows ) {
                        String id = row.getChildText("DIM_ID");
                        String name = row.getChildText("ACTIVITY_NAME");
                        
                        // Result ids are parsed back to long to match idsMap keys. A returned name
                        // of "Additional invocation" leaves the row unchanged.
                        Element activityRow  = idsMap.get(Long.parseLong(id));

                        if(activityRow != null && !name.equals("Additional invocation")){
                                Element elRootActivity = activityRow.getChild("ROOT_ACTIVITY");
                                Element elRootPageUrl =  activityRow.getChild("ROOT_ACTIVITY_PAGE_URL");

                                //Update values
                                elRootActivity.setText(name);

                                String pageURLstr   = elRootPageUrl.getText();
                                // Only the placeholder substring in the page URL text is replaced,
                                // so any surrounding text is kept.
                                pageURLstr = pageURLstr.replace("Additional invocation", name);
                                elRootPageUrl.setText(pageURLstr);
                        }
                   }

               }
          }
            
		} catch (Exception e) {
			throw new InsightException(new PsiLogMsg("3010137"),e);
		}
	}
	
	/**
	 * When the stc.hide-additional-invocations-roots setting is on (default true), removes rows
	 * whose ROOT_ACTIVITY text is still "Additional invocation".
	 */
	private void removeAdditionalInvocationTransactions() throws InsightException{
		try{
			
			boolean doRemoveAdditionalInvocationTran = Env.get("stc.hide-additional-invocations-roots", true);
			if (!doRemoveAdditionalInvocationTran)
				return;
			
		
			   for(Iterator rowsItr = context.pwResponse.getChildren("row").iterator(); rowsItr.hasNext();){
					
		            Element	row = (Element) rowsItr.next();
		            Element rootActivityElement =row.getChild("ROOT_ACTIVITY");
		            
		            // A row without ROOT_ACTIVITY stops the scan, leaving it and any later rows in
		            // place.
		            if(rootActivityElement == null){
		            	   break;
		            }
		            String rootActivityText = rootActivityElement.getText();
		            
		            if(rootActivityText.equals("Additional invocation")){
		            	   // Removal goes through the iterator, so the live child list of
		            	   // pwResponse shrinks without breaking the iteration.
		            	   rowsItr.remove();
		            }
				}			
		} catch (Exception e) {
			throw new InsightException(new PsiLogMsg("3010137"),e);
		}
	}
	
	/**
	 * Runs only when the first row requests cached text. It collects ids per technology, passes
	 * their prepared maps to STCTextProvider, then writes the results into the rows.
	 */
	private void getActivityTextFromCache() throws InsightException{
		try{
			if(doGetFromCache()){
				Map<String, List<String>> IdsMapByTech = getIdsFromQueryResponse();
				
				STCTextProvider textProvider = new STCTextProvider();
				
				Map<String, Map<String, Map<String,String>>> allMaps = new HashMap<String, Map<String,Map<String,String>>>();
				
				List<String> webIds = IdsMapByTech.get("WW");
				// WW ids default to "(No Page Title)" as additional text, while JE and DN below
				// default to "Additional invocation".
				Map<String, Map<String, String>> webIdsAndTextsMap = prepareMapForTextProvider(webIds, "(No Page Title)");
				// The provider is called only for technologies that have ids. Empty maps are still
				// stored, so fillTextIntoResponse finds all three keys.
				if(webIdsAndTextsMap.size() > 0){
					textProvider.getWebTextForIds(webIdsAndTextsMap);					
				}			
				allMaps.put("WW", webIdsAndTextsMap);
				
				List<String> jeIds = IdsMapByTech.get("JE");
				Map<String, Map<String, String>> jeIdsAndTextsMap = prepareMapForTextProvider(jeIds, "Additional invocation");
				if(jeIdsAndTextsMap.size() > 0){
					textProvider.getJETextForIds(jeIdsAndTextsMap);					
				}
				allMaps.put("JE", jeIdsAndTextsMap);
				
				List<String> dnIds = IdsMapByTech.get("DN");
				Map<String, Map<String, String>> dnIdsAndTextsMap  = prepareMapForTextProvider(dnIds, "Additional invocation");
				if(dnIdsAndTextsMap.size() > 0){
					textProvider.getDNTextForIds(dnIdsAndTextsMap);				
				}
				allMaps.put("DN", dnIdsAndTextsMap);
				
				fillTextIntoResponse (allMaps);
			}
	
		}
	    catch (Exception e) {
			// Logged here before wrapping, so failures in this step appear in the log as well as
			// in the thrown InsightException.
			PsiLog.logError(new PsiLogMsg("Table Formatter Error - getActivtyTextFromCache: "), e);
			throw new InsightException(new PsiLogMsg("3010137"),e);
		}
	}
	
	/**
	 * Runs the formatter outside the normal flow. It builds a request and a context from two XML
	 * files on disk, formats the rowset of the response file and prints it pretty-printed to
	 * standard output; exceptions are only printed.
	 */
	public static void main(String [] args) {
		STCTableResponseFormater trf = new STCTableResponseFormater();
		try	{
			Document	doc;

			doc = new SAXBuilder().build(new File("C:/temp/req.xml"));			
			InsightRequest insightRequest = new InsightRequestXml();
			((InsightRequestXml) insightRequest).initial(doc);
			insightRequest.handleInsightRequest();
			insightRequest.checkValidity();

			FormatterContext context = new FormatterContext();
			context.insightRequest = insightRequest;
			context.guiQuery = (DataQuery) insightRequest.getdataQueries().get(0);			

			doc = new SAXBuilder().build(new File("c:/temp/resp.xml"));
			// The rowset element becomes pwResponse and its id attribute becomes the query id,
			// matching what format reads.
			context.pwResponse = doc.getRootElement().getChild("rowset");
			context.pwQueryId = context.pwResponse.getAttributeValue("id");

			trf.setContext(context);
			trf.format();
		
		
			System.out.println(new XMLOutputter(Format.getPrettyFormat()).outputString(trf.context.pwResponse));		
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}		
}
