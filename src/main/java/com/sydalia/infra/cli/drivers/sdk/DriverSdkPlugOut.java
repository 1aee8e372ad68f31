package com.sydalia.infra.cli.drivers.sdk;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.sdk.core.SdkPlugOutCore;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Plugs out an SDK technology, as the SDK screen does, and reports the action items that result.
 */
public class DriverSdkPlugOut extends DriverRunThroughMainLocally
{
	public static final String TECHNOLOGY = "technology";
	
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument(TECHNOLOGY);
	}
	
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(getArguments().getArgument(TECHNOLOGY, true));
		
		ActionItems items = new SdkPlugOutCore(technologyCode, null).doPlugOut();
		
		actionItemsReport(items);
	}
}
