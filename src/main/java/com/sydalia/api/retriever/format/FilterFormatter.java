package com.sydalia.api.retriever.format;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.query.ConditionInfo;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.SingleQueryInfo;
import com.sydalia.api.retriever.utils.ValueComperator;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Removes result rows that fail the query's WHERE conditions, after the data has been fetched.
 */
public class FilterFormatter extends AFormatter {
    public FilterFormatter() {
        setFormatterType("filter");
    }

    /**
     * @see com.sydalia.api.retriever.format.IFormatter#execute(com.sydalia.api.retriever.query.QueryInfo,
     *      org.jdom.Element)
     */
    @Override
    public void execute(QueryInfo query, Element rowSet) throws FocalPointException {
        boolean performFormatting = false;
        SingleQueryInfo topQuery = query.getTopSingleQuery();

        if (topQuery != null) {

            // Get the WHERE condition
            List<?> whereItemsList = topQuery.getWhereItems();
            // If we got a valid condition (at least one)
            if (whereItemsList.size() > 0) {

                Map<?, ?> selectItemsMap = topQuery.getSelectedItems();

                int[] dataTypes = new int[whereItemsList.size()];

                // Check if and what should be done with the conditions' list
                for (int i = 0; i < whereItemsList.size(); i++) {
                    ConditionInfo condInfo = null;
                    Object condObj = whereItemsList.get(i);
                    // -1 marks a condition that is skipped or has no matching selected column.
                    dataTypes[i] = -1;

                    /*
                     * Currently we know only of condition objects but might change in the future. Therefore we ignore
                     * other types of objects in the list. However, this can be unnoticed !!!
                     */
                    if (condObj instanceof ConditionInfo) {
                        condInfo = (ConditionInfo) condObj;

                        // Conditions flagged to be ignored neither filter rows nor turn filtering
                        // on.
                        if (!condInfo.getIgnoreByFormatters()) {
                            // Get the field name
                            String fieldName = condInfo.getLeftOperand().getLogName();

                            dataTypes[i] = FormattersManager.getFieldDataType(selectItemsMap, fieldName);

                            // Indicate that we may perform the formatting
                            performFormatting = true;
                        }
                    }
                } // end for - on all the conditions

                // If there is anything to do
                if (performFormatting) {
                    // Apply filter formatting
                    formatForCondition(rowSet, whereItemsList, dataTypes);

                    // If every row was filtered out, the error code is set to 110; this assumes
                    // the rowset already holds an error/code element.
                    List<?> rowsList = rowSet.getChildren("row");
                    if ((rowsList == null) || (rowsList.size() == 0)) {
                        // Add no data found error
                        rowSet.getChild("error").getChild("code").setText("110");
                    }
                } // end if - formatters options are valid
            } // end if - where was valid

        } // end if - there is a top query
    }

    /**
     * Apply the <code>WHERE</code> conditions, if there are any, on the resulted rowset.
     * 
     * @param rowSet the rowset on which to apply the conditions.
     * @param whereItemsList the conditions to apply on the rowset.
     * @param dataTypes the constants data types associated with the conditions.
     * @throws FocalPointException if something went wrong, with error #<code>9020152</code>.
     */
	private void formatForCondition(Element rowSet, List<?> whereItemsList, int[] dataTypes)
            throws FocalPointException {
        // rownum attributes are renumbered from 1 for the rows kept. Rows before the first
        // deletion keep their existing numbers, which already match.
        int i = 0, rowNum = 1;
        boolean isDeleteDone = false;

        try {
            Logger.finest("The rowset before performing the filter:", new Object[] { rowSet });

            List<?> rowsList = rowSet.getChildren("row");
            if (rowsList.size() > 0) {
                // i only advances when a row is kept; a removed row shifts the next one into index
                // i.
                for (; i < rowsList.size(); ) {
                    Element row = (Element) rowsList.get(i);

                    // Check if the condition applies to this row
                    if (ifConditionApplies(row, whereItemsList, dataTypes)) {
                        // If there is at least one delete
                        if (isDeleteDone) {
                            // Change the row number
                            row.setAttribute("rownum", String.valueOf(rowNum));
                        } // end if - reference for the row num
                        rowNum++;
                        i++;
                    } else {
                        // Delete the row
                        rowsList.remove(i);
                        isDeleteDone = true;
                    }

                } // end for - rows in the row set
            } // end if - there are rows to filter

            Logger.finest("The rowset after performing the filter:", new Object[] { rowSet });
        } catch (Exception e) {
            // Any failure, including a missing field element in a row, is reported as 9020152 and
            // the cause is dropped.
            throw FocalPointException.createException("9020152");
        }
    }

    /**
     * Check a given row to determine if a given condition applies to it. If the condition is empty or is defined as to
     * ignore due to some failure (or success) on execution of other format options, the result will be positive
     * (<code>true</code>).
     * 
     * @param rowElement the rowset to apply the condition on.
     * @param whereItemsList the <code>WHERE</code> condition to evaluate.
     * @param dataTypes the constants data types associated with the conditions.
     * @return <code>true</code> if the row matches the condition, <code>false</code> otherwise.
     */
    private boolean ifConditionApplies(Element rowElement, List<?> whereItemsList, int[] dataTypes) {
        boolean isTrue = true;

        // Conditions are combined with AND: the first false stops evaluation.
        for (int i = 0; ((isTrue) && (i < whereItemsList.size())); i++) {
            // Assumes every entry is a ConditionInfo; the check in execute only skipped other
            // types there.
            ConditionInfo cond = (ConditionInfo) whereItemsList.get(i);

            /*
             * Check that the condition is not empty or tagged as to ignore (otherwise, there is no need to check
             * because it will get a positive result and no need to do additional in filter).
             */
            if (!cond.getIgnoreByFormatters()) {
                String fieldName = cond.getLeftOperand().getLogName();
                String fieldVal = rowElement.getChild(fieldName).getText();
                // The right operand's physical name supplies the constant to compare against.
                String condVal = cond.getRightOperand().getPhyName();
                String operator = cond.getOperation();

                // The type comes from the row's own "type" attribute, not from the dataTypes
                // array.
                int dataType = Integer.parseInt(rowElement.getChild(fieldName).getAttributeValue("type"));

                isTrue = ValueComperator.compare(fieldVal, condVal, dataType, operator);
            } // end if - there is an existing condition
        } // end for - on all the conditions

        return isTrue;
    }

}
