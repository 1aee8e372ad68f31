package com.sydalia.storage.agent.ivp;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.logger.AspectLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Can manage a group of <tt>IVPMessage</tt>s.
 * Each entry in this pool <tt>Map</tt> is an <tt>IVPMessage</tt> object.
 * The key to each entry in this pool <tt>Map</tt> is the <tt>IVPMessageKey</tt> of this entry.
 * if you place in this pool an entry with the same key of another existing entry,
 * then the old entry is trampled (the existing entry is removed and the new one is inserted to its place in the pool <tt>Map</tt>).
 * 
 */

public class IVPMessagesPool {

	//
	// pool types
	//

	public static final String IVP_MESSAGES_POOL_GENERATED = "GENERATED messages pool";

	public static final String IVP_MESSAGES_POOL_HOOKED = "HOOKED messages pool";

	private static LogServices rlogger = AspectLogger.getLogger(AspectLogger.LoggerType.FILE, null);

	//
	// The pool fields
	//

	private String kind;

	private Map<IVPMessageKey, IVPMessage> messages;

	/** constructor */
	public IVPMessagesPool(String kind) {
		
		this.kind = kind;
		// Single put, get and clear calls are synchronized; iteration over values must hold the
		// map lock, as the filter methods do.
		messages = Collections.synchronizedMap(new HashMap<IVPMessageKey, IVPMessage>());
	}

	/**
	 * 
	 * places the provided <tt>IVPMessage</tt> to the pool <tt>Map</tt>.
	 * If an entry with the same key existed - the old entry is trampled.
	 * 
	 * @return The trampling result: <code>true</code> - if another <code>IVPMessage</code>, with the same key, was trampled,
	 * <code>false</code> - if no other <code>IVPMessage</code>, with the same key, has already existed and was removed from pool as a result.
	 * 
	 */
	public boolean placeMessage(IVPMessage message) {
		
		boolean trampled = false;
		IVPMessageKey key = message.getKey();
		
		// put returns the entry it displaced, so a non-null result means an equal key was already
		// present.
		IVPMessage removed = messages.put(key, message);
		if (removed != null) {
			trampled = true;
		}

		if (rlogger.finerActive()) {
			
			rlogger.finer("3530101: New IVP message placed:\n" + message.toString());
		}
					
		return trampled;
	}
	
	/**
	 * 
	 * places the provided <tt>IVPMessage</tt>s to the pool <tt>Map</tt>.
	 * If an entry (of the <tt>IVPMessage</tt>s) with the same key existed - the old entry is trampled.
	 * 
	 */
	public void placeMessages(List<IVPMessage> messages) {
		
		// place them 
		Iterator<IVPMessage> it = messages.iterator();
		// A null list throws, and a null element throws in placeMessage when it reads the key.
		while (it.hasNext()) {
			placeMessage(it.next());
		}
	}

	/** clears the messages pool */
	public void clear() {
		
		messages.clear();

		if (rlogger.finerActive()) {
			rlogger.finer("3530102: " + kind + ": Clear performed.");
		}
	}

	/**
	 * @return an <tt>ArrayList</tt> of <tt>IVPMessages</tt> of all messages, in all states, in this pool 
	 */
	public ArrayList getAllMessages() {
		
		ArrayList<IVPMessage> retVal = new ArrayList<IVPMessage>();

		// addAll copies without taking the map lock, so a concurrent put or clear can break the
		// copy.
		retVal.addAll(messages.values());

		return retVal;
	}

	/**
	 * @return an <tt>ArrayList</tt> of the <tt>IVPErrorMessage</tt>s in this pool
	 */
	public ArrayList getFailMessages() {
		
		ArrayList<IVPMessage> retVal = new ArrayList<IVPMessage>();

		// Locking the synchronized map's own monitor makes the iteration exclusive with every
		// other map call.
		synchronized (messages) {
			
			Iterator itFail = messages.values().iterator();
			
			while (itFail.hasNext()) {
				
				IVPMessage message = (IVPMessage) itFail.next();
				
				if (message instanceof IVPErrorMessage) {
					
					retVal.add(message);
				}
			}
		}
		
		return retVal;
	}

	/**
	 * @return an <tt>ArrayList</tt> of the <tt>IVPInfoMessage</tt>s in this pool
	 */
	public ArrayList getSuccessMessages() {
		
		ArrayList<IVPMessage> retVal = new ArrayList<IVPMessage>();

		synchronized (messages) {
			
			Iterator itSuccess = messages.values().iterator();
			
			while (itSuccess.hasNext()) {
				
				IVPMessage message = (IVPMessage) itSuccess.next();
				
				if (message instanceof IVPInfoMessage) {
					
					retVal.add(message);
				}
			}
		}
		
		return retVal;
	}
}
