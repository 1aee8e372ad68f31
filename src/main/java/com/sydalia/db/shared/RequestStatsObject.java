package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Logger;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The object containing all the information and the aggregated statistics for
 * one or more requests belonging to a single batch.
 * 
 * <ul> <li> Aggregating an execution updates the object's data members
 * containing the aggregated statistics and parses the request descriptor(s)
 * in order to get some of the additional members. </li>
 * 
 * <li> A single execution can be logged by itself in a log file. </li>
 * 
 * <li> The aggregated statistics can be printed as a summary line or as an
 * XML row. </li> </ul>
 * 
 */
public class RequestStatsObject implements Comparable {
    /**
    * Implementation of comparable Interface.
    */
    @Override
    public int compareTo(Object o) {
        // Ordering and equality follow only the hash key (message code, "_", internal key), so two
        // objects for the same batch compare as equal whatever their aggregated statistics.
        // Passing any other type throws ClassCastException.
        return m_hashKey.compareTo(((RequestStatsObject) o).getHashKey());
    }

    /**
     * One formatter per object, reused by logAnExecution and printXMLStatsRow. SimpleDateFormat
     * keeps internal state, so this object must not format from two threads at once.
     */
    private SimpleDateFormat m_lFormatter;

    /**
     * Padding source for the fixed-width columns. Every width used below is far shorter than this
     * string, so the substring calls cannot run past its end.
     */
    private final String SPACES = "                                                                                                          ";
    /**
    * Identifier of batch
    */
    private final String m_messageCode;

    /**
    * Each batch is uniquely identified by the internal key. This field is
    * part of each line.
    */
    private final String m_internalKey;

    /**
    * Each batch is uniquely identified by appending the message code, "_" and
    * m_internalKey.
    */
    private final String m_hashKey;

    /**
     * The ArrayList holding the batch's requests descriptors.
     */
    private final ArrayList m_requestsDescriptors;

    /**
     * List of all "className" identifiers of the requests descriptors
     */
    private String m_batchName = "";

    /**
     * List of all "userID" identifiers of the requests descriptors
     */
    private String m_userID = "";
    /**
     * List of all "requestID" identifiers of the requests descriptors
     */
    private String m_requestID = "";

    /**
     * List of all "sphere" identifiers of the requests descriptors
     */
    private String m_sphere = "";
    /**
     * List of all "entity" identifiers of the requests descriptors
     */
    private String m_entity = "";
    /**
     * List of all "method" identifiers of the requests descriptors
     */
    private String m_method = "";
    /**
     * The first "summaryLevel" identifier found in the requests descriptors
     */
    private String m_summaryLevel = "";
    /**
     * List of all "parsingType" identifiers of the requests descriptors
     */
    private String m_parsingType = "";
    /**
     * List of all "requestNum" identifiers of the requests descriptors
     */
    private String m_requestNum = "";

    /**
     * Total duration for executing the batch requests. The unit is millisecond.
     */
    private long m_totalDuration = 0;

    /**
     * Number of aggregated requests
     */
    private long m_executions = 0;
    /**
     * Min duration for executing the batch requests. The unit is millisecond.
     */
    private long m_minDuration = Long.MAX_VALUE;
    /**
     * Max duration for executing the batch requests. The unit is millisecond.
     */
    private long m_maxDuration = Long.MIN_VALUE;

    /**
     * drDuration
     */
    private long m_drDuration = 0;
    /**
     * pwDuration
     */
    private long m_pwDuration = 0;
    /**
     * tunerDuration
     */
    private long m_tunerDuration = 0;
    /**
     * calculated front processing duration.
     */
    private long m_fpDuration = 0;

    /**
     * Initializes new stats object, common for all similar requests.
     * 
     * @param messageCode
     * @param requestsDescriptors
     * @param internalKey
     * @param log
     */
    public RequestStatsObject(String messageCode,
            ArrayList requestsDescriptors, String internalKey, Logger log) {

        m_messageCode = messageCode;
        m_requestsDescriptors = requestsDescriptors;
        m_internalKey = internalKey;
        // The key is built once here and never changes, so it can serve as a map key. A null
        // message code produces the text "null_..." instead of failing.
        m_hashKey = messageCode + "_" + m_internalKey;
        m_lFormatter = Utils.getFormatter("yyyy-MM-dd HH:mm:ss.SSS");
        log.finest("New object was created. Object's HashKey = " + this.m_hashKey);
    }

    /**
     * Returns hash key
     * 
     * @return The hash key of the object
     */
    public String getHashKey() {
        return m_hashKey;
    }

    /**
     * Aggregates an execution to the batch, i.e. adds a new request to this
     * batch
     * 
     * @param startTimeMillis
     * @param endTimeMillis
     * @param statsBreakdown
     *            container to the object with additional information.
     */
    public void aggregate(long startTimeMillis, long endTimeMillis,
            HashMap statsBreakdown) {
        // Durations are in milliseconds. If the end is earlier than the start, the result is
        // negative and is still added into the totals and the min and max.
        long totalDuration = endTimeMillis - startTimeMillis;
        long drDuration = 0;
        long pwDuration = 0;
        long tunerDuration = 0;

        m_totalDuration += totalDuration;
        m_executions++;

        // Min and max start at Long.MAX_VALUE and Long.MIN_VALUE, so the first execution sets
        // both. Until then, printing them would show those extremes divided by 1000.
        if (totalDuration > m_maxDuration) {
            m_maxDuration = totalDuration;
        }

        if (totalDuration < m_minDuration) {
            // first executions
            m_minDuration = totalDuration;
        }

        // With no breakdown, none of the four component totals changes. In that case fp, dr, pw
        // and tuner no longer add up to the total duration.
        if (statsBreakdown != null) {
            if (statsBreakdown.get("DrRequestDuration") != null) {
                // A value stored under this key that is not a Long throws ClassCastException.
                drDuration = ((Long) statsBreakdown.get("DrRequestDuration"))
                        .longValue();
            }
            if (statsBreakdown.get("PWRequestDuration") != null) {
                pwDuration = ((Long) statsBreakdown.get("PWRequestDuration"))
                        .longValue();
            }
            if (statsBreakdown.get("TunerExecutionDuration") != null) {
                tunerDuration = ((Long) statsBreakdown
                        .get("TunerExecutionDuration")).longValue();
            }
            // Front-processing time is whatever the three reported parts do not account for.
            // Example: total 500, dr 120, pw 80, tuner 0 gives fp 300. If the parts exceed the
            // total, the result is negative.
            long fpDuration = totalDuration
                    - (drDuration + pwDuration + tunerDuration);

            m_drDuration += drDuration;
            m_pwDuration += pwDuration;
            m_tunerDuration += tunerDuration;
            m_fpDuration += fpDuration;
        }
        // The descriptor list is parsed only on the first aggregation, so each list field holds
        // its values once. summaryLevel keeps only the first value.
        if (m_executions == 1) {
            this.parseRequestsDescriptors();
        }

    } // aggregate

    /**
     * Logs the execution directly into the given log writer. The information
     * to log is this object and the parameter list.
     * <ul>

     * <li>The message code beginning at position 1</li>
     * 
     * <li>Date of the request start. Date time format like
     * yyyy-MM-dd HH:mm:ss.SSS starting at position 21</li>
     * 
     * <li>Date of the request end. Date time format like
     * yyyy-MM-dd HH:mm:ss.SSS starting at position 49
     * 
     * <li>Duration format like 3453343.333 starting at position 77</li>
     * 
     * <li>drDuration starting at position 96</li>
     * 
     * <li>pwDuration starting at position 112</li>
     * 
     * <li>tunerDuration starting at position 128</li>
     * 
     * <li>The internal key starting at position 147</li>
     * 
     * @param logWriter
     * @param startTimeMillis
     * @param endTimeMillis
     * @param statsBreakdown
     */
    public void logAnExecution(PrintWriter logWriter, long startTimeMillis,
            long endTimeMillis, HashMap statsBreakdown) {
        // Unlike aggregate, this method needs a non-null statsBreakdown. A null breakdown throws
        // NullPointerException at the first get.
        String startTime = m_lFormatter.format(new Timestamp(startTimeMillis));
        String endTime = m_lFormatter.format(new Timestamp(endTimeMillis));
        // The milliseconds are converted to seconds with three decimals. Example: 1234567 ms gives
        // "1234.567". BigDecimal is built from the double so that setScale yields a fixed
        // three-digit scale.
        String totDuration = (new BigDecimal((endTimeMillis - startTimeMillis) / 1000.0)).setScale(3,
                BigDecimal.ROUND_HALF_UP).toString();
        String drDuration = "0";
        String pwDuration = "0";
        String tunerDuration = "0";

        if (statsBreakdown.get("DrRequestDuration") != null) {
            drDuration = (new BigDecimal(((Long) statsBreakdown
                    .get("DrRequestDuration")).longValue() / 1000.0)).setScale(
                    3, BigDecimal.ROUND_HALF_UP).toString();
        }
        if (statsBreakdown.get("PWRequestDuration") != null) {
            pwDuration = (new BigDecimal(((Long) statsBreakdown
                    .get("PWRequestDuration")).longValue() / 1000.0)).setScale(
                    3, BigDecimal.ROUND_HALF_UP).toString();
        }
        if (statsBreakdown.get("TunerExecutionDuration") != null) {
            tunerDuration = (new BigDecimal(((Long) statsBreakdown
                    .get("TunerExecutionDuration")).longValue() / 1000.0))
                    .setScale(3, BigDecimal.ROUND_HALF_UP).toString();
        }

        // The columns are left-aligned by padding and then truncated to fixed widths of 20, 28,
        // 28, 19, 16, 16 and 19, which places them at the documented positions 1, 21, 49, 77, 96,
        // 112 and 128. Longer values are cut off silently.
        logWriter.print((this.m_messageCode + SPACES).substring(0, 20));
        // <messCode>
        logWriter.print((startTime + SPACES).substring(0, 28));
        // <startTime>
        logWriter.print((endTime + SPACES).substring(0, 28));
        // <endTime>
        logWriter.print((totDuration + SPACES).substring(0, 19));
        // <totDuration>
        logWriter.print((drDuration + SPACES).substring(0, 16));
        // <drDuration>
        logWriter.print((pwDuration + SPACES).substring(0, 16));
        // <pwDuration>
        logWriter.print((tunerDuration + SPACES).substring(0, 19));
        // <tunerDuration>
        logWriter.print(this.m_internalKey);
        // The writer is flushed after each line so that every execution reaches the log even if
        // the process stops later.
        logWriter.println();
        logWriter.flush();
    } // logAnExecution

    /**
     * Prints the aggregated statistics as a single summary line.
     * 
     * <li>The message code beginning at position 1</li>
     * 
     * <li>Number of executions with right justification starting at
     * position 21</li>
     * 
     * <li>Totalduration with right justification, format like 3453343.333
     * starting at position 34</li>
     * 
     * <li>AverageDuration, format like 3453343.333 starting at position 51</li>
     * 
     * <li>Mindduration with right justification, format like 3453343.333
     * starting at position 66</li>
     * 
     * <li>Maxduration with right justification, format like 3453343.333
     * starting at position 81</li>
     * 
     * <li>fpDuration format like 3453343.333 starting at position 96</li>
     * 
     * <li>drDuration starting at position 110</li>
     * 
     * <li>pwDuration starting at position 124</li>
     * 
     * <li>tunerDuration starting at position 138</li>
     * 
     * <li>The internal key starting at position 155</li>
     * 
     * @param summaryWriter
     */
    public void printStatsLine(PrintWriter summaryWriter) {
        String totDuration = (new BigDecimal(m_totalDuration / 1000.0)).setScale(3,
                BigDecimal.ROUND_HALF_UP).toString();
        String minDuration = (new BigDecimal(m_minDuration / 1000.0)).setScale(3,
                BigDecimal.ROUND_HALF_UP).toString();
        String maxDuration = (new BigDecimal(m_maxDuration / 1000.0)).setScale(3,
                BigDecimal.ROUND_HALF_UP).toString();
        // The average divides by m_executions. Because of the double cast, zero executions gives
        // NaN, and new BigDecimal then throws NumberFormatException. Call this only after at least
        // one aggregate.
        String avgDuration = (new BigDecimal((double) m_totalDuration / m_executions / 1000.0))
                .setScale(3, BigDecimal.ROUND_HALF_UP).toString();
        String fpDuration = (new BigDecimal(m_fpDuration / 1000.0)).setScale(3,
                BigDecimal.ROUND_HALF_UP).toString();
        String drDuration = (new BigDecimal(m_drDuration / 1000.0)).setScale(3,
                BigDecimal.ROUND_HALF_UP).toString();
        String pwDuration = (new BigDecimal(m_pwDuration / 1000.0)).setScale(3,
                BigDecimal.ROUND_HALF_UP).toString();
        String tunerDuration = (new BigDecimal(m_tunerDuration / 1000.0))
                .setScale(3, BigDecimal.ROUND_HALF_UP).toString();
        String executions = Long.toString(m_executions);

        // The numeric columns are right-aligned. Padding with N spaces and then dropping the
        // value's length leaves exactly N characters. Example: N=10 with "42" gives 8 spaces
        // followed by "42". A value longer than N throws StringIndexOutOfBoundsException.
        summaryWriter.print((this.m_messageCode + SPACES).substring(0, 20));
        // <messCode>
        summaryWriter.print((SPACES.substring(0, 10) + executions).substring(executions
                .length())
                + "   ");
        // <No. of Executions>
        summaryWriter.print((SPACES.substring(0, 14) + totDuration).substring(totDuration
                .length())
                + "   ");
        // <totDuration>
        summaryWriter.print((SPACES.substring(0, 12) + avgDuration).substring(avgDuration
                .length())
                + "   ");
        // <avgDuration>
        summaryWriter.print((SPACES.substring(0, 12) + minDuration).substring(minDuration
                .length())
                + "   ");
        // <minDuration>
        summaryWriter.print((SPACES.substring(0, 12) + maxDuration).substring(maxDuration
                .length())
                + "   ");
        // <maxDuration>
        summaryWriter.print((SPACES.substring(0, 11) + fpDuration).substring(fpDuration
                .length())
                + "   ");
        // <fpDuration>
        summaryWriter.print((SPACES.substring(0, 11) + drDuration).substring(drDuration
                .length())
                + "   ");
        // <drDuration>
        summaryWriter.print((SPACES.substring(0, 11) + pwDuration).substring(pwDuration
                .length())
                + "   ");
        // <pwDuration>
        summaryWriter.print((SPACES.substring(0, 14) + tunerDuration).substring(tunerDuration
                .length())
                + "   ");
        // <tunerDuration>
        summaryWriter.print(this.m_internalKey);
        // Unlike logAnExecution, this method does not flush. Flushing is left to the owner of
        // summaryWriter.
        summaryWriter.println();
    } // printStatsLine

    /**
     * Prints the aggregated statistics as an XML row.
     * 
     * A row will be written in this format:
     * 
     * <row>
     * <startTime>yyyy-MM-dd HH:mm:ss.SSS</startTime>
     * <functionName>&lt;MC_MESSAGE_CODE&gt;</functionName>
     * <executions>NN</executions>
     * <totDuration>NN.NNN</totDuration>
     * <avgDuration>NN.NNN</avgDuration>
     * <minDuration>NN.NNN</minDuration>
     * <maxDuration>NN.NNN</maxDuration>
     * <fpDuration>NN.NNN</fpDuration>
     * <drDuration>NN.NNN</drDuration>
     * <pwDuration>NN.NNN</pwDuration>
     * <tunerDuration>NN.NNN</tunerDuration>
     * <internalKey>_NNNN</internalKey>
     * <batchName>...</batchName>
     * <userID>..</userID>
     * <requestID>NN..</requestID>
     * <sphere>NN...</sphere>
     * <entity>NNNN...</entity>
     * <method>NNN</method>
     * <summaryLevel>N..</summaryLevel>
     * <parsingType>N.</parsingType>
     * <requestNum>N.</requestNum>
     * </row>
     * 
     * @param xmlWriter
     * @param intervalStartTime
     */
    public void printXMLStatsRow(PrintWriter xmlWriter, long intervalStartTime) {
        // The same conversions are used as in printStatsLine. The zero-executions failure on the
        // average applies here too.
        String totDuration = (new BigDecimal(m_totalDuration / 1000.0)).setScale(3,
                BigDecimal.ROUND_HALF_UP).toString();
        String minDuration = (new BigDecimal(m_minDuration / 1000.0)).setScale(3,
                BigDecimal.ROUND_HALF_UP).toString();
        String maxDuration = (new BigDecimal(m_maxDuration / 1000.0)).setScale(3,
                BigDecimal.ROUND_HALF_UP).toString();
        String avgDuration = (new BigDecimal((double) m_totalDuration / m_executions / 1000.0))
                .setScale(3, BigDecimal.ROUND_HALF_UP).toString();
        String fpDuration = (new BigDecimal(m_fpDuration / 1000.0)).setScale(3,
                BigDecimal.ROUND_HALF_UP).toString();
        String drDuration = (new BigDecimal(m_drDuration / 1000.0)).setScale(3,
                BigDecimal.ROUND_HALF_UP).toString();
        String pwDuration = (new BigDecimal(m_pwDuration / 1000.0)).setScale(3,
                BigDecimal.ROUND_HALF_UP).toString();
        String tunerDuration = (new BigDecimal(m_tunerDuration / 1000.0))
                .setScale(3, BigDecimal.ROUND_HALF_UP).toString();
        String executions = Long.toString(m_executions);
        // Values are written as they are, with no XML escaping. Descriptor text containing '<' or
        // '&' produces malformed output.
        xmlWriter.println("<row>");
        // The startTime element carries the interval start passed in by the caller, not the time
        // of any single execution.
        xmlWriter.println("	<startTime>"
                + m_lFormatter.format(new Timestamp(intervalStartTime))
                + "</startTime>");
        xmlWriter.println("	<functionName>" + this.m_messageCode
                + "</functionName>");
        xmlWriter.println("	<executions>" + executions + "</executions>");
        xmlWriter.println("	<totDuration>" + totDuration + "</totDuration>");
        xmlWriter.println("	<avgDuration>" + avgDuration + "</avgDuration>");
        xmlWriter.println("	<minDuration>" + minDuration + "</minDuration>");
        xmlWriter.println("	<maxDuration>" + maxDuration + "</maxDuration>");
        xmlWriter.println("	<fpDuration>" + fpDuration + "</fpDuration>");
        xmlWriter.println("	<drDuration>" + drDuration + "</drDuration>");
        xmlWriter.println("	<pwDuration>" + pwDuration + "</pwDuration>");
        xmlWriter.println("	<tunerDuration>" + tunerDuration
                + "</tunerDuration>");
        xmlWriter.println("	<internalKey>" + this.m_internalKey
                + "</internalKey>");
        xmlWriter.println("	<batchName>" + m_batchName + "</batchName>");
        xmlWriter.println("	<userID>" + m_userID + "</userID>");
        xmlWriter.println("	<requestID>" + m_requestID + "</requestID>");
        xmlWriter.println("	<sphere>" + m_sphere + "</sphere>");
        xmlWriter.println("	<entity>" + m_entity + "</entity>");
        xmlWriter.println("	<method>" + m_method + "</method>");
        xmlWriter.println("	<summaryLevel>" + m_summaryLevel
                + "</summaryLevel>");
        xmlWriter.println("	<parsingType>" + m_parsingType + "</parsingType>");
        xmlWriter.println("	<requestNum>" + m_requestNum + "</requestNum>");
        xmlWriter.println("</row>");
    } // printXMLStatsRow

    /**
     * Parses the requests descriptors linked to this object and fills the
     * following members: <ul> <li> m_batchName </li> <li> m_userID </li> <li>
     * m_requestID </li> <li> m_sphere </li> <li> m_entity </li> <li> m_method
     * </li> <li> m_summaryLevel </li> <li> m_parsingType </li> <li>
     * m_requestNum </li> </ul>
     */
    private void parseRequestsDescriptors() {
        // Each descriptor must be an FpRequestDescriptor, otherwise ClassCastException is thrown.
        // Each list field is joined with ", " in descriptor order, and null values are skipped.
        Iterator iter = m_requestsDescriptors.iterator();
        while (iter.hasNext() == true) {
            String curValue;
            FpRequestDescriptor reqDesc = (FpRequestDescriptor) iter.next();
            Hashtable identifiers = reqDesc.getIdentifiers();
            curValue = (String) identifiers.get("className");
            // Here != compares references, not content. It works because the fields start as the
            // literal "" and are only ever replaced by non-empty concatenations or by curValue. If
            // a descriptor supplies an empty string, that value is not the literal, so the next
            // value is appended after a leading ", ".
            if ((m_batchName != "") && (curValue != null)) {
                m_batchName = m_batchName + new String(", ") + curValue;
            } else if (curValue != null) {
                m_batchName = curValue;
            }
            curValue = (String) identifiers.get("userID");
            if ((m_userID != "") && (curValue != null)) {
                m_userID = m_userID + new String(", ") + curValue;
            } else if (curValue != null) {
                m_userID = curValue;
            }
            curValue = (String) identifiers.get("requestID");
            if ((m_requestID != "") && (curValue != null)) {
                m_requestID = m_requestID + new String(", ") + curValue;
            } else if (curValue != null) {
                m_requestID = curValue;
            }
            curValue = (String) identifiers.get("sphere");
            if ((m_sphere != "") && (curValue != null)) {
                m_sphere = m_sphere + new String(", ") + curValue;
            } else if (curValue != null) {
                m_sphere = curValue;
            }
            curValue = (String) identifiers.get("entity");
            if ((m_entity != "") && (curValue != null)) {
                m_entity = m_entity + new String(", ") + curValue;
            } else if (curValue != null) {
                m_entity = curValue;
            }
            curValue = (String) identifiers.get("method");
            if ((m_method != "") && (curValue != null)) {
                m_method = m_method + new String(", ") + curValue;
            } else if (curValue != null) {
                m_method = curValue;
            }
            curValue = (String) identifiers.get("summaryLevel");
            // Only the first non-null summaryLevel is kept. Later descriptors never overwrite or
            // append to it.
            if ((m_summaryLevel == "") && (curValue != null)) {
                m_summaryLevel = curValue;
            }
            curValue = (String) identifiers.get("parsingType");
            if ((m_parsingType != "") && (curValue != null)) {
                m_parsingType = m_parsingType + new String(", ") + curValue;
            } else if (curValue != null) {
                m_parsingType = curValue;
            }
            curValue = (String) identifiers.get("requestNum");
            if ((m_requestNum != "") && (curValue != null)) {
                m_requestNum = m_requestNum + new String(", ") + curValue;
            } else if (curValue != null) {
                m_requestNum = curValue;
            }
        }

    }// parseRequestsDescriptors

}// RequestStatsObject
