package com.sydalia.tpm.findings;

import com.sydalia.tpm.findings.defs.AbstractInformativeFindingDefinition;

import java.util.List;

/**
 * This class represents a single finding's result as it should be represented in the finding workspace as a row of data.
 * It shall store the information about the finding that is needed to generate it into the finding row.
 * It is built by the findings engine flow and returned to the FRH which will generate the XML row of the finding.
 * One of its members is a true singular finding result (mainSingularFindingResult member) which will stand for the entire grouped result.
 * The other member is the singular results list which will be kept in case of a need to obtain a sample of the findings 
 */
public class FindingResult {
  /**
   * Handle to the finding definition
   */
  private FindingDefinitionInterface findingDef = null;

  /*
   * Handle to the list of the defected group of the singular findings instances
   */
  private List<SingularFindingResult> singularResultsList = null;

  /**
   * Handle to the main singular finding result to be represented in the workspace of the finding
   */
  private SingularFindingResult mainSingularFindingResult = null;

  /**
   * If the finding is not grouped, then only mainSingularFindingResult stores the information about the current finding.
   * @param mainSingularFindingResult Main singular finding result to be kept in the finding result.
   */
  public FindingResult(SingularFindingResult mainSingularFindingResult) {
    // The definition is always taken from the main result, so the main result must not be null.
    this.findingDef = mainSingularFindingResult.getFindingDef();
    this.mainSingularFindingResult = mainSingularFindingResult;
  }

  /**
   * If the finding is grouped, then mainSingularFindingResult will be the result with the most significant data and the singularFindingResultsList will keep all (or part - as defined in the definition parameters) of the singular results.
   * @param mainSingularFindingResult       Main singular finding result to be kept in the finding result.
   * @param singularFindingResultsList      The singular findings list to be kept in case of a need for singular finding samples.
   */
  public FindingResult(SingularFindingResult mainSingularFindingResult, List<SingularFindingResult> singularFindingResultsList) {
    this.mainSingularFindingResult = mainSingularFindingResult;
    this.findingDef = mainSingularFindingResult.getFindingDef();
    // A non-null list here is what marks this result as grouped in isGroupedResult.
    this.singularResultsList = singularFindingResultsList;
  }

  /**
   * If the finding is grouped, it returns the array of the singular results.
   * @return The array of singular findings.
   */
  public List<SingularFindingResult> getAllSingularFindingResultsList() {
    return singularResultsList;
  }

  /**
   * Returns the “MethodHash” column of the row that is created for the finding in the result table.
   * @return  The row’s “MethodHash” column value.
   */
  public String getMethodHash() {
    return mainSingularFindingResult.getMethodHash();
  }
  
  /**
   * Returns the “Methodid” column of the row that is created for the finding in the result table.
   * @return  The row’s “Methodid” column value.
   */
  public long getMethodId() {
    return mainSingularFindingResult.getMethodId();
  }
  
  /**
   * Returns the “Methodname” column of the row that is created for the finding in the result table.
   * @return  The row’s “MethodName” column value.
   */
  public String getMethodName() {
    return mainSingularFindingResult.getMethodName();
  }

  /**
   * Returns the “Severity“ column of the row that is created for the finding in the result table.
   * @return  The row’s “Severity“ column value.
   */
  public int getFindingSeverity() {
    return mainSingularFindingResult.getFindingSeverity();
  }
  
  /**
   * Returns the result's finding definition
   * @return  The finding definition of the current result.
   */
  public FindingDefinitionInterface getFindingDef() {
    return findingDef;
  }

  /**
   * Returns the finding's counter
   * @return The finding's counter.
   */
  public CounterInterface getFindingCounter() {
    return mainSingularFindingResult.getFindingCounter();
  }

  /**
   * Returns the grouped indication.
   * @return The grouped indication.
   */
  public boolean isGroupedResult() {
    // Grouping is inferred only from whether the list was supplied, even if that list is empty.
    return singularResultsList != null;
  }
  
  /**
   * Returns the local priority of the finding result.
   * @return  The local priority of the finding result.
   */
  public int getLocalPriority()
  {
    return findingDef.getLocalPriority();
  }

  /**
   * Returns the global priority of the finding result.
   * @return  The global priority of the finding result..
   */
  public int getGlobalPriority()
  {
    return findingDef.getGlobalPriority();
  }

  /**
   * Returns the grade value of the finding result.
   * @return  The grade value of the finding result.
   */
  public double getGrade() {
    // Informative definitions supply their own grade, which overrides the grade of the main
    // result.
    if (findingDef instanceof AbstractInformativeFindingDefinition)
      return ((AbstractInformativeFindingDefinition)findingDef).getGrade();
    
    return mainSingularFindingResult.getGrade();
  }
  
  /**
   * Returns the RealShortDescResId String.
   * @return String RealShortDescResId - The “RealShortDescResId” data from the predefined xml of the relevant finding.
   */  
  public String getRealShortDescResId()
  {
    return getFindingDef().getRealShortDescResId();
  }
  
  /**
   * Returns the optional text parameter of the finding - may be used when grouping is activated.
   * @return  The optional text parameter of the finding.
   */
  public String getTxtParameter()
  {
    return mainSingularFindingResult.getTxtParameter();
  }

  /**
   * Returns the formatted count of the instances of the finding result
   * @return  The formatted count of the instances of the finding result.
   */
  public String getFormattedInstancesCount()
  {
    // Example: a count of 1 gives "1 instance", while 0 or 3 give "0 instances" and "3 instances".
    int instancesCount = mainSingularFindingResult.getInstancesCount();
    
    StringBuffer formattedInstancesCountSbf = new StringBuffer().append(instancesCount);
    
    if (instancesCount == 1)
      formattedInstancesCountSbf.append(" instance");
    else
      formattedInstancesCountSbf.append(" instances");
    
    return formattedInstancesCountSbf.toString();
  }
  
  /**
   * Returns the name prefix for the method name of the finding result.
   * @return  The name prefix for the method name of the finding result.
   */
  public String getDisplayTextPossesivePronoun()
  {
    return mainSingularFindingResult.getDisplayTextPossesivePronoun();
  }
}
