/*
 * Holds the collection entries of a parameters collection, ordered by the entries' own comparison,
 * and runs them through repeated scan passes that build an XML entries element. scan calls
 * scanOnce until no entry newly becomes done, then escalates: to force-detectors for normal
 * requests, or to force-mandatory for summaries. setParametersCollection must be called before
 * scan, because every pass reads from it. deepClone copies the entries and remaps references
 * between entries to the copies.
 */
package com.sydalia.infra.setup.core.collection.entries;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.collection.ParametersCollection;
import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.TreeSet;

import org.jdom.Element;

public class CollectionEntries
{
	private ParametersCollection m_parametersCollection;
	/**
	 * A TreeSet, so an entry that compares equal to an existing one is not added.
	 */
	private TreeSet<CollectionEntry> m_entries;
	
	public CollectionEntries()
	{
		m_entries = new TreeSet<CollectionEntry>();
	}
	
	public void setParametersCollection( final ParametersCollection parametersCollection  )
	{
		m_parametersCollection = parametersCollection;
	}
	
	
	public void addEntry( final CollectionEntry entry )
	{
		m_entries.add( entry );
	}
	
	public void addEntries( final CollectionEntries entries )
	{
		m_entries.addAll( entries.m_entries );
	}
	

	
	public CollectionEntries deepClone() throws PssInternalException
	{
		HashMap<CollectionEntry , CollectionEntry> entriesReference = new HashMap<CollectionEntry , CollectionEntry>();
			// maps each original entry to its clone so the clones' references can be fixed.
		
		CollectionEntries cloned = new CollectionEntries();
		for( CollectionEntry originalEntry : m_entries )
		{
			CollectionEntry clonedEntry = originalEntry.deepClone();
			cloned.addEntry( clonedEntry );
			
			entriesReference.put( originalEntry , clonedEntry );
		}
		
		// References are fixed only after every clone exists, so an entry that points to a later
		// entry still finds that entry's clone in the map.
		for( CollectionEntry clonedEntry : cloned.m_entries )
		{
			clonedEntry.fixReferences( entriesReference );
		}
		
		return cloned;
	}
	

	
	/**
	 * All passes append to the same result element and share invokedInThisRequest. Normal
	 * requests: passes repeat while some entry becomes done; the first quiet pass turns on
	 * forceDetectors, and the next quiet pass ends the loop. Summaries: each pass first reapplies
	 * defaults and reverts the mode; the first quiet pass triggers one force-mandatory pass, after
	 * which defaults are applied again and the result is returned.
	 */
	public Element scan( String requestId , boolean isSummary , Defaults defaults , boolean resetScopeSnashot , int collectionWeight ) throws PssInternalException
	{
		SetupLogger.getLogger().fine( "entries are:\n"+this );
		
		Element result = new Element( "entries" );

		HashSet<Object> invokedInThisRequest = new HashSet<Object>();
		
		boolean forceMandatory = false;
		boolean forceDetectors = false;
		
		// scan repeatedly until no entry changes its done state
		for( ;; )
		{
		
			if( isSummary )
			{
				defaults.applyDefaultsToParameters( m_parametersCollection.getParameters() ); 
				
				SetupProcessIndepthFocal.revertMode( m_parametersCollection.getSetupProcess() );
			}
				
			boolean changed = scanOnce( requestId , isSummary , forceMandatory , forceDetectors , defaults , result , resetScopeSnashot , collectionWeight , invokedInThisRequest );
			
			if( forceMandatory )
			{
				defaults.applyDefaultsToParameters( m_parametersCollection.getParameters() ); 
				return result;
			}

			if( changed )
			{
				continue;
			}
			
			if( isSummary )
			{
				SetupLogger.trace( "no entry was updated, change mode to force-mandatory" );
				forceMandatory = true;
				continue;
			}
			
			if( forceDetectors )
			{
				break;
			}
			
			forceDetectors = true;
		}

		return result;
	}
	
	
	private boolean scanOnce( String requestId , boolean isSummary , boolean forceMandatory, boolean forceDetectors , Defaults defaults, 
			Element result , boolean resetScopeSnashot  , int collectionWeight , HashSet<Object> invokedInThisRequest ) throws PssInternalException
	{
		boolean statusChanged = false;
		
		int totalWeight = 0;
		for( CollectionEntry entry : m_entries )
		{
			// Every entry is initialised for this run before any entry is handled, and the total
			// expected time is summed in the same loop.
			entry.initPerCurrentRun( this , m_parametersCollection , defaults , invokedInThisRequest );
			totalWeight += entry.getExpectedTime();
		}
		
		// Example: collectionWeight 100 with expected times 30 and 10 gives a total of 40, a
		// factor of 2.5, and entry weights 75 and 25 after the int cast truncates them.
		float weightFactor = (float)collectionWeight / totalWeight;
		
		for( CollectionEntry entry : m_entries )
		{
			if( resetScopeSnashot )
			{
				entry.takeScopeSnapshot( m_parametersCollection , true );
				entry.setDone( true , true );
			}
			
			boolean done = entry.isDone();
			int weight = (int) ( entry.getExpectedTime() * weightFactor );
			Element entryResult = entry.handle( requestId , isSummary , forceMandatory , forceDetectors , weight  );
			if( entryResult != null )
				result.addContent( entryResult );
				
			// Only a change from not done to done counts, so an entry that becomes undone does not
			// keep the loop going.
			if( done == false && entry.isDone() )
			{
				statusChanged = true;
			}
		}
		return statusChanged;
	}


	/**
	 * Uses an exact class match, so subclasses are not returned; the first match in set order
	 * wins, and null means none matched.
	 */
	public CollectionEntry getFirstEntryByClass( final Class<? extends CollectionEntry> entryClass ) throws PssInternalException
	{
		for( CollectionEntry entry : m_entries )
		{
			if( entry.getClass().equals( entryClass ) )
				return entry;
		}
		return null;
	}
	
	
	/**
	 * Uses the same exact-class match and returns an empty list when nothing matches.
	 */
	public Collection<CollectionEntry> getAllEntriesByClass( final Class<? extends CollectionEntry> entryClass ) throws PssInternalException
	{
		Collection<CollectionEntry> entries = new LinkedList<CollectionEntry>();
		for( CollectionEntry entry : m_entries )
		{
			if( entry.getClass().equals( entryClass ) )
				entries.add( entry );
		}
		return entries;
	}
	
	@Override
	public String toString()
	{
		String result = "";
		for( CollectionEntry entry : m_entries )
		{
			result += entry + "\n";
		}
		
		return result;
	}
}
