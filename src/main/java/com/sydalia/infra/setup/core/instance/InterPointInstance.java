/*
 * Manages an "interpoint" minor instance attached to a major database instance: checks for it,
 * creates it and removes it again as database records. Subclasses supply the interpoint technology
 * plus the product and installation codes. install creates an installation on a collector server,
 * then a new instance, the link between the two, and a dependency from the database instance.
 * uninstall undoes these steps in reverse order. Both paths can sync the instance's proxy and send
 * an informer request. Only one kind of interpoint technology may hang off a database instance,
 * which the static checks enforce.
 */
package com.sydalia.infra.setup.core.instance;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.entities.EntityInstallation;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.sync.SyncProxy;

import java.util.LinkedList;

public abstract class InterPointInstance  {
	
	/**
	 * The major database instance whose dependent minor instances are searched, and to which new
	 * interpoint instances are attached.
	 */
	protected DbInstance m_databaseInstance = null;
	
	/**
	 * Subclass hooks; the product and installation codes may depend on m_databaseInstance's
	 * technology and may throw for unsupported ones.
	 */
	protected abstract TechnologyCode 	getTechnologyCode() 			throws PssInternalException;
	protected abstract ProductCode 		getInterPointProduct() 			throws PssInternalException;
	protected abstract InstallationCode getInterPointInstallation() 	throws PssInternalException;
	
	public InterPointInstance(DbInstance majorInstance) {
		m_databaseInstance = majorInstance;
	}
	
	/**
	 * Installed means at least one dependent minor instance of this subclass's technology exists.
	 */
	public boolean isInstalled() throws PssInternalException {
		
		if (m_databaseInstance.getDependentMinorInstances().filterByMinorTechnology(getTechnologyCode()).size() > 0) {
			return true;
		}
		return false;
	}
	

    /**
     * Does nothing if an interpoint of this technology already exists, so repeated calls create no
     * duplicates.
     */
    public void install(boolean inform, DbServer databaseCollectorServer, String interpointInstanceName) throws PssInternalException {
    	if (isInstalled()) {
    		return;
    	}
    	
    	// Runs before any record is created, so a conflicting interpoint type aborts the install
    	// with nothing written.
    	verifyInterpointAllowed(m_databaseInstance, getTechnologyCode());
		//create InterPoint Installation    	
		DbInstallation interPointInstallation = createInterPointInstallation(databaseCollectorServer);
		
	    //create InterPoint Instance
		DbInstance interPointInstance = createInterPointInstance(interpointInstanceName);
		
		//create connections
		new DbInstanceInstallation(interPointInstance, interPointInstallation, true).addOrUpdate();

		//Create Dependency for interpoint instance
	    new DbInstanceDependency(m_databaseInstance, interPointInstance, true).addOrUpdate();
	    
	    // Sync and notification happen only on request; the records above are written either way.
	    if (inform) {
	    		syncAndinform(interPointInstance, interPointInstallation, "INSTALL");
	    } 
    }
    
	
	

	/**
	 * Does nothing when no dependent interpoint exists. If several exist, only the first
	 * dependency and its instance are removed.
	 */
	public void uninstall() throws PssInternalException {
		LinkedList<DbInstanceDependency> depends = m_databaseInstance.getDependentMinorInstances().filterByMinorTechnology(getTechnologyCode());
		if (depends.size() == 0) {
			return;
		}
		// The minor instance is taken from the dependency because the connection lookup below
		// starts from the interpoint instance.
		DbInstance interPointInstance = depends.getFirst().getMinorInstance();
		
		//uninstall (from db) connection + InterPoint installation
		LinkedList<DbInstanceInstallation> connections = interPointInstance.getInstanceInstallations(true).filterByProductAndInstallationType(getInterPointProduct(), getInterPointInstallation());
		// Proxy sync and the UNINSTALL notification happen inside
		// uninstallInstallationAndConnection, so they are skipped when no matching connection is
		// found.
		if (connections.size() > 0) {
			DbInstallation interPointInstallation = connections.getFirst().getInstallation();
			uninstallInstallationAndConnection(interPointInstance, interPointInstallation);
		}
			
		//uninstall (from db) dependency -> InterPoint instance
		depends.getFirst().delete();
		
		//uninstall InterPoint Instance
		new EntityInstance(interPointInstance).remove(false);
	    
	}
	
	/**
	 * The link is deleted before the instance count is checked, so this instance no longer counts
	 * toward keeping the installation.
	 */
	private void uninstallInstallationAndConnection(DbInstance interpointInstance, DbInstallation interpointInstallation) throws PssInternalException {
		//remove connection from inter point instance and inter point installation - from DB
		DbInstanceInstallation connection = DbInstanceInstallation.load(interpointInstance, interpointInstallation, false);
		if (connection != null) {
			connection.delete();
		}
		
		//No additional installation - remove from DB
		if (interpointInstallation.getInstallationInstances(true).size() == 0) {
			interpointInstallation.delete();
		}
		
		// Runs even after the installation record was deleted; only its product and type codes
		// from the in-memory object are read.
		syncAndinform(interpointInstance, interpointInstallation, "UNINSTALL");
		
	}
	
	private DbInstallation createInterPointInstallation(DbServer databaseCollectorServer) throws PssInternalException {
		// Uses the version of the collector server's first installation; LinkedList.getFirst
		// throws NoSuchElementException if that server has none.
		String version = databaseCollectorServer.getInstallations(false).getFirst().getVersion();
		EntityInstallation installation = new EntityInstallation(databaseCollectorServer, getInterPointProduct(), getInterPointInstallation());
		return installation.add(version);
	}
	
	private DbInstance createInterPointInstance(String interpointInstanceName) throws PssInternalException {
		// The new instance sits on the major instance's server, with its first app tier as primary
		// and all of its app tiers added.
		EntityInstance instance = new EntityInstance(interpointInstanceName, getTechnologyCode(), m_databaseInstance.getServer(), m_databaseInstance.getAppTiers().getFirstAppTier());
		instance.setAdditionalAppTiers(m_databaseInstance.getAppTiers().getApptiers());
	    return instance.add();
	}


	/**
	 * The mode string ("INSTALL" or "UNINSTALL") is sent as-is in the informer parameters.
	 */
	private void syncAndinform(DbInstance dbInstance, DbInstallation dbInstallation, String mode) throws PssInternalException {
		// sync to the instance's proxy
		SyncProxy.syncToProxy(dbInstance.getProxy().getId(), true, false, false, false, true);
		
		// inform
		InformerParameters parameters = new InformerParameters(dbInstallation.getProduct().getCode(), dbInstallation.getType().getCode(), dbInstance.getTechnologyCode().getCode(), 
										dbInstance.getName(), dbInstance.getServer().getName(), null, dbInstance.getProxy().getId(), mode);
		// Lets subclasses add extra informer values before the request is sent.
		addFreeParameters(parameters, dbInstance, dbInstallation, mode);
		InformerRequestor requestor = new InformerRequestor();
		requestor.addRequest(parameters);
		requestor.send();
		
	}
	
	/**
	 * Default adds nothing.
	 */
	protected void addFreeParameters(InformerParameters parameters, DbInstance dbInstance, DbInstallation dbInstallation, String mode) throws PssInternalException {}
	
	/**
	 * Finds an existing interpoint instance of a technology other than currentInterpointTechnology.
	 * @return the found instance, if not - null
	 */
	private static DbInstance getOtherInterpointInstance(DbInstance databaseInstance, TechnologyCode currentInterpointTechnology) throws PssInternalException {
		// Returns the first match in dependency order; minor instances whose technology is not one
		// of the four listed are never treated as conflicts.
		for (DbInstance interpointInstance : databaseInstance.getDependentMinorInstances().getMinorInstances()) {
			TechnologyCode technology = interpointInstance.getTechnologyCode();
			
			if (technology.equals(currentInterpointTechnology)) 	continue; // this is not other interpoint technology
			if (technology.equals(RegisteredProductOracle.TECHNOLOGY_OA))   return interpointInstance; // oracle apps interpoint 
			if (technology.equals(RegisteredProductInfrastructure.TECHNOLOGY_SAP_INTERPOINT)) return interpointInstance; // sap interpoint 
			if (technology.equals(RegisteredProductInfrastructure.TECHNOLOGY_SIEBEL)) return interpointInstance; // siebel interpoint
			if (technology.equals(RegisteredProductInfrastructure.TECHNOLOGY_PEOPLESOFT)) return interpointInstance; // peoplesoft interpoint
		}
		return null; // no other interpoint instance
	}
	
	/**
	 * Checks if a new interpoint instance can be added to the database instance.
	 * @return true if new interpoint can be added, else false.
	 */
	public static boolean isInterpointAllowed(DbInstance databaseInstance, TechnologyCode interpointTechnology) throws PssInternalException {
		// Same test as verifyInterpointAllowed, but returns false instead of throwing.
		DbInstance interpointInstance = getOtherInterpointInstance(databaseInstance, interpointTechnology);
		if (interpointInstance == null) {
			return true; // no other interpoint instances exist.
		} else {
			return false; //different types of interpoint instances cannot exist together.
		}
	}

	/**
	 * Verifies that a new interpoint instance can be added to the database instance.
	 * Throws an exception if an interpoint instance of a different type exists.
	 */
	public static void verifyInterpointAllowed(DbInstance databaseInstance, TechnologyCode interpointTechnology) throws PssInternalException {
		// Error 17529 carries the database instance's name and server, plus the existing and
		// requested technology codes.
		DbInstance interpointInstance = getOtherInterpointInstance(databaseInstance, interpointTechnology);
		if (interpointInstance == null) {
			return ; // no other interpoint instances exist.
		} else {
			InfraException e = new InfraException(null, "can have only one type of interpoint");
			e.setErrorNumber(17529);
			e.setParameter("instance-name", 				databaseInstance.getName());
			e.setParameter("instance-server",				databaseInstance.getServer().getName());
			e.setParameter("existing-interpoint-technology-code",interpointInstance.getTechnologyCode());
			e.setParameter("new-interpoint-technology-code", interpointTechnology);
			throw e;			
		}
	}

	
}
