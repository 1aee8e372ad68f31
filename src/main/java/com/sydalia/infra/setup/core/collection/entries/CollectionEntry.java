/*
 * Base for setup collection entries: handle asks needToRun whether the entry should run, calls the
 * subclass's invoke, then marks the entry done, records it in the per-request set, snapshots its
 * scope parameters and reports progress. initPerCurrentRun must be called before handle, since it
 * supplies the parameters collection, defaults, entries and the shared per-request set that these
 * checks read. A done entry runs again when a scope parameter differs from its last snapshot, but
 * only once its dependencies are done and all its scope parameters have values. deepClone followed
 * by fixReferences copies a graph of entries and points the dependencies at the copies.
 */
package com.sydalia.infra.setup.core.collection.entries;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.collection.ParametersCollection;
import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * Subclasses implement invoke and tune when it runs by overriding the protected hooks consulted by
 * needToRun.
 */
public abstract class CollectionEntry implements Cloneable, Comparable<CollectionEntry>
{
	// properties
	public abstract Element invoke() throws PssInternalException;

	// dependencies
	private LinkedList<CollectionEntry> m_dependencies = new LinkedList<CollectionEntry>();

	/**
	 * An entry with dependencies runs only after every listed entry reports isDone.
	 */
	public void addDependency(CollectionEntry entry)
	{
		m_dependencies.add(entry);
	}

	// per request
	private HashSet<Object> m_invokedInThisRequest;

	protected boolean isInvokedInThisRequest(Object obj)
	{
		// The set is shared by the entries of one request and comes from initPerCurrentRun; handle
		// adds the entry itself, and subclasses can add other objects through
		// setInvokedInThisRequest.
		return m_invokedInThisRequest.contains(obj);
	}

	// enable/disable
	protected boolean isAlwaysRunOncePerRequest()
	{
		// Returning true makes needToRun skip the mode, dependency and scope checks, but the
		// per-request check before it still limits the entry to one run per request.
		return false;
	}

	// edit check
	protected boolean isResetScopeInEditMode()
	{
		// When false, a call to takeScopeSnapshot with edit set to true keeps the previous
		// snapshot.
		return true;
	}

	// mandatory
	/**
	 * An entry is mandatory unless the setup runs in uninstall mode.
	 * <p/>
	 * The mandatory state is passed on to the scope parameter lookups.
	 */
	protected boolean isMandatory() throws PssInternalException
	{
		// Only uninstall mode makes scope lookups non-mandatory; any other mode, and a null mode,
		// end with true.
		SetupMode mode = getSetupProcess().getMode();
		if (mode == null)
		{
			getParameters().getParameter("setup-mode", true);
		}

		if (mode instanceof SetupModeUninstall)
		{
			return false;
		}

		return true;
	}

	// disabled
	private boolean isDisabled() throws PssInternalException
	{
		// The registry setting is searched for the fully qualified class name wrapped in bars, so
		// a setting of |a.B||c.D| disables class c.D but not a class named c.DE.
		String name = "|" + getClass().getName() + "|";
		if (SetupRegistrySettings.getInstance().getSetting("disabled-collection").indexOf(name) != -1)
		{
			return true;
		}

		return false;
	}

	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		// No mode set means the entry runs, uninstall mode skips it, and any other mode runs.
		if (mode == null)
		{
			return true;
		}

		if (mode instanceof SetupModeUninstall)
		{
			return false;
		}

		return true;
	}

	// vars
	private SetupProcess m_process;

	// constructor
	public CollectionEntry(SetupProcess setupProcess) throws PssInternalException
	{
		m_process = setupProcess;
	}

	// params
	public SetupProcess getSetupProcess() throws PssInternalException
	{
		return m_process;
	}

	public Parameters getParameters()
	{
		return m_process.getParameters();
	}

	// scope
	private HashSet<String> m_scope = new HashSet<String>();
	/**
	 * m_scope holds the names of the parameters this entry depends on; this snapshot holds a deep
	 * copy of only those parameters as they stood after the last run, and it starts empty.
	 */
	private Parameters m_scopeSnapshot = new Parameters();

	public void addScope(String name) throws PssInternalException
	{
		// Null names are rejected because every scope name is later looked up as a parameter.
		if (name == null)
		{
			throw new InfraException(null, "parameter is null");
		}

		m_scope.add(name);
	}

	public void removeScope(String name) throws PssInternalException
	{
		m_scope.remove(name);
	}

	protected boolean isPerRequestId(String id) throws PssInternalException
	{
		// Subclasses return true for request ids that should force a run even when the entry is
		// done and its scope is unchanged.
		return false;
	}

	// run once per current run
	public void initPerCurrentRun(CollectionEntries entries, ParametersCollection collection, Defaults defaults, HashSet<Object> invokedInThisRequest) throws PssInternalException
	{
		// The scope checks and the snapshot in handle read these references, so they must be set
		// for this run before handle is called.
		m_collection = collection;
		m_defaults = defaults;
		m_entries = entries;

		m_invokedInThisRequest = invokedInThisRequest;
	}

	// dispatch
	private boolean m_done = false;

	/**
	 * Returns null when the entry does not need to run; any failure, including one thrown by
	 * invoke, is rethrown as an InfraException that names the entry.
	 */
	public Element handle(String id, boolean summary, boolean lockdown, boolean start, int expectedTime) throws PssInternalException
	{
		try
		{
			// check if relevant
			if (!needToRun(id, summary, lockdown, start))
			{
				return null;
			}

			// invoke
			logInvocation();
			updateProgress(expectedTime, false);
			Element element = invoke();
			setDone(true, false);
			setInvokedInThisRequest(this);
			// The snapshot is taken after invoke, so scope values the entry wrote itself become
			// the baseline and do not count as a change on the next check.
			takeScopeSnapshot(m_collection, false);
			updateProgress(expectedTime, true);

			return element;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "error in entry " + this);
		}
	}

	protected void setInvokedInThisRequest(Object obj)
	{
		m_invokedInThisRequest.add(obj);
	}

	private void logInvocation() throws PssInternalException
	{
		// A missing scope parameter is logged as (empty) rather than skipped, so the trace lists
		// every scope name.
		String scopeLog = "";
		for (String scopeName : m_scope)
		{
			Parameter p = getParameters().getParameter(scopeName, false);
			if (p == null)
			{
				scopeLog += "\n" + scopeName + " (empty)";
			}
			else
			{
				scopeLog += "\n" + p.toString();
			}
		}

		SetupLogger.trace("running (" + toString() + ") with scope:" + scopeLog);
	}

	/**
	 * The checks run in a fixed order and the first decisive one wins: disabled, already run this
	 * request, always-run, mode, dependencies, scope present, per-request id, never done, scope
	 * changed. Moving the per-request id check above the scope check, for example, would run
	 * entries whose scope values are missing.
	 */
	protected boolean needToRun(String id, boolean summary, boolean lockdown, boolean start) throws PssInternalException
	{
		// check if disabled in the registry settings
		if (isDisabled())
		{
			return false;
		}

		// check if already done in this current run
		if (isInvokedInThisRequest(this))
		{
			return false;
		}

		// check if always run
		if (isAlwaysRunOncePerRequest())
		{
			return true;
		}

		// check mode
		if (!runInMode(getSetupProcess().getMode()))
		{
			SetupLogger.getLogger().fine("not invoked due to mode " + this);
			return false;
		}

		// check if depends on invokers
		if (!isDependenciesDone())
		{
			return false;
		}

		// check scope exists
		if (!isScopeExist(lockdown))
		{
			return false;
		}

		// check per id
		if (id != null)
		{
			if (isPerRequestId(id))
			{
				SetupLogger.getLogger().fine("per request (" + id + ") " + this);
				return true;
			}
		}

		// not yet run
		if (!m_done)
		{
			SetupLogger.getLogger().fine("invoked due to not done yet " + this);
			return true;
		}

		// scope changed
		if (isScopeChange())
		{
			SetupLogger.getLogger().fine("invoked due to scope change " + this);
			return true;
		}

		SetupLogger.getLogger().fine("no need to invoke " + this);
		return false;
	}

	protected boolean isDependenciesDone()
	{
		for (CollectionEntry entry : m_dependencies)
		{
			if (!entry.isDone())
			{
				return false;
			}
		}

		return true;
	}

	protected boolean isScopeExist(boolean lockdown) throws PssInternalException
	{
		// Subclasses can override this to add checks and still reach the base logic through
		// isScopeExistSuper.
		return isScopeExistSuper(lockdown);
	}

	/**
	 * Lookups are mandatory only under lockdown outside uninstall mode; with an empty scope set
	 * the method returns true.
	 */
	public boolean isScopeExistSuper(boolean lockdown) throws PssInternalException
	{
		// mandatory
		boolean mandatory = lockdown && isMandatory();

		// check parameters scope
		for (String scopeName : m_scope)
		{
			// Values are read from the collection's parameters, not from the process parameters
			// that getParameters returns.
			String value = m_collection.getParameters().getParameterValue(scopeName, mandatory);
			if (value == null)
			{
				SetupLogger.getLogger().finer("not invoked due to missing scope (" + scopeName + ") " + this);
				return false;
			}
		}

		return true;
	}

	/**
	 * The snapshot, which holds only scope parameters, is compared with the collection's current
	 * parameters through Parameters.equals with true as its second argument; any difference makes
	 * needToRun run a done entry again.
	 */
	public boolean isScopeChange() throws PssInternalException
	{
		if (m_scopeSnapshot == null)
		{
			return false;
		}

		// compare
		if (m_scopeSnapshot.equals(m_collection.getParameters(), true))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public void takeScopeSnapshot(ParametersCollection collection, boolean edit) throws PssInternalException
	{
		// edit check
		if (edit && !isResetScopeInEditMode())
		{
			return;
		}

		// keep only the scope parameters in the snapshot
		m_scopeSnapshot = collection.getParameters().deepClone();
		// Removing through the values iterator drops the non-scope parameters from the deep-cloned
		// snapshot only, so the collection itself is left untouched.
		Iterator<Parameter> iterator = m_scopeSnapshot.getParameters().values().iterator();
		while (iterator.hasNext())
		{
			Parameter p = iterator.next();
			if (!m_scope.contains(p.getName()))
			{
				iterator.remove();
			}
		}
	}

	// collection opertaions
	public CollectionEntry deepClone() throws PssInternalException
	{
		CollectionEntry newEntry;
		try
		{
			// Object.clone is shallow, so the copy shares m_scope, the dependency list, the
			// process, the defaults and the collection references with the original until
			// fixReferences replaces the dependency list.
			newEntry = (CollectionEntry) clone();
		}
		catch (Exception e)
		{
			throw new InfraException(e, "failed to clone");
		}

		// The copy gets its own deep copy of the snapshot instead of the reference that clone
		// shares.
		newEntry.m_scopeSnapshot = m_scopeSnapshot.deepClone();
		newEntry.m_done = m_done;

		return newEntry;
	}

	/**
	 * The map links each original entry to its clone, and a dependency missing from the map
	 * becomes null in the new list. A fresh list is built so that the original entry keeps its own
	 * dependencies.
	 */
	public void fixReferences(HashMap<CollectionEntry, CollectionEntry> entriesReference)
	{
		// fix dependencies references
		LinkedList<CollectionEntry> newDependecies = new LinkedList<CollectionEntry>();
		for (CollectionEntry oldEntry : m_dependencies)
		{
			CollectionEntry newEntry = entriesReference.get(oldEntry);
			newDependecies.add(newEntry);
		}
		m_dependencies = newDependecies;
	}

	// defaults
	private Defaults m_defaults;

	public Defaults getDefaults()
	{
		return m_defaults;
	}

	public void setDefaults(Defaults defaults)
	{
		m_defaults = defaults;
	}

	// collection
	private ParametersCollection m_collection;
	private CollectionEntries m_entries;

	public CollectionEntries getEntries()
	{
		return m_entries;
	}

	public String toString()
	{
		// handle's error message includes this string, and compareTo uses it for the other entry.
		return "done:" + m_done + " " + getClass().toString();
	}

	/**
	 * Entries are ordered by getPriority first. Ties compare this entry's Object identity string
	 * with the other entry's toString, and any exception is logged and the pair treated as equal.
	 */
	public int compareTo(CollectionEntry entry)
	{
		try
		{
			// priority first
			int priorityComapre = getPriority().compareTo(entry.getPriority());
			if (priorityComapre != 0)
			{
				return priorityComapre;
			}

			// string form second
			return super.toString().compareTo(entry.toString());
		}
		catch (Exception e)
		{
			// log and treat as equal
			SetupLogger.trace(e, "error sorting");
			return 0;
		}
	}

	// done state
	public boolean isDone()
	{
		// Other entries read this through isDependenciesDone.
		return m_done;
	}

	public void setDone(boolean value, boolean skip)
	{
		m_done = value;
	}

	// sort
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		// NORMAL applies unless a subclass overrides this, and compareTo sorts on this value
		// first.
		return CollectionEntryPriority.NORMAL;
	}

	protected ParametersCollection getParametersCollection()
	{
		return m_collection;
	}

	// from default
	public String getFromDefaultsOrParameters(String name, boolean mandatory) throws PssInternalException
	{
		// A value in the defaults wins over the parameter; the parameter is read only when no
		// default exists, and the mandatory flag applies only to that lookup.
		Parameter defaultParameter = getDefaults().getParameter(name);
		if (defaultParameter != null)
		{
			return defaultParameter.getValue();
		}

		return getParameters().getParameterValue(name, mandatory);
	}

	public Boolean getFromDefaultsOrParametersAsBoolean(String name, boolean mandatory) throws PssInternalException
	{
		String obj = getFromDefaultsOrParameters(name, mandatory);
		if (obj == null)
		{
			return null;
		}

		// Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
		// become false.
		return Boolean.parseBoolean(obj);
	}

	public boolean getFromDefaultsOrParametersAsBooleanWithDefault(String name, boolean def) throws PssInternalException
	{
		// The lookup is non-mandatory, and a missing value falls back to def.
		Boolean obj = getFromDefaultsOrParametersAsBoolean(name, false);

		if (obj == null)
		{
			return def;
		}

		return obj;
	}

	// EVENT API progress
	protected void updateProgress(int expectedTime, boolean isEnd) throws PssInternalException
	{
		// if not progress skip
		if (expectedTime == 0)
		{
			// An expected time of 0 reports nothing at start or at end.
			return;
		}

		// update total progress
		if (expectedTime == 1 && isEnd)
		{
			// The start call reports 1 unit and the end call reports expectedTime - 1, so an
			// expected time of 5 gives 1 at start and 4 at end. With 1, the end call reports 1
			// here and then 0 below.
			GuiApiProgress.updateProgress(m_process.getGuiApi(), 1, "entry end " + toString());
		}

		// update progress bar
		if (isEnd)
		{
			GuiApiProgress.updateProgress(m_process.getGuiApi(), expectedTime - 1, "entry end " + toString());
		}
		else
		{
			GuiApiProgress.updateProgress(m_process.getGuiApi(), 1, "entry start " + toString());
		}
	}

	public int getExpectedTime()
	{
		// When passed to handle as expectedTime, updateProgress splits this as 1 unit at start and
		// 1 at end.
		return 2;
	}

	// set value and default value
	public void setParameterAndForceDefaults(Parameter parameter) throws PssInternalException
	{
		setParameterAndDefaults(parameter, true);
	}

	public void setParameterAndForceDefaults(String parameter, String value) throws PssInternalException
	{
		setParameterAndDefaults(new Parameter(parameter, value), true);
	}

	public void setParameterAndForceDefaults(String parameter, Code value) throws PssInternalException
	{
		setParameterAndDefaults(new Parameter(parameter, value), true);
	}

	public void setParameterAndForceDefaults(String parameter, boolean value) throws PssInternalException
	{
		setParameterAndDefaults(new Parameter(parameter, value), true);
	}

	public void setParameterAndForceDefaults(String parameter, int value) throws PssInternalException
	{
		setParameterAndDefaults(new Parameter(parameter, value), true);
	}

	public void setParameterAndDefaults(Parameter parameter) throws PssInternalException
	{
		setParameterAndDefaults(parameter, false);
	}

	public void setParameterAndDefaults(Parameter parameter, boolean force) throws PssInternalException
	{
		// The parameter is written first and the defaults are updated next with the force flag,
		// which the ForceDefaults overloads set to true and the one-argument overload sets to
		// false.
		getParameters().setParameter(parameter);
		getDefaults().setDefaultValue(parameter, force);
	}

	public void removeDefaultsAndParameter(String name) throws PssInternalException
	{
		// The name is removed from the defaults as well, because getFromDefaultsOrParameters would
		// otherwise keep returning the default value.
		getDefaults().removeDefaultValue(name);
		getParameters().removeParameter(name);
	}
}
