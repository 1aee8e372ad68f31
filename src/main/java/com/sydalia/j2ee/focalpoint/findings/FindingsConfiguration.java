package com.sydalia.j2ee.focalpoint.findings;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.utils.XMLUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Configuration for the various findings. 
 */
public class FindingsConfiguration {
	/** Globally shared instance of the configuration */
	private static FindingsConfiguration fndConfInstance;
	
	/** The maximum number of top findings to return for the UI. */
	protected int maxFndToDisplay;
	
	/** Timeout limit in seconds, for all the queries that get executed for the bestPractices page. */
	protected long timeoutSec;

	/** A list of all the available finding definitions including configuration */
	protected List<FindingDefinitionInterface> findingsDefsList; 
	

	/**
	 * Private C'tor which will not be used by outer classes to create this configuration. 
	 */
	private FindingsConfiguration() {
		// A PssInternalException is logged and not rethrown. Any field not yet assigned keeps its
		// Java default: 0 for the numbers and null for the list.
		try {
			Element regRoot = QuickRegistry.getTree(FindingsConsts.REG_FILE_PATH);
			maxFndToDisplay = XMLUtil.getInt(regRoot, FindingsConsts.MAX_FND_TO_DISPLAY_TAG, FindingsConsts.DEFAULT_MAX_FND_TO_DISPLAY);
			timeoutSec = XMLUtil.getLong(regRoot, FindingsConsts.TIMEOUT_TAG, FindingsConsts.DEFAULT_TIMEOUT);
			// The list is reset to null first, so an early return in initFndDefsList leaves
			// getFindingDefsList() returning null, not a stale or empty list.
			findingsDefsList = null;
			initFndDefsList(regRoot);
		} 
		catch (PssInternalException e) {
			FpLogger.getLogger().severe("7020009", "General findings configuration initialization error.", null, e);
		}	
	}
	
	
	/** Convenience method for pre-loading this class on startup (before any other requests are received) */
	public static void init() {
		getInstance();
	}
	
	
	/**
	 * Retrieves a unique instance of the FindingsConfiguration for all the classes within this package,
	 * providing easy access to the configuration. 
	 * @return A unique instance of the configuration as a FindingsConfiguration object.
	 */
	public synchronized static FindingsConfiguration getInstance() {
		// This is lazy creation inside a synchronized method, so only one instance is built. If
		// the constructor hits an error, the partly filled instance is still stored and is never
		// rebuilt.
		if (fndConfInstance == null) {    
			fndConfInstance = new FindingsConfiguration();
	    }
		
	    return fndConfInstance;
	}

	

	/**
	 * Initialize a list of finding definition based on the given findings node in the registry.
	 * The node is the handle for all the finding defined in the configuration file.
	 * 
	 * @param regRoot
	 *            - A root node of the active findings configuration file in the registry, according to
	 *            <b>FindingsConsts.REG_FILE_PATH</b>.
	 */
	@SuppressWarnings("unchecked")
	protected void initFndDefsList(Element regRoot) {
		Element fndDefsElement = regRoot.getChild(FindingsConsts.FINDING_DEFS_TAG);
		// If the definitions node is missing, the definitions list stays null.
		if (fndDefsElement == null) {
			FpLogger.getLogger().warning("7020004", "Findings Configuration: findings root node was not found.", null);
			return;
		}

		/*
		 * The factory class that holds the list of all the available findings definitions in the
		 * XML file.
		 */
		FindingDefinitionFactory fndDefsFactory = FindingDefinitionFactory.getInstance();

		List<Element> fndElements = fndDefsElement.getChildren(FindingsConsts.FINDING_TAG);
		// A findings node with no finding children gives an empty list here, not null, so the
		// definitions list ends up empty.
		if (fndElements == null) {
			FpLogger.getLogger().warning("7020005", "Findings Configuration: no findings nodes were found.", null);
			return;
		}

		// The list is created only after both checks pass. Until then it stays null.
		this.findingsDefsList = new ArrayList<FindingDefinitionInterface>();

		/*
		 * Iterate on all the finding child nodes of the given node and instantiate the finding
		 * definitions.
		 */
		Iterator<Element> fndDefsIter = fndElements.iterator();
		while (fndDefsIter.hasNext()) {
			Element currFnd = fndDefsIter.next();

			// Each definition is created on its own. A failing one is logged and skipped, so the
			// others still load, in the order they appear in the XML.
			try {
				findingsDefsList.add(fndDefsFactory.createFindingDefinition(currFnd));
			} catch (Exception e) {
				FpLogger.getLogger().severe("7020003", e);
			}
		}
	}

	
	/** @return A list of all the available finding definitions including configuration from the xml */
	public List<FindingDefinitionInterface> getFindingDefsList() {
		// This may return null if the configuration or its definitions node failed to load.
		// Callers must check for null.
		return findingsDefsList;
	}
	

	/** @return The maximum number of top findings to show in a single system, according to the configuration file. */
	public int getMaxFindingsToDisplay() {
		return maxFndToDisplay;
	}


	/** @return Timeout limit in seconds, for all the queries that get executed for the bestPractices page.  */
	public long getTimeoutSec() {
		return timeoutSec;
	}

} // end of FindingsConfiguration
