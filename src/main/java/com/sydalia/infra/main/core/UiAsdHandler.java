package com.sydalia.infra.main.core;

/**
 * Runs the UI ASD "updateASDInstallation" method.
 * 
 */
public class UiAsdHandler extends UiAbstractAsdHandler
{

	/**
	 * Infra "UI ASD handler" service-id.
	 * 
	 */
	public static final String SERVICE_ID = "in-ui-handle-asd";

	/* (non-Javadoc)
	 * @see com.sydalia.infra.main.core.UiAbstractAsdHandler#getUiAsdMethod()
	 */
	@Override
	protected String getUiAsdMethod()
	{
		// Name of the static no-argument method run by the base class; it must match the portal
		// method exactly.
		return "updateASDInstallation";
	}

}
