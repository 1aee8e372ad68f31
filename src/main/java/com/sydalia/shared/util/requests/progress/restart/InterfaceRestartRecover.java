package com.sydalia.shared.util.requests.progress.restart;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;

import org.jdom.Element;

/**
 * Sub types implement this interface and use the NotifyRequestRestart class 
 * to perform a restart.
 *
 */
public interface InterfaceRestartRecover {

	/**
	 * Implemented by sub types to continue the work they were doing 
	 * before the restart. <br>
	 */
	public abstract void continueAfterRestart(Element request, Element response, GuiApi api) throws PssInternalException;
}
