/*
 * Manages one environment record, found by its name: it creates or updates the matching
 * DbEnvironment, deletes it alone or together with its tiers, renumbers its tiers, and reports
 * whether those tiers are empty. An instance holds only the validated name and a correlation code.
 * Each operation reloads the record by name, so nothing is cached between calls. Creation and
 * removal must run on the main thread. Creation also locks on one object shared by all instances,
 * so that the lookup and the insert cannot interleave. removeCascade deletes each tier through
 * EntityTier before it deletes the environment.
 */
package com.sydalia.infra.setup.core.entities;

import com.sydalia.infra.applications.core.ApplicationTiersCreator;
import com.sydalia.infra.applications.core.ApplicationsInformer;
import com.sydalia.infra.db.DatabaseObjectKeyInteger;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class EntityApplication {

	public static final String DEFAULT = "Default";
	/**
	 * Correlation code the constructors give to every instance; nothing in this class changes it
	 * afterwards, so each environment inserted here carries it.
	 */
	public static final String CORRELATION_CODE_NONE = "NUL";

	// //////////////////////////////////////////////////////////////
	// data members
	// //////////////////////////////////////////////////////////////
	private static volatile Object m_synchObject = new Object();
	private String m_environmentName;
	private String m_correlationCode;

	// //////////////////////////////////////////////////////////////
	// constructors
	// //////////////////////////////////////////////////////////////
	public EntityApplication (String environmentName) throws PssInternalException {
		// Validating before storing means an instance never holds a name that fails the empty,
		// length, text or dot rules.
		validateName(environmentName);
		m_environmentName = environmentName;
		m_correlationCode = CORRELATION_CODE_NONE;
	}

	public EntityApplication (int environmentId) throws PssInternalException {
		// The load is mandatory, so an unknown id fails here rather than passing a null name on to
		// validation.
		this(DbEnvironment.loadById(environmentId, true).getName());
	}

	public EntityApplication (DbEnvironment dbEnvironment) throws PssInternalException {
		this(dbEnvironment.getName());
	}

	// //////////////////////////////////////////////////////////////
	// methods
	// //////////////////////////////////////////////////////////////

	// ***************************************************
	// add
	// ***************************************************

	public DbEnvironment add(DbProxy dbProxy, DbApplicationType dbApplicationType, boolean createApptiers, boolean inform) throws PssInternalException {
		MainThread.verifyMainThread();
		if (dbApplicationType == null) {
			// A null type falls back to the type named "New"; that load is mandatory, so a missing
			// "New" type makes add fail.
			dbApplicationType = DbApplicationType.loadByName("New", true);
		}
		DbEnvironment dbEnvironment;
		// The lock is static, so two instances adding the same name cannot both find no record and
		// both insert one.
		synchronized (m_synchObject) {
			// Loaded with mandatory false, so absence returns null and leads to an insert; an
			// existing environment only has its type replaced, and the given proxy is ignored.
			dbEnvironment = getDbEnvironment(false);
			if (dbEnvironment == null) {
				dbEnvironment = validateAndAddToDb(dbProxy, dbApplicationType);
			} else {
				dbEnvironment.setApplicationType(dbApplicationType);
				dbEnvironment.update();
			}
			// Informing and tier creation run inside the lock and after the record has been added
			// or updated, so both see the stored environment.
			if (inform) {
				new ApplicationsInformer().informEnvironmentUpdate(dbEnvironment);
			}
			if (createApptiers) {
				new ApplicationTiersCreator(dbEnvironment, null).createTiers();
			}
		}
		return dbEnvironment;
	}

	private DbEnvironment validateAndAddToDb(DbProxy dbProxy, DbApplicationType dbApplicationType) throws PssInternalException {
		validateName(m_environmentName);
		DbEnvironment dbEnvironment = new DbEnvironment();
		// The new key is assigned before add() so the record already carries its id when it is
		// inserted.
		dbEnvironment.setTranslatedId(DatabaseObjectKeyInteger.getNewId());
		dbEnvironment.setName(m_environmentName);
		dbEnvironment.setCorrelationCode(m_correlationCode);
		dbEnvironment.setProxy(dbProxy);
		dbEnvironment.setApplicationType(dbApplicationType);
		dbEnvironment.add();
		return dbEnvironment;
	}

	// ***************************************************
	// remove
	// ***************************************************
	public void remove() throws PssInternalException {
		MainThread.verifyMainThread();
		// The roles cache is told before the record is loaded; the load is mandatory, so for an
		// unknown name the cache update has already happened when it throws.
		RolesCache.siteMapEnvironmentDeleted(m_environmentName);
		DbEnvironment dbEnvironemnt = DbEnvironment.loadByName(m_environmentName, true);
		dbEnvironemnt.delete();
	}

	// ***************************************************
	// update order
	// ***************************************************

	public void setSprOrder() throws PssInternalException {
		// number only the tiers whose technology takes part in SPR ordering
		int order = 1;
		// Tiers are visited in their stored order; for example, with tiers A, B, C where only B
		// does not take part, A gets 1, C gets 2 and B keeps its old value.
		for (DbAppTier dbAppTier : DbEnvironment.loadByName(m_environmentName, true).getTiersSortedByOrder()) {
			if (dbAppTier.getTechnologyCode().isSprOrdering()) {
				dbAppTier.setSprOrder(order);
				dbAppTier.update();
				order++;
			}
		}
	}

	// ***************************************************
	// getters
	// ***************************************************
	public DbEnvironment getDbEnvironment(boolean mandatory) throws PssInternalException {
		return DbEnvironment.loadByName(m_environmentName, mandatory);
	}

	// ***************************************************
	// update order
	// ***************************************************
	public void setApptiersOrder() throws PssInternalException {
		// Every tier is renumbered from 1 in its current sorted order, closing gaps: stored orders
		// 2, 5, 9 become 1, 2, 3, each saved by its own update.
		int order = 1;
		for (DbAppTier dbAppTier : DbEnvironment.loadByName(m_environmentName, true).getTiersSortedByOrder()) {
			dbAppTier.setOrder(order);
			dbAppTier.update();
			order++;
		}
	}

	// ***************************************************
	// methods
	// ***************************************************
	public static void validateName(String environmentName) throws PssInternalException {
		// Any exception from these checks, whether the name is empty, longer than 50 characters or
		// not a valid text field, is wrapped in an InfraException that carries the name.
		try {
			Parameters parameters = new Parameters();
			parameters.setParameter("environment-name", environmentName);
			parameters.validateNotEmpty("environment-name");
			parameters.validateLength("environment-name", true, 50);
			DbField.isValidDbTextField(environmentName, true);
		} catch (Exception ex) {
			throw new InfraException(ex, "environment name not valid "+environmentName);
		}
		// The dot check runs only after the other checks pass and reports error 11143 with the
		// name as a parameter.
		if (environmentName.contains(".")) {
			InfraException ex = new InfraException(null, "'.' is not allowed in environment name");
			ex.setErrorNumber(11143);
			ex.setParameter("environment-name", environmentName);
			throw ex;
		}
	}

	public static DbEnvironment verifyEnvironmentExists(int environmentId) throws PssInternalException {
		// Unlike the id constructor, this load is not mandatory, so a missing id becomes error
		// 17543, flagged to close the GUI.
		DbEnvironment dbEnvironment = DbEnvironment.loadById(environmentId, false);
		if (dbEnvironment == null) {
			InfraException ex = new InfraException(null, "environment removed");
			ex.setErrorNumber(17543);
			ex.setCloseGui(true);
			ex.setParameter("id", environmentId);
			throw ex;
		}
		return dbEnvironment;
	}

	// *****************************************************************
	// cascade delete
	// *****************************************************************
	public void removeCascade() throws PssInternalException {
		DbEnvironment dbEnvironment = DbEnvironment.loadByName(m_environmentName, true);
		// Tier-classes:
		for (DbAppTier dbAppTier : dbEnvironment.getTiersSortedByOrder()) {
			// Tiers are deleted first, each with deleteCascade(false); the main-thread check in
			// remove() therefore runs only after they are gone.
			new EntityTier(dbAppTier).deleteCascade(false);
		}
		// environment:
		remove();
	}

	// **********************************************************
	// empty tests
	// **********************************************************
	public boolean isEmpty() throws PssInternalException {
		// The environment counts as empty only when every tier is empty, so one with no tiers at
		// all is empty.
		LinkedList<DbAppTier> apptiers = DbAppTiers.loadByEnvironmentSortedByOrder(DbEnvironment.loadByName(m_environmentName, true));
		for (DbAppTier apptier : apptiers) {
			if (!apptier.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public boolean containsInstanceExclusively() throws PssInternalException {
		LinkedList<DbAppTier> apptiers = DbEnvironment.loadByName(m_environmentName, true).getTiersSortedByOrder();
		for (DbAppTier apptier : apptiers) {
			// Returns true at the first tier that reports exclusive instance content; an
			// environment with no tiers gives false.
			if (apptier.containsInstanceExclusively()) {
				return true;
			}
		}
		return false;
	}
}
