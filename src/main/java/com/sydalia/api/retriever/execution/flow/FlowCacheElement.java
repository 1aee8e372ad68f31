package com.sydalia.api.retriever.execution.flow;

import com.sydalia.api.retriever.RequestEntryInterface;
import com.sydalia.api.retriever.RequestExitInterface;
import com.sydalia.api.retriever.manager.ManagerInterface;

import java.util.ArrayList;

/**
 * This class is a container class to hold the objects (requestEntry,
 * requestExit and flow objects) loaded from the flow.xml configuration
 * file.
 * 
 * 
 *
 */
public class FlowCacheElement {
	
	//
	// Data fields
	//
	private RequestEntryInterface  m_requestEntry = null;
	private RequestExitInterface   m_requestExit = null;
	/**
	 * Managers are held in run order, and FlowCache fills positions 0, 1, 2 and so on in sequence.
	 */
	ArrayList<ManagerInterface>    flowManagers = new ArrayList<ManagerInterface>();
	

	/**
	 * Gets a RequestEntryInterface object 
	 * 
	 * @return RequestEntryInterface
	 */
	public RequestEntryInterface getRequestEntry() {
		return m_requestEntry;
	}

	/**
	 * Gets a RequestExitInterface object 
	 * 
	 * @return RequestExitInterface
	 */
	public RequestExitInterface getRequestExit() {
		return m_requestExit;
	}

	/**
	 * Gets a flowManager at a specific position (index) 
	 * 
	 * @param position int
	 * @return ManagerInterface
	 */
	public ManagerInterface getFlowManagers(int position) {
		return flowManagers.get(position);
	}
	
	/**
	 * Gets all saved flowManagers 
	 * 
	 * @return ArrayList of ManagerInterface objects
	 */
	public ArrayList<ManagerInterface> getFlowManagers() {
		// The live list is returned, so changes made by callers affect the cached element.
		return flowManagers;
	}
	
	/**
	 * Sets a RequestEntry object  
	 * 
	 * @param requestEntry RequestEntryInterface
	 */
	public void setRequestEntry(RequestEntryInterface requestEntry) {
		m_requestEntry = requestEntry;
	}

	/**
	 * Sets a RequestExit object  
	 * 
	 * @param requestExit RequestExitInterface
	 */
	public void setRequestExit(RequestExitInterface requestExit) {
		m_requestExit = requestExit;
	}

	/**
	 * Adds a flowManager object to flowManagers ArrayList at 
	 * the specified position
	 * 
	 * @param position int object position in the ArrayList
	 * @param manager ManagerInterface object 
	 */
	public void addFlowManagers(int position, ManagerInterface manager) {
		// ArrayList.add shifts later entries right and requires position to be between 0 and size
		// inclusive. Any other position throws IndexOutOfBoundsException.
		flowManagers.add(position, manager);
	}
	
	/**
	 * returns the value(s) of this bean in a string format 
	 * 
	 * @return String
	 */
	public String toString() {
		String returnString;
		
		// entry
		if (m_requestEntry != null) {
			// The entry is printed with its own toString, while the exit is printed by class name.
			returnString = "entry class = " + m_requestEntry.toString() + " ";
		} else {
			returnString = "entry class = null ";
		}
		
		// exit
		if (m_requestExit != null) {
			returnString = returnString + "exit class = " + m_requestExit.getClass().getName() + " ";
		} else {
			returnString = returnString + "exit class = null ";
		}
		
		// flow
		if (flowManagers != null) {
			for ( int i = 0; i < flowManagers.size(); i++ ) {
				returnString = returnString + "position " + i + ": " + flowManagers.get(i).toString() + " ";
			}
		} else {
			returnString = returnString + "no flow managers defined";
		}
		return returnString;
	}

}
