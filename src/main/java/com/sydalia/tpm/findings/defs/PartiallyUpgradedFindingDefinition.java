/*
 * Flags an environment that is partially upgraded, using the rows under "tpm-partially-upgraded".
 * For rows whose IS_SMARTLINK_ENV field equals "SMT", evaluate asks an UpgradeApplicationsProxy
 * for the environment's high and low application versions and treats one exact pair as a partial
 * upgrade. That boolean goes into a BooleanCounter graded by the BooleanThreshold from
 * initThresholds, and the first row with a severity becomes the single result.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.shared.util.upgrade.UpgradeApplicationsProxy;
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

public class PartiallyUpgradedFindingDefinition extends AbstractInformativeFindingDefinition
{
    private static final String MAIN_QUERY = "tpm-partially-upgraded";

    public PartiallyUpgradedFindingDefinition ()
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
            List<FindingRawDataInterface> rawDataList = rawDataMap.get (MAIN_QUERY);
            if (null != rawDataList)
            {
                FpLogger.getLogger()
                    .fine ("Finding " + getName () + ": got list of raw data objects for evaluation of size "
                        + rawDataList.size ()
                    );
                for (Iterator rawDataIterator = rawDataList.iterator();  rawDataIterator.hasNext();)
                {
                    FindingRawDataInterface row = (FindingRawDataInterface)rawDataIterator.next();

                    // Both context fields are read for every row, including rows that are not
                    // flagged.
                    String envName = row.getFieldValue ("CONTEXT_NAME").toString ();
                    String envIdMain = row.getFieldValue ("CONTEXT_ID").toString ();
                    String isSmartLink = row.getFieldValue ("IS_SMARTLINK_ENV").toString ();

                    // Defaults to false, so unflagged rows and rows whose version lookup throws
                    // are graded as not partially upgraded.
                    boolean isPartialUpgrade = false;
                    FpLogger.getLogger().fine ("isSmartlink value = " + isSmartLink);
                    if (isSmartLink.equals ("SMT"))
                    {
                        UpgradeApplicationsProxy upgradeApplications =  null ;
                        String versionHigh = null ;
                        String versionLow = null;
                        
                        // compare the environment's high and low application versions
                        try
                        {
                            // A new proxy is created for each flagged row; both lookups parse
                            // CONTEXT_ID as an int, so a non-numeric id throws
                            // NumberFormatException inside the try and is logged rather than
                            // propagated.
                            upgradeApplications = new UpgradeApplicationsProxy ();
                            versionHigh = upgradeApplications.getApplicationVersion (Integer.parseInt (envIdMain));

                            versionLow = upgradeApplications.getApplicationVersionLow (Integer.parseInt (envIdMain));
                            // The versions are compared as exact strings; only high "9.5.0" with
                            // low "9.0.1" counts, so "9.5.0" with "9.0.0" stays false.
                            if (versionHigh.equals ("9.5.0") && versionLow.equals ("9.0.1"))
                            {
                                isPartialUpgrade = true;
                            }
                        } catch (Exception e)
                        {
                            // The failure is logged at warning level and the row carries on with
                            // isPartialUpgrade false, so one failed lookup does not stop the
                            // remaining rows.
                            FpLogger.getLogger().warning ("Checking application version failed, error=" + e.getMessage () , e);
                        }

                    }
                    BooleanCounter findingCounter = new BooleanCounter (isPartialUpgrade);
                    // Whether a false counter still gets a severity depends on the
                    // BooleanThreshold configuration.
                    int severity = thresholds.getSeverity (findingCounter);

                    if (FindingsConsts.NO_SEVERITY != severity)
                    {
                        SingularFindingResult findingResult = new SingularFindingResult (this);
                        findingResult.setMethodName (envName);
                        findingResult.setFindingCounter (findingCounter);
                        findingResult.setFindingSeverity (severity);
                        findingResultList.add (findingResult);
                        FpLogger.getLogger()
                            .fine ("Added finding " + getName () + " with severity " + severity);
                        // Stops after the first environment that gets a severity, so at most one
                        // environment is reported.
                        break;
                    }else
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
