/*
 * Smooths per-column average response times in a response's rows by also counting up to N earlier
 * time slices, N read from Env in the constructor. Every per-slice array has N+1 cells: cells
 * 0..N-1 hold history, oldest first, and cell N holds the slice being formatted. doFormat first
 * removes the leading N rows from the response to seed that history, then for each remaining row
 * adds 72 AVG_RES_TIME_k columns, calls getSumOfResponseTimeSums to decide how far back to reach,
 * and afterwards shifts every array left one cell so the current slice becomes history for the
 * next row. Debug output is gathered in AccuracyValuesLogMessage.
 */
package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.shared.ColumnWidthFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class StcN5AvgResponseFormatter extends BaseStcAvgResponseFormatter {

    /*
        Number of previous slices used for slice smoothing
     */
    private int numberOfPreviousSlicesToUse;

    /**
     * RES_REQUESTS per slice; a zero here lets getSumOfResponseTimeSums accept a slice without
     * checking the thresholds.
     */
    private int[] completeExecutions;
    /**
     * Number of executions that started in the previous slices and completed in this slice
     */
    private int[] completeExecutionsThatWereActiveInPrevSlice;

    /**
     * COMPLETE_RES_TIME per slice; minus completedDurationInTimeslice it gives the duration that
     * lies outside the slice.
     */
    private double[] completedDuration;

    /**
     * COMP_DUR_IN_TIMESLICE_SUM per slice; the previous cell is the divisor of the active-duration
     * ratio.
     */
    private double[] completedDurationInTimeslice;

    /**
     * N-1, N-2, ...
     * Each cell holds 72 values of response time
     */
    private double[][] responseTimes;

    /**
     * RES_TIME per slice, the total that the per-column RES_TIME_k values are divided by when
     * smoothing.
     */
    private double[] responseTimeSums;

    public StcN5AvgResponseFormatter(FormatterContext aContext) {

        context = aContext;

        numberOfPreviousSlicesToUse = Env.get("stc.sts-number-of-previous-slices-to-use-in-avg-fix", EnvDefaults.STS_NUMBER_OF_PREVIOUS_SLICES_TO_USE_IN_AVG_FIX);

        PsiLog.log(PsiConstants.PSI_SQL_DBG, "Number of previous slices to use in slice smoothing: " + numberOfPreviousSlicesToUse, "StcN5AvgResponseFormatter.java", "doFormat");

        // One cell per history slice plus one for the current slice, so with N = 5 the arrays have
        // 6 cells and index 5 is current.
        int arraySize = numberOfPreviousSlicesToUse + 1;
        completeExecutions = new int[arraySize];
        completeExecutionsThatWereActiveInPrevSlice = new int[arraySize];
        completedDuration = new double[arraySize];
        completedDurationInTimeslice = new double[arraySize];
        responseTimes = new double[arraySize][72];
        responseTimeSums = new double[arraySize];
    }

    @Override
    protected void doFormat(float anActiveDurationThreshold,
                            float aCompletedDurationThreshold,
                            boolean is30SecondSlices) throws InsightException {

        // Removing through this iterator takes the history rows out of the response, so only rows
        // from the N+1th on are returned.
        Iterator<Element> rowsIterator = context.pwResponse.getChildren("row").iterator();

        //  take the first numberOfPreviousSlicesToUse slices out of the response and keep them as history
        for (int i = 0; i < numberOfPreviousSlicesToUse; i++) {
            if (rowsIterator.hasNext()) {
                Element row = rowsIterator.next();
                rowsIterator.remove();

                completeExecutions[i] = getInt(row.getChild("RES_REQUESTS"));
                completeExecutionsThatWereActiveInPrevSlice[i] = getInt(row.getChild("COMP_EXEC_THAT_STARTED_IN_PREV"));
                completedDuration[i] = getDouble(row.getChild("COMPLETE_RES_TIME"));
                completedDurationInTimeslice[i] = getDouble(row.getChild("COMP_DUR_IN_TIMESLICE_SUM"));
                responseTimeSums[i] = getDouble(row.getChild("RES_TIME"));

                for (int j = 0; j < 72; j++) {
                    responseTimes[i][j] = getDouble(row.getChild("RES_TIME_" + (j + 1)));
                    //  Cancel slice smoothing for already passed slices.
                    Element avgColumn = new Element("AVG_RES_TIME_" + (j + 1));

                    avgColumn.setText("N/A");
                    row.addContent(avgColumn);
                }
            }
        }

        // Stays at N for every row; rotation, not the index, moves data back in time.
        int currentSliceIndex = numberOfPreviousSlicesToUse;

        while (rowsIterator.hasNext()) {
            Element row = rowsIterator.next();
            Element elCompletedAvgResTime = row.getChild("AVG_RES_TIME_WRAPPER");

            if (elCompletedAvgResTime == null) {
                elCompletedAvgResTime = row.getChild("AVG_RES_TIME_WRAPPERCURRENT");
            }

            // A row lacking both wrapper columns ends formatting, and it and all later rows get no
            // AVG_RES_TIME columns.
            if (elCompletedAvgResTime == null) {
                return;
            }

            double longestDuration = getDouble(row.getChild("LONGEST_RESPONSE_TIME"));

            completeExecutions[currentSliceIndex] = getInt(row.getChild("RES_REQUESTS"));
            completeExecutionsThatWereActiveInPrevSlice[currentSliceIndex] = getInt(row.getChild("COMP_EXEC_THAT_STARTED_IN_PREV"));
            completedDuration[currentSliceIndex] = getDouble(row.getChild("COMPLETE_RES_TIME"));
            completedDurationInTimeslice[currentSliceIndex] = getDouble(row.getChild("COMP_DUR_IN_TIMESLICE_SUM"));

            double completedAvgVal = getDoubleOrInvalidData(elCompletedAvgResTime);

            float accuracyValue = getFloat(row.getChild("ACCURACY_VALUE"));

            String timestamp = row.getChildText("TIME_STAMP");

            responseTimeSums[currentSliceIndex] = getDouble(row.getChild("RES_TIME"));

            // Filled by getSumOfResponseTimeSums; cells it does not reach stay false, which stops
            // the backward walk below at the same slice.
            boolean[] shouldWeAddThisSlice = new boolean[numberOfPreviousSlicesToUse];

            // getFloat returns -1 for a missing, empty or "N/A" value, so a missing accuracy value
            // never allows smoothing.
            boolean completedDurationThresholdFlag = accuracyValue != -1 && accuracyValue <= aCompletedDurationThreshold;

            double responseTimeSum = getSumOfResponseTimeSums(shouldWeAddThisSlice,
                    anActiveDurationThreshold,
                    completedDurationThresholdFlag,
                    longestDuration);

            AccuracyValuesLogMessage accuracyValuesString = new AccuracyValuesLogMessage();

            for (int i = 0; i < 72; i++) {
                Element avgColumn = new Element("AVG_RES_TIME_" + (i + 1));
                row.addContent(avgColumn);

                double percentValue = getDoubleOrInvalidData(row.getChild("RES_PERCENT_" + (i + 1)));

                if (percentValue == -1 || completedAvgVal == -1) {
                    avgColumn.setText("N/A");
                } else {
                    // Unsmoothed value: e.g. RES_PERCENT 25 with an average of 4.0 gives 25 * 4.0
                    // / 100 = 1.0.
                    avgColumn.setText(Double.toString((percentValue * completedAvgVal) / 100));
                }

                responseTimes[currentSliceIndex][i] = getDouble(row.getChild("RES_TIME_" + (i + 1)));

                // Smoothing replaces the value above only when the row has an average and the
                // accepted response time total is positive.
                if (completedAvgVal != -1 && responseTimeSum > 0) {
                    double responseTime = responseTimes[currentSliceIndex][i];

                    List<Double> timesListForLog = new ArrayList<Double>();

                    timesListForLog.add(responseTimes[currentSliceIndex][i]);
                    timesListForLog.add(responseTimeSums[currentSliceIndex]);

                    // Walks back from the newest history slice and stops at the first one not
                    // accepted, matching how the total was summed.
                    for (int j = currentSliceIndex - 1; j >= 0; j--) {

                        if (!shouldWeAddThisSlice[j]) break;

                        responseTime += responseTimes[j][i];
                        timesListForLog.add(responseTimes[j][i]);
                        timesListForLog.add(responseTimeSums[j]);
                    }

                    // Here percentValue is a fraction, not a percent, so there is no division by
                    // 100: e.g. current RES_TIME_k 2 and one accepted slice with 3, totals 10 and
                    // 15, gives 5 / 25 = 0.2, times an average of 4.0 gives 0.8.
                    percentValue = responseTime / responseTimeSum;
                    String fixedAvgResponseTime = Double.toString(percentValue * completedAvgVal);
                    if (PsiLog.idDebug(PsiConstants.PSI_SQL_DBG)) {
                        // A list longer than 2 means at least one earlier slice was added, so only
                        // values that smoothing actually changed get logged.
                        if (timesListForLog.size() > 2 && !avgColumn.getText().equals("N/A")) {
                            accuracyValuesString.appendValues(avgColumn.getName(),
                                                               avgColumn.getText(),
                                                               fixedAvgResponseTime,
                                                               timesListForLog.toArray(new Double[timesListForLog.size()]));
                        }
                    }
                    avgColumn.setText(fixedAvgResponseTime);
                }
            }

            //  make room for the next slice
            rotateArray(completeExecutions);
            // Shifting left drops cell 0 and copies cell N into N-1; cell N keeps its old value
            // until the next row overwrites it.
            rotateArray(completeExecutionsThatWereActiveInPrevSlice);
            rotateArray(completedDuration);
            rotateArray(completedDurationInTimeslice);
            rotateArray(responseTimes);
            rotateArray(responseTimeSums);

            if (PsiLog.idDebug(PsiConstants.PSI_SQL_DBG)) {
                if (accuracyValuesString.hasContent()) {
                    PsiLog.log(PsiConstants.PSI_SQL_DBG,
                               "Response time was fixed [timestamp=" + timestamp + ", accuracy-value=" + accuracyValue + ", total-avg-resp-time=" + completedAvgVal + "]\n" + accuracyValuesString,
                               "STCAvgCalcResponseFormatter.java", "doFormat");
                }
            }
        }
    }

    /**
     * A missing element, empty text or "N/A" counts as 0 executions.
     */
    private int getInt(Element anElement) {
        if (anElement != null) {
            String text = anElement.getText();

            if (!text.equals("") && !text.equals("N/A")) {
                return Integer.parseInt(text);
            }
        }
        return 0;
    }

    /**
     * Returns -1 for missing data so callers can tell it apart from a real zero.
     */
    private float getFloat(Element anElement) {
        if (anElement != null) {
            String text = anElement.getText();

            if (!text.equals("") && !text.equals("N/A")) {
                return Float.parseFloat(text);
            }
        }

        return -1;
    }

    private double getDouble(Element anElement) {
        if (anElement != null) {
            String text = anElement.getText();

            if (!text.equals("") && !text.equals("N/A")) {
                return Double.parseDouble(text);
            }
        }
        return 0;
    }

    /**
     * Like getDouble but returns -1 for missing data; doFormat reads -1 as no value and writes
     * "N/A".
     */
    private double getDoubleOrInvalidData(Element anElement) {
        if (anElement != null) {
            String text = anElement.getText();

            if (!text.equals("") && !text.equals("N/A")) {
                return Double.parseDouble(text);
            }
        }
        return -1;
    }

    private void rotateArray(int[] anArray) {
        for (int i = 0; i < anArray.length - 1; i++) {
            anArray[i] = anArray[i + 1];
        }
    }

    private void rotateArray(double[] anArray) {
        for (int i = 0; i < anArray.length - 1; i++) {
            anArray[i] = anArray[i + 1];
        }
    }

    /**
     * Copies each row instead of moving the reference; otherwise cells N-1 and N would share one
     * array, and writing the current slice's values would overwrite the history.
     */
    private void rotateArray(double[][] anArray) {
        for (int i = 0; i < anArray.length - 1; i++) {
            double[] newArray = new double[anArray[i + 1].length];
            System.arraycopy(anArray[i + 1], 0, newArray, 0, anArray[i + 1].length);
            anArray[i] = newArray;
        }
    }

    private double getSumOfResponseTimeSums(boolean[] anAddSliceFlagsArray,
                                            float anActiveDurationThreshold,
                                            boolean aCompletedDurationThresholdFlag,
                                            double aLongestDuration) {
        // Converts the longest duration into slices, capped at N: 45 gives 45/30 + 15/30 = 2.0, so
        // 2 slices; 40 gives 1.33 + 0.33, rounded up to 2; 0 gives 0, so no earlier slice is
        // added.
        int numberOfPreviousSlicesToCheck = Math.min(numberOfPreviousSlicesToUse, (int) Math.ceil((aLongestDuration / 30) + (aLongestDuration % 30) / 30));

        // Starts with the current slice's total, which is always counted.
        double responseTimeSum = responseTimeSums[numberOfPreviousSlicesToUse];

        for (int i = numberOfPreviousSlicesToUse - 1; i >= numberOfPreviousSlicesToUse - numberOfPreviousSlicesToCheck; i--) {
            // Slice 0 has no earlier cell to divide by, so it always passes. Otherwise the smaller
            // of active executions * 30 and the duration outside the slice is divided by the
            // previous slice's in-slice duration; a zero divisor gives Infinity for a positive
            // numerator or NaN for zero, and NaN fails the comparison.
            boolean activeDurationThresholdFlag = (i == 0) ||
                                                    (Math.min(completeExecutionsThatWereActiveInPrevSlice[i] * 30,
                                                              completedDuration[i] - completedDurationInTimeslice[i]) /
                                                    completedDurationInTimeslice[i - 1] > anActiveDurationThreshold);

            // Accepts a slice with no completed executions, or one that passes both thresholds;
            // the first rejected slice ends the walk, so only a contiguous run of recent slices is
            // summed.
            anAddSliceFlagsArray[i] = completeExecutions[i] == 0 || (activeDurationThresholdFlag && aCompletedDurationThresholdFlag);

            if (anAddSliceFlagsArray[i]) {
                responseTimeSum += responseTimeSums[i];
            } else {
                break;
            }

        }

        return responseTimeSum;
    }

    /**
     * Collects one table row per smoothed column and renders it as text only when PSI_SQL_DBG
     * debug is on at construction.
     */
    private class AccuracyValuesLogMessage {
        private boolean isEnabled;
        private boolean hasContent;
        private int rowLength;
        private ColumnWidthFormatter columnFormatter;

        /**
         * The header names the original and fixed averages, then a time and total pair for the
         * current slice and each earlier slice.
         */
        public AccuracyValuesLogMessage() {
            isEnabled = PsiLog.idDebug(PsiConstants.PSI_SQL_DBG);

            if (isEnabled) {
                String[] columnNames = {"TIER NAME",
                                        "AVG RESP TIME",
                                        "FIXED AVG RESP TIME",
                                        "N RESP TIME",
                                        "N RESP TIME SUM",
                                        "N-1 RESP TIME",
                                        "N-1 RESP TIME SUM",
                                        "N-2 RESP TIME",
                                        "N-2 RESP TIME SUM",
                                        "N-3 RESP TIME",
                                        "N-3 RESP TIME SUM",
                                        "N-4 RESP TIME",
                                        "N-4 RESP TIME SUM",
                                        "N-5 RESP TIME",
                                        "N-5 RESP TIME SUM"};

                rowLength = columnNames.length;
                columnFormatter = new ColumnWidthFormatter(5);

                columnFormatter.addRow(columnNames);
            }
        }

        /**
         * Cells start as '-' so slices that were not added show as dashes; the time and total
         * pairs fill from the fourth cell on in the order doFormat collected them, newest first.
         */
        public void appendValues(String aTierName,
                                 String anOriginalAvgRespTime,
                                 String aFixedAvgRespTime,
                                 Double... aResponseTimes) {
            if (isEnabled) {
                hasContent = true;

                Object[] row = new Object[rowLength];
                Arrays.fill(row, '-');
                System.arraycopy(new Object[]{aTierName, anOriginalAvgRespTime, aFixedAvgRespTime}, 0, row, 0, 3);
                System.arraycopy(aResponseTimes, 0, row, 3, aResponseTimes.length);

                columnFormatter.addRow(row);
            }
        }

        public boolean hasContent() {
            return hasContent;
        }

        @Override
        public String toString() {
            // When debug was off at construction, returns a fixed notice instead of the table.
            if (isEnabled) {
                StringBuilder buffer = new StringBuilder();

                for (String s : columnFormatter.getRows()) {
                    buffer.append(s);
                }

                return buffer.toString();
            } else {
                return "Accuracy fix was DISABLED";
            }
        }
    }
}
