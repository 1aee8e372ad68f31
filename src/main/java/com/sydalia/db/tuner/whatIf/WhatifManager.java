package com.sydalia.db.tuner.whatIf;

import com.sydalia.db.dblayer.RowSet;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.requests.RequestsUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Runs one stage of a What-If request through the technology services. The POPULATION stage
 * only counts the statements the simulation would evaluate; any other stage simulates the
 * objects: it reads the population from the PW, creates the virtual objects on the monitored
 * instance, explains every statement with them, removes them and writes the results to the PW.
 */
public class WhatifManager {

	public static final String POPULATION_STAGE = "POPULATION";

	private static final String RESPONSE_ROWSET_ID = "simulate-estimation-request";
	private static final int SUCCESS_CODE = 0;
	private static final String NO_ERROR_MESSAGE = "No Error";

	/**
	 * Executes the stage and returns the response:
	 * <pre>
	 * &lt;rowsets&gt;
	 *   &lt;rowset id="simulate-estimation-request"&gt;
	 *     &lt;row rownum="1"&gt;...&lt;/row&gt;    (POPULATION stage: the population count)
	 *     &lt;rowset-info&gt;
	 *       &lt;affected-rows&gt;n&lt;/affected-rows&gt;
	 *       &lt;more-rows&gt;FALSE&lt;/more-rows&gt;
	 *     &lt;/rowset-info&gt;
	 *     &lt;error&gt;&lt;code&gt;0&lt;/code&gt;...&lt;/error&gt;
	 *   &lt;/rowset&gt;
	 * &lt;/rowsets&gt;
	 * </pre>
	 * Failures are thrown to the caller. The services are released in every case.
	 * @param techServices services of the technology, connected to the monitored instance.
	 * @param objsHash the simulated objects, keyed by the hash code of their identifier.
	 * @param whatIfStage the stage requested by the GUI.
	 * @param indexesOwnersAndTablesList the owners and tables of the simulated indexes.
	 * @param generalProperties time frame and other general request parameters.
	 * @param log logger of the request.
	 * @return the response XML.
	 */
	public String executeWhatIf(TechnologyServices techServices, Hashtable objsHash, String whatIfStage,
			String indexesOwnersAndTablesList, Properties generalProperties, Logger log) throws Exception {

		Element rowsets = new Element("rowsets");
		Element rowset = new Element("rowset");
		rowset.setAttribute("id", RESPONSE_ROWSET_ID);
		rowsets.addContent(rowset);

		int affectedRows = 0;
		try {
			log.fine("Executing What-If stage " + whatIfStage);
			PwServicesInterface pwServices = techServices.getPWServices();

			if (whatIfStage.equals(POPULATION_STAGE)) {
				RowSet populationCount = pwServices.getPopulationCount(techServices, generalProperties, indexesOwnersAndTablesList);
				affectedRows = populationCount.toXML(rowset, 0, 0, 1);
				populationCount.close();
			} else {
				MonitoredInstanceInterface monitoredInstance = techServices.getMonitoredInstanceMgr();
				ArrayList<ResultsInterface> population = pwServices.getPopulation(techServices, generalProperties, indexesOwnersAndTablesList);

				monitoredInstance.preWhatIf(techServices, objsHash);
				try {
					population = monitoredInstance.runWhatIf(techServices, population, objsHash);
				} finally {
					// The virtual objects are removed even when the simulation fails.
					monitoredInstance.postWhatIf(techServices, objsHash);
				}

				pwServices.writeToPW(techServices, population, objsHash, generalProperties);
				affectedRows = population.size();
			}
		} finally {
			techServices.releaseAllServices();
		}

		Element rowsetInfo = new Element("rowset-info");
		rowsetInfo.addContent(new Element("affected-rows").setText(Integer.toString(affectedRows)));
		rowsetInfo.addContent(new Element("more-rows").setText("FALSE"));
		rowset.addContent(rowsetInfo);
		rowset.addContent(RequestsUtils.makeError(SUCCESS_CODE, NO_ERROR_MESSAGE));

		return new XMLOutputter().outputString(rowsets);
	}
}
