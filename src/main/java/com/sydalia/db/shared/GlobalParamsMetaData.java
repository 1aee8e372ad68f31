/*
 * Reads the parameter configuration file, whose root holds "global", "server" and "instance"
 * sections, and keeps per-level install-details queries, registry queries, on-demand parameter
 * definitions and overrides. Each kind is stored in a three-slot array indexed by ProductLvl,
 * ServerLvl or InstanceLvl, and a slot stays null when its section defines nothing. GlobalParams
 * objects call back into this class to get their overrides, run registry and on-demand queries,
 * and write fetched values back to a registry.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class GlobalParamsMetaData {

	public static final short UndefinedLvl = -1;
	public static final short ProductLvl = 0;
	public static final short ServerLvl = 1;
	public static final short InstanceLvl = 2;
	// keys of overrides without server and/or instance attributes
	private static final String all = "" + (String) null + (String) null;
	private static final String allInstances = "" + (String) null;
	private static final Set paramsSectionsTags = new HashSet(Arrays.asList(new String[] { "global", "server",
			"instance" }));
	private static final Set overridesParamMandatoryTags = new HashSet(Arrays.asList(new String[] { "name" }));
	Logger log;
	boolean isLogFine = false;

	private ArrayList[] installDetails = new ArrayList[3]; // null if empty
	private HashMap[] overrides = new HashMap[3]; // null if empty
	private ArrayList[] registry = new ArrayList[3]; // null if empty
	private HashMap[] onDemand = new HashMap[3]; // null if empty
	/**
	 * Maps each registry path id, across all three levels, to a pair of its Short level and its
	 * RegistryQuery; a repeated id replaces the earlier entry.
	 */
	private HashMap registryById = new HashMap();

	GlobalParamsMetaData(String configPath, Logger log) throws IOException, JDOMException {
		this.log = log;
		isLogFine = log.isLoggerLevelEnabled(Level.FINE);
		if (isLogFine) {
			log.fine("Reading Global Params meta data from " + configPath);
		}
		SAXBuilder builder = new SAXBuilder();
		Document paramsConfigDoc = builder.build(new File(configPath));
		Element paramsMetaData = XMLUtils.checkRootElement(paramsConfigDoc, "params");
		XMLUtils.validateElements(paramsSectionsTags, paramsMetaData.getChildren());
		// All three sections must be present, because loadMetaDataSection dereferences the element
		// it receives.
		loadMetaDataSection(paramsMetaData.getChild("global"), ProductLvl);
		loadMetaDataSection(paramsMetaData.getChild("server"), ServerLvl);
		loadMetaDataSection(paramsMetaData.getChild("instance"), InstanceLvl);
		if (isLogFine) {
			log.fine("Global Params meta data loaded.");
		}
	}

	private void loadMetaDataSection(Element sectionElement, short level) {

		Element installDetails = sectionElement.getChild("install-details");
		if (installDetails != null) {
			ArrayList queries = new ArrayList();
			for (Iterator i = installDetails.getChildren("query").iterator(); i.hasNext();) {
				PredefinedQuery q = new PredefinedQuery((Element) i.next());
				if (isLogFine) {
					log.fine("Install details query " + q);
				}
				queries.add(q);
			}
			if (queries.size() > 0) {
				this.installDetails[level] = queries;
			}
		}

		Element registry = sectionElement.getChild("registry");
		if (registry != null) {
			ArrayList paths = new ArrayList();
			for (Iterator i = registry.getChildren("path").iterator(); i.hasNext();) {
				RegistryQuery rq = new RegistryQuery((Element) i.next());
				if (isLogFine) {
					log.fine("registry query " + rq);
				}
				paths.add(rq);
				// Paths without an id still run when a level loads its registry, but setRegistry
				// cannot target them.
				if (rq.id() != null) {
					registryById.put(rq.id(), new Object[] { new Short(level), rq });
				}
			}
			if (paths.size() > 0) {
				this.registry[level] = paths;
			}
		}

		Element onDemand = sectionElement.getChild("on-demand");
		if (onDemand != null) {
			HashMap params = new HashMap();
			for (Iterator i = onDemand.getChildren("param").iterator(); i.hasNext();) {
				OnDemandParam p = new OnDemandParam((Element) i.next());
				// A repeated param name within one section replaces the earlier definition.
				params.put(p.name, p);
			}
			if (params.size() > 0) {
				this.onDemand[level] = params;
			}
		}

		HashMap overridesMap = new HashMap();
		for (Iterator i = sectionElement.getChildren("overrides").iterator(); i.hasNext();) {
			Element overrides = (Element) i.next();
			// For example, server="db1" with no instance gives the same key that getOverrides
			// builds as server + allInstances.
			String key = "" + overrides.getAttributeValue("server") + "" + overrides.getAttributeValue("instance");
			// Several overrides blocks with the same server and instance merge into one
			// Properties, with later params replacing earlier ones of the same name.
			Properties params = (Properties) overridesMap.get(key);
			if (params == null) {
				params = new Properties();
				overridesMap.put(key, params);
			}
			for (Iterator p = overrides.getChildren("param").iterator(); p.hasNext();) {
				Element param = (Element) p.next();
				XMLUtils.validateAttributes(overridesParamMandatoryTags, param.getAttributes());
				params.put(param.getAttributeValue("name"), param.getText());
			}
		}
		if (overridesMap.size() > 0) {
			this.overrides[level] = overridesMap;
		}

	}

	public ArrayList getInstallDetailsQueries(short level) {
		return installDetails[level];
	}

	public ArrayList getRegistryQueries(short level) {
		return registry[level];
	}

	/**
	 * Merges the blocks from least to most specific: all servers, then this server, then this
	 * server and instance, each putAll overwriting the previous. For example, X=1 for all and X=2
	 * for server db1 gives X=2 on db1. A new Properties is returned on each call.
	 */
	public Properties getOverrides(short level, String server, String instance) {
		Properties params = new Properties();
		HashMap overridesMap = overrides[level];
		if (overridesMap != null) {
			if (overridesMap.containsKey(all)) {
				params.putAll((Properties) overridesMap.get(all));
			}
			if (server != null && overridesMap.containsKey(server + allInstances)) {
				params.putAll((Properties) overridesMap.get(server + allInstances));
			}
			// The instance key is built from server + instance, so with a null server it matches
			// only a block that names the instance without a server.
			if (instance != null && overridesMap.containsKey(server + instance)) {
				params.putAll((Properties) overridesMap.get(server + instance));
			}
		}
		if (isLogFine) {
			log.fine("overrides for " + server + "-" + instance + " are " + params);
		}
		return params;
	}

	/**
	 * Only the first "row" of the query result is used, and setParams stores each of its child
	 * elements as a parameter with storeReg set, so one query can fill several parameters.
	 * Retrieval errors are logged at config level and swallowed, leaving the caller's lookup to
	 * fall through to the parent or "NOT_FOUND".
	 */
	public void loadOnDemandParam(short level, String name, GlobalParams gp) {
		HashMap onDemandParams = onDemand[level];
		if (onDemandParams != null && onDemandParams.containsKey(name)) {
			OnDemandParam p = (OnDemandParam) onDemandParams.get(name);
			try {
				Element res = p.query.execute(gp);
				Element row = res.getChild("row");
				if (row == null) {
					if (isLogFine) {
						log.fine("No data for parameter " + name);
					}
				} else {
					gp.setParams(row, true);
				}
			} catch (RetrieverException re) {
				log.config("5500809", null, null, re);
			} catch (PssInternalException re) {
				log.config("5500800", null, re.getLogResourceParms(), re);
			}
		}
	}

	/**
	 * Writes back only parameters whose on-demand definition has a set-registry element, under the
	 * registry name when one is given and the parameter name otherwise.
	 */
	public void storeRegistry(short level, String name, String value, GlobalParams gp) throws PssInternalException {
		HashMap onDemandParams = onDemand[level];
		if (onDemandParams != null && onDemandParams.containsKey(name)) {
			OnDemandParam p = (OnDemandParam) onDemandParams.get(name);
			if (p.registry_id == null) {
				return; // no registry for this param
			}
			gp.setRegistry(p.registry_id, p.registry_name == null ? name : p.registry_name, value);
		}
	}

	public short getRegistryLevel(String id) {
		Object[] reg = (Object[]) registryById.get(id);
		if (reg != null) {
			return ((Short) reg[0]).shortValue();
		}
		return UndefinedLvl;
	}

	public RegistryQuery getRegistryQuery(String id) {
		Object[] reg = (Object[]) registryById.get(id);
		if (reg != null) {
			return (RegistryQuery) reg[1];
		}
		return null;
	}

	/**
	 * Parsed from a param element that must have a name attribute and a query child, with an
	 * optional set-registry child that must carry an id.
	 */
	private static class OnDemandParam {

		private static final Set onDemandParamMandatoryAttrTags = new HashSet(Arrays.asList(new String[] { "name" }));
		private static final Set setRegMandatoryAttrTags = new HashSet(Arrays.asList(new String[] { "id" }));
		private static final Set onDemandParamMandatoryElementTags = new HashSet(Arrays.asList(new String[] { "query" }));
		String name;
		String registry_id;
		String registry_name;
		PredefinedQuery query;

		OnDemandParam(Element def) {
			XMLUtils.validateAttributes(onDemandParamMandatoryAttrTags, def.getAttributes());
			name = def.getAttributeValue("name");
			XMLUtils.validateElements(onDemandParamMandatoryElementTags, def.getChildren());
			query = new PredefinedQuery(def.getChild("query"));
			Element setRegistry = def.getChild("set-registry");
			if (setRegistry != null) {
				XMLUtils.validateAttributes(setRegMandatoryAttrTags, setRegistry.getAttributes());
				registry_id = setRegistry.getAttributeValue("id");
				registry_name = setRegistry.getAttributeValue("name");
			}
		}

	}

}
