package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * This calss extends the response formatter class to operate on the "Average completed response time" stats
 * reply.
 */
public class STCAvgCalcResponseFormatter extends BaseStcAvgResponseFormatter {
	/**
	 * Create a new formatter.
	 * @param aContext - the formatter context this formatter is serving.
	 */
	public STCAvgCalcResponseFormatter(FormatterContext aContext) {
		context = aContext;
	}

	/**
	 * This method calcualte the segmented completed avg response time stats based on the segment 
	 * percentage of durations
	 * @param anActiveDurationThreshold - Given active threshold
	 * @param aCompletedDurationThreshold - Given completed threshold
	 * @param is30SecondSlices - if the represented resolution is 30 seconds.
	 */
	protected void doFormat(float anActiveDurationThreshold, float aCompletedDurationThreshold, boolean is30SecondSlices) throws InsightException{
		try {
			//Retrieve the rows of the completed avg response time response
			List rows = context.pwResponse.getChildren("row");
			Iterator it = rows.iterator();
			//Iterate over the rows
			while (it.hasNext() ) {
				Element row = (Element) it.next();
				//Supply the completed avg response time value from the row 
				Element elCompletedAvgResTime = row.getChild("AVG_RES_TIME_WRAPPER");
				// Falls back to the CURRENT column name when the plain average column is absent.
				if (elCompletedAvgResTime == null) {
					elCompletedAvgResTime = row.getChild("AVG_RES_TIME_WRAPPERCURRENT");
				}
				//If the given value is null > the stats row is not found 
				if (elCompletedAvgResTime == null) {
					// Returns from the whole method, so rows after the first one missing both
					// columns get no AVG_RES_TIME_ columns.
					return;
				}
				//Otherwise, if the value is "N/A" or empty > the resulting calculated value will be N/A as well

				String strCompletedAvg = elCompletedAvgResTime.getText();
				// -1 marks an N/A or empty average, so every segment column of this row stays
				// "N/A".
				double completedAvgVal = -1;
				if (!strCompletedAvg.equals("N/A") && !strCompletedAvg.equals("")) {
				    completedAvgVal = Double.valueOf(strCompletedAvg).doubleValue(); 
				}
				
				//Iterate over all the segment percentage columns
				for (int i = 0; i < 72; i++) {
					//Build and append a calculated segmented completed average time column
					Element avgColumn = new Element("AVG_RES_TIME_" + (i + 1));
					// The column is added as "N/A" first so it exists even when the calculation
					// below is skipped.
					avgColumn.setText("N/A");
					row.addContent(avgColumn);

					//Get the percentage element to use in the calculation
					Element percentColumn = row.getChild("RES_PERCENT_" + (i + 1));
					//If any error > the value will be N/A
					if ((percentColumn == null) || (percentColumn.getText().equals("")) || (percentColumn.getText().equals("N/A")) || (completedAvgVal == -1)) {
						continue;
					}
					//Otherwise calculate and set the value
					double percentValue = Double.valueOf(percentColumn.getText()).doubleValue();
					// The value is the segment's percentage share of the completed average, e.g.
					// 25 percent of 8.0 gives 2.0.
					double imposedAvgTime = (percentValue * completedAvgVal) / 100;
					avgColumn.setText(String.valueOf(imposedAvgTime));
				}
			}
		}
		catch (Exception e) {
			// Any failure, including an unparsable number, is wrapped as an InsightException.
			throw new InsightException(new PsiLogMsg("3010137"), e);
		}
	}
}
