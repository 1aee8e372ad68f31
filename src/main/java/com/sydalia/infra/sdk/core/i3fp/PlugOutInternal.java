package com.sydalia.infra.sdk.core.i3fp;

import com.sydalia.infra.dialogs.setup.TechnologyAdminEntities;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInsightSdkPlugIn;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.setup.ScriptInputHandler;
import com.sydalia.shared.util.streams.EnhancedOutputStream;

import java.io.PrintStream;

/**
 * Run during SDK plug-in's un-installation
 */
public class PlugOutInternal implements ServerClassInterface {
	
	/**
	 * Name of the service
	 */
	public static final String SERVICE_ID = "in-plug-out-internal";
	
	/**
	 * String received from the server as input
	 */
	private String m_techCode;
	
	/* 
	 * @see com.sydalia.shared.util.communication.ServerClassInterface#serverClassFunction
	 * (com.sydalia.shared.util.communication.ServerClassDataInterface)
	 */
	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws PssInternalException {

		// get technology parameter
		ScriptInputHandler handler = new ScriptInputHandler(data.getInputStream());

		// Unlike install, the code is not checked against preserved technologies here.
		m_techCode = handler.getParameterValue("tech_code", true);

		
		PrintStream out = new EnhancedOutputStream(data.getOutputStream()).getUtf8PrintStream();
		try {
			doInternal();
			// print, not println: success reply has no trailing newline.
			out.print("+OK");
		} catch (PssInternalException e) {
			// Messages:
			// Let's not distract translators with more messages. This is technical stuff
			out.println("+FAIL");
			out.println("+ErrorCode:" + "Error in processing infra internal plug-in : %reason%");
			out.println("+PARAM " +"reason="+e.getMessage());
			e.printMessageStackTrace(out);
		}
	}

	/**
	 * @throws PssInternalException
	 */
	public void doInternal() throws PssInternalException {
		// Admin dialogs go first; if removal fails, the plug-in indication stays in the registry.
		removeAdminDialogs();
		removeSdkPlugInIndication();
	}

	
	/**
	 * Removes the SDK plug-in indication from the registry
     * @throws PssInternalException 
	 */
	private void removeSdkPlugInIndication() throws PssInternalException {
		String path = InstallerInsightSdkPlugIn.getSdkPlugInIndicationPath(m_techCode);
		QuickRegistry.delete(path);
	}

	/**
	 * Remove admin dialogs
	 */
	private void removeAdminDialogs() throws PssInternalException {
		try{
			TechnologyAdminEntities.removeAdminEntities(m_techCode);
		} catch(InfraException e ) {
			// Wrapping adds the technology code to the message shown in the +PARAM reason.
			throw new InfraException(e, "error removing Admin Dialogs of technology "+ m_techCode);
		}
	}
}
