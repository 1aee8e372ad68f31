/*
 * Keeps the latest IVP message per key for one named pool kind, in a synchronized hash map that
 * placeMessage writes to and the getters copy out of. Callers get fresh lists, split into error
 * and info messages by runtime type, so they can iterate without holding the pool's lock.
 */
package com.sydalia.pulse.pulseInfra.ivp;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IVPMessagesPool
{
	public static final String IVP_MESSAGES_POOL_GENERATED = "GENERATED messages pool";
	public static final String IVP_MESSAGES_POOL_HOOKED    = "HOOKED messages pool";
	private static LogServices rlogger = LogWizard.getLogger("com.sydalia.alerts.infra.ivp", "PU", "PUPNT", true);
	

	private String 					m_kind; 
	private Map<IVPMessageKey, IVPMessage> m_messages;
	
	public IVPMessagesPool(String kind)
	{
		m_kind = kind; 
		// Wrapped so that each single put, clear or copy call is atomic across threads; iteration
		// still needs the explicit lock taken below.
		m_messages = Collections.synchronizedMap(new HashMap<IVPMessageKey, IVPMessage>());
	}
	
	/**
	 * Places a message in the messages pool.
	 * 
	 * @param message
	 *          - a message we place
	 * 
	 * @return true - if an old message for the same key existed in the pool false - otherwise
	 */
	public boolean placeMessage(IVPMessage message)
	{
	  boolean trampled = false;
	  IVPMessageKey key = message.getKey();
	
	  // put returns the message previously stored under an equal key, so a non-null result means
	  // the new message replaced it.
	  IVPMessage removed = m_messages.put(key, message);
	  if (removed != null)
	  {
	    trampled = true;
	  }
	
	  // Checked first so the message text is only built when finer logging is enabled.
	  if (rlogger.finerActive())
	  	rlogger.finer("3530101: New IVP message placed:\n" + message.toString());
	  
	  return (trampled);			
	}

	public void placeMessages(ArrayList<IVPMessage> messages)
	{
		for (IVPMessage message : messages)
		{
			placeMessage(message);
		}
	}

	public void clear()
	{
	  m_messages.clear();
	  
	  if (rlogger.finerActive())
	  	rlogger.finer("3530102: " + m_kind + ": Clear performed.");
	}

	public ArrayList<IVPMessage> getAllMessages()
	{
	  ArrayList<IVPMessage> retVal = new ArrayList<IVPMessage>();
	  // The returned list is a snapshot: later placements or clears do not change it, and its
	  // order follows the hash map, not insertion.
	  retVal.addAll(m_messages.values());  
	  return retVal;
	}

	public ArrayList<IVPMessage> getFailMessages()
	{
	
	  ArrayList<IVPMessage> retVal = new ArrayList<IVPMessage>();
	  Iterator<IVPMessage> itFail = null;	
	  
	  // Iterating a synchronized map's view must hold the map's lock, or a concurrent put could
	  // make the iterator fail.
	  synchronized (m_messages)
	  {
	    itFail = m_messages.values().iterator();	
	  
	    while (itFail.hasNext())
	    {
	      IVPMessage message = itFail.next();
	      // Messages that are neither error nor info messages are left out of both this list and
	      // getSuccessMessages.
	      if (message instanceof IVPErrorMessage)
	      {
	        retVal.add(message);
	      }
	    }
	  }  
	  return retVal;
	}

	public ArrayList<IVPMessage> getSuccessMessages()
	{
	  ArrayList<IVPMessage> retVal = new ArrayList<IVPMessage>();
	  Iterator<IVPMessage> itSuccess = null;	
	  
	  synchronized (m_messages)
	  {
	    itSuccess = m_messages.values().iterator();	
	    while (itSuccess.hasNext())
	    {
	      IVPMessage message = itSuccess.next();
	      if (message instanceof IVPInfoMessage)
	      {
	        retVal.add(message);
	      }
	        
	    }
	  }
	      
	  return retVal;
	}
}
