package com.sydalia.shared.util.sentry;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is responsible to create indication file used by sentry to know that product defines recovery action.
 * Indication will be used only once and then will be removed.
 * Indication holds several parameters used to configure recovery action.
 */
public class SentryIndication
{
	private static Logger logger = LogService.loadLogger("com.sydalia.shared.util.sentry",null,"IN","INBA",null,null,false);
	private File m_indicationFile;
	private String m_productFolder;
	// ============== INDICATION PARAMETERS ==================================
	private String m_processName = null;
	private boolean m_stopOnFault = true;
	private boolean m_sendSentryIndication = false; 
	private int m_restartTime = 0;
	 
	/**
	 * Constructor for stuck recovery only, as second parameter use String constant, for example "JRE14WB","JREWB" "PDB5SL"
	 * @param 	productCode code for product, for example "PDB5SL"
	 * @param 	instanceName if needed is used to differentiate between different instances of the same technology.
	 */
	public SentryIndication(String productFolder,String productCode,String installationCode,String instanceName)
	{
		init(productFolder,productCode,installationCode,instanceName);
	}
	/**
	 * Constructor for stuck recovery only, as second parameter use String constant, for example "JRE14WB","JREWB" "PDB5SL"
	 * @param 	productCode code for product, for example "PDB5SL"
	 */
	public SentryIndication(String productFolder,String productCode,String installationCode)
	{
		init(productFolder,productCode,installationCode,null);
	}

	private void init(String productFolder, String productCode, String installationCode, String instanceName)
	{
		m_productFolder = productFolder;
		// The file name is built from the product code, the installation code and the optional
		// instance name, then resolved under the communication root. For example "PDB5SL", "X" and
		// "A" give ./infra/sentry/agents/PDB5SL_X_A.xml. Indications with the same codes share one
		// file.
		String fileName = "./infra/sentry/agents/" + productCode + "_" + installationCode;
		if (instanceName != null) // check if this is for instance
		{
			fileName += "_" + instanceName;
		}
		fileName += ".xml";
		m_indicationFile = new File(CommunicationRootFolder.getFullPath(fileName));
	}

	/**
	 * Create the indication file.
	 */
	public void create()
	{
		// The create time is written in whole seconds, because the milliseconds are divided by
		// 1000 and truncated.
		String data = "<indication-file><create-time>" + System.currentTimeMillis() / 1000 + "</create-time>";
		data += "<product-folder>" + m_productFolder + "</product-folder>";
		boolean stuckRecovery = false;
		// Stuck recovery has no flag of its own. It is on exactly when useStuckRecovery has set a
		// non-null process name.
		if (m_processName != null)
		{
			stuckRecovery = true;
			data += "<process-name>" + m_processName + "</process-name>";
		}
		data += "<stuck-recovery>" + new Boolean(stuckRecovery) + "</stuck-recovery>";
		data += "<stop-on-fault>" + new Boolean(m_stopOnFault) + "</stop-on-fault>";
		data += "<restart-time>" + m_restartTime + "</restart-time>";
		data += "<send-sentry-indication>" + new Boolean(m_sendSentryIndication) + "</send-sentry-indication>";		
		data += "</indication-file>";
		FileOutputStream out = null;
		try
		{
			// FileOutputStream truncates an existing file, so calling create() again replaces the
			// earlier indication instead of appending to it.
			out = new FileOutputStream(m_indicationFile);
			out.write(data.getBytes("UTF-8"));
			out.close();
		}
		catch (IOException e)
		{
			// A write failure is only logged, and the caller is not told that the file may be
			// missing.
			logger.log(Level.CONFIG, "-1", "error creating indication file(" + m_indicationFile.getPath() + ")",
					null, e);
		}
	}

	/**
	 * Remove the indication file.
	 */
	public void remove()
	{
		// The result of delete() is ignored, so removing a file that does not exist does nothing.
		m_indicationFile.delete();
	}

	/**
	 * Set process name for stuck recovery indication file. use this only if you want to use stuck recovery functionality
	 * @param processName
	 */
	public void useStuckRecovery(String processName)
	{
		m_processName = processName;
	}
	/**
	 * Set the sending sentry indication parameter.
	 * If set to true, Sentry will send sentry-indication to registry.
	 * @param send
	 */
	public void sendSentryIndication(boolean send)
	{
		m_sendSentryIndication = send;
	}
	/**
	 * Set if to stop on fault if can't run defined restart action (cancel action).
	 * Default is true. If false, Sentry will treat it as regular fault.
	 * @param stop
	 */
	public void stopOnFault(boolean stop)
	{
		m_stopOnFault = stop;
	}
	/**
	 * Set the restart time (stored in seconds).
	 * @param time Time (in milliseconds) between product fault and product start
	 */
	public void setRestartTime(long time)
	{
		// The milliseconds are truncated to whole seconds: 2500 becomes 2, and anything under 1000
		// becomes 0.
		m_restartTime = (int)(time / 1000);
	} 
}
