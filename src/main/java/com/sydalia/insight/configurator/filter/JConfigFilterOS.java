/*
 * Writes the OS filter settings into the configuration file as key=value lines, taken from the
 * first-row elements of the JConfigXml document. KM_summarize is always written. Each of the other
 * settings is written only when its element exists and has non-empty text. A missing element
 * raises InsightXMLException, which is swallowed, so that setting alone is skipped. The single
 * local value is reused from one block to the next, and each block overwrites it before use.
 */
package com.sydalia.insight.configurator.filter;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.configurator.JConfigXml;

import java.io.FileWriter;
import java.io.IOException;

import org.jdom.Element;

class JConfigFilterOS extends JConfigFilter {

    /**
     * The constructor copies this into the inherited processID field, and getProcessID returns it.
     */
    private final static int OS_PROCESS_ID = 34;

    JConfigFilterOS () {
        super();
        processID = OS_PROCESS_ID;
    }

    /**
     * @return The KM process id
     */
    @Override
    int getProcessID () {
        return processID;
    }

    /**
     * OS - basic
     */

    @Override
    void writeMySettings (FileWriter cfgFile, JConfigXml configXml) throws InsightException, IOException {

        Element elm = null;
        String value = null;
        String filterPath = null;

        /// default used when PROCESS-ID-DETAILS is missing
        value = "T";


        // If the element exists but is empty, value becomes "", which is not "T", so the line is
        // KM_summarize=1. Only a missing element keeps the default and gives KM_summarize=0.
        try {
            filterPath = "rowset/row/PROCESS-ID-DETAILS";
            elm = configXml.getElement(filterPath);
            value = elm.getTextTrim();
        } 
        catch (InsightXMLException el) {}

        /* PROCESS-ID-DETAILS=T => KM_summarize=0
        * any other value     => KM_summarize=1
        */
        cfgFile.write("KM_summarize=" + (value.equals("T") ? "0" : "1") + "\n");


        // An empty text or the literal "0" is skipped. Otherwise the value is scaled by 1000 and
        // truncated, for example "1.5" gives 1500.0 and then "1500".
        try {
            filterPath = "rowset/row/CPU-TIME";
            elm = configXml.getElement(filterPath);
            value = elm.getTextTrim();
            if (!value.equals("") && !value.equals("0")) {
                Double dTime;
                dTime = new Double(Double.valueOf(value).doubleValue() * 1000);
                value = Integer.toString(dTime.intValue());
                cfgFile.write("KM_small_ts_action=" + value + "\n");
            }
        } 
        catch (InsightXMLException el) {}

        // The mask text is copied into os_filters unchanged.
        try {
            filterPath = "rowset/row/MASK-PROGRAM-PROPERTIES";
            elm = configXml.getElement(filterPath);
            value = elm.getTextTrim();
            if (!value.equals("")) {
                cfgFile.write("os_filters=" + value + "\n");
            }
        } 
        catch (InsightXMLException el) {}

        try {
            filterPath = "rowset/row/TOPN-RECORDS";
            elm = configXml.getElement(filterPath);
            value = elm.getTextTrim();
            if (!value.equals("")) {
                cfgFile.write("top_n_size=" + value + "\n");
            }
        } 
        catch (InsightXMLException el) {}

        // This OS-specific weight element is written under memory_over_cpu, not
        // execution_over_service.
        try {
            filterPath = "rowset/row/EX-VS-AVG-TIME-WEIGHT-OS";
            elm = configXml.getElement(filterPath);
            value = elm.getTextTrim();
            if (!value.equals("")) {
                cfgFile.write("memory_over_cpu=" + value + "\n");
            }
        } 
        catch (InsightXMLException el) {}

    }
}
