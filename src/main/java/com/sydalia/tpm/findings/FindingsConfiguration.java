package com.sydalia.tpm.findings;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.tpm.findings.utils.XMLUtil;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Handles the initialization of the findings definitions for the findings workspace.
 * Other important data in the configuration are:
 *  1.maxFndToDisplay: The maximum number of findings instances that are represented in the findings workspace.  
 *  2.timeoutSec: The time limit for retrieving the findings results.
 */
public class FindingsConfiguration {
  /**
   * Built once on first getInstance; if the registry read fails, the instance still exists with
   * default fields and a null definitions list.
   */
  private static FindingsConfiguration fndConfInstance = null;

  protected List<FindingDefinitionInterface> findingsDefsList;

  protected int                              maxFndToDisplay;

  protected long                             timeoutSec;

  /**
   * Reads the registry tree, applying defaults of 10 for max findings and 30 for timeout seconds
   * when entries are absent.
   */
  private FindingsConfiguration() {
    Element regRoot;
    try {
      regRoot = QuickRegistry.getTree("registry\\products\\tpm\\findings-config");

      maxFndToDisplay = XMLUtil.getInt(regRoot, "max-findings-to-display", FindingsConsts.DEFAULT_MAX_FND_TO_DISPLAY);
      timeoutSec = XMLUtil.getLong(regRoot, "timeout-in-seconds", FindingsConsts.DEFAULT_TIMEOUT);

      // Stays null if the definitions node is missing, so callers of getFindingDefsList must
      // handle null.
      findingsDefsList = null;

      initFndDefsList(regRoot);
    }
    catch (PssInternalException e) {
      FpLogger.getLogger().severe("7020009", "General findings configuration initialization error.", null, e);
    }
  }

  /**
   * Forces eager loading of the configuration without using the instance.
   */
  public static void init() {
    getInstance();
  }

  public static synchronized FindingsConfiguration getInstance() {
    if (fndConfInstance == null) {
      fndConfInstance = new FindingsConfiguration();
    }
    return fndConfInstance;
  }

  /**
   * Reads the findings definitions list into memory.
   * Locates the root node of the findings definitions and creates a list comprised
   * of the findings definitions. Each new findings definition is added to the
   * findings definitions list.
   * If either the findings definitions root node or
   * the list of "finding" nodes were not found, a warning is logged.
   */
  @SuppressWarnings("unchecked")
  protected void initFndDefsList(Element regRoot) {
    Element fndDefsElement = regRoot.getChild("findings-definitions");

    // Fails if findings definitions root node was not found
    if (fndDefsElement == null) {
      FpLogger.getLogger().warning("7020004", "Findings Configuration: findings root node was not found.", null);
      return;
    }

    // Create a new findings definition factory object
    FindingDefinitionFactory fndDefsFactory = FindingDefinitionFactory.getInstance();

    // If no "finding" nodes, exit loading.
    List<Element> fndElements = fndDefsElement.getChildren("finding");
    // getChildren returns an empty list when nothing matches, which leaves an empty definitions
    // list here.
    if (fndElements == null) {
      FpLogger.getLogger().warning("7020005", "Findings Configuration: no findings nodes were found.", null);
      return;
    }

    // Initialize findings definitions list
    findingsDefsList = new ArrayList<FindingDefinitionInterface>();

    // Iterate through all retrieved findings nodes
    Iterator<Element> fndDefsIter = fndElements.iterator();
    Element currFnd = null;
    while (fndDefsIter.hasNext()) {
      currFnd = fndDefsIter.next();
      try {
        // A duplicate may refer only to a finding defined earlier in the file, because lookup
        // searches definitions already added.
        String duplicateFrom = currFnd.getAttributeValue("duplicate-from");
        if((duplicateFrom != null) && (duplicateFrom.length() != 0))
        {
          // A null result from an unknown source name or a failed factory call is still added to
          // the list as null.
          findingsDefsList.add(fndDefsFactory.copyFindingDefinition(currFnd, findFindingByName(duplicateFrom)));
        }
        else
        {
          findingsDefsList.add(fndDefsFactory.createFindingDefinition(currFnd));
        }
      }
      catch (Exception e) {
        FpLogger.getLogger().severe("7020003", e);
      }
    }
  }

  /**
   * Returns a findings definitions collection.
   * @return The findings definitions collection.
   */
  public List<FindingDefinitionInterface> getFindingDefsList() {
    return findingsDefsList;
  }

  /**
   * Returns the maximum findings definition instances to display.
   * @return The maximum findings definition instances to display.
   */
  public int getMaxFindingsToDisplay() {
    return maxFndToDisplay;
  }

  /**
   * Returns the time-out value in seconds.
   * @return The timeout value in seconds.
   */
  public long getTimeoutSec() {
    return timeoutSec;
  }

  /**
   * Find findings definition instance by findings definition Name
   * @param findingName finding definition Name 
   * @return finding definition instance  
   */
  private FindingDefinitionInterface findFindingByName(String findingName)
  {
    Iterator<FindingDefinitionInterface> findingsIter = findingsDefsList.iterator();
    FindingDefinitionInterface next;
    while (findingsIter.hasNext()) {
      next = findingsIter.next();
      // A null entry in the list, left by a failed creation, throws here during later duplicate
      // lookups.
      if (next.getName().equals(findingName))
      {
        return next;
      }
    }
    // No match returns null, and copyFindingDefinition then logs a failure and also returns null.
    return null;
  }
}
