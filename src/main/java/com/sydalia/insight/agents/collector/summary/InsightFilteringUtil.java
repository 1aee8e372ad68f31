/*
 * Fills the filtering fields of the shared filtering util from Insight configuration. The
 * identifier mapping and the reset identifier list both come from the dictionary source table
 * named after the data type's tech code plus "_ACTION". The average time weight and the top list
 * size come from the instance info. The SLA weight is 0, and filtering is switched off for four
 * tech codes.
 */
package com.sydalia.insight.agents.collector.summary;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.SummaryManager.FilteringUtil.AbstractFilteringUtil;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.configuration.InsightConfigurationManager;
import com.sydalia.insight.agents.collector.configuration.InsightInstanceInfo;
import com.sydalia.insight.agents.collector.configuration.dictionary.LoadDictionary;
import com.sydalia.insight.commonutils.InsightException;

import java.util.ArrayList;
import java.util.HashMap;

public class InsightFilteringUtil extends AbstractFilteringUtil {

    /**
     * Uses its own logger, separate from the superclass, under the same summary category as the
     * summary manager.
     */
    protected AppLogger logger = new AppLogger("insight.agents.collector.summary");

    public InsightFilteringUtil(InsightInstanceInfo instanceInfo, int dataType) {
        super(instanceInfo, dataType);
    }

    public void initIdentifiersMapping() {
        try {
            LoadDictionary dict = ((InsightConfigurationManager)(BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager())).getDictionary();
            // For a tech code name X the table read is "X_ACTION"; on any exception the error is
            // logged and the mapping keeps its previous value.
            resetIdentifiersMapping = (HashMap) dict.getSourceTableData(dict.getTechCodeName(new Integer(dataType)) + "_ACTION").getFieldsLocationByName();
        } catch (InsightException e) {
            logger.severe(e);
        } catch (Exception e) {
            logger.severe(e);
        }
    }

    public void initResetIdentifiersList() {
        try {
            LoadDictionary dict = ((InsightConfigurationManager)(BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager())).getDictionary();
            // Reads the same "_ACTION" table as initIdentifiersMapping, this time taking its
            // filter identifier names.
            resetIdentifiersList = (ArrayList) dict.getSourceTableData(dict.getTechCodeName(new Integer(dataType)) + "_ACTION").getFilterIdentiferNameList();
        } catch (InsightException e) {
            logger.severe(e);
        } catch (Exception e) {
            logger.severe(e);
        }
    }

    public void setAvgTimeWeight() {
        avgTimeWeight = ((InsightInstanceInfo)instInfo).getAverageTimeWeight();
    }

    public void setEnableFiltering() {
        try {

            // The comparison ignores case, and the tech code name is looked up again for each of
            // the four codes.
            if (((InsightConfigurationManager)(BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager())).getDictionary().getTechCodeName(this.dataType).equalsIgnoreCase("OS_L") ||
                    ((InsightConfigurationManager)(BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager())).getDictionary().getTechCodeName(this.dataType).equalsIgnoreCase("OS_S") ||
                    ((InsightConfigurationManager)(BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager())).getDictionary().getTechCodeName(this.dataType).equalsIgnoreCase("VC_E") ||
                    ((InsightConfigurationManager)(BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager())).getDictionary().getTechCodeName(this.dataType).equalsIgnoreCase("VC_S")) {
                enableFiltering = false; // == disabled
            } else {
                enableFiltering = true;
            }

            logger.fine("Filtering is enabled = " + Boolean.toString(enableFiltering));

        } catch (Exception e) {
            // If the lookup throws, enableFiltering keeps whatever value it had before.
            logger.severe(e);
        }
    }

    public void setSLAWeight() {
        // Fixed at 0, whatever the instance or configuration holds.
        SLAWeight = 0;
    }

    public void setTopListSize() {
        topListSize = ((InsightInstanceInfo)instInfo).getTopNSize();
    }
}
