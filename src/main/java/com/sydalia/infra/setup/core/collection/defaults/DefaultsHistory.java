/*
 * Keeps a stack of Defaults snapshots per setup process and per GUI session, so that a popup can
 * edit a copy of the defaults and then either commit or drop it. The session holds one table keyed
 * by process name. load fetches or creates the history for a process, getDefault returns the top
 * snapshot, and updateDefaults passes a request's popup action to every history in the session,
 * both before and after collection.
 */
package com.sydalia.infra.setup.core.collection.defaults;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;

import java.util.Hashtable;
import java.util.Stack;

import org.jdom.Element;

public class DefaultsHistory
{
	/**
	 * The bottom entry holds the base defaults; each open popup adds a clone above it.
	 */
	private Stack<Defaults> m_defaults;
	/**
	 * Current defaults, normally the stack top; it is set by getDefault, which must run before a
	 * popup opens.
	 */
	private Defaults m_default;
	
	public DefaultsHistory()
	{
		m_defaults = new Stack<Defaults>();
	}

	
	public static DefaultsHistory load( GuiApiProgress guiApi , SetupProcess process ) throws PssInternalException
	{
		Hashtable<String , DefaultsHistory> all = getAllProcesses( guiApi , false );
		DefaultsHistory history = all.get( process.getName() );
		if( history == null )
		{
			history = new DefaultsHistory();
			all.put( process.getName() , history );
		}
		
		return history;
	}
	
	@SuppressWarnings("unchecked")
	private static Hashtable<String , DefaultsHistory> getAllProcesses( GuiApiProgress guiApi , boolean resetSession ) throws PssInternalException
	{
		Hashtable<String , DefaultsHistory> all = (Hashtable<String , DefaultsHistory>)guiApi.getSessionObject( DefaultsHistory.class , false );
		if( all == null || resetSession )
		{
			all = new Hashtable<String , DefaultsHistory>();
			guiApi.setSessionObject( DefaultsHistory.class.getName() , all );
		}
		return all;
	}

	
	/**
	 * Only open before collection, ok after collection and cancel before collection act; other
	 * pairs only log. Trace: with stack [A], open pushes clone A2, giving [A, A2]. ok then pops
	 * both and pushes A2, giving [A2], while cancel pops A2 and returns to A. ok needs at least
	 * two levels, because Stack.pop throws on an empty stack.
	 */
	private void handlePopup( Element request , boolean beforeCollection ) throws PssInternalException
	{
		String popup = request.getChildText( "popup" );
		if( popup == null )
			return;
		
		SetupLogger.getLogger().fine( "before collection ("+beforeCollection+") defaults before popup ("+popup+"): " + m_default );

		if( popup.equalsIgnoreCase( "open" ) )
		{
			if( beforeCollection )
			{
				// the popup works on its own copy of the defaults
				m_default = m_default.deepClone();
				m_defaults.push( m_default );
			}
		}
		else if ( popup.equalsIgnoreCase( "ok" ) )
		{
			if( beforeCollection == false )
			{
				m_defaults.pop();
				m_defaults.pop();
				m_defaults.push( m_default );
				
			}
		}
		else if ( popup.equalsIgnoreCase( "cancel" ) )
		{
			if( beforeCollection )
			{
				m_defaults.pop();
				m_default = m_defaults.peek();
			}
		}
		else
			throw new InfraException( null , "invalid value ("+popup+") for popup element" );

		SetupLogger.getLogger().fine( "before collection ("+beforeCollection+")defaults after popup ("+popup+"): " + m_default );
	}
	

	
	/**
	 * With resetSession, every process history in this session is discarded before the popup
	 * action is applied.
	 */
	public static void updateDefaults( GuiApiProgress guiApi , Element request , boolean beforeCollection , boolean resetSession ) throws PssInternalException
	{
		Hashtable<String , DefaultsHistory> all = getAllProcesses( guiApi , resetSession );
		for( DefaultsHistory history : all.values() )
		{
			history.handlePopup( request , beforeCollection );
		}
	}
	
	public Defaults getDefault()
	{
		if( m_defaults.isEmpty() )
		{
			m_default = new Defaults();
			m_defaults.push( m_default );
		}
		else
			m_default = m_defaults.peek();
		return m_default;
	}
}
