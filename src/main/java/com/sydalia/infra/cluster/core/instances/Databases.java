package com.sydalia.infra.cluster.core.instances;

import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.Collections;
import java.util.LinkedList;

import org.jdom.Element;

/** This class represents the databases which are presented in the databases/clusters menu.
 *
 */
public class Databases extends LinkedList<DatabaseDetails>{

	
	/** c'tor
	 * Add details only for STANDALONE!
	 * 
	 * @param dbProxy - the proxy ojbect for singaling why instances to load.
	 * @throws PssInternalException
	 */
	public Databases(DbProxy dbProxy) throws PssInternalException {
 
		// load all the instances belongs to the given proxy. 

		DbInstances instances = DbInstances.loadByTechnology(
				dbProxy,
				RegisteredProductOracle.TECHNOLOGY_ORACLE,
				true);
 
		// Tracks whether any standalone instance exists at all, not whether a new entry was added.
		boolean added = false;
		for (DbInstance dbInstance : instances) {
 
			DbCluster dbCluster = dbInstance.getCluster();
 
			// Only standalone instances count; clustered instances' databases are left out of this
			// list.
			if (ClusterType.STANDALONE.equals(dbCluster.getType())) {
				added = true;
				this.addIfNotExists(dbCluster.getPhysicalId(), dbCluster.getPhysicalName());
			}
		}
 
		if (!added) {
			// A proxy with no standalone Oracle instance is an error, not an empty list.
			throw new InfraException(17917, "no instances to add");
		}
	}

 
 
	/** c'tor
	 * Add details only for CLUSTERS!
	 * 
	 * @param dbCluster
	 * @throws PssInternalException
	 */
	public Databases(DbCluster dbCluster) throws PssInternalException {
 
		this.addIfNotExists(dbCluster.getPhysicalId(), dbCluster.getPhysicalName());
	}
 
 
	private void addIfNotExists(String physicalId, String physicalName) {
 
		DatabaseDetails databaseDetails =  new DatabaseDetails(
				physicalId,
				physicalName);
 
		// Duplicates are found through DatabaseDetails.equals, so many instances on one database
		// give one row.
		if (this.contains(databaseDetails)) {
			return;
		}
 
		this.add(databaseDetails);
	}
 
	/** Generate XML for ajax exchange.
	 * 
	 * @param language - the required language.
	 * @return XML for ajax exchange.
	 * @throws PssInternalException
	 */
	public Element toXml(UiLanguage language) throws PssInternalException 
	{
		// sort the databases by name.

 
		Collections.sort(this);
 
		Element root = new Element("rowset");
 
		for (DatabaseDetails databaseDetails : this) {
			root.addContent(databaseDetails.toXml(language));
		}
 
		return root;
	}
 
}
