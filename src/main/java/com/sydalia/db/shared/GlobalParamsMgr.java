/*
 * Keeps one process-wide cache of parameter sets at three levels (product, server and instance),
 * filled from the rows of install-details queries. init records the config path, sets up the
 * logger and builds the singleton. The constructor loads the metadata, creates the product-level
 * params, then runs the product, server and instance queries in that order. Each result row is
 * routed by level and merged with setParams into a new or existing GlobalParams. The static
 * getters are synchronized on the class; on a cache miss they rerun every query once and throw
 * IllegalArgumentException if the entry is still absent.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public class GlobalParamsMgr
{
	private static final String loggerName = "com.sydalia.db.focal.params";
	private static final String FOCAL_INSTALL_CODE = "FP";

	private static GlobalParamsMgr globalParamsMgr = null;
	/**
	 * Set by init so that getGlobalInstance can rebuild the singleton lazily; while it is null,
	 * lazy access throws.
	 */
	private static String metaDataFile = null;
	private static Logger log = null;
	/**
	 * Starts true and is replaced by the logger's real FINE setting in init.
	 */
	private static boolean isLogFine = true;

	private GlobalParamsMetaData metaData = null;
	private GlobalParams productParams;
	/**
	 * Server ids and instance ids share this one map, so an instance-id equal to an existing
	 * server-id reuses that server's object. Its values are the same objects held in serverParams
	 * and instanceParams.
	 */
	private HashMap paramsById = new HashMap(); // all servers and instances by id
	private HashMap serverParams = new HashMap(); // servers partial params
	/**
	 * Keyed by server name and instance name joined with no separator, e.g. "db1" and "ORA" give
	 * "db1ORA"; getInstanceParams builds the key the same way.
	 */
	private HashMap instanceParams = new HashMap(); // instances partial params

	/**
	 * Exceptions from metadata loading or the queries propagate to the caller, so a half-built
	 * manager is never stored.
	 */
	private GlobalParamsMgr(String configPath) throws IOException, JDOMException, RetrieverException    {
		metaData = new GlobalParamsMetaData(configPath, log);
		productParams = new GlobalParams(GlobalParamsMetaData.ProductLvl, metaData);

		loadInstallDetails();
	}

	/**
	 * Server rows must load before instance rows, because each new instance looks up its parent in
	 * serverParams by server name. Running this again creates no duplicates: known ids are reused
	 * and their rows reapplied.
	 */
	private void loadInstallDetails() throws RetrieverException {
		executeQueries(GlobalParamsMetaData.ProductLvl);
		executeQueries(GlobalParamsMetaData.ServerLvl);
		executeQueries(GlobalParamsMetaData.InstanceLvl);
	}

	/**
	 * Levels with no configured queries return at once. Each query takes its pool name and
	 * parameter values from the product-level params, and every "row" child of the result is
	 * applied in document order.
	 */
	private void executeQueries(short level) throws RetrieverException {
		List queries = metaData.getInstallDetailsQueries(level);
		if (queries == null)
			return;
		Iterator i = queries.iterator();
		while (i.hasNext())   {
			PredefinedQuery query = (PredefinedQuery) i.next();
			if (isLogFine)  log.fine("Executing query " + query.file() + "." + query.name());
			Element result = query.execute(productParams);
			Iterator r = result.getChildren("row").iterator();
			while(r.hasNext()) {
				initParamsFromRow(level, (Element)r.next());
			}
		}
	}

	/**
	 * A row whose id is already cached is merged into that object, so several rows or queries can
	 * build up one entry. Only a new id needs the name columns and creates an object.
	 */
	private void initParamsFromRow(short level, Element row) {
		GlobalParams gp;
		if (level == GlobalParamsMetaData.ServerLvl) {
			String id = row.getChildText("server-id");
			if (id == null)
				throw new IllegalArgumentException("Cannot init parameters from query, no server-id field");
			if (paramsById.containsKey(id)) {
				gp = (GlobalParams) paramsById.get(id);
			} else {
				String server = row.getChildText("server");
				if (server == null)
					throw new IllegalArgumentException("Cannot init parameters from query, no server field");
				gp = new GlobalParams(level, id, server, productParams, metaData);
				paramsById.put(id, gp);
				serverParams.put(server, gp);
				if (isLogFine)log.finer("adding params for server " + server + " id " + id);
			}
		} else if (level == GlobalParamsMetaData.InstanceLvl) {
			String id = row.getChildText("instance-id");
			if (id == null)
				throw new IllegalArgumentException("Cannot init parameters from query, no instance field");
			if (paramsById.containsKey(id)) {
				gp = (GlobalParams) paramsById.get(id);
			} else {
				String server = row.getChildText("server");
				if (server == null)
					throw new IllegalArgumentException("Cannot init parameters from query, no server field");
				String instance = row.getChildText("instance");
				if (server == null)
					throw new IllegalArgumentException("Cannot init parameters from query, no instance field");
				// The parent is null when no server row with this name was loaded earlier.
				gp = new GlobalParams(level, id, server, instance, (GlobalParams) serverParams.get(server), metaData);
				paramsById.put(id, gp);
				instanceParams.put(server + instance, gp);
				if (isLogFine)log.finer("adding params for instance " + instance + " on " + server + " id " + id);
			}
		} else {
			// Product rows, and any other level value, all go into the single product-level
			// params.
			gp = productParams;
		}

		// Runs for every row, whether the target is new or reused.
		gp.setParams(row);
	}

	/**
	 * Builds the manager on first use if init recorded a path. If construction fails, the error is
	 * logged, the field stays null, and null is returned.
	 */
	private static GlobalParamsMgr getGlobalInstance() {
		if (globalParamsMgr == null) {
			if (metaDataFile == null)
				throw new IllegalArgumentException("Parameters cache is not initialized yet.");
			try {
				globalParamsMgr = new GlobalParamsMgr(metaDataFile);
			} catch (Throwable t)    {
				log.severe("5500811", null, null, t);
			}
		}
		return globalParamsMgr;
	}

	public GlobalParams getGlobalParams() {
		return productParams;
	}

	public GlobalParams getServerParams(String server) {
		return (GlobalParams) serverParams.get(server);
	}

	public GlobalParams getInstanceParams(String server, String instance) {
		return (GlobalParams) instanceParams.get(server + instance);
	}

	public GlobalParams getParamsById(String id) {
		return (GlobalParams) paramsById.get(id);
	}

	// API

	public static synchronized void init(String configPath, String product) throws IOException, JDOMException, RetrieverException {
		metaDataFile = configPath;
		log = LogService.loadLoggerUniqueComponent(loggerName, product, FOCAL_INSTALL_CODE, null);
		isLogFine = log.isLoggerLevelEnabled(Level.FINE);
		globalParamsMgr = new GlobalParamsMgr(configPath);
	}

	public static synchronized GlobalParams getParams() {
		return getGlobalInstance().getGlobalParams();
	}

	/**
	 * On a miss, every level's queries rerun before the second lookup; a reload failure is only
	 * logged, and the second lookup decides whether to throw.
	 */
	public static synchronized GlobalParams getParams(String server) {
		GlobalParams gp = getGlobalInstance().getServerParams(server);
		if (gp == null) {
			try {
				getGlobalInstance().loadInstallDetails();
			} catch (Throwable t)    {
				log.severe("5500811", null, null, t);
			}
			gp = getGlobalInstance().getServerParams(server);
			if (gp == null) {
				throw new IllegalArgumentException("Cannot find server " + server + " parameters.");

			}
		}
		return gp;
	}

	public static synchronized GlobalParams getParams(String server, String instance) {
		GlobalParams gp = getGlobalInstance().getInstanceParams(server, instance);
		if (gp == null) {
			try {
				getGlobalInstance().loadInstallDetails();
			} catch (Throwable t)    {
				log.severe("5500811", null, null, t);
			}
			gp = getGlobalInstance().getInstanceParams(server, instance);
			if (gp == null) {
				throw new IllegalArgumentException("Cannot find instance " + instance + " on server " + server + " parameters.");
			}
		}
		return gp;
	}

	/**
	 * Searches the shared id map, so both server and instance ids resolve here.
	 */
	public static synchronized GlobalParams getParamsByI3Id(String id) {
		GlobalParams gp = getGlobalInstance().getParamsById(id);
		if (gp == null) {
			try {
				getGlobalInstance().loadInstallDetails();
			} catch (Throwable t)    {
				log.severe("5500811", null, null, t);
			}
			gp = getGlobalInstance().getParamsById(id);
			if (gp == null) {
				throw new IllegalArgumentException("Cannot find parameters for id " + id);
			}
		}
		return gp;
	}

	/**
	 * Copies the instance entries into a new array in HashMap iteration order, which is not
	 * guaranteed to be stable.
	 */
	public static synchronized GlobalParams[] getAllInstancesParams() {
		Collection allInstParams = getGlobalInstance().instanceParams.values();
		GlobalParams[] allInstParamsArr = new GlobalParams[allInstParams.size()];
		int i = 0;

		Iterator gpi = getGlobalInstance().instanceParams.values().iterator();
		while (gpi.hasNext())   {
			allInstParamsArr[i++] = (GlobalParams) gpi.next();
		}
		return allInstParamsArr;
	}

	/**
	 * Stand-alone check that loads the given config, fetches one instance's params, and prints one
	 * value (default "120") and the full merged map.
	 */
	public static void main(String[] args)    {
		try {
			init("products/oracle/conf/global_params.xml", "OR");
			GlobalParams gp = GlobalParamsMgr.getParams("dbserver01.example", "OPVIS");
			System.out.println("param " + gp.getParam("pw-query-timeout", "120"));
			HashMap all = new HashMap();
			gp.getAllParams(all);
			System.out.println(all);
		} catch (Throwable t)    {
			t.printStackTrace();
		}
	}


}
