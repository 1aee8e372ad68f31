/*
 * Maps one action item row to a persistent object built on DatabaseObjectKeyInteger. An item is
 * either read from a joined result row using a column prefix or created from an id, and every
 * public getter and setter calls load() before it touches a field. getQueryAdd and getQueryUpdate
 * bind the fields in a fixed positional order for the named queries in the XML queries file, and
 * fillObjectProperties exposes the same fields by column name. Setup parameters are kept as a raw
 * string after loading and are parsed only on first use. setParameters stores a deep clone of its
 * argument and strips unwanted or sensitive entries from it.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Represents a row of the action item database table
 *
 */
public class DbActionItem extends DatabaseObjectKeyInteger {

	/**
	 * Shared by the instance add and update queries, the static loaders and cleanDeleted.
	 */
	private static final String QUERIES_FILE = "in_db_action_item.xml";

	/**
	 * Column names serve both as keys into query results and as property names in
	 * fillObjectProperties; ID is also read by DbActionItems when it builds lists.
	 */
	public static final String ID = "AI_ID";
	public static final String INSTALLATION = "AI_INSTALLATION";
	private static final String INSTANCE = "AI_INSTANCE";
	private static final String COMPLETED = "AI_COMPLETED";
	private static final String ORIGIN = "AI_ORIGIN";
	private static final String RESOURCE_ID = "AI_RESOURCE";
	public static final String PARAMETERS = "AI_PARAMETERS";
	private static final String ERROR_RESOURCE_ID = "AI_ERROR_RESOURCE";
	public static final String ERROR_PARAMETERS = "AI_ERROR_PARAMETERS";
	public static final String SETUP_PARAMETERS = "AI_SETUP_PARAMETERS";
	public static final String UPDATE_TIME = "AI_UPDATE_TIME";

	private DbInstallation m_installation;
	private DbInstance m_instance;
	private boolean m_completed;
	private String m_origin;
	private UiMessage m_resource;
	private UiMessage m_error;
	private long m_updateTime;
	/**
	 * Stays null until getParametersDelayLoad parses m_setupParametersString or setParameters
	 * assigns a clone.
	 */
	private Parameters m_setupParametersDelayLoaded = null;
	private String m_setupParametersString; // only initialized and used when loading, disposed of later

	/**
	 * Reads from a joined row: installation columns carry prefix + "LL_" and instance columns
	 * carry prefix + "CE_". For example, with prefix "X_" the instance is built only when
	 * "X_CE_INSTANCE_TECHNOLOGY_CODE" is not DB null; otherwise m_instance stays null.
	 */
	public DbActionItem(HashMap<String, String> dbResult, String prefix) throws PssInternalException {
		super(dbResult, prefix);

		m_installation = new DbInstallation(dbResult, prefix + "LL_");

		if (new DbField(dbResult.get(prefix + "CE_INSTANCE_TECHNOLOGY_CODE")).isDbNull()) {
			m_instance = null;
		} else {
			m_instance = new DbInstance(dbResult, prefix + "CE_");
		}
	}

	/**
	 * Leaves every field at its default, so a resource must be set before getQueryAdd,
	 * getQueryUpdate or fillObjectProperties run, because they dereference m_resource.
	 */
	public DbActionItem() throws PssInternalException {
	}

	public DbActionItem(int id, boolean addMode) {
		super(id, addMode);
	}

	@Override
	protected String getQueriesFile() {
		return QUERIES_FILE;
	}

	@Override
	protected String getIdField() {
		return ID;
	}

	@Override
	protected boolean isBindVariables() {
		return true;
	}

	/**
	 * Values are bound positionally, so their order must match the placeholders of the named
	 * update query. The id comes last here, whereas getQueryAdd binds it first.
	 */
	@Override
	protected I3DbQuery getQueryUpdate(String queryName) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(m_installation);
		bind.add(m_instance);
		bind.add(m_completed);
		bind.add(m_origin);
		bind.add(m_resource.getCode());
		bind.add(m_resource.getParameters().toStringWithSeparator(false));
		// Two typed nulls keep the number and types of bound values the same whether or not an
		// error is set.
		if (m_error == null) {
			bind.add(null, "integer");
			bind.add(null, "string");
		} else {
			bind.add(m_error.getCode());
			bind.add(m_error.getParameters().toStringWithSeparator(false));
		}
		// Goes through getParametersDelayLoad so that a raw string that was loaded but never
		// parsed is parsed before it is written back.
		bind.add(getParametersDelayLoad().toStringWithSeparator(false));
		bind.addTimeCurrent();
		bind.add(getId());

		try {
			return new I3DbQuery(queryName, QUERIES_FILE, bind.getVariables());
		} catch (Exception e) {
			DatabaseException dbException = new DatabaseException(e, "update failed");
			dbException.addLogAdditionalParameter(bind);
			throw dbException;
		}
	}

	/**
	 * Binds the id first. Two current-time values come at the end, where the update query binds
	 * only one.
	 */
	@Override
	protected I3DbQuery getQueryAdd(String queryName) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(getId());
		bind.add(m_installation);
		bind.add(m_instance);
		bind.add(m_completed);
		bind.add(m_origin);
		bind.add(m_resource.getCode());
		bind.add(m_resource.getParameters().toStringWithSeparator(false));
		if (m_error == null) {
			bind.add(null, "integer");
			bind.add(null, "string");
		} else {
			bind.add(m_error.getCode());
			bind.add(m_error.getParameters().toStringWithSeparator(false));
		}
		bind.add(getParametersDelayLoad().toStringWithSeparator(false));
		bind.addTimeCurrent();
		bind.addTimeCurrent();

		try {
			return new I3DbQuery(queryName, QUERIES_FILE, bind.getVariables());
		} catch (Exception e) {
			DatabaseException dbException = new DatabaseException(e, "add failed");
			dbException.addLogAdditionalParameter(bind);
			throw dbException;
		}
	}

	/**
	 * forDb controls how the nullable instance and error parameters are wrapped. A missing error
	 * yields null wrappers for both error columns instead of a code and a parameter string.
	 */
	@Override
	protected void fillObjectProperties(Parameters objectProperties, boolean forDb) throws PssInternalException {
		objectProperties.setParameter(INSTALLATION, m_installation.getId());
		objectProperties.setParameter(INSTANCE, DbField.wrapNullable(m_instance, forDb));
		objectProperties.setParameter(COMPLETED, DbField.toIndication(m_completed));
		objectProperties.setParameter(ORIGIN, m_origin);
		objectProperties.setParameter(RESOURCE_ID, m_resource.getCode());
		objectProperties.setParameter(PARAMETERS, m_resource.getParameters().toStringWithSeparator(false));
		if (m_error == null) {
			objectProperties.setParameter(ERROR_RESOURCE_ID, DbField.wrapNullableNonQuated(null));
			objectProperties.setParameter(ERROR_PARAMETERS, DbField.wrapNullable(null, forDb));
		} else {
			objectProperties.setParameter(ERROR_RESOURCE_ID, m_error.getCode());
			objectProperties.setParameter(ERROR_PARAMETERS,
					DbField.wrapNullable(m_error.getParameters().toStringWithSeparator(false), forDb));
		}
		objectProperties.setParameter(SETUP_PARAMETERS, getParametersDelayLoad().toStringWithSeparator(false));
		objectProperties.setParameter(UPDATE_TIME, DbField.toTime(m_updateTime));
	}

	/**
	 * The first call parses the raw string and then drops it; later calls return the same object.
	 * If setParameters ran first, the raw string is never parsed.
	 */
	private Parameters getParametersDelayLoad() throws PssInternalException {
		if (m_setupParametersDelayLoaded == null) {
			m_setupParametersDelayLoaded = Parameters.fromStringWithSeparator(m_setupParametersString);
			m_setupParametersString = null;
		}
		return m_setupParametersDelayLoaded;
	}

	@Override
	protected boolean isUpdatable() {
		return true;
	}

	/**
	 * Returns false without reading further columns when upgradeVersion is below 9.6.3.000. At
	 * those versions a row that is not completed raises InfraException 11762, so only completed
	 * rows get past that check.
	 */
	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion upgradeVersion)
			throws PssInternalException {
		m_completed = new DbField(dbResult.get(COMPLETED)).getIndication();

		if (!isAtLeastVersion(upgradeVersion, "9.6.3.000")) {
			if (!m_completed) {
				throw new InfraException(11762, "complete all action items");
			}

			return false;
		}

		m_updateTime = new DbField(dbResult.get(UPDATE_TIME)).getTime();

		String installationId = dbResult.get(INSTALLATION);
		// Installation and instance are rebuilt from their stored ids with loadDataFromDb set to
		// true, not taken from a joined row as in the prefix constructor.
		m_installation = new DbInstallation(Integer.parseInt(installationId), false,
				true /* loadDataFromDb */);

		String instanceId = dbResult.get(INSTANCE);
		// A DB-null instance column means the item is tied only to an installation.
		if (new DbField(instanceId).isDbNull()) {
			m_instance = null;
		} else {
			m_instance = new DbInstance(Integer.parseInt(instanceId), false, true /* loadDataFromDb */);
		}

		m_completed = new DbField(dbResult.get(COMPLETED)).getIndication();
		m_origin = dbResult.get(ORIGIN);

		String resource = dbResult.get(RESOURCE_ID);
		String parameters = dbResult.get(PARAMETERS);
		m_resource = new UiMessage(Integer.parseInt(resource), Parameters.fromStringWithSeparator(parameters));

		String errorResource = dbResult.get(ERROR_RESOURCE_ID);
		// The error parameters column is read only when an error resource code is present.
		if (new DbField(errorResource).isDbNull()) {
			m_error = null;

		} else {
			String errorParameters = dbResult.get(ERROR_PARAMETERS);
			m_error = new UiMessage(Integer.parseInt(errorResource),
					Parameters.fromStringWithSeparator(errorParameters));
		}

		// Kept raw; parsing waits until getParametersDelayLoad is first called.
		m_setupParametersString = dbResult.get(SETUP_PARAMETERS);

		return true;
	}

	/**
	 * Like every accessor below, this calls load() before touching the field, so a pending load
	 * runs before the new value is assigned.
	 */
	public void setInstallation(DbInstallation dbInstallation) throws PssInternalException {
		load();
		m_installation = dbInstallation;
	}

	public DbInstallation getInstallation() throws PssInternalException {
		load();
		return m_installation;
	}

	public void setInstance(DbInstance dbInstance) throws PssInternalException {
		load();
		m_instance = dbInstance;
	}

	public DbInstance getInstance() throws PssInternalException {
		load();
		return m_instance;
	}

	public void setCompleted(boolean completed) throws PssInternalException {
		load();
		m_completed = completed;
	}

	public boolean getCompleted() throws PssInternalException {
		load();
		return m_completed;
	}

	public void setOrigin(String origin) throws PssInternalException {
		load();
		m_origin = origin;
	}

	public String getOrigin() throws PssInternalException {
		load();
		return m_origin;
	}

	public void setResource(UiMessage resource) throws PssInternalException {
		load();
		m_resource = resource;
	}

	public UiMessage getResource() throws PssInternalException {
		load();
		return m_resource;
	}

	public long getUpdateTime() throws PssInternalException {
		load();
		return m_updateTime;
	}

	public void setUpdateTime(long updateTime) throws PssInternalException {
		load();
		m_updateTime = updateTime;
	}

	public void setErrorResource(UiMessage error) throws PssInternalException {
		load();
		m_error = error;
	}

	public UiMessage getErrorResource() throws PssInternalException {
		load();
		return m_error;
	}

	/**
	 * The deep clone means later changes by the caller do not reach this item, and the filtering
	 * below does not change the caller's object.
	 */
	public void setParameters(Parameters parameters) throws PssInternalException {
		load();

		// Clone to avoid unwanted changes to parameters
		m_setupParametersDelayLoaded = parameters.deepClone();

		removeParameters();
	}

	/**
	 * Removes six fixed names plus every name that isRemove flags. Each name is removed both as
	 * written and in the form EnhancedString.upper returns, for example "session-id" and its
	 * upper-cased form.
	 */
	private void removeParameters() throws PssInternalException {
		// clean setup parameters from some random data we do not need

		HashSet<String> toRemove = new HashSet<>();
		toRemove.add("setup-xml-");
		toRemove.add("session-id");
		toRemove.add("summary");
		toRemove.add("recovered-instance-id-enabled");
		toRemove.add("setup-client-machine");
		toRemove.add("app-servers");

		// Names are collected first and removed afterwards, so the parameter map is not changed
		// while its values are being iterated.
		for (Parameter parameter : m_setupParametersDelayLoaded.getParameters().values()) {
			if (isRemove(parameter)) {
				toRemove.add(parameter.getName());
			}
		}

		for (String paramName : toRemove) {
			m_setupParametersDelayLoaded.removeParameter(paramName);
			m_setupParametersDelayLoaded.removeParameter(EnhancedString.upper(paramName));
		}
	}

	/**
	 * A parameter is removed if either the placeholder and server-machine rule or the password
	 * rule matches.
	 */
	private boolean isRemove(Parameter parameter) throws PssInternalException {
		if (isRemoveLong(parameter)) {
			return true;
		}
		if (isRemoveSecurity(parameter)) {
			return true;
		}

		return false;
	}

	/**
	 * The two oracle-dba password entries are always removed. The dbms-dba password entries are
	 * removed only when the dbms-type parameter in the same set equals "oracle".
	 */
	private boolean isRemoveSecurity(Parameter parameter) throws PssInternalException {
		// security issues

		if (parameter.getName().equals("oracle-dba-clear-password")) {
			return true;

		}
		if (parameter.getName().equals("oracle-dba-encrypted-password")) {
			return true;
		}

		String dbmsType = m_setupParametersDelayLoaded.getParameterValue("dbms-type", false);
		if (dbmsType != null && "oracle".equals(dbmsType)) {
			if (parameter.getName().equals("dbms-dba-encrypted-password")) {
				return true;
			}
			if (parameter.getName().equals("dbms-dba-clear-password")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Matches parameters whose value is still the unfilled placeholder text, or whose name starts
	 * with one of the per-server "server-machine-" prefixes.
	 */
	private boolean isRemoveLong(Parameter parameter) {
		// placeholder values never filled in by the user
		if (parameter.getValue().equals("--- this field should be updated by the user ---")) {
			return true;
		}

		// server installation flavors
		if (parameter.getName().startsWith("server-machine-flavor-")) {
			return true;
		}

		if (parameter.getName().startsWith("server-machine-port-")) {
			return true;
		}

		if (parameter.getName().startsWith("server-machine-secured-protocol-")) {
			return true;
		}

		if (parameter.getName().startsWith("server-machine-bind-listener-address-")) {
			return true;
		}

		if (parameter.getName().startsWith("server-machine-consumer-mode-")) {
			return true;
		}

		if (parameter.getName().startsWith("server-machine-consume-target-")) {
			return true;
		}

		if (parameter.getName().startsWith("server-machine-ssl-")) {
			return true;
		}

		if (parameter.getName().startsWith("server-machine-ssl-port-")) {
			return true;
		}

		if (parameter.getName().startsWith("server-machine-use-jre-")) {
			return true;
		}

		if (parameter.getName().startsWith("server-machine-use-communication-relay-")) {
			return true;
		}

		return false;
	}



	/**
	 * Returns the internal Parameters object itself, so changes made by the caller show up in
	 * later add, update or property output.
	 */
	public Parameters getParameters() throws PssInternalException {
		load();
		return getParametersDelayLoad();
	}

	//---------------------------------
	// Load methods
	//---------------------------------

	public static DbActionItem loadById(int id, boolean mustExist) throws PssInternalException {
		// Builds an item for the id and lets loadObjectFromDb decide whether a missing row raises
		// an error, based on mustExist.
		DbActionItem dbActionItem = new DbActionItem(id, false /* addMode */);
		return (DbActionItem) dbActionItem.loadObjectFromDb(mustExist);
	}

	//---------------------------------
	// Load methods impl
	//---------------------------------

	private static DbActionItem loadByQuery(String queryName, QuickBind bind, boolean mustExist)
			throws PssInternalException {
		I3DbQuery query;

		try {
			query = new I3DbQuery(queryName, QUERIES_FILE, bind.getVariables());
		} catch (Exception e) {
			DatabaseException dbException = new DatabaseException(e, "load failed");
			dbException.addLogAdditionalParameter(bind);
			throw dbException;
		}

		// With no row, mustExist chooses between a DatabaseException that names the query and its
		// bound values, or a null result. Otherwise only the first row's id is used.
		if (!query.skipToNextRow()) {
			if (mustExist) {
				throw new DatabaseException(null,
						"failed to locate action item by query " + queryName + " parameters:\n" + bind);
			} else {
				return null;
			}
		}

		int id = query.getCurrentRowColumnValueAsInteger(ID);
		return new DbActionItem(id, false /* addMode */);
	}

	//---------------------------------
	// Load specific query methods
	//---------------------------------

	public static DbActionItem loadByInstallationInstanceAndResource(DbInstallation dbInstallation, DbInstance dbInstance, UiMessage resource,
			boolean mustExist) throws PssInternalException {
		// dbInstance is bound three times because the query refers to the instance in three
		// placeholders; the order must match the query exactly.
		QuickBind bind = new QuickBind();
		bind.add(dbInstallation);
		bind.add(resource.getCode());
		bind.add(resource.getParameters().toStringWithSeparator(false));
		bind.add(dbInstance);
		bind.add(dbInstance);
		bind.add(dbInstance);
		return DbActionItem.loadByQuery("GetActionByInstallationInstanceAndResource", bind, mustExist);
	}

	/**
	 * Same binding as the lookup by resource alone, with the completed flag appended last.
	 */
	public static DbActionItem loadByInstallationInstanceResourceAndCompleted(DbInstallation dbInstallation, DbInstance dbInstance,
			UiMessage resource, boolean completed, boolean mustExist) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(dbInstallation);
		bind.add(resource.getCode());
		bind.add(resource.getParameters().toStringWithSeparator(false));
		bind.add(dbInstance);
		bind.add(dbInstance);
		bind.add(dbInstance);
		bind.add(completed);
		return DbActionItem.loadByQuery("GetActionByInstallationInstanceResourceAndCompleted", bind, mustExist);
	}

	/**
	 * origin is bound between the resource parameters and the three instance values.
	 */
	public static DbActionItem loadByInstallationInstanceResourceOriginAndCompleted(DbInstallation dbInstallation, DbInstance dbInstance,
			UiMessage resource, String origin, boolean completed, boolean mustExist) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(dbInstallation);
		bind.add(resource.getCode());
		bind.add(resource.getParameters().toStringWithSeparator(false));
		bind.add(origin);
		bind.add(dbInstance);
		bind.add(dbInstance);
		bind.add(dbInstance);
		bind.add(completed);
		return DbActionItem.loadByQuery("GetActionByInstallationInstanceResourceOriginAndCompleted", bind, mustExist);
	}

	/**
	 * Binds no resource values: the installation, the instance three times, then completed.
	 */
	public static DbActionItem loadByInstallationInstanceAndCompleted(DbInstallation dbInstallation, DbInstance dbInstance, boolean completed,
			boolean mustExist) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(dbInstallation);
		bind.add(dbInstance);
		bind.add(dbInstance);
		bind.add(dbInstance);
		bind.add(completed);
		return DbActionItem.loadByQuery("GetActionByInstallationInstanceAndCompleted", bind, mustExist);
	}

	/**
	 * Reads the fields directly without calling load(). For id 5 the result starts with "id (5),
	 * ", followed by the installation description and, if present, the instance description.
	 */
	@Override
	public String getNiceDescription() throws PssInternalException {
		String niceDescription = "id (" + getId() + "), " + m_installation.getNiceDescription();
		if (m_instance != null) {
			niceDescription = niceDescription + ' ' + m_instance.getNiceDescription();
		}
		return niceDescription;
	}

	// Clean deleted of the table
	public static void cleanDeleted() throws PssInternalException {
		// Delegates to the DatabaseObject cleanup for this item's queries file.
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}

}
