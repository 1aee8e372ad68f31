/*
 * Writes the Tuxedo filter settings as key=value lines into the configuration file, taken from the
 * first-row elements of the JConfigXml document. The constructor sets the inherited processID,
 * which getProcessID returns. Each setting is read in its own try block, so a missing element
 * raises InsightXMLException, which is swallowed, and only that line is skipped.
 */
package com.sydalia.insight.configurator.filter;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.configurator.JConfigXml;

import java.io.FileWriter;
import java.io.IOException;

import org.jdom.Element;

class JConfigFilterTuxedo extends JConfigFilter {

    private final static int TUXEDO_PROCESS_ID = 30;

    JConfigFilterTuxedo() {
        super();
        processID= TUXEDO_PROCESS_ID;
    }

    @Override
    int getProcessID() {
        return processID;
    }
    

    /**
     Tuxedo - Basic
     **/

    @Override
    void writeMySettings(FileWriter cfgFile,
                         JConfigXml configXml)
                         throws InsightException, IOException {
        Element elm = null;
        String value = null;
        String filterPath = null;

        // The top-N size text is copied verbatim, and only when the trimmed text is non-empty.
        try {
            filterPath = "rowset/row/TOPN-RECORDS";
            elm = configXml.getElement(filterPath);
            value = elm.getTextTrim();
            if (!value.equals("")) {
                cfgFile.write("top_n_size="+ value+ "\n");
            }
        } catch (InsightXMLException el) {}

        // The weight element is written under execution_over_service, the same key the OA filter
        // uses.
        try {
            filterPath = "rowset/row/EX-VS-AVG-TIME-WEIGHT";
            elm = configXml.getElement(filterPath);
            value = elm.getTextTrim();
            if (!value.equals("")) {
                cfgFile.write("execution_over_service="+ value+ "\n");
            }
        } catch (InsightXMLException el) {}
    }
}
