package com.sydalia.shared.util.requests.progress.restart;

import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.I3Paths;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.session.Session;

import java.io.File;

import org.jdom.Element;

/**
 * Handles the user's restart response: stores the recovery class and user id 
 * in the session, saves it and runs the restart script.
 */
public class ActionRestart {

	/**
	 * Keys to the pss session file. When set the progress request that allows to recover
	 * after restart can fetch the sub class to work.
	 */
	public static final String HANDLING_CLASS = "__HANDLING_CLASS";
	
	/**
	 * Session key of the user id 
	 */
	public static final String USER_ID = "__USER_ID";
	
	/**
	 * The class to call once the restart is done. 
	 * Set when the restart request is sent.
	 */
	public static volatile Class<? extends InterfaceRestartRecover> m_handlingClass = null;

	/**
	 * The user id stored in the session. 
	 * Set when the restart request is sent.
	 */
	public static volatile Integer m_userId = null;

	/**
	 * If the user response contains a restart element, store the handling class and 
	 * user id in the session, save it and run the restart script.
	 * @throws PssInternalException 
	 */
	public ActionRestart(Element userResponse, Session session, Element resultForUser) throws PssInternalException
	{
		Element restart = userResponse.getChild("restart"); 
		if (restart == null)
		{
			return;
		}

		// The static fields are filled only by NotifyRequestRestart.toXml, so a restart reply that
		// arrives before any restart request fails here.
		if (m_handlingClass == null)
		{
			throw new InfraException(null, "handling class is not set");
		}
		if (m_userId == null)
		{
			throw new InfraException(null, "user id is not set");
		}
		// The class is stored by name, because after the restart ProgressRequestRestartRecover
		// loads it again with Class.forName.
		session.setSessionObject(HANDLING_CLASS, m_handlingClass.getName());
		session.setSessionObject(USER_ID, m_userId);

		// The session must reach the file before the script runs, so the recovery request can read
		// it after the restart.
		session.saveToFile();

		runRestartScript();
	}

	/**
	 * Use the command API to run the restart script and wait for it to complete.
	 * @throws PssInternalException
	 */
	public static void runRestartScript() throws PssInternalException
	{
		// The path is relative to the process working directory, and the extension follows the
		// local OS script type.
		String path = "./products/i3fp/bin" + File.separator + "psin_restart_i3fp." + new LocalOsDetails().getScriptExtension();
		path = I3Paths.toOsFormat(path);
		Command c = new Command(path);
		c.run(); 
		// This blocks until the script ends, so the constructor does not return before the restart
		// script finishes.
		c.waitForCompletion(); 
	}
}
