package com.sydalia.sqlserver.focal;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.sqlserver.shared.RowSetsHandler;
import com.sydalia.sqlserver.shared.XmlTags;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Focal point data of one SQL Server instance: its Collector Server, App Tier codes (wrapped in
 * commas, e.g. ",7,8,"), instance id and port as listed in I3FP, and the Windows registry
 * parameters of the instance, fetched from its Collector Server. Run as a task, it does the
 * first connection to the Collector Server when the holder asked for it.
 */
public class InstanceFocalData implements Runnable {

	private static Logger logger = LogService.loadLogger("com.sydalia.sqlserver.focal", null, "SQ", "FP", null, "SQ", false, null);

	/**
	 * Message code of the Collector Server request that answers with the Windows registry
	 * parameters of one instance.
	 */
	public static final String WIN_REGISTRY_PARMS_REQUEST = "sq-win-registry-parms";

	private final String instanceName;
	private String collectorServer = null;
	private String appTier = null;
	private String instanceId = null;
	private String serverPort = null;

	private final boolean tryToConnFromFocal;
	private boolean initialized = false;

	/**
	 * Null until the registry parameters were fetched once from the Collector Server.
	 */
	private Hashtable winRegistryParms = null;

	/**
	 * An instance not known from the full load: its Collector Server and App Tiers are looked up
	 * in I3FP at once, and its registry parameters on first use.
	 */
	public InstanceFocalData(String instanceName) {
		this.instanceName = instanceName;
		this.tryToConnFromFocal = false;
		populateColectorServerAndAppTier();
		initialize();
	}

	/**
	 * @param initInTaskPool true when the holder runs this object as a task; false initializes it
	 *        here
	 */
	public InstanceFocalData(String instanceName, String collectorServer, String appTier, String instanceId,
			String serverPort, boolean tryToConnFromFocal, boolean initInTaskPool) {
		this.instanceName = instanceName;
		this.collectorServer = collectorServer;
		this.appTier = appTier;
		this.instanceId = instanceId;
		this.serverPort = serverPort;
		this.tryToConnFromFocal = tryToConnFromFocal;
		if (!initInTaskPool) {
			initialize();
		}
	}

	public void run() {
		initialize();
	}

	/**
	 * Connects to the Collector Server only when the holder asked for it; otherwise the registry
	 * parameters are fetched on first use.
	 */
	private void initialize() {
		logger.finer("4501001", null, new Object[]{"InstanceFocalData", "initialize() instanceName=" + instanceName});
		if (this.tryToConnFromFocal) {
			tryToConnectFromFocal();
		}
		this.initialized = true;
		logger.finer("4501002", null, new Object[]{"InstanceFocalData", "initialize()"});
	}

	// -----------------------------------------------------------------------------------------------
	/**
	 * Asks the instance's Collector Server for the instance's Windows registry parameters. Each
	 * child of each returned row is one parameter, its element name the parameter name. Nothing is
	 * kept when the Collector Server is unknown or does not answer, so a later call tries again.
	 */
	public synchronized void tryToConnectFromFocal() {
		logger.finer("4501001", null, new Object[]{"InstanceFocalData", "tryToConnectFromFocal() instanceName=" + instanceName});

		if (this.collectorServer == null) {
			logger.finer("4501002", null, new Object[]{"InstanceFocalData", "tryToConnectFromFocal() no collector server"});
			return;
		}

		try {
			Element requestElement = new Element(XmlTags.REQUEST_ENTITY);
			requestElement.setAttribute(XmlTags.INSTANCE_ATTRIBUTE, this.instanceName);
			Document inpXmlDoc = new Document(requestElement);

			InstanceRequestor requestor = new InstanceRequestor(WIN_REGISTRY_PARMS_REQUEST, inpXmlDoc, this.collectorServer);
			requestor.start();
			requestor.join();

			Element rowsetElement = requestor.getResultRowset();
			if (rowsetElement != null) {
				Hashtable parms = new Hashtable();
				Iterator rowItr = rowsetElement.getChildren("row").iterator();
				while (rowItr.hasNext()) {
					Element rowElement = (Element) rowItr.next();
					Iterator colItr = rowElement.getChildren().iterator();
					while (colItr.hasNext()) {
						Element colElement = (Element) colItr.next();
						parms.put(colElement.getName(), colElement.getText());
					}
				}
				this.winRegistryParms = parms;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "4501005", null, new Object[]{"get registry parameters of instance " + instanceName + " from " + collectorServer, e.getMessage()}, new Object[]{e});
		}

		logger.finer("4501002", null, new Object[]{"InstanceFocalData", "tryToConnectFromFocal()"});
	}

	// -----------------------------------------------------------------------------------------------
	/**
	 * Reads this instance's rows of the focal point query again and takes the Collector Server,
	 * instance id and port of the last row and the App Tier codes of all rows. Rows of other
	 * instances are skipped; no row leaves the values as they were.
	 */
	public void populateColectorServerAndAppTier() {
		logger.finer("4501001", null, new Object[]{"InstanceFocalData", "populateColectorServerAndAppTier() instanceName=" + instanceName});
		try {
			Hashtable instanceWhere = new Hashtable();
			instanceWhere.put("where", "");

			QueriesBuilder qb = new QueriesBuilder("pw", true);
			qb.addPreDefinedRequest("5", InstanceRoutingHolder.RETREIVE_SERVERS_REQUEST, InstanceRoutingHolder.PREDEFINED_QUERIES_FILE, null, instanceWhere, null);
			Document doc = qb.runRequestInFocal();

			RowSetsHandler answer = new RowSetsHandler(doc);
			List rowSets = answer.getRowSets();

			if (rowSets.size() > 0) {
				List rows = answer.getRows(0);
				String appTiers = null;

				for (int i = 0; i < rows.size(); i++) {
					Element rowElement = (Element) rows.get(i);
					if (!this.instanceName.equals(rowElement.getChildText(InstanceRoutingHolder.INSTANCE_NAME))) {
						continue;
					}
					this.collectorServer = rowElement.getChildText(InstanceRoutingHolder.COLLECTOR_SERVER);
					this.instanceId = rowElement.getChildText(InstanceRoutingHolder.INSTANCE_ID);
					this.serverPort = rowElement.getChildText(InstanceRoutingHolder.SERVER_PORT);
					String appTierStr = rowElement.getChildText(InstanceRoutingHolder.APP_TIER);
					appTiers = (appTiers == null ? "," : appTiers) + appTierStr + ",";
				}

				if (appTiers != null) {
					this.appTier = appTiers;
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "4501005", null, new Object[]{"get collector server and app tier of instance " + instanceName + " from I3FP", e.getMessage()}, new Object[]{e});
		}
		logger.finer("4501002", null, new Object[]{"InstanceFocalData", "populateColectorServerAndAppTier()"});
	}

	// -----------------------------------------------------------------------------------------------
	/**
	 * @return the parameter's value, or null when the instance has no such parameter or its
	 *         Collector Server could not be reached
	 */
	public String getWinRegistryParmValue(String paramName) {
		if (this.winRegistryParms == null) {
			tryToConnectFromFocal();
		}
		if (this.winRegistryParms == null) {
			return null;
		}
		return (String) this.winRegistryParms.get(paramName);
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getCollectorServer() {
		return collectorServer;
	}

	public String getAppTier() {
		return appTier;
	}

	public void setAppTier(String appTier) {
		this.appTier = appTier;
	}

	public boolean isInitialized() {
		return initialized;
	}

}
