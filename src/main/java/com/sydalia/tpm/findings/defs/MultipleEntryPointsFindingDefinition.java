/*
 * Reports that a context has multiple entry points as soon as one row under "findings-request1"
 * carries FINDING_ID 20. The counter is always a true BooleanCounter, graded by the
 * BooleanThreshold built in initThresholds, and the first matching row's CONTEXT_NAME becomes the
 * only result.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.BooleanCounter;
import com.sydalia.tpm.findings.thresholds.BooleanThreshold;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class MultipleEntryPointsFindingDefinition extends AbstractInformativeFindingDefinition
{
    private static final String MAIN_QUERY = "findings-request1";

    public MultipleEntryPointsFindingDefinition ()
    {
    }

    @Override
    public List<SingularFindingResult> evaluate (Map<String, List<FindingRawDataInterface>> rawDataMap)
    {
        List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult> ();

        // A null map or a missing query entry leaves the list empty; only the final size log is
        // written in those cases.
        if (null != rawDataMap)
        {
            List<FindingRawDataInterface> rawDataList = rawDataMap.get (MAIN_QUERY);
            if (null != rawDataList)
            {
                FpLogger.getLogger()
                    .fine ("Finding " + getName () + ": got list of raw data objects for evaluation of size "
                        + rawDataList.size ()
                    );
                for (FindingRawDataInterface row : rawDataList)
                {
                    final int findingID = Integer.parseInt (row.getFieldValue ("FINDING_ID").toString ());
                    final int ENTRY_POINTS = 20;

                    if (findingID != ENTRY_POINTS)
                    {
                        continue;
                    }

                    // The row supplies no value to test; its presence with ID 20 is what sets the
                    // counter to true.
                    BooleanCounter findingCounter = new BooleanCounter (true);
                    FpLogger.getLogger().fine ("Multiple Entry Points Impact value = " + true);

                    // The severity is stored as returned and is not compared with NO_SEVERITY, so
                    // the result is added whatever the threshold answers.
                    int severity = thresholds.getSeverity (findingCounter);

                    String methodName = row.getFieldValue ("CONTEXT_NAME").toString ();

                    SingularFindingResult findingResult = new SingularFindingResult (this);

                    findingResult.setMethodName (methodName);
                    findingResult.setFindingCounter (findingCounter);
                    findingResult.setFindingSeverity (severity);

                    findingResultList.add (findingResult);
                    FpLogger.getLogger()
                        .fine ("Added finding " + getName () + " with severity " + severity);
                    // At most one result: later rows, matching or not, are not read.
                    break;
                }
            }
        }

        FpLogger.getLogger()
            .fine ("Finding " + getName () + ": returning results list of size " + findingResultList.size ());

        return findingResultList;
    }

    public void initThresholds (Element fndConfElement) throws Exception
    {
        thresholds = new BooleanThreshold ();
        Element thresholdsElement = fndConfElement.getChild ("thresholds");
        thresholds.initialize (thresholdsElement);
    }

}
