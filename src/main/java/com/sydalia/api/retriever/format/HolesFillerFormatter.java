/*
 * Fills gaps in an integer column of a row set: execute reads the holes format info, finds a start
 * and end value, then re-adds the rows in order and inserts a blank row for each missing stepped
 * value. Blank rows clone the next real row with child texts cleared, except duplicated columns,
 * which keep the first row's values; rownum attributes are renumbered as rows are re-added.
 */
package com.sydalia.api.retriever.format;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

/**
 * The formatter that is responsible to add blank lines.
 */


public class HolesFillerFormatter extends AFormatter {

	public HolesFillerFormatter() {
		setFormatterType(IFormatter.HOLES_FILLER_FORMATTER_TYPE);
	}

	/**
	 * Performs the work - add blank lines.
	 * @param query the query info
	 * @param rowSet the row set
	 */
	@Override
	public void execute(QueryInfo query, Element rowSet)  throws FocalPointException{
		QueryFormattersInfo formattersInfo = query.getQueryFormatters();
		HolesFillerFormatInfo holesFillerInfo = (HolesFillerFormatInfo) formattersInfo.getFormatInfo(IFormatter.HOLES_FILLER_FORMATTER_TYPE);
		long start = 0;
		long end = 0;
		int stepValue = 0;
		int rowNum = 0;
		long currValue = 0;
		boolean isEndOfList = false;

		ArrayList<Object> duplicateCols = null;
		ArrayList<String> duplicateVals = null;

		// No hole filling for the time data type
		if (holesFillerInfo.getDataType() == 1) {
			return;
		}

		try {

			// Copied into a new list because JDOM's getChildren list is live, and the
			// removeChildren call below would otherwise empty it before the rows are walked.
			List<?> rowsList = new ArrayList<Object>(rowSet.getChildren("row"));
			if (rowsList.size() > 0) {
				Logger.finest("The rowset before performing the hole filling", new Object[]{rowSet});
				String colName = holesFillerInfo.getColumnName();
				boolean ascOrder = holesFillerInfo.getAscOrder();
				switch (holesFillerInfo.getDataType()) {
					case 3:{
						if (holesFillerInfo.getStepValue() == null)
							stepValue = 1;
						else
							stepValue = Integer.valueOf(holesFillerInfo.getStepValue()).intValue();
						if (holesFillerInfo.getIsDynamic()) {
							// The first and last rows give the range, which assumes the rows
							// already arrive sorted by this column in the configured order. A column
							// value that is not an integer throws, and the catch block reports it as
							// error 9020154.
							start = Integer.valueOf(((Element)rowsList.get(ascOrder ? 0 : rowsList.size()-1)).getChild(colName).getText()).intValue();
							end = Integer.valueOf(((Element)rowsList.get(ascOrder ? rowsList.size()-1 : 0)).getChild(colName).getText()).intValue();
						}
						else {
							start = Integer.valueOf(holesFillerInfo.getMinValue()).intValue();
							end = Integer.valueOf(holesFillerInfo.getMaxValue()).intValue();
						}
						break;
					}
				}
				// currValue is the value the next output row should carry; it walks from start up
				// to end, or from end down to start.
				if (ascOrder)
					currValue = start;
				else
					currValue = end;

				duplicateCols = holesFillerInfo.getDuplicatedFields();
				if (duplicateCols != null && duplicateCols.size() > 0) {
					duplicateVals = new ArrayList<String>(duplicateCols.size());
					// Duplicated values are captured once from the first row, in the same order as
					// duplicateCols, so setBlankedElement can pair them by index.
					Element row = (Element)rowsList.get(0);
					for (int i = 0; i < duplicateCols.size(); i++) {
						String val = null;
						// Each entry is a String[2] from HolesFillerFormatInfo; its name slot names the column.
						Element col = row.getChild(((String[])duplicateCols.get(i))[HolesFillerFormatInfo.COLUMN_NAME_INDEX]);
						if (col != null)
							val = col.getText();
						duplicateVals.add(val);
					}
				}

				// All rows leave the rowset here and are added back one by one below, so output
				// order and rownum numbering come only from this loop.
				rowSet.removeChildren("row");
				int i = 0;
				// Ascending, step 1, rows 1,2,4: rows 1 and 2 are emitted, the gap leaves
				// currValue at 3 with row 4 pending, so a blank row 3 is added, then row 4 sets
				// isEndOfList and the loop ends at currValue 5, giving 1,2,3,4.
				while (((ascOrder && currValue <= end) || (!ascOrder && currValue >= start))) {
					Element rowElm = (Element)rowsList.get(i);
					String valStr = rowElm.getChild(colName).getText();
					long rowValue = 0;
					switch (holesFillerInfo.getDataType()) {
						case 3:
							rowValue = Integer.valueOf(valStr).intValue();
							break;
					}

					// Emits every consecutive row equal to currValue, so repeated values stay
					// together; i stops at the last index and isEndOfList marks that all rows are
					// out.
					while (!isEndOfList && rowValue == currValue) {
						rowNum++;
						rowElm.setAttribute("rownum", String.valueOf(rowNum));
						rowSet.addContent(rowElm.detach());
						if (i < rowsList.size() - 1)
							i++;
						else
							isEndOfList = true;
						if (!isEndOfList) {
							rowElm = (Element)rowsList.get(i);
							valStr = rowElm.getChild(colName).getText();
							rowValue = 0;
							switch (holesFillerInfo.getDataType()) {
								case 3:
									rowValue = Integer.valueOf(valStr).intValue();
									break;
							}
							if (rowValue != currValue) {
								currValue = incrementValue(holesFillerInfo.getDataType(), currValue, ascOrder, stepValue);
							}
						}
					}
					// A blank row is made when the pending row lies beyond currValue in the walk
					// direction, or when the scan sits on the last index with rows still pending.
					if (!isEndOfList && ((rowValue > currValue && ascOrder) || (rowValue < currValue && !ascOrder) || (i == rowsList.size() - 1))) {
						Element blankRowElm = (Element)rowElm.clone();
						setBlankedElement(blankRowElm, duplicateCols, duplicateVals);
						String newTime = null;
						switch (holesFillerInfo.getDataType()) {
							case 3:
								newTime = String.valueOf(currValue);
								break;
						}
						if (newTime != null) {
							blankRowElm.getChild(colName).setText(newTime);
						}
						rowNum++;
						blankRowElm.setAttribute("rownum", String.valueOf(rowNum));
						rowSet.addContent(blankRowElm.detach());
					}
					currValue = incrementValue(holesFillerInfo.getDataType(), currValue, ascOrder, stepValue);

				}
				Logger.finest("The rowset after performing the hole filling", new Object[]{rowSet});
			}
		}
		catch (Exception e) {
			throw FocalPointException.createException("9020154");
		}
	}

	/**
	 * Returns inValue moved by stepValue, up for ascending or down for descending; for any data
	 * type other than 3 it returns 0.
	 */
	private static long incrementValue(int dataType, long inValue, boolean ascOrder, int stepValue) {
		long outValue = 0;
		int deltaSign = ascOrder ? 1 : -1;
		switch (dataType) {
			case 3:
				outValue = inValue + deltaSign * stepValue;
				break;
		}
		return outValue;

	}

	/**
	 * Sets the blank values to the given element.
	 * @param newElement
	 */
	private static void setBlankedElement(Element newElement, ArrayList<?> duplicateCols, ArrayList<String> duplicateVals) {

		// Clears the text of every direct child, then writes back the first row's values for the
		// duplicated columns.
		ListIterator<?> iterator = newElement.getChildren().listIterator();
		while (iterator.hasNext()) {
			Element currElm = (Element) iterator.next();
			currElm.setText("");
		}
		if (duplicateCols != null) {
			for (int i = 0; i < duplicateCols.size(); i++) {
				Element col = newElement.getChild(((String[])duplicateCols.get(i))[HolesFillerFormatInfo.COLUMN_NAME_INDEX]);
				if (col != null)
					col.setText(duplicateVals.get(i));
			}
		}
	}

}
