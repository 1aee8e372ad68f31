/*
 * Reports whether locks exist, using the rows stored under "findings-checkLocksExistence".
 * initThresholds builds a BooleanThreshold from the configuration. evaluate turns each row's
 * IS_LOCK_EXIST text into a BooleanCounter, asks that threshold for a severity and returns the
 * first row that gets one, so the list holds at most one result.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.BooleanCounter;
import com.sydalia.tpm.findings.thresholds.BooleanThreshold;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class LocksExistenceFindingDefinition extends AbstractInformativeFindingDefinition
{
    /**
     * Rows under this key are not filtered by FINDING_ID; every row is evaluated until one
     * qualifies.
     */
    private static final String MAIN_QUERY = "findings-checkLocksExistence";

    public LocksExistenceFindingDefinition ()
    {
    }

    public void initThresholds (Element fndConfElement) throws Exception
    {
        thresholds = new BooleanThreshold ();
        Element thresholdsElement = fndConfElement.getChild ("thresholds");
        thresholds.initialize (thresholdsElement);
    }

    public List<SingularFindingResult> evaluate (Map<String, List<FindingRawDataInterface>> rawDataMap)
    {
        List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult> ();
    
        if (null != rawDataMap)
        {
            List<FindingRawDataInterface> rawDataList = rawDataMap.get (LocksExistenceFindingDefinition.MAIN_QUERY);
            if (null != rawDataList)
            {
                FpLogger.getLogger()
                    .fine ("Finding " + getName () + ": got list of raw data objects for evaluation of size "
                        + rawDataList.size ()
                    );
                Iterator rawDataIterator = rawDataList.iterator ();
                while (rawDataIterator.hasNext ()){
                    FindingRawDataInterface row = (FindingRawDataInterface) rawDataIterator.next();
    
                    // Boolean.parseBoolean returns true only for "true" in any letter case, so any
                    // other text, such as "1" or "yes", counts as no lock.
                    boolean isLockExist = Boolean.parseBoolean (row.getFieldValue ("IS_LOCK_EXIST").toString ());
    
                    BooleanCounter findingCounter = new BooleanCounter (isLockExist);
                    FpLogger.getLogger().fine ("isLockExist value = " + isLockExist);
    
                    int severity = thresholds.getSeverity (findingCounter);
                    // Computed before the severity check but only stored when the row becomes a
                    // result.
                    int instancesCount = getInstancesCountFromRawData (row);
    
                    if (FindingsConsts.NO_SEVERITY != severity)
                    {
                        // The reported name comes from the METHOD_NAME field rather than
                        // CONTEXT_NAME.
                        String methodName = row.getFieldValue ("METHOD_NAME").toString ();
    
                        SingularFindingResult findingResult = new SingularFindingResult (this);
    
                        findingResult.setMethodName (methodName);
                        findingResult.setFindingCounter (findingCounter);
                        findingResult.setFindingSeverity (severity);
                        findingResult.setInstancesCount (instancesCount);
    
                        findingResultList.add (findingResult);
                        FpLogger.getLogger()
                            .fine ("Added finding " + getName () + " with severity " + severity);
                        // Ends the scan at the first qualifying row, so one locked method is
                        // enough to report the finding and later rows are not read.
                        break;
                    }
                    else
                    {
                        FpLogger.getLogger().fine ("No severity was assigned - skipping the raw data element.");
                    }
                }
            }
            else
            {
                FpLogger.getLogger()
                    .fine ("Finding " + getName () + ": received null result for query " + LocksExistenceFindingDefinition.MAIN_QUERY);
            }
        }
        else
        {
            FpLogger.getLogger().fine ("Finding " + getName () + ": received null raw data map");
        }
    
        FpLogger.getLogger()
            .fine ("Finding " + getName () + ": returning results list of size " + findingResultList.size ());
    
        return findingResultList;
    }

}
