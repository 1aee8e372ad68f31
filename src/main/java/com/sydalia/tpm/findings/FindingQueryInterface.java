package com.sydalia.tpm.findings;

import com.sydalia.shared.retriever.BindVariable;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Represents the predefined query related to a finding.
 */
public interface FindingQueryInterface {

  /**
   * Initializes the findings' predefined query by the data in its XML representation.
   * @param queryElement The findings' predefined query XML representation.
   */
  public void initialize(Element queryElement) throws Exception;

  /**
   * Initializes the findings' query by the data in its XML representation.
   * Differs from simplified "initialize" method by the boolean flags sent to its respective query.
   * @param queryElement The findings' query XML representation.
   * @param allowWithOnlyMasterBlocks      true/false flag - determines if allowed to retrieved master blocks only
   * @param allowMasterAndLocalBlocks      true/false flag - determines if allowed to retrieved master and local blocks
   * @param xCallsStatsDisabled            true/false flag - determines if the raw of some queries will be retrieved by using the x_calls_stats x_tables
   * @param ignoreRootInstanceRestriction  true/false flag - determines if dom_instance=0 restriction is relevant
   */
  public void initialize(Element queryElement, boolean allowWithOnlyMasterBlocks, boolean allowMasterAndLocalBlocks, boolean xCallsStatsDisabled, boolean ignoreRootInstanceRestriction) throws Exception;


  /**
   * Retrieves the bind variable values by the values in the FindingsRequestParameters.
   * @param requestParams   The findings request parameters. 
   * @param thresholds      The actual thresholds of the findings.
   * @return The retrieved bind variable list.
   */
  public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams, ThresholdsInterface thresholds);
  
  /**
   * Retrieves the bind variable values by the values in the FindingsRequestParameters.
   * @param requestParams   The findings request parameters. 
   * @param thresholdsMap   The map of the selected finding and their thresholds data.
   * @return The retrieved bind variable list.
   */
  public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams, Map<String, ThresholdsInterface> thresholdsMap);

  /**
   * Returns the final tables names, by matching the defined table name in the findings' predefined query definition.
   * @param queryName The predefined XML name of the query.
   * @return The final tables names.
   */
  public Hashtable<String, String> getFinalTablesNames(String queryName);

  /**
   * Returns the actual predefined query name based on the request parameters.
   * @param requestParams  The findings request parameters.
   * @return The actual predefined query name.
   */
  public String getActualPredefinedQueryName(FindingsRequestParameters requestParams);

  /**
   * Returns the findings' query name.
   * @return The findings' query name.
   */
  public String getQueryName();

  /**
   * Returns the findings' predefined query's PDQ file name.
   * @return The findings' predefined query's PDQ file name.
   */
  public String getPDQFileName();
}
