package com.sydalia.infra.cli.drivers.sdk;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.sdk.core.SdkPlugInCore;
import com.sydalia.infra.sdk.requests.technology.RequestSdkPlugInProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlPrinter;

/**
 * Plugs in an SDK technology from its installation package, as the SDK screen does, and prints
 * the details of the plugged-in technology.
 */
public class DriverSdkPlugIn extends DriverRunThroughMainLocally
{
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument(RequestSdkPlugInProcess.SDK_TECHNOLOGY_APPTIER_NAME);
		getArguments().addValidArgument(RequestSdkPlugInProcess.SDK_INSTALLATION_PACKAGE);
	}
	
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		String apptierName = getArguments().getArgument(RequestSdkPlugInProcess.SDK_TECHNOLOGY_APPTIER_NAME, true);
		String installationPackage = getArguments().getArgument(RequestSdkPlugInProcess.SDK_INSTALLATION_PACKAGE, true);
		
		SdkPlugInCore sdkPlugInCore = new SdkPlugInCore(apptierName, installationPackage);
		CliLogger.infoToScreen(new XmlPrinter(sdkPlugInCore.doPlugIn(null)).toString());
	}
}
