/*
 * Reports methods whose invocations often fall into red or yellow bands, reading every query named
 * by the inherited query list and keeping rows whose FINDING_ID is 2. Each kept row becomes a
 * DualDoubleCounter built from the red plus yellow invocation count, the total invocations, the
 * threshold and the two band percentages, and the ThreeColorThreshold built by initThresholds
 * grades it. Rows with a grade become results, up to the top N limit counted across all queries.
 * initShortDescriptions and setRealShortDescResId choose which short description resource id
 * applies, and the getters expose the near and full breach variants read from configuration.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.DualDoubleCounter;
import com.sydalia.tpm.findings.thresholds.ThreeColorThreshold;
import com.sydalia.tpm.findings.utils.XMLUtil;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class J2eeFrequentSLABreachesFindingDefinition extends AbstractFindingDefinition
{
    /**
     * Starts true and is only recomputed in setRealShortDescResId for a product code other than
     * "TP", so for "TP" requests isAllInstancesDef keeps the last computed value, or true if none
     * was computed.
     */
    private boolean isAllInstances = true;

    public J2eeFrequentSLABreachesFindingDefinition ()
    {

    }

    public List<SingularFindingResult> evaluate (Map<String, List<FindingRawDataInterface>> rawDataMap)
    {
        List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult> ();
        if (null != rawDataMap)
        {
            List<String> queriesNamesList = getQueriesNamesList ();
            // The label lets the top N check leave the outer query loop as well as the row loop.
            queryLoop: for (String queryName : queriesNamesList)
            {
                // A query named in configuration but absent from the map is logged and skipped;
                // the remaining queries still run.
                List<FindingRawDataInterface> rawDataList = rawDataMap.get (queryName);
                if (null != rawDataList)
                {
                    FpLogger.getLogger()
                        .fine ("Finding " + getName () + ": got list of raw data objects for evaluation of size "
                            + rawDataList.size ()
                        );
                    for (FindingRawDataInterface row : rawDataList)
                    {
                        final int findingID = Integer.parseInt (row.getFieldValue ("FINDING_ID").toString ());
                        final int EB_BACKENDS_CONTRIBUTION = 2;

                        // Rows with any other finding ID are skipped before their percentages are
                        // parsed.
                        if (findingID != EB_BACKENDS_CONTRIBUTION)
                        {
                            continue;
                        }

                        double redPercent = Double.parseDouble (row.getFieldValue ("RED_PERCENT").toString ());
                        double yellowPercent = Double.parseDouble (row.getFieldValue ("YELLOW_PERCENT").toString ());
                        double redAndYellowSum = Double.parseDouble (row.getFieldValue ("PERCENTAGE_NOMINATOR").toString ());
                        double invocationSum = Double.parseDouble (row.getFieldValue ("PERCENTAGE_DENOMINATOR").toString ());
                        int instancesCount = getInstancesCountFromRawData (row);

                        /* Counter compares the red and yellow invocations with the total invocation number */

                        DualDoubleCounter findingCounter = new DualDoubleCounter (redAndYellowSum, invocationSum, thresholds, redPercent, yellowPercent);
                        // The threshold grades the counter; NO_SEVERITY means the row does not
                        // qualify.
                        int rank = thresholds.getSeverity (findingCounter);

                        FpLogger.getLogger()
                            .fine ("Invocation Contribution Percent is " + redPercent);

                        if (FindingsConsts.NO_SEVERITY != rank)
                        {
                            // CONTEXT_ID is parsed as a long, so a non-numeric value throws
                            // NumberFormatException and aborts the whole evaluation.
                            long methodContextCode = Long.parseLong (row.getFieldValue ("CONTEXT_ID").toString ());
                            String methodName = row.getFieldValue ("CONTEXT_NAME").toString ();

                            SingularFindingResult findingResult = new SingularFindingResult (this);

                            findingResult.setFindingCounter (findingCounter);
                            findingResult.setFindingSeverity (rank);
                            findingResult.setMethodId (methodContextCode);
                            findingResult.setMethodName (methodName);
                            findingResult.setInstancesCount (instancesCount);

                            findingResultList.add (findingResult);
                            FpLogger.getLogger()
                                .fine ("Adding finding " + getName () + " for method " + methodName + " with rank " + rank);

                            // The limit applies to the whole result list, not to each query.
                            // Breaking leaves the loop over all queries, so no remaining query
                            // adds rows beyond the limit.
                            if (hasTopNResultsLimitation ())
                            {
                                // Example: with a limit of 5 and two queries yielding 3 and 4
                                // qualifying rows, the loop stops after the second qualifying row
                                // of the second query, leaving exactly 5 results.
                                if (findingResultList.size () >= getResultsPerFinding ())
                                {
                                    break queryLoop;
                                }
                            }
                        } else
                        {
                            FpLogger.getLogger().fine ("No rank was assigned - skipping the raw data element.");
                        }
                    }
                } else
                {
                    FpLogger.getLogger()
                        .fine ("Finding " + getName () + ": received null result for query " + queryName);
                }
            }
        } else
        {
            FpLogger.getLogger().fine ("Finding " + getName () + ": received null raw data map");
        }
        FpLogger.getLogger()
            .fine ("Finding " + getName () + ": returning results list of size " + findingResultList.size ());

        return findingResultList;
    }

    public void initThresholds (Element fndConfElement) throws Exception
    {
        // Replaces any earlier thresholds object; evaluate reads the one assigned here.
        thresholds = new ThreeColorThreshold ();
        Element thresholdsElement = fndConfElement.getChild ("thresholds");
        thresholds.initialize (thresholdsElement);
    }

    protected void initShortDescriptions (Element fndConfElement) throws Exception
    {
        // The base id is read through XMLUtil.getStringWithException, while the five variants use
        // JDOM getChildText, which returns null when the child element is missing, so a variant
        // left out of configuration comes back as null from its getter.
        shortDescResId = XMLUtil.getStringWithException (fndConfElement, "short-description-resource-id");
        shortDescResIdAllInst = fndConfElement.getChildText ("short-description-resource-id-all-instances");
        shortDescNearSLABreachResIdAllInst = fndConfElement.getChildText ("short-description-resource-id-all-inst-near-sla-breach");
        shortDescNearSLABreachResId = fndConfElement.getChildText ("short-description-resource-id-near-sla-breach");
        shortDescSLABreachResIdAllInst = fndConfElement.getChildText ("short-description-resource-id-all-inst-sla-breach");
        shortDescSLABreachResId = fndConfElement.getChildText ("short-description-resource-id-sla-breach");
    }

    public void setRealShortDescResId (FindingsRequestParameters requestParams)
    {
        // The "TP" product code always uses the base description and leaves isAllInstances
        // untouched.
        if (requestParams.getProductCode ().equals ("TP"))
        {
            realShortDescResId = shortDescResId;
        } else
        {
            // An instance id of 0 selects the all instances case. Example: id 0 with an
            // all-instances resource configured sets realShortDescResId to that resource, while id
            // 42 falls back to the base id.
            isAllInstances = (requestParams.getInstanceId () == 0L);
            // The null check falls back to the base id when the all-instances variant was not
            // configured.
            if (isAllInstances && shortDescResIdAllInst != null)
            {
                realShortDescResId = shortDescResIdAllInst;
            } else
            {
                realShortDescResId = shortDescResId;
            }
        }
    }

    public boolean isAllInstancesDef ()
    {
        return isAllInstances;
    }

    /**
     * These four getters return the configured ids unchanged, possibly null, and do not depend on
     * setRealShortDescResId having run.
     */
    public String getShortDescNearSLABreachResIdAllInst ()
    {
        return shortDescNearSLABreachResIdAllInst;
    }

    public String getShortDescNearSLABreachResId ()
    {
        return shortDescNearSLABreachResId;
    }

    public String getShortDescSLABreachResIdAllInst ()
    {
        return shortDescSLABreachResIdAllInst;
    }

    public String getShortDescSLABreachResId ()
    {
        return shortDescSLABreachResId;
    }

}
