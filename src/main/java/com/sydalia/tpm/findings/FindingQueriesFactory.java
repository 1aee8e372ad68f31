package com.sydalia.tpm.findings;

import com.sydalia.tpm.shared.FpLogger;

import org.jdom.Element;

/**
 * Factory is used to create a FindingQueryInterface instance. 
 * This will be used for accessing the findings' predefined query objects for the retrieval needs of the findings' raw data.
 */
public class FindingQueriesFactory {
  /**
   * Lazily created under the synchronized getInstance and kept for the life of the process.
   */
  private static FindingQueriesFactory findingQueriesFactoryInstance = null;

  // Forcing singleton
  private FindingQueriesFactory() {
  }

  /**
   * Returns the singleton's creation and retrieves it.
   * @return The singleton's instance.
  */  
  public static synchronized FindingQueriesFactory getInstance() {
    if (findingQueriesFactoryInstance == null) {
      findingQueriesFactoryInstance = new FindingQueriesFactory();
    }
    return findingQueriesFactoryInstance;
  }
  /**
   * Creates an instance of a concrete FindingQueryInterface ,with relevance to its finding's domain and type.
   * @param fndQueryElement The findings' query XML representation.  
   * @return The corresponding concrete instance of the findings' query. 
   */
  public FindingQueryInterface createFindingDefinition(Element fndQueryElement) throws Exception {
    try {
      // Obtains the query's class name and instantiates it
      String className = fndQueryElement.getChildText("class-name");
      
      // The element's class-name must name a FindingQueryInterface with a public no-argument
      // constructor.
      Class fndQueryClass = Class.forName(className);
      // No initialize call is made here, so the caller has to initialize the query before using
      // it.
      FindingQueryInterface findingQuery = (FindingQueryInterface)fndQueryClass.newInstance();

      return findingQuery;
    }
    catch (Throwable t) {
      // Throwable is caught, so class-loading errors also end in a logged null rather than an
      // exception.
      FpLogger.getLogger().severe("7020011", "Failed to instantiate finding query.", null, t);
      return null;
    }
    
  }

}
