package com.sydalia.tpm.findings;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Defines the common functionality of the findings definitions. 
 * Responsible for the execution and handling of the results of the findings evaluation process.
 */

public interface FindingDefinitionInterface extends Cloneable {
  /**
   * Initializes the finding definition by the data in its XML representation.
   * @param fndElement A single {@code FindingDefinitionInterface} XML representation.
   */
  public void init(Element fndElement) throws Exception;

  /**
   * Evaluates (i.e., breach or not) the raw data against the finding's threshold.
   * Each finding instance that meets the finding's conditions is returned as a {@code SingularFindingResult}.
   * @param rawDataMap A map of the tables raw data.
   * @return A list that contains the relevant {@code SingularFindingResult} instances.
   */
  public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap);
  
  /**
   * Unlike evaluate, this returns FindingResult rows, which may be grouped, rather than the
   * individual SingularFindingResult instances.
   */
  public List<FindingResult> getFindingResults(Map<String, List<FindingRawDataInterface>> rawDataMap);

  /**
   * Initializes the thresholds of the finding definition by the information in ITS thresholds XML representation.
   * @param thresholdsElement A single finding definition's thresholds XML representation.
   */
  public void initThresholds(Element thresholdsElement) throws Exception;

  /**
   * Returns a collection that contains the recorded queries' names for the specific finding definition
   * @return A collection that contains the recorded queries' names for the specific finding definition.
   */
  public List<String> getQueriesNamesList();

  /**
   * Returns the finding's name.
   * @return The finding's name.
   */
  public String getName();
  
  /**
   * Returns the finding's product code.
   * @return The finding's product code.
   */
  public String getProductCode();

  /**
   * Returns the finding's local priority.
   * @return The finding's local priority.
   */
  public int getLocalPriority();

  /**
   * Returns the finding's global priority.
   * @return The finding's global priority.
   */
  public int getGlobalPriority();

  /**
   * Returns a boolean indicating whether the instances should be grouped or not.
   * @return A boolean indicating whether the instances should be grouped or not.
   */
  public boolean shouldGroupResults();

  /**
   * Returns the finding's thresholds.
   * @return The finding's thresholds.
   */
  public ThresholdsInterface getThresholds();

  /**
   * Returns the res XML ID for the finding definition results short description.
   * @return The Res Xml node id for the finding definition results short description
   */
  public String getShortDescResId();

  /**
   * Returns the res XML ID for the finding definition results short description for the case when grouping is needed.
   * @return The Res Xml node id for the finding definition results short description for the case when grouping is needed.
   */
  public String getShortDescResIdAllInst();

  /**
   * Returns the RealShortDescResId that was obtained/created by the "setRealShortDescResId" function. 
   * @return The RealShortDescResId that was obtained/created by the "setRealShortDescResId" function. 
   */
  public String getRealShortDescResId();

  /**
   * Returns the res XML ID for the finding definition's method name target (activity or application-activity) link
   * @return The res XML ID for the finding definition's method name target
   */
  public String getNameLinkTargetResId();

  /**
   * Returns a boolean indicating whether the finding is allowed at JVM level.
   * @return A boolean indicating whether the finding is allowed at JVM level.
   * True indicates that the finding is allowed and its processing logic will be executed.
   * False indicates that the finding is not allowed and its processing logic will not be executed.
   */
  public boolean allowedAtJvmLevel();

  /**
   * Returns a boolean indicating whether the finding is allowed at a specific context level.
   * @return A boolean indicating whether the finding is allowed at a specific context level.
   * True indicates that the finding is allowed and its processing logic will be executed.
   * False indicates that the finding is not allowed and its processing logic will not be executed.
   */
  public boolean allowedAtContextLevel();
  /**
   * Returns a boolean indicating whether the finding is relevant for all instances level.
   * @return A boolean indicating whether the finding is relevant for all instances level.
   * True indicates that the finding is relevant and its processing logic will be executed.
   * False indicates that the finding is not relevant and its processing logic will not be executed.
   */
  public boolean isRelevantForAllInstancesLevel();

  /**
   * Returns a boolean indicating whether the finding is allowed at application level.
   * @return A boolean indicating whether the finding is allowed at application level.
   * True indicates that the finding is allowed and its processing logic will be executed.
   * False indicates that the finding is not allowed and its processing logic will not be executed.
   */
  public boolean allowedAtApplicationLevel();
  
  /**
   * Returns a boolean indicating whether the finding is allowed at application - transactionContext level.
   * @return A boolean indicating whether the finding is allowed at application - transactionContext level.
   */
  public boolean allowedAtTransactionContextLevel();
  
  /**
   * Returns a boolean indicating whether the finding is an "Informative Finding".
   * @return True if the finding is an "Informative Finding", false otherwise.
   */
  public boolean isInfoFinding();

  /**
   * Returns a boolean indicating whether the finding must be displayed in the Activity work space
   * @return A boolean indicating whether the finding must be displayed in the Activity work space
   * True indicates that the finding must be displayed in the Activity work space, and its processing logic will be executed in the Activity flow.
   * False indicates that the finding must not be displayed in the Activity work space, and its processing logic will not be executed in the Activity flow.
   */
  public boolean isDisplayedInActivityWorkspace();

  /**
   * Returns a boolean indicating whether the finding must be displayed in the Dashboard work space
   * @return A boolean indicating whether the finding must be displayed in the Dashboard work space
   * True indicates that the finding must be displayed in the Dashboard work space, and its processing logic will be executed in the Dashboard flow.
   * False indicates that the finding must not be displayed in the Dashboard work space, and its processing logic will not be executed in the Dashboard flow.
   */
  public boolean isDisplayedInDashboardWorkspace();

  /**
   * Returns a boolean indicating whether the finding must be displayed in the Applications work space
   * @return A boolean indicating whether the finding must be displayed in the Applications work space
   * True indicates that the finding must be displayed in the Applications work space, and its processing logic will be executed in the Applications flow.
   * False indicates that the finding must not be displayed in the Applications work space, and its processing logic will not be executed in the Applications flow.
   */
  public boolean isDisplayedInApplicationsWorkspace();

  /**
   * Returns a boolean indicating whether the finding must be displayed in the Transactions work space
   * @return A boolean indicating whether the finding must be displayed in the Transactions work space
   * True indicates that the finding must be displayed in the Transactions work space, and its processing logic will be executed in the Transactions flow.
   * False indicates that the finding must not be displayed in the Transactions work space, and its processing logic will not be executed in the Transactions flow.
   */
  public boolean isDisplayedInTransactionsWorkspace();

  /**
   * Returns a boolean indicating whether the finding must be displayed in the Infrastructure work space
   * @return A boolean indicating whether the finding must be displayed in the Infrastructure work space
   * True indicates that the finding must be displayed in the Infrastructure work space, and its processing logic will be executed in the Infrastructure flow.
   * False indicates that the finding must not be displayed in the Infrastructure work space, and its processing logic will not be executed in the Infrastructure flow.
   */
  public boolean isDisplayedInInfrastructureWorkspace();

  /**
   * Sets the {@code RealShortDescResId} of the finding definition according to the request parameters.
   * @param requestParams The findings request parameters.
   */
  public void setRealShortDescResId(FindingsRequestParameters requestParams);

  /**
   * Gets the findings' queries related to the current evaluated findings definition.
   * @return The findings' queries related to the current evaluated finding definition.
   */
  public Collection<FindingQueryInterface> getQueries();

  /**
   * Returns a boolean indicating whether the entire results of the finding should be limited to topN.
   * @return A boolean indicating whether the entire results of the finding should be limited to topN.
   */ 
  public boolean hasTopNResultsLimitation();

  /**
   * Returns a boolean indicating whether the finding must be always queried.
   * @return A boolean indicating whether the finding must be always queried
   */
  public boolean isAlwaysQueried();
  
  /**
   * Returns a boolean indicating whether the finding definition is enabled
   * @return A boolean indicating whether the finding is enabled
   */
  public boolean isEnabled();

  /**
   * Clones the {@code FindingDefinitionInterface}.
   * @return A clone of the finding definition.
   * @throws CloneNotSupportedException
   */
  public FindingDefinitionInterface clone() throws CloneNotSupportedException;
}
