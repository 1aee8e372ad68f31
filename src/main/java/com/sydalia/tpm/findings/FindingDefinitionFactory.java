package com.sydalia.tpm.findings;

import com.sydalia.tpm.shared.FpLogger;

import org.jdom.Element;

/**
 * Responsible for the creation of the findings definition instances.
 * @see FindingDefinitionInterface
 */
public class FindingDefinitionFactory {
  /**
   * Created lazily in getInstance and never reset, so one factory serves the whole process.
   */
  private static FindingDefinitionFactory findingFactoryInstance = null;

  private FindingDefinitionFactory() {
  }

  /**
   * Creates (if needed) and returns the singleton {@code FindingDefinitionFactory} instance
   * @return The singleton {@code FindingDefinitionFactory} instance
   */
  public static synchronized FindingDefinitionFactory getInstance() {
    if (findingFactoryInstance == null) {
      findingFactoryInstance = new FindingDefinitionFactory();
    }
    return findingFactoryInstance;
  }

  /**
   * Responsible for the creation of the findings definition instances based on the information in the received XML defs list.
   * Creation is done by a reflection call to the finding definition class configured for it in the XML.
   * Once created, each finding definition is initialized by the data in its XML representation ({@code FindingDefinitionInterface} - "init" method).
   * @param fndElement A single {@code FindingDefinitionInterface} XML representation.
   * @return The created finding definition instance.
   */
  public FindingDefinitionInterface createFindingDefinition(Element fndElement) throws Exception {
    try {
      String className = fndElement.getChildText("class-name");

      // The class named in the child element must be on the classpath, have a public no-argument
      // constructor and implement FindingDefinitionInterface, or the catch below turns the failure
      // into a null result.
      Class fndClass = Class.forName(className);
      FindingDefinitionInterface fndDef = (FindingDefinitionInterface)fndClass.newInstance();
      // init runs on the fresh instance before it is returned, so callers never see an
      // uninitialized definition.
      fndDef.init(fndElement);

      return fndDef;
    }
    catch (Exception e) {
      // Any failure is logged and swallowed instead of rethrown, so the declared Exception is
      // never thrown from this path and callers get null.
      FpLogger.getLogger().severe("7020010", "Failed to instantiate finding definition", null, e);
    }
    return null;
  }

  /**
   * Responsible for the duplication of the findings definition instances based on the information in the received XML defs list.
   * @param fndElement The XML representation.
   * @param orig The original instance.
   * @return The duplicated finding definition instance.
   */
  public FindingDefinitionInterface copyFindingDefinition(Element fndElement, FindingDefinitionInterface orig) throws Exception {
    try {      
      // The clone starts with the original's state, and init then overlays the values from this
      // element; a null original makes clone throw, which ends up as a null return.
      FindingDefinitionInterface fndDef = orig.clone();
      fndDef.init(fndElement);
      return fndDef;
    }
    catch (Exception e) {
      FpLogger.getLogger().severe("7020010", "Failed to instantiate finding definition", null, e);
    }

    // Reached only after a logged failure; callers add this null to their list as is.
    return null;
  }

}
