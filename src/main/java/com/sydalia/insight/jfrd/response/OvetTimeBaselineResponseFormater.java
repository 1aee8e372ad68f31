package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.TimeUtils;
import com.sydalia.insight.jfrd.blHandler.DayHgElmObj;
import com.sydalia.insight.jfrd.blHandler.DayHgHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

/**
 * <p>Title: OvetTimeBaselineResponseFormater.java</p>
 * <p>Description: This formater is used for the baseline parts of the GraphPane.
 *  If week or month summary is set, assumption is that there is only one row to
 *  apply for all time categories.  Based on the timestamps of the rest of rows
 *  a map is created and BL elements are attached for replacement (or added).
 * </p>
 */
public class OvetTimeBaselineResponseFormater extends BasicResponseFormater {
   private String summaryLevelStr ;

   public void setContext(FormatterContext context) {
      super.setContext(context);
      summaryLevelStr = context.guiQuery.getSummaryLevel();
   }

   public void format() throws InsightException {
      super.format();
      handleResposeDoc();
   }


	/**
	 * Builds baseline templates from the unfilled rows, then gives each filled row a baseline copy
	 * with its own timestamp.
	 */
	public void handleResposeDoc() throws InsightException{
		DayHgHandler blHandler = new DayHgHandler();		
		// A copy is taken because the rowset's live children are cleared and rebuilt below.
		List origRowsList = new ArrayList(context.pwResponse.getChildren("row"));
		ListIterator rowsIterator = origRowsList.listIterator();
		try{
			while(rowsIterator.hasNext()){
				Element rowElm = (Element)rowsIterator.next();
				String rowTimeStamp;
				
				// we only want to keep the BL rows - filled rows are skipped here
				if(Boolean.valueOf(rowElm.getAttributeValue("filled")).booleanValue())
					continue;
									
				// for week and month summary create the map without times
				if( summaryLevelStr.equals("W") || summaryLevelStr.equals("M") ){
					// For week and month summaries only the first unfilled row is kept and serves
					// all times.
					blHandler.setWeekMonthBlElm(new DayHgElmObj((Element)rowElm.clone()));
					break;
				}
				
				//for hourly baseline, get the time for key into the map
				rowTimeStamp = rowElm.getChild("time_stamp").getText();
				Timestamp timeStampGMT = Timestamp.valueOf(rowTimeStamp);
				// The key is the GMT time shifted by the I3 offset; lookups below must use the
				// same shift to match.
				long longTimeStampGMT =  timeStampGMT.getTime() + TimeUtils.getMillisI3TZOffsetOffset();
				int index = blHandler.checkExistance(longTimeStampGMT);
				// Only the first row per key is kept; later duplicates are ignored.
				if(index == -1){
					DayHgElmObj dayHgElm = new DayHgElmObj((Element)rowElm.clone());
					blHandler.addHourGroupForDay(longTimeStampGMT, dayHgElm);
				}
			}

			//no need to do anything if Week or Month summary has no baseline row
			if(( summaryLevelStr.equals("W") || summaryLevelStr.equals("M") ) && blHandler.getWeekMonthObj()==null )
				return;
			
			rowsIterator = origRowsList.listIterator();
			context.pwResponse.removeChildren("row");
			while(rowsIterator.hasNext()){
				Element rowElm = (Element)rowsIterator.next();
				
				//if it is not baseline row, stay in original list
				if(!Boolean.valueOf(rowElm.getAttributeValue("filled")).booleanValue()){
					// Unfilled rows are added back in their original order among the rebuilt rows.
					rowsIterator.remove();
					context.pwResponse.addContent(rowElm);
					continue;
				}
				
				//get the time
				String timeStamp = rowElm.getChild("time_stamp").getText();
				Element baseLineRowElm = null;
				
				// for week and months there is one bl row for all
				if( summaryLevelStr.equals("W") || summaryLevelStr.equals("M") ){
					baseLineRowElm = ((DayHgElmObj)blHandler.getWeekMonthObj()).getRowElm();
				}
				else{
					// for hourly get the value from map
					Timestamp timeStampGMT = Timestamp.valueOf(timeStamp);
					long longTimeStamp = timeStampGMT.getTime() + TimeUtils.getMillisI3TZOffsetOffset();
					int idx = blHandler.checkExistance(longTimeStamp);
					// A filled row with no matching template is kept unchanged.
					if(idx == -1){
						rowsIterator.remove();
						context.pwResponse.addContent(rowElm);
						continue;
					}
					baseLineRowElm = ((DayHgElmObj)blHandler.getDayHgList().get(idx)).getRowElm();
				}

				//clear row and reset time
				setBlankBaseLineElm(baseLineRowElm);
				baseLineRowElm.getChild("time_stamp").setText(timeStamp);
				context.pwResponse.addContent((Element)baseLineRowElm.clone());
			}
		}catch( NullPointerException e )
		{ throw new InsightException( new PsiLogMsg("3010136"), e); }
		catch(Exception e){ throw new InsightException( new PsiLogMsg("3010136"), e); }
	}
	
	/**
	 * Every column whose name lacks the _BL suffix is set to N/A, time_stamp included; callers
	 * reset the time afterwards.
	 */
	private void setBlankBaseLineElm(Element blanked){
		ListIterator iterator = blanked.getChildren().listIterator();
		
		while(iterator.hasNext()){
			Element blBlankElm = (Element)iterator.next();
			
			// every non-baseline column is set to N/A
			if(!blBlankElm.getName().endsWith("_BL"))
				blBlankElm.setText("N/A");
		}
	}
}
