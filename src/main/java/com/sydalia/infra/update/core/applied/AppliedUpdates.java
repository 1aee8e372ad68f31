/*
 * Holds the list of update entries, each pairing an update with a checked mode, and applies
 * selection and deselection to it. Adding runs in stages: ids may first be swapped for their
 * newest cumulative update, ids not fit for installation are dropped, and each remaining update is
 * added with its prerequisites, worked out against both the new requests and the current entries.
 * Removing clears a checked entry and every entry found to require it, after the user confirms the
 * non-hidden dependents. Without a GuiApi, the prompts throw a CLI error instead of asking.
 * Entries are matched by update id, and the server plan, XML, restart data and CD version are read
 * from the checked entries.
 */
package com.sydalia.infra.update.core.applied;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.update.UpdateLogger;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.infra.update.core.UpdatesSet;
import com.sydalia.infra.update.core.load.KnownUpdates;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.infra.update.core.registry.UpdateRegistrySettings;
import com.sydalia.infra.update.core.server.ServerAndUpdateNode;
import com.sydalia.infra.update.core.server.ServerAndUpdateNodes;
import com.sydalia.infra.update.core.server.ServerUpdatePair;
import com.sydalia.infra.update.core.server.ServerUpdatePairList;
import com.sydalia.infra.update.core.server.ServersWithUpdates;
import com.sydalia.infra.update.requests.apply.RequestRestartStart;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * addUpdate looks for an existing entry by id before it appends, while the inherited add appends
 * without any check, so only addUpdate keeps ids unique.
 */
public class AppliedUpdates extends LinkedList<AppliedUpdate>
{
    /**
     * Error numbers set on the InfraException; the GUI variants go with a user prompt and the CLI
     * variants are thrown when guiApi is null.
     */
    public static final int ERROR_ADD_REQUIRED_GUI = 21300;
    public static final int ERROR_ADD_REQUIRED_CLI = 21301;
    /**
     * Parameter name under which confirmAddUpdatesNotify stores the text of the required ids.
     */
    public static final String ERROR_ADD_REQUIRED_PARAMETER_REQUIRED = "required";
    public static final int ERROR_USE_CUMULATIVE_GUI = 21302;
    public static final int ERROR_USE_CUMULATIVE_CLI = 21303;
    public static final int ERROR_REMOVE_DEPENDENCIES_GUI = 21307;
    public static final int ERROR_ACTION_ITEMS = 21311;
    public static final int ERROR_COLLIDES = 21320;

    public AppliedUpdates()
    {
    	super();
    }
    
    /**
     * One entry per "row" child, in document order; other children are ignored, and an element
     * with no rows gives an empty list.
     */
    public AppliedUpdates(Element xml) throws PssInternalException
    {
        Iterator iterator = xml.getChildren("row").iterator();
        while (iterator.hasNext())
        {
            Element childXml = (Element)iterator.next();
            AppliedUpdate update = new AppliedUpdate(childXml);
            add(update);
        }
    }
    
    /**
     * Two passes: the first collects every accepted request as an EXPLICIT entry in allApplies,
     * the second adds each one against that full set, so a request that is also another request's
     * prerequisite is seen as already included.
     */
    public void addUpdatesAndPrerequisites(UpdatesIds updatesIds, GuiApi guiApi,
    		boolean autoAddPrerequisites,
    		boolean autoReplaceWithCumulative, boolean skipCumulativeCheck) throws PssInternalException
    {
    	// getCumulativeIds returns a new collection, so the removals below do not touch the
    	// caller's ids; with skipCumulativeCheck set, the caller's UpdatesIds loses the rejected
    	// ids.
    	if(!skipCumulativeCheck)
    		updatesIds = getCumulativeIds(updatesIds, guiApi, autoReplaceWithCumulative);
    	
    	AppliedUpdates allApplies = new AppliedUpdates();
    	//drop updates that are not ok for installation from the updates ids
    	Iterator<UpdateId> idsIterator = updatesIds.iterator();
        while (idsIterator.hasNext())
        {
            UpdateId updateId = idsIterator.next();
            Update update = UpdateLoader.loadUpdate(updateId);
            if(update.isOkForInstallation(guiApi, true))
            	allApplies.add(new AppliedUpdate(update, UpdateCheckedMode.EXPLICIT));
            else
            	idsIterator.remove();
        }
        // Runs only after filtering, so allApplies and updatesIds hold the same accepted set.
        for(UpdateId updateId : updatesIds)
        {
        	addUpdateAndPrerequisites(updateId, guiApi, autoAddPrerequisites, allApplies); 
        }
    	
    }
    
    /**
     * Only ids with a checked entry are collected; unknown or unchecked ids are skipped without
     * error.
     */
    public void removeUpdatesAndPrerequisites(GuiApi guiApi, UpdatesIds updatesIds) throws PssInternalException
    {
    	AppliedUpdates allToRemove = new AppliedUpdates();
        for(UpdateId updateId : updatesIds)
        {
        	AppliedUpdate existing = get(updateId, true);
        	if(existing != null)
        		allToRemove.add(existing);
        }
        for(AppliedUpdate removed : allToRemove)
        {
        	// allToRemove is passed to getUpdatesRequireThis together with this list when it finds
        	// the dependents of each removed entry.
        	removeUpdatesAndPrerequisites(guiApi, removed, allToRemove);
        }
    }

	private void removeUpdatesAndPrerequisites(GuiApi guiApi, AppliedUpdate removed, AppliedUpdates allToRemove)
			throws PssInternalException
	{
		AppliedUpdates usingRemovedUpdate = removed.getUpdatesRequireThis(allToRemove, this);
		// Confirmation comes before clearing, and clearing only changes modes to NOT_APPLIED, so
		// the entries stay in the list.
		confirmRemoveUpdates(removed, guiApi, usingRemovedUpdate);		
		clearUpdate(removed);
		clearUpdates(usingRemovedUpdate);
	}

	private void clearUpdate(AppliedUpdate removed) throws PssInternalException
	{
		// Looks the entry up here by id instead of using the passed object, so a dependent that
		// belongs to another list clears the matching entry in this one.
		AppliedUpdate existing = get(removed.getUpdate().getId(), true);
		if(existing != null)
			existing.setMode(UpdateCheckedMode.NOT_APPLIED);
	}

	private void clearUpdates(AppliedUpdates removed) throws PssInternalException
	{
		for(AppliedUpdate update : removed)
			clearUpdate(update);
	}

	private void confirmRemoveUpdates(AppliedUpdate removed, GuiApi guiApi, AppliedUpdates usingRemovedUpdate)
			throws PssInternalException
	{
		// Hidden dependents are dropped from the prompt, and if every dependent is hidden no
		// prompt is shown, although they are still cleared.
		UpdatesSet using = usingRemovedUpdate.getUpdates(/*onlyChecked*/false, /*onlyExplicit*/false);
		Iterator<Update> iterator = using.iterator();
        while (iterator.hasNext())
        {
        	if(iterator.next().getManifest().isHidden())
        		iterator.remove();
        }
		if(using.size() == 0)
			return;
		
		InfraException e = new InfraException(null, "removing updates");
		e.setParameter("update", removed.getUpdate().getId().toString());
		e.setParameter("dependencies", using.getUpdatesIds().toString());
		e.setErrorNumber(ERROR_REMOVE_DEPENDENCIES_GUI);
		UiButtons buttons = new UiButtons();
		buttons.add(ButtonType.OK);
		buttons.add(ButtonType.CANCEL);
		NotifyRequestMessageNotification request = new NotifyRequestMessageNotification(buttons, e.getUiMessage());
		UserResponse response = guiApi.signalUserAction(request, e);
		// OK carries on with the removal; any other button goes to signalProcessAbort.
		if(response.getButton().equals(ButtonType.OK))
			return;
		else
			guiApi.signalProcessAbort(e);
	}

	/**
	 * Yields one id per input, in order. Example: if A has newest cumulative C, autoReplace gives
	 * C, a confirmed prompt gives C, and IGNORE keeps A.
	 */
	private UpdatesIds getCumulativeIds(UpdatesIds updatesIds, GuiApi guiApi, boolean autoReplaceWithCumulative) throws PssInternalException
	{
		UpdatesIds result = new UpdatesIds();
		for(UpdateId updateId : updatesIds)
		{
			Update update = UpdateLoader.loadUpdate(updateId);
			Update cumulative = update.getCumulativeNewest();
			if(cumulative != null)
			{
				if(autoReplaceWithCumulative)
					update = cumulative;
				else if(confirmReplaceCumulative(guiApi, update, cumulative))
					update = cumulative;
			}
			result.add(update.getId()); //either the original update or its cumulative
		}
		return result;
	}
	
	private boolean confirmReplaceCumulative(GuiApi guiApi, Update update, Update cumulative) throws PssInternalException
	{
		InfraException e = new InfraException(null, "replace with cumulative");
		e.setParameter("update", update.getId().toString());
		e.setParameter("cumulative", cumulative.getId().toString());
		// Without a GUI, an available cumulative stops the whole add with the CLI error rather
		// than keeping the original update.
		if(guiApi == null)
		{
			e.setErrorNumber(ERROR_USE_CUMULATIVE_CLI);
			throw e;
		}
		else
		{
			e.setErrorNumber(ERROR_USE_CUMULATIVE_GUI);
			UiButtons buttons = new UiButtons();
			buttons.add(ButtonType.OK);
			buttons.add(ButtonType.IGNORE);
			NotifyRequestMessageNotification request = new NotifyRequestMessageNotification(buttons, e.getUiMessage());
			UserResponse response = guiApi.signalUserAction(request, e);
			// Only OK swaps to the cumulative; any other button keeps the original.
			if(response.getButton().equals(ButtonType.OK))
				return true;
		}
		return false;
	}

	private void addUpdateAndPrerequisites(UpdateId updateId, GuiApi guiApi, boolean autoAddPrerequisites, AppliedUpdates allNewSelectedUpdates) 
	throws PssInternalException
	{
		// Holds the same entry objects, not copies, so merging this list in calls updateApplyType
		// on entries of allNewSelectedUpdates that share an id, and any collision or bundling
		// error among them is thrown here.
		AppliedUpdates includedAndNew = new AppliedUpdates(); 
		includedAndNew.addUpdates(allNewSelectedUpdates, /*updateToNewest*/false);
		includedAndNew.addUpdates(this, /*updateToNewest*/false);

		Update update = UpdateLoader.loadUpdate(updateId);
		AppliedUpdate appliedUpdate = new AppliedUpdate(update, UpdateCheckedMode.EXPLICIT);
		// Prerequisites are worked out against new requests and current entries together.
		AppliedUpdates requirements = appliedUpdate.getRequiredApplies(includedAndNew);

		// Prompts only when prerequisites are not auto-added, and the prompt lists only those not
		// already covered.
		if(!autoAddPrerequisites)
			confirmAddUpdates(updateId, guiApi, requirements, includedAndNew);

		// The update goes in before its requirements, and each goes through addUpdate's collision
		// and bundling checks.
		addUpdate(appliedUpdate, /*updateToNewest*/false);
		addUpdates(requirements, /*updateToNewest*/false);
	}

	private void confirmAddUpdates(UpdateId updateId, GuiApi guiApi, AppliedUpdates requirements, AppliedUpdates includedAndNew)
			throws PssInternalException
	{
		UpdatesIds newRequirements = new UpdatesIds();
		for (AppliedUpdate requirement : requirements)
		{
			// A requirement is left out if a checked entry already includes it or it is hidden.
			// Example: requirements R1 hidden, R2 already checked and R3 give a prompt for R3
			// only; with none left, no prompt.
			if ((includedAndNew.getNewestIncludedUpdate(requirement.getUpdate(), /*onlyChecked*/true, false) != null) ||
					requirement.getUpdate().getManifest().isHidden())
				continue;
			newRequirements.add(requirement.getUpdate().getId());
		}
		if (newRequirements.size() == 0)
			return;

		confirmAddUpdatesNotify(updateId, guiApi, newRequirements);
	}

	private void confirmAddUpdatesNotify(UpdateId updateId, GuiApi guiApi, UpdatesIds newRequirements)
			throws PssInternalException
	{
		InfraException e = new InfraException(null, "adding updates");
		e.setParameter("update", updateId.toString());
		e.setParameter(ERROR_ADD_REQUIRED_PARAMETER_REQUIRED, newRequirements.toString());
		// Same GUI and CLI split as confirmReplaceCumulative, except that CANCEL goes to
		// signalProcessAbort instead of returning a value.
		if(guiApi == null)
		{
			e.setErrorNumber(ERROR_ADD_REQUIRED_CLI);
			throw e;
		}
		else
		{
			e.setErrorNumber(ERROR_ADD_REQUIRED_GUI);
			UiButtons buttons = new UiButtons();
			buttons.add(ButtonType.OK);
			buttons.add(ButtonType.CANCEL);
			NotifyRequestMessageNotification request = new NotifyRequestMessageNotification(buttons, e.getUiMessage());
			UserResponse response = guiApi.signalUserAction(request, e);
			if(response.getButton().equals(ButtonType.OK))
				return;
			else
				guiApi.signalProcessAbort(e);
		}
	}
	
    public void addUpdate(AppliedUpdate appliedUpdate, boolean updateToNewest) throws PssInternalException
    {
    	AppliedUpdate existing;
    	// With updateToNewest, an existing entry is any entry, checked or not, holding the newest
    	// update that includes this one, not just an exact id match.
    	if(updateToNewest)
    		existing = getNewestIncludedUpdate(appliedUpdate.getUpdate(), false, false);
    	else
    		existing = get(appliedUpdate.getUpdate().getId(), false);
        // Collision and bundling checks run only for a brand-new entry. A merge rechecks
        // collisions before its apply type changes, using the incoming selection when the
        // existing entry is unchecked.
        if (existing == null) {
        	checkCollides(appliedUpdate);
            checkBundlingAllowed(appliedUpdate);
            add(appliedUpdate);
        } else {
            checkCollides(existing.isChecked() ? existing : appliedUpdate);
            // The merge itself is left to AppliedUpdate.updateApplyType.
            existing.updateApplyType(appliedUpdate);
        }
    }

	/**
	 * An unchecked entry never collides; otherwise it is compared with every checked update, and
	 * the first colliding one is named in the error.
	 */
	private void checkCollides(AppliedUpdate appliedUpdate) throws PssInternalException {
		if (!appliedUpdate.isChecked())
		    return;
		for (Update existing : getUpdates(true, false)) {
		    if (existing.isColliding(appliedUpdate.getUpdate())) {
		        InfraException e = new InfraException(null, "collision error");
		        e.setErrorNumber(ERROR_COLLIDES);
		        e.setParameter("update1", existing.getId().toString());
		        e.setParameter("update2", appliedUpdate.getUpdate().getId().toString());
		        throw e;
		    }
		}
	}

	/**
	 * Same scan as checkCollides, using isBundlingAllowed and its own error number.
	 */
	private void checkBundlingAllowed(AppliedUpdate appliedUpdate) throws PssInternalException
	{
		if (!appliedUpdate.isChecked())
		    return;
		for (Update existing : getUpdates(true, false)) {
		    if (!existing.isBundlingAllowed(appliedUpdate.getUpdate())) {
		        InfraException e = new InfraException(null, "bundling error");
		        e.setErrorNumber(21348);
		        e.setParameter("update1", existing.getId().toString());
		        e.setParameter("update2", appliedUpdate.getUpdate().getId().toString());
		        throw e;
		    }
		}
	}
    
    public void addUpdates(AppliedUpdates appliedUpdates, boolean updateToNewest) throws PssInternalException
    {
    	for(AppliedUpdate appliedUpdate : appliedUpdates)
    		addUpdate(appliedUpdate, updateToNewest);
    }

    /**
     * The newest including update is found in the filtered set and mapped back to its entry by id;
     * with mandatory set, a miss throws instead of returning null.
     */
    public AppliedUpdate getNewestIncludedUpdate(Update update, boolean getOnlyChecked, boolean mandatory) throws PssInternalException
    {
        AppliedUpdate result = null;
        UpdatesSet updates = getUpdates(getOnlyChecked, false);
        Update newestIncludedUpdate = updates.getNewestIncludedUpdate(update);
        if (newestIncludedUpdate != null)
        {
            result = get(newestIncludedUpdate.getId(), getOnlyChecked);
        }
        if (mandatory && result == null)
        {
            throw new InfraException(null, "unable to locate update " + update + " (checked " + getOnlyChecked + ") in existing updates " + this);
        }
        return result;
    }

    /**
     * getOnlyChecked false returns every entry and ignores onlyExplicit; true alone keeps checked
     * entries; true with onlyExplicit keeps checked EXPLICIT entries that are not hidden.
     */
    public UpdatesSet getUpdates(boolean getOnlyChecked, boolean onlyExplicit) throws PssInternalException
    {
        UpdatesSet updates = new UpdatesSet();
        for(AppliedUpdate appliedUpdate : this)
        {
        	if(getOnlyChecked && (!appliedUpdate.isChecked() || (onlyExplicit && 
        			(!appliedUpdate.getMode().equals(UpdateCheckedMode.EXPLICIT) || 
        			//don't return explicitly selected hidden updates	
        			appliedUpdate.getUpdate().getManifest().isHidden()	))))
        		continue;
        	updates.add(appliedUpdate.getUpdate());
        }
        return updates;
    }
    
    /**
     * The first id match decides: if it is unchecked and getOnlyChecked is set, null is returned
     * without looking further.
     */
    private AppliedUpdate get(UpdateId updateId, boolean getOnlyChecked) throws PssInternalException
    {
    	for(AppliedUpdate update : this)
    	{
    		if(update.getUpdate().getId().equals(updateId))
    		{
    			if(getOnlyChecked && !update.isChecked())
    				return null;
    			return update;
    		}
    	}
    	return null;
    }

	/**
	 * Includes every entry, whatever its mode, in list order.
	 */
	public UpdatesIds getUpdatesIds()
    {
        UpdatesIds ids = new UpdatesIds();
        for (AppliedUpdate appliedUpdate : this)
        {
            ids.add(appliedUpdate.getUpdate().getId());
        }
        return ids;
    }
	
    /**
     * Only checked entries count; their server pairs are split into selected nodes and unselected
     * explicit or implicit pairs, resolved against the checked entries, then adjusted for
     * unselected servers and finally for the checked, explicit, non-hidden view.
     */
    public ServersWithUpdates getServers() throws PssInternalException
    {
    	AppliedUpdates checkedUpdates = new AppliedUpdates(); 
    	
    	ServerAndUpdateNodes selectedRoots = new ServerAndUpdateNodes();
    	ServerUpdatePairList nonSelectedExplicit = new ServerUpdatePairList();
    	ServerUpdatePairList nonSelectedImplicit = new ServerUpdatePairList();
        for(AppliedUpdate appliedUpdate : this)
        {
        	if(!appliedUpdate.isChecked())
        		continue;
        	checkedUpdates.add(appliedUpdate);
        	getServersPerUpdate(selectedRoots, nonSelectedExplicit, nonSelectedImplicit, appliedUpdate);
        }
        
    	ServersWithUpdates serversWithUpdates = selectedRoots.resolve(checkedUpdates, nonSelectedExplicit, nonSelectedImplicit);
    	serversWithUpdates.updateNotCheckedServers(nonSelectedExplicit, true);
    	serversWithUpdates.updateNotCheckedServers(nonSelectedImplicit, false);
		
    	serversWithUpdates.updateByExplicitOnlyView(getUpdates(true, true));
    	
    	UpdateLogger.fine("getting servers for " + this + ":\n" + "result is " + serversWithUpdates + "\n" +  
    			"nonSelectedExplicit is " + nonSelectedExplicit + "\n" + "nonSelectedImplicit is " + nonSelectedImplicit);
        return serversWithUpdates;
    }

	private void getServersPerUpdate(ServerAndUpdateNodes selectedRoots, ServerUpdatePairList nonSelectedExplicit, ServerUpdatePairList nonSelectedImplicit,
			AppliedUpdate appliedUpdate) throws PssInternalException
	{
		// When this registry setting is true, unselected pairs of implicit entries are also
		// treated as explicit.
		boolean force = UpdateRegistrySettings.getInstance().getSettingBoolean("reapply-force");
		ServerUpdatePairList list = appliedUpdate.getServers();
		for (ServerUpdatePair pair : list)
		{
			if(pair.isChecked())
			{
				Update updateToApply;
				if(appliedUpdate.getMode().equals(UpdateCheckedMode.EXPLICIT))
					updateToApply = appliedUpdate.getUpdate();
				else
					//implicit selection: apply the server's own update, which may differ from this one
					updateToApply = pair.getUpdate();
				selectedRoots.add(new ServerAndUpdateNode(pair.getServer(), pair.getStatus(), updateToApply, appliedUpdate.getMode(), null, pair.getUpdateTime()));
			}	
			else if (appliedUpdate.getMode().equals(UpdateCheckedMode.EXPLICIT) || force)
			{
				nonSelectedExplicit.add(pair);
			}
			else
			{
				nonSelectedImplicit.add(pair);
			}
		}
	}
    	
    /**
     * Used in the getServers log line and in getNewestIncludedUpdate's error message.
     */
    public String toString()
    {
    	return "updates:\n" + new EnhancedSet(this).toNiceString("\n");
    }

    /**
     * Default root name, with hidden updates left out.
     */
    public Element toXml(UiLanguage language) throws PssInternalException
    {
        return toXml("rowset", language, /*includeHidden*/false);
    }
    
	public Element toXml(String rootName, UiLanguage language, boolean includeHidden) throws PssInternalException
	{
		// Sorts a copy by AppliedUpdate's natural order, so the list's own order is unchanged.
		LinkedList sorted = new LinkedList();
		sorted.addAll(this);
		Collections.sort(sorted);
		Element root = new Element(rootName);
		Iterator iterator = sorted.iterator();
		while (iterator.hasNext())
		{
		    AppliedUpdate appliedUpdate = (AppliedUpdate) iterator.next();
		    //hidden updates are skipped unless explicitly requested
		    if(!includeHidden && appliedUpdate.getUpdate().getManifest().isHidden())
		    	continue;
		    Element childXml = appliedUpdate.toXml(language);
		    root.addContent(childXml);
		}
		return root;
	}

    /**
     * Merges the known-update catalogue by id, checked or not: new updates enter as NOT_APPLIED,
     * and existing entries are refreshed in place rather than replaced.
     */
    public void addKnownUpdates() throws PssInternalException
    {
        for (Update update : KnownUpdates.getInstance().getAll())
        {
            AppliedUpdate appliedUpdate = get(update.getId(), /*getOnlyChecked*/false);
            if (appliedUpdate == null)
            {
                appliedUpdate = new AppliedUpdate(update, UpdateCheckedMode.NOT_APPLIED);
                add(appliedUpdate);
            }
            else
            {
                appliedUpdate.refresh(update);
            }
        }
    }

    /**
     * Puts every entry in the same mode; NOT_APPLIED, for example, clears the whole selection.
     */
    public void setMode(UpdateCheckedMode mode)
    {
    	for(AppliedUpdate appliedUpdate : this)
    		appliedUpdate.setMode(mode);
    }
    
    public void ensureNoPreActionItems() throws PssInternalException
    {
        // Any existing action item on a checked update stops the process with ERROR_ACTION_ITEMS.
        if (getUpdates(/*onlyChecked*/true, /*onlyExplicit*/false).getExistingActionItems(true).getSize() ==0)
            return;
        InfraException e = new InfraException(null, "must perform all related actions");
        e.setErrorNumber(ERROR_ACTION_ITEMS);
        throw e;
    }

    /**
     * Picks the first checked restart-flagged update that the main server still needs installed,
     * stores it on RequestRestartStart and returns its manifest timeout; later matches are not
     * looked at, and 0 means none matched.
     */
    public long prepareRestart() throws PssInternalException
    {
    	for(AppliedUpdate appliedUpdate : this)
    	{
            if (appliedUpdate.isChecked())
            {
            	if(appliedUpdate.getUpdate().getManifest().isI3fpRestart())
            	{
            		//only the main server type is considered
                	DbServer main = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
                	if(appliedUpdate.getUpdate().isServerRequireInstall(main, /*force*/true))
                	{
	                    RequestRestartStart.m_update = appliedUpdate.getUpdate();
	                    return appliedUpdate.getUpdate().getManifest().getI3fpRestartTimeout();
                	}
            	}
            }
    	}
    	return 0;
    }
    
    /**
     * Unlike prepareRestart, this does not check the main server, so it can name a different
     * update when the first flagged one is not needed there.
     */
    public UpdateId getRestartId() throws PssInternalException
    {
    	for(AppliedUpdate appliedUpdate : this)
    	{
            if (appliedUpdate.isChecked())
            {
            	if(appliedUpdate.getUpdate().getManifest().isI3fpRestart())
                    return appliedUpdate.getUpdate().getId();
            }
    	}
    	return null;
    }
    
    /**
     * Returns the first non-null CD version among checked entries, in list order, or null.
     */
    public String getCdVersion()
    {
    	for(AppliedUpdate appliedUpdate : this)
    	{
            if (appliedUpdate.isChecked())
            {
            	String cdVersion = appliedUpdate.getUpdate().getManifest().getVersions().getCdVersion();
            	if(cdVersion == null) 
            		continue;
            	return cdVersion;
            }
    	}
    	return null;
    }

    /**
     * The copy holds each entry's deepClone result rather than the same objects.
     */
    public AppliedUpdates deepClone()
	{
		AppliedUpdates result = new AppliedUpdates();
		for(AppliedUpdate update : this)
			result.add(update.deepClone());
		return result;
	}

}
