/*
 * Checks the pid files listed under the "pid-files" setting for the local OS flavor ("windows" or
 * "unix"). It reports each file that is missing (11197) or holds a pid with no live process
 * (11196), but only when at least one listed process is running. checkFile collects messages into
 * a local UiMessages and clears m_allProcessDown when it finds a live process.
 * analyzeOnLocalMachine forwards the messages only after all files are checked, so when every
 * process is down nothing is reported.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.os.OsProcessByAd;
import com.sydalia.shared.util.os.OsProcessesByAd;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessages;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;

import org.jdom.Element;

public class AnalyzerProcessUp extends AbstractRemoteIvpAnalyzer
{
	/**
	 * Set to true at the start of each run and set false by checkFile on the first live pid.
	 */
	private boolean m_allProcessDown;

	@Override
	public void analyzeOnLocalMachine() throws PssInternalException
	{
		Element pidFiles = getSettings().getSettingElement("pid-files", true);
		
		String flavorPath = "unix";
		if (new LocalOsDetails().isWindowsMachine())
			flavorPath = "windows";

		Element flavorFiles = pidFiles.getChild(flavorPath);

		// A setting without an entry for this OS flavor means there is nothing to check.
		if (flavorFiles == null)
			return;

		UiMessages messages = new UiMessages();
		m_allProcessDown = true;
		
		for (Element pidFile : XmlUtility.getChildren(flavorFiles))
		    checkFile(messages, pidFile.getText());

		// messages are reported only when at least one process is up
		if (!m_allProcessDown)
			for (UiMessage message : messages.getMessages())
				addMessage(message);
	}
	
	private void checkFile(UiMessages messages, String pidFile) throws PssInternalException
	{
	    if (!new File(pidFile).exists())
	    {
	        UiMessage message = new UiMessage(11197, "process down");
	        message.setParameter("file", pidFile);
	        messages.add(message);

	        return;
	    }

	    // The whole trimmed file content is taken as the pid; non-numeric content makes new Long
	    // throw NumberFormatException.
	    String pid = new EnhancedFile(pidFile).getAllData().trim();

	    // The process list is taken anew for every pid file checked.
	    OsProcessesByAd processes = new OsProcessesByAd();
	    OsProcessByAd process = processes.getProcesses().get(new Long(pid));

	    if (process != null)
	    {
	    	m_allProcessDown = false;
	        return;
	    }

	    UiMessage message = new UiMessage(11196, "process down");
	    message.setParameter("file", pidFile);
	    message.setParameter("pid", pid);
	    messages.add(message);
	}
}
