package com.sydalia.infra.main.core;

/**
 * Runs the UI ASD "updatePWDataSource" method.
 * 
 */
public class UiUpdateAsdPwAdapter extends UiAbstractAsdHandler
{

	/**
	 * Infra "UI update PW adapter" service-id.
	 * 
	 */
	public static final String SERVICE_ID = "in-ui-update-pw-adapter";

	/* (non-Javadoc)
	 * @see com.sydalia.infra.main.core.UiAbstractAsdHandler#getUiAsdMethod()
	 */
	@Override
	protected String getUiAsdMethod()
	{
		// Name of the static no-argument method run by the base class; it must exist on the portal
		// class exactly.
		return "updatePWDataSource";
	}

}
