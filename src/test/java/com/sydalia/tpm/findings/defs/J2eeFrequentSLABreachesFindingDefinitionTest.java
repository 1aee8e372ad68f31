package com.sydalia.tpm.findings.defs;

import static org.junit.Assert.assertEquals;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.GenericFindingRawData;
import com.sydalia.tpm.findings.thresholds.ThreeColorThreshold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

public class J2eeFrequentSLABreachesFindingDefinitionTest {

    @BeforeClass
    public static void quietLoggers() {
        LogService.loggerMode = LogService.JUNIT_MODE;
    }

    private static List<FindingRawDataInterface> rows(String queryName, int count) {
        List<FindingRawDataInterface> rows = new ArrayList<FindingRawDataInterface>();
        for (int i = 0; i < count; i++) {
            GenericFindingRawData row = new GenericFindingRawData(queryName);
            row.addFieldValue("FINDING_ID", "2");
            row.addFieldValue("RED_PERCENT", "40");
            row.addFieldValue("YELLOW_PERCENT", "10");
            row.addFieldValue("PERCENTAGE_NOMINATOR", "50");
            row.addFieldValue("PERCENTAGE_DENOMINATOR", "100");
            row.addFieldValue("CONTEXT_ID", String.valueOf(i));
            row.addFieldValue("CONTEXT_NAME", queryName + i);
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void topNLimitHoldsAcrossAllQueries() throws Exception {
        J2eeFrequentSLABreachesFindingDefinition definition = new J2eeFrequentSLABreachesFindingDefinition();
        Element thresholds = new Element("thresholds");
        thresholds.addContent(new Element("yellow").setText("10"));
        thresholds.addContent(new Element("orange").setText("20"));
        thresholds.addContent(new Element("red").setText("30"));
        definition.thresholds = new ThreeColorThreshold();
        definition.thresholds.initialize(thresholds);
        definition.resultsPerFinding = 2;
        definition.findingQueriesMap = new HashMap<>();
        definition.findingQueriesMap.put("first", null);
        definition.findingQueriesMap.put("second", null);

        Map<String, List<FindingRawDataInterface>> rawData = new HashMap<String, List<FindingRawDataInterface>>();
        rawData.put("first", rows("first", 3));
        rawData.put("second", rows("second", 3));

        assertEquals(2, definition.evaluate(rawData).size());
    }
}
