/*
 * A set of updates. Members are added directly or loaded by id through UpdateLoader, and null
 * updates are rejected. It filters updates, maps each update to the newest member of its
 * cumulative chain, groups updates into installation bundles ordered by dependencies, and
 * aggregates manifest flags, action items, downloads and descriptions. getBundlesSorted drives
 * getBundlesGroups, which uses getMainBundles, then getBundlesUpdates, then InstalledBundles.join.
 */
package com.sydalia.infra.update.core;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.update.UpdateLogger;
import com.sydalia.infra.update.core.install.InstalledBundle;
import com.sydalia.infra.update.core.install.InstalledBundles;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.infra.update.core.prerequisite.UpdatePrerequisite;
import com.sydalia.infra.update.core.prerequisite.UpdatePrerequisiteAnotherUpdate;
import com.sydalia.infra.update.core.registry.UpdateRegistrySettings;
import com.sydalia.infra.update.core.server.ServersWithUpdates;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.exception.PssInternalRuntimeException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class UpdatesSet extends HashSet<Update>
{

	public UpdatesSet()
	{
		super() ;
	}
	
	public UpdatesSet( UpdatesIds ids ) throws PssInternalException
	{
		add( ids ) ;
	}
	
	public void add( UpdateId updateId ) throws PssInternalException
	{
		// Each id is loaded by UpdateLoader, and the overridden add rejects a null result with a
		// runtime exception.
		Update update = UpdateLoader.loadUpdate( updateId ) ;
		this.add( update );
	}
	
	public void add( UpdatesIds updatesIds ) throws PssInternalException
	{
		for ( UpdateId id: updatesIds )
		{
			add( id ) ;
		}
	}
	
	/**
	 * A linear scan that compares ids with equals. It returns null when no member has the id.
	 */
	public Update getUpdate( UpdateId id )
	{
		for ( Update update: this )
		{
			if ( update.getId().equals( id ) )
				return update ;
		}
		
		return null ;
	}
	
	public UpdatesIds getUpdatesIds()
	{
		UpdatesIds ids = new UpdatesIds();
		
		for( Update update: this )
		{
			ids.add( update.getId() ) ;
		}
		
		return ids ;
	}

	public String toString()
	{
		UpdatesList sorted = new UpdatesList();
		sorted.addAll( this );
		// Sorted so the text is stable despite HashSet iteration order.
		Collections.sort( sorted );
		
		return new EnhancedList<Update>( sorted ).toNiceString() ;
	}
	
	public UpdatesSet getNotInstalledOnEntireI3() throws PssInternalException
	{
		UpdatesSet updates = new UpdatesSet() ;
		
		for ( Update update: this )
		{
			if ( !update.isInstalledOnAllProxysServers() )
				updates.add( update ) ;
		}
		
		return updates ;
	}
	
	public UpdatesSet getOkForInstallation( GuiApi guiApi ) throws PssInternalException
	{
		UpdatesSet updates = new UpdatesSet() ;
		
		for ( Update update: this )
		{
			if ( update.isOkForInstallation( guiApi, false ) )
				updates.add( update ) ;
		}
		
		return updates ;
	}

	/**
	 * Follows the cumulative-newer chain from update, stepping to the first newer update that is
	 * in this set, and returns the last member reached. For chain A→B→C with this set holding {A,
	 * C}, it returns A, because B is missing and the walk stops. With {A, B} it returns B. If
	 * update is not a member and no newer one is, it returns null.
	 */
	public Update getNewestIncludedUpdate( Update update ) throws PssInternalException
	{
		Update lastMatch = getUpdate( update.getId() ) ;
		while (true)
		{
			UpdatesSet newerUpdates = update.getDirectCumulativeNewer() ;
			if ( newerUpdates.size() == 0 )
				return lastMatch ;
			
			boolean found = false ;
			for ( Update newerUpdate: newerUpdates )
			{
				Update match = getUpdate( newerUpdate.getId() ) ;
				if ( match != null )
				{
					lastMatch = match ;
					update = lastMatch ;
					found = true ;
					break ;
				}
			}
			if ( !found )
				return lastMatch ;
		}
		
	}
	
	/**
	 * Bundles are taken from the front. A bundle that no longer depends on the remaining ones, or
	 * that isBundleCircular accepts using the per-bundle counter map and the initial count, goes
	 * to the result. Any other bundle goes back to the end of the queue, so dependencies come
	 * first.
	 */
	public InstalledBundles getBundlesSorted() throws PssInternalException
	{
		InstalledBundles toResolve = getBundlesGroups();
		int maxCircular = toResolve.size() ;
		
		InstalledBundles sorted = new InstalledBundles() ;
		HashMap<InstalledBundle, Integer> movedToEndCounter = new HashMap<InstalledBundle, Integer>() ;
		
		while ( !toResolve.isEmpty() )
		{
			InstalledBundle current = toResolve.removeFirst() ;
			if ( InstalledBundles.isBundleCircular( movedToEndCounter, current, maxCircular ) || !current.depends( toResolve ) )
				sorted.add( current ) ;
			else
				toResolve.addLast( current ) ;
		}
		sorted.verifyBundles();
		
		return sorted ;
	}
	
	private InstalledBundles getBundlesGroups() throws PssInternalException
	{
		// Works on a copy, because the steps below remove entries from it while grouping.
		UpdatesSet all = new UpdatesSet();
		all.addAll( this );
		InstalledBundles bundles = getMainBundles( all );
		getBundlesUpdates( all, bundles ) ;
		
		UpdateLogger.fine( "main bundles before sorting:\n" + bundles ) ;
		
		// Updates not claimed as a main bundle or as a sub-update each become a bundle of their
		// own.
		for ( Update update: all )
		{
			bundles.add( new InstalledBundle( update ) ) ;
		}
		
		bundles = bundles.join();
		bundles.sortByDependencies();
		return bundles ;
	}
	
	private InstalledBundles getMainBundles( UpdatesSet all ) throws PssInternalException
	{
		InstalledBundles bundles = new InstalledBundles();
		
		for( Iterator<Update> iterator = all.iterator(); iterator.hasNext(); )
		{
			Update update = iterator.next() ;
			if ( update.getManifest().getPrerequisites().isMainBundleForAny() )
			{
				bundles.add( new InstalledBundle( update ) ) ;
				// Removing through the iterator is the only way to drop entries while looping over
				// the set.
				iterator.remove();
			}
		}
		
		return bundles ;
	}
	
	private void getBundlesUpdates( UpdatesSet all, InstalledBundles bundles ) throws PssInternalException
	{
		for ( InstalledBundle bundle: bundles )
		{
			for ( UpdatePrerequisite prerequisite: bundle.getBundle().getManifest().getPrerequisites() )
			{
				if ( !( prerequisite instanceof UpdatePrerequisiteAnotherUpdate ) )
					continue ;
				
				UpdatePrerequisiteAnotherUpdate anotherUpdate = (UpdatePrerequisiteAnotherUpdate)prerequisite ;
				
				if ( !anotherUpdate.isSubUpdate() )
					continue ;
				
				// The prerequisite is mapped to the newest update of its chain that is in this
				// set. Null means no part of that chain is being installed, so the prerequisite is
				// skipped.
				Update includedNewest = getNewestIncludedUpdate( UpdateLoader.loadUpdate( anotherUpdate.getUpdateId() ) ) ;
				if ( includedNewest == null )
					continue ;
				
				bundle.addSubUpdate( includedNewest ) ;
				// Taken out of all, so it does not also become a standalone bundle later.
				all.remove( includedNewest ) ;
			} //for ( UpdatePrerequisite prerequisite: bundle.getBundle().getManifest().getPrerequisites() )
		} //for ( InstalledBundle bundle: bundles )
		
	}
	
	public ActionItems getExistingActionItems( boolean pre ) throws PssInternalException
	{
		ActionItems items = new ActionItems();
		for ( Update update: this )
		{
			items.add( update.getExistingActionItems( pre ) ) ;
		}
		return items ;
	}
	
	public void downloadAll( GuiApi guiApi ) throws PssInternalException
	{
		for ( Update update: this )
		{
			update.getManifest().getPackages().downloadAll( guiApi, false ) ;
		}
	}
	
	public boolean isContainingBlockAttach() throws PssInternalException
	{
		for ( Update update: this ) 
		{
			if ( update.getManifest().isBlockAttach() )
				return true ;
		}
		
		return false ;
	}
	
	public boolean isContainingBlockAttachAll() throws PssInternalException
	{
		for ( Update update: this ) 
		{
			if ( update.getManifest().isBlockAttachAll() )
				return true ;
		}
		
		return false ;
	}
	
	public boolean isContainingUpgrade() throws PssInternalException
	{
		for ( Update update: this )
		{
			if ( update.getManifest().getVersions().isUpgrade() )
				return true ;
		}
		
		return false ;
	}
	
	public void integrateToResources( ServersWithUpdates servers ) throws PssInternalException
	{
		// Skipped unless the "update-resources" registry setting is true.
		if ( !UpdateRegistrySettings.getInstance().getSettingBoolean( "update-resources" ) )
		{
			return ;
		}
		for ( Update update: this)
		{
			update.getResources().integrateToResources( servers ) ;
		}
		
		// Runs after all updates are integrated, so UI message lookups reload rather than serve
		// stale entries.
		UiMessageConstants.clearCache(); 
	}
	
	public String getShortDescription( UiLanguage language, boolean isHtml ) throws PssInternalException
	{
		UpdatesList sorted = new UpdatesList();
		sorted.addAll( this );
		Collections.sort( sorted );
		StringBuilder result = new StringBuilder() ;
		
		boolean first = true ;
		for ( Update update: sorted )
		{
			if ( update.getManifest().isHidden() )
				continue ;
			// Separators go only between printed entries, so hidden updates at the start leave no
			// leading separator.
			if ( first )
				first = false ;
			else
			{				
				if ( isHtml )
					result.append( "<BR>") ;
				else
					result.append( "\n" ) ;
			}
			result.append( update.getShortDescription( language, isHtml ) ) ;
		}
		
		return result.toString() ;
	}
	
	/**
	 * Returns the first update with a nonzero restart timeout in HashSet order, so the one picked
	 * among several is not defined. It throws when no update has one.
	 */
	public Update getRestartUpdate() throws InfraException
	{
		for ( Update update: this )
		{
			if ( update.getManifest().getI3fpRestartTimeout() != 0 )
				return update ;
		}
		
		throw new InfraException( null, "restart update not found" ) ;
	}
	
	public boolean add( Update update )
	{
		// Every add path, including the id-based ones and the filter methods, passes through this
		// check.
		if ( update == null )
			throw new PssInternalRuntimeException( null, "internal error - add update null" );
		
		return super.add( update );
	}
	
	/**
	 * Each member is replaced by the newest member of its cumulative chain, so duplicates
	 * collapse. For {A, B} with B cumulative-newer than A, the result is {B}. The result is never
	 * null for a member, because the walk starts at the update itself.
	 */
	public UpdatesSet getOnlyNewest() throws PssInternalException
	{
		UpdatesSet selected = new UpdatesSet() ;
		Update cumulative ;
		
		for ( Update update: this )
		{
			cumulative = getNewestIncludedUpdate( update ) ;
			selected.add( cumulative ) ;
		}
		
		return selected ;
	}
}
