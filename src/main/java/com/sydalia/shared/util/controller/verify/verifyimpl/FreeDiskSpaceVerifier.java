package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.ListenerPortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.files.FilesHandler;

/**
 * Disk Free Space verifier.
 * 
 * This verifier checks the free disk space on a single specified path.<br>
 * This verifier have 3 parameters:
 * <ul>
 * <li>minimum-threshold - the Minimal amount of free disk space that the verifier shall accept - mandatory.</li>
 * <li>server-name - the Server hostname or IP to be tested - not mandatory - defaults to the local bind address.</li>
 * <li>path - the specified path on the remote server to test.</li>
 * </ul>
 * 
 */
public class FreeDiskSpaceVerifier extends AbstractVerifier
{
	/** Minimum threshold for the current free disk space in Kilobytes. */
	protected long m_minimumThreshold;
	/** The hostname or IP of the remote server that we check it's disk available space. */
	protected String m_serverName;
	/** The path to the directory i.e. partition that we check it's free disk space. */
    protected String m_path;

	@Override
    public void init(Conf configuration) throws Exception
    {
		super.init(configuration);
		
		m_minimumThreshold = configuration.getLong("minimum-threshold");
		// If no server name is configured, the local bind address is used, so the check runs
		// against this machine.
		m_serverName = configuration.getString("server-name", SiteConfigParms.getLocalBindAddress());
		m_path = configuration.getString("path");
    }

	@Override
    protected boolean doTest(RuleStatus status, TaskParameters taskParameters) throws Exception
    {
	    status.put("SERVER_NAME", m_serverName);
	    status.put("PATH", m_path);
	    status.put("MINIMUM_THRESHOLD", new Long(m_minimumThreshold));
	    try
	    {
            // The file handler is reached on the port registered for the infrastructure product
            // code, not on a configured port.
            int fileManagerLocalPort = new ListenerPortsData().getProductPort(RegisteredProductInfrastructure.PRODUCT_CODE.getCode());
            FilesHandler fileHandler = new FilesHandler(m_serverName, fileManagerLocalPort);
            long freeSpace = fileHandler.freeSpaceKilobytes(m_path);
            status.put("FREE_DISK_SPACE", new Long(freeSpace));
	        // Equal counts as passing. With a 1000 KB threshold, 1000 KB free passes and 999 KB
	        // fails.
	        boolean result = (freeSpace >= m_minimumThreshold);
            // The error text is stored even when the check passes, so the report layer has to
            // decide from the result whether to show it.
            status.put("FREE_DISK_SPACE_ERROR", "There is not enough disk space. Current free disk space is " + freeSpace + " Kilobytes , while the minimum disk space required is " + 
            		                             m_minimumThreshold + " Kilobytes.");
	        return result;
	    }
	    catch (Exception x)
	    {
	        // The exception is recorded in the status and then rethrown, so the caller still sees
	        // the failure.
	        status.put("FREE_DISK_SPACE_ERROR", x);
	        throw x;
	    }
	    
    }
}
