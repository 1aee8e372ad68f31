/*
 * Turns the rows of one query into at most one finding about work time contribution.
 * initThresholds builds a CustomInsufficientInstrumThreshold from the "thresholds" child of the
 * finding's configuration element, and evaluate later reads that object through the inherited
 * thresholds field. evaluate takes the rows stored under "findings-request1" and keeps only those
 * whose FINDING_ID is 12. It wraps each kept row's percentage and service time total in a
 * MinTimeConstraintedPercentageCounter and asks the threshold for a severity. The first row that
 * gets a severity becomes the single result, and a null map or missing query yields an empty list.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.MinTimeConstraintedPercentageCounter;
import com.sydalia.tpm.findings.thresholds.CustomInsufficientInstrumThreshold;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class InsufficientInstrumentationFindingDefinition extends AbstractInformativeFindingDefinition
{
    /**
     * Key of the raw data map entry read by evaluate; any other entries in the map are ignored.
     */
    private static final String MAIN_QUERY = "findings-request1";

    public InsufficientInstrumentationFindingDefinition ()
    {
    }

    public void initThresholds (Element fndConfElement) throws Exception
    {
        // Replaces whatever thresholds object was held before, so calling this again rebuilds the
        // threshold from the given configuration.
        thresholds = new CustomInsufficientInstrumThreshold ();
        Element thresholdsElement = fndConfElement.getChild ("thresholds");
        thresholds.initialize (thresholdsElement);
    }

    /**
     * Returns a new list on every call, either empty or holding one result, and never null; every
     * path through the null checks ends at the same size log and return.
     */
    public List<SingularFindingResult> evaluate (Map<String, List<FindingRawDataInterface>> rawDataMap)
    {
        List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult> ();

        if (null != rawDataMap)
        {
            List<FindingRawDataInterface> rawDataList = rawDataMap.get (MAIN_QUERY);
            if (null != rawDataList)
            {
                FpLogger.getLogger()
                    .fine ("Finding " + getName () + ": got list of raw data objects for evaluation of size "
                        + rawDataList.size ()
                    );
                for (Iterator rawDataIterator = rawDataList.iterator(); rawDataIterator.hasNext();)
                {
                    FindingRawDataInterface row = (FindingRawDataInterface) rawDataIterator.next();

                    // Integer.parseInt throws NumberFormatException for a non-numeric FINDING_ID,
                    // which ends evaluation of the whole list rather than skipping the row.
                    final int findingID = Integer.parseInt (row.getFieldValue ("FINDING_ID").toString ());
                    final int WORK_TIME_CONTRIBUTION = 12;

                    // Rows for other finding IDs share the same query result, so they are skipped
                    // before any other field is parsed; a row with ID 7 is passed over even if its
                    // PERCENTAGE is not numeric.
                    if (findingID != WORK_TIME_CONTRIBUTION)
                    {
                        continue;
                    }
                    double workTimePct = Double.parseDouble (row.getFieldValue ("PERCENTAGE").toString ());
                    double serviceTimeTotal = Double.parseDouble (row.getFieldValue ("PERCENTAGE_DENOMINATOR").toString ());
                    // The counter holds both the percentage and the total service time so the
                    // threshold can weigh one against the other.
                    MinTimeConstraintedPercentageCounter findingCounter = new MinTimeConstraintedPercentageCounter (workTimePct, serviceTimeTotal);

                    FpLogger.getLogger()
                        .fine (
                            "Current context work time contribution is: " + workTimePct + "% ," + "total service time is: "
                                + serviceTimeTotal
                        );

                    int severity = thresholds.getSeverity (findingCounter);
                    // Computed for every matching row but only kept when the row yields a finding.
                    int instancesCount = getInstancesCountFromRawData (row);

                    if (FindingsConsts.NO_SEVERITY != severity)
                    {
                        String methodHashCode = row.getFieldValue ("CONTEXT_ID").toString ();
                        String methodName = row.getFieldValue ("CONTEXT_NAME").toString ();

                        SingularFindingResult findingResult = new SingularFindingResult (this);

                        findingResult.setMethodHash (methodHashCode);
                        findingResult.setMethodName (methodName);
                        findingResult.setFindingCounter (findingCounter);
                        findingResult.setFindingSeverity (severity);
                        findingResult.setInstancesCount (instancesCount);

                        findingResultList.add (findingResult);
                        FpLogger.getLogger()
                            .fine ("Added finding " + getName () + " with severity " + severity);
                        // Stops at the first row that receives a severity, so later matching rows
                        // are never evaluated and the list holds at most one result.
                        break;
                    } else
                    {
                        FpLogger.getLogger().fine ("No severity was assigned - skipping the raw data element.");
                    }
                }
            } else
            {
                FpLogger.getLogger()
                    .fine ("Finding " + getName () + ": received null result for query " + MAIN_QUERY);
            }
        } else
        {
            FpLogger.getLogger().fine ("Finding " + getName () + ": received null raw data map");
        }

        FpLogger.getLogger()
            .fine ("Finding " + getName () + ": returning results list of size " + findingResultList.size ());

        return findingResultList;
    }

}
