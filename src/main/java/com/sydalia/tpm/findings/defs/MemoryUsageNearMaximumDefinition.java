/*
 * Grades memory usage per JVM from the rows under "findings-request1" whose FINDING_ID is 5. Each
 * row's numerator and denominator form a PercentageCounter, which also receives the
 * ThreeColorThreshold built by initThresholds, and that threshold assigns a rank. Rows with a rank
 * become results that carry the JVM's context id and name in the method fields. When a top N limit
 * is set, it caps how many results are returned.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.PercentageCounter;
import com.sydalia.tpm.findings.thresholds.ThreeColorThreshold;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class MemoryUsageNearMaximumDefinition extends AbstractFindingDefinition
{
    private static final String MAIN_QUERY = "findings-request1";

    public MemoryUsageNearMaximumDefinition ()
    {

    }

    @Override
    public List<SingularFindingResult> evaluate (Map<String, List<FindingRawDataInterface>> rawDataMap)
    {
        List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult> ();
        // Counts added results only; rows that are skipped or left without a rank do not use up
        // the limit.
        int resultsCounter = 0;
        if (null != rawDataMap)
        {
            List<FindingRawDataInterface> rawDataList = rawDataMap.get (MAIN_QUERY);
            if (null != rawDataList)
            {
                FpLogger.getLogger()
                    .fine ("Finding " + getName () + ": got list of raw data objects for evaluation of size "
                        + rawDataList.size ()
                    );
                for (Iterator rawDataIterator = rawDataList.iterator();rawDataIterator.hasNext() ;)
                {
                    FindingRawDataInterface row = (FindingRawDataInterface)rawDataIterator.next() ;
                    
                    final int findingID = Integer.parseInt (row.getFieldValue ("FINDING_ID").toString ());
                    final int JVM_MEMORY_USAGE = 5;

                    if (findingID != JVM_MEMORY_USAGE)
                    {
                        continue;
                    }
                    // The limit is checked before a matching row is parsed, so once it is reached
                    // no further rows are read. Example: with a limit of 2 and matching rows
                    // ranked, unranked, ranked, ranked, the loop adds the first and third and
                    // stops at the fourth.
                    if (hasTopNResultsLimitation ())
                    {
                        if (resultsCounter >= getResultsPerFinding ())
                        {
                            break;
                        }
                    }

                    double gc_nominator = Double.parseDouble (row.getFieldValue ("PERCENTAGE_NOMINATOR").toString ());
                    double gc_denominator = Double.parseDouble (row.getFieldValue ("PERCENTAGE_DENOMINATOR").toString ());
                    // The threshold is handed to the counter as well as being used to rank it
                    // below.
                    PercentageCounter findingCounter = new PercentageCounter (gc_nominator, gc_denominator, thresholds);

                    FpLogger.getLogger()
                        .fine ("Memory usage nominator is " + gc_nominator + "denominator is " + gc_denominator);
                    // NO_SEVERITY marks a row whose usage does not reach any band; such a row is
                    // logged and skipped.
                    int rank = thresholds.getSeverity (findingCounter);

                    if (FindingsConsts.NO_SEVERITY != rank)
                    {
                        String instanceId = row.getFieldValue ("CONTEXT_ID").toString ();
                        String jvmName = row.getFieldValue ("CONTEXT_NAME").toString ();

                        SingularFindingResult findingResult = new SingularFindingResult (this);

                        findingResult.setFindingCounter (findingCounter);
                        findingResult.setFindingSeverity (rank);
                        // The result's method fields are reused for the JVM: a fixed -1 as method
                        // id, the context id as the hash and the JVM name as the method name.
                        findingResult.setMethodId (-1L);
                        findingResult.setMethodHash (instanceId);
                        findingResult.setMethodName (jvmName);

                        findingResultList.add (findingResult);
                        resultsCounter++;
                        FpLogger.getLogger()
                            .fine ("Adding finding " + getName () + " for jvm " + jvmName + " with rank " + rank);
                    } else
                    {
                        FpLogger.getLogger().fine ("No rank was assigned - skipping the raw data element.");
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

    public void initThresholds (Element fndConfElement) throws Exception
    {
        thresholds = new ThreeColorThreshold ();
        Element thresholdsElement = fndConfElement.getChild ("thresholds");
        // evaluate reads the thresholds object assigned here.
        thresholds.initialize (thresholdsElement);
    }

}
