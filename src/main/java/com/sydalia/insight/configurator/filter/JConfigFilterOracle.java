/*
 * Gives the Oracle filter its fixed process ID, held in the inherited processID field.
 * writeMySettings writes nothing, so the configuration file gets no Oracle-specific lines.
 */
package com.sydalia.insight.configurator.filter;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.configurator.JConfigXml;

import java.io.FileWriter;
import java.io.IOException;

class JConfigFilterOracle extends JConfigFilter {

    private final static int ORACLE_PROCESS_ID = 1;

    JConfigFilterOracle() {
        super();
        processID = ORACLE_PROCESS_ID;
    }
  
    @Override
    int getProcessID() {
        return processID;
    }
                
    @Override
    void writeMySettings (FileWriter cfgFile, JConfigXml configXml) throws InsightException, IOException {
    }
}
