/*
 * Writes the OA filter settings into the open configuration file as key=value lines, each read
 * from the first row of the JConfigXml document. The constructor stores the fixed process ID in
 * the inherited processID field, and getProcessID returns it. Each setting sits in its own try
 * block, so a missing element raises InsightXMLException, which is swallowed, and only that line
 * is left out. The lines appear in the order the blocks run.
 */
package com.sydalia.insight.configurator.filter;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.configurator.JConfigXml;

import java.io.FileWriter;
import java.io.IOException;

import org.jdom.Element;

class JConfigFilterOA extends JConfigFilter {

    private final static int OA_PROCESS_ID = 32;

    JConfigFilterOA () {
        super();
        processID= OA_PROCESS_ID;
    }

    @Override
    int getProcessID () {
        return processID;
    }

    /**
     *  OA - basic
     */

    @Override
    void writeMySettings (FileWriter cfgFile, JConfigXml configXml) throws InsightException, IOException {

        Element elm = null;
        String value = null;
        String filterPath = null;

        // An empty text or the literal "0" writes nothing. Otherwise the number is scaled by 1000
        // and truncated by intValue, so "0.25" becomes 250.0 and then "250". A non-numeric text
        // throws NumberFormatException, which this catch does not handle, so it reaches the
        // caller.
        try {
            filterPath = "rowset/row/OA-SERVICE-TIME";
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

        // The text is copied through unchanged, and the line is written only when the trimmed text
        // is non-empty.
        try {
            filterPath = "rowset/row/TOPN-RECORDS";
            elm = configXml.getElement(filterPath);
            value = elm.getTextTrim();
            if (!value.equals("")) {
                cfgFile.write("top_n_size=" + value + "\n");
            }
        } 
        catch (InsightXMLException el) {}

        try {
            filterPath = "rowset/row/EX-VS-AVG-TIME-WEIGHT";
            elm = configXml.getElement(filterPath);
            value = elm.getTextTrim();
            if (!value.equals("")) {
                cfgFile.write("execution_over_service=" + value + "\n");
            }
        } 
        catch (InsightXMLException el) {}
     }
}
