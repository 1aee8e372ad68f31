/*
 * Handles a plug-in request by reading the apptier name and installation package from the request
 * parameters. It runs the plug-in through SdkPlugInCore, passing this request as the progress
 * reporter, and appends the returned details element to the response.
 */
package com.sydalia.infra.sdk.requests.technology;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.sdk.core.SdkPlugInCore;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;

import org.jdom.Element;

/**
 * perform plug in process
 */
public class RequestSdkPlugInProcess extends GuiApiProgress
{
	public static final String REQUEST_TYPE = "sdk-plug-in-process";
	public static final String SDK_TECHNOLOGY_APPTIER_NAME = "sdk-apptier-name";
	public static final String SDK_INSTALLATION_PACKAGE = "sdk-installation-package";

	@Override
	public void performRequest(Element request, Element response) throws Throwable
	{
		Parameters parameters = ParametersXml.produce(request);
		String apptierName = parameters.getParameterValue(SDK_TECHNOLOGY_APPTIER_NAME, true);
		String installationPackage = parameters.getParameterValue(SDK_INSTALLATION_PACKAGE, true);

		SdkPlugInCore sdkPlugInCore = new SdkPlugInCore(apptierName, installationPackage);
		Element detailes = sdkPlugInCore.doPlugIn(this);
		response.addContent(detailes);

		// Completion is reported only after the details are attached to the response; an exception
		// from doPlugIn skips it.
		updateProgressCompleted(this);
	}

}
