/*
 * Base for setup entries that detect candidate values and return them to the UI alongside the
 * values currently selected in the parameter defaults. invoke settles defaults first. It gathers
 * the detected section from the subclass, but only in install mode or when edit changes are
 * allowed. It builds the selected section from the defaults through the connections, can remove
 * selected rows from the detected rows, and combines both via UiResponseFormatter. needToRun
 * decides per request whether the detector runs, and in edit mode a disabled detector rejects a
 * changed required field.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.renamemove.core.focal.FocalAdminMode;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.collection.RequiredFields;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntry;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Iterator;

import org.jdom.Element;

public abstract class CollectionEntryDetect extends CollectionEntry
{
	/**
	 * Written only by invoke when detection runs; stays false when detection was skipped or never
	 * ran.
	 */
	private boolean m_isDetectionResultEmpty = false;
	
	/**
	 * Whether the detector should run whenever a parameter of its scope exists.
	 * @return true to run the detector when a scope parameter exists
	 * @throws PssInternalException
	 */
	protected boolean runIfScopeExists() throws PssInternalException
	{
		return false;
	}

	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		return true;
	}

	protected abstract Element getDetectedSection() throws PssInternalException;
	
	protected abstract String getRequiredField() throws PssInternalException;
	
	protected abstract DetectorParametersConnections getConnections() throws PssInternalException;

	public CollectionEntryDetect(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
	
	protected void handleDefaults() throws PssInternalException
	{
		return;
	};
	
	protected boolean isCleanDetectedByDefaultsRequired() throws PssInternalException
	{
		return false;
	}
	
	/**
	 * A null required field means a response is always needed, whatever fields the GUI requested.
	 */
	protected boolean isResponseRequired(RequiredFields fields) throws PssInternalException
	{
		String name = getRequiredField();
		if (name == null)
		{
			return true;
		}
		return fields.isFieldRequired(name);
	}
	
	protected boolean isAllowEditChange() throws PssInternalException
	{
		return false;
	}
		
	protected Element getSelectedSection(Element detected) throws PssInternalException
	{
		return getSelectedSection(getConnections(), getDefaults().getParameters(), detected, isCleanDetectedByDefaultsRequired());	
	}
		
	/**
	 * Returns null when the connections cannot fill a rowset from the parameters; otherwise wraps
	 * the filled rowset in a "selected" element and optionally cleans the detected section.
	 */
	public static Element getSelectedSection(DetectorParametersConnections connections, Parameters parameters, Element detected, boolean isCleaned) throws PssInternalException
	{
		Element rowset = new Element("rowset");
		if (!connections.updateRowsetByParameters(rowset, parameters))
		{
			return null;
		}
		Element selected = new Element("selected");
		selected.addContent(rowset);
		cleanDetected(selected, detected, isCleaned);
		return selected;
	}
	

	/**
	 * With cleaning on and both sections non-empty, each selected row is passed to
	 * XmlUtility.deleteFromRowset against the detected rowset; the detected element is modified in
	 * place.
	 */
	private static void cleanDetected(Element selected, Element detected, boolean isCleaned) throws PssInternalException
	{
		if (!isCleaned)
		{
			return;
		}
		if (isEmpty(selected) || isEmpty(detected))
		{
			return;
		}
		Iterator<?> rows = selected.getChild("rowset").getChildren().iterator();
		Element rowset = detected.getChild("rowset");
		while (rows.hasNext())
		{
			Element row = (Element)rows.next();
			XmlUtility.deleteFromRowset(rowset, row);
		}
	}
	
	/**
	 * Null, a missing rowset child, or a rowset without any row child all count as empty.
	 */
	private static boolean isEmpty(Element toCheck)
	{
		if (toCheck == null)
		{
			return true;
		}
		if (toCheck.getChild("rowset") == null)
		{
			return true;
		}
		if (toCheck.getChild("rowset").getChild("row") == null)
		{
			return true;
		}
		return false;
	}

	
	@Override
	public Element invoke() throws PssInternalException
	{
		// Defaults must be settled first because getSelectedSection reads them.
		handleDefaults();
		Element detected = null;
		// Outside install mode, detection runs only when isAllowEditChange is true; otherwise
		// detected stays null.
		if ((getSetupProcess().getMode() instanceof SetupModeInstall) || isAllowEditChange())
		{
			detected = getDetectedSection();
			m_isDetectionResultEmpty = isEmpty(detected);
		}
		Element selected = getSelectedSection(detected);
		boolean enabled = isEnabled();
		
		// Must run before the response is built so a blocked edit aborts invoke with an exception.
		checkEditAllowChange(enabled);
		
		// When nothing was detected but a selection exists and the entry is disabled, the
		// selection is copied and renamed "detected", so the UI still receives a detected section
		// holding the current value.
		if (selected != null)
		{
			if (detected == null)
			{
				if (!enabled)
				{
					detected = (Element)selected.clone();
					detected.setName("detected");
				}
			}
		}
		
		return UiResponseFormatter.getCombinedResponse(getRequiredField(), selected, detected, enabled);
	}

	/**
	 * Throws InfraException 17655, naming the field, when a disabled entry in edit mode finds its
	 * required field changed since before the edit. It does not throw when the server operation
	 * mode ignores parameter changes or focal-admin-mode is MOVE (default NONE).
	 */
	private void checkEditAllowChange(boolean enabled) throws PssInternalException
	{
		if (enabled)
		{
			return;
		}
		if (!(getSetupProcess().getMode() instanceof SetupModeEdit))
		{
			return;
		}
		String parameterName = getRequiredField();
		if (!getSetupProcess().isParameterBeforeEditChanged(parameterName, false))
		{
			return;
		}
		if (ServerOperationMode.produce(getParameters()).isIgnoreParametersChange())
		{
			return;
		}
		String mode = getParameters().getParameterValueWithDefault("focal-admin-mode", FocalAdminMode.NONE);
		if (FocalAdminMode.MOVE.equals(mode))
		{
			return;
		}
		
		InfraException ex = new InfraException(null, "blocked for change");
		ex.setErrorNumber(17655);
		ex.setParameter("name", parameterName);
		throw ex;
	}

	protected boolean isDetectionResultEmpty()
	{
		return m_isDetectionResultEmpty;
	}
	
	/**
	 * Install mode is always enabled; any other mode is enabled only when isAllowEditChange
	 * returns true.
	 */
	protected boolean isEnabled() throws PssInternalException
	{
		if (getSetupProcess().getMode() instanceof SetupModeInstall)
		{
			return true;
		}
		if (isAllowEditChange())
		{
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Outside summaries it returns false if already invoked in this request, and true if the
	 * request targets this entry or a scope parameter exists and runIfScopeExists agrees.
	 * Otherwise it runs only if the GUI asked for the field, and then when forceDetectors is set
	 * or a scope exists with dependencies done. In summaries, an existing scope on a non-mandatory
	 * entry returns false; otherwise the base decision stands.
	 */
	@Override
	protected boolean needToRun(String requestId, boolean isSummary, boolean forceMandatory, boolean forceDetectors) throws PssInternalException
	{
		boolean isScope = super.needToRun(requestId, isSummary, forceMandatory, forceDetectors);
		boolean isForcedDetectors = isScopeExist(false);
		
		if (!isSummary)
		{
			if (isInvokedInThisRequest(this))
			{
				SetupLogger.getLogger().fine("not invoked - already invoked in this request " + this);
				return false;
			}
			if (isPerRequestId(requestId))
			{
				return true;
			}
			if (isForcedDetectors && runIfScopeExists())
			{
				return true;
			}

			//verify that gui asked for value
			RequiredFields runnedFields = getParametersCollection().getCurrentRequiredFields();
			if (!isResponseRequired(runnedFields))
			{
				SetupLogger.getLogger().fine("not invoked - gui did not asked " + this);
				return false;
			}
			//verify if scope is defined
			if (forceDetectors)
			{
				isScopeExist(true);
			}
			else
			{
				if (!isForcedDetectors)
				{
					return false;
				}
				if (!isDependenciesDone())
				{
					return false;
				}
			}
			return true;
		}

		if (isScopeExist(forceMandatory) && !isMandatory())
		{
			return false;
		}
		return isScope;
	}
}
