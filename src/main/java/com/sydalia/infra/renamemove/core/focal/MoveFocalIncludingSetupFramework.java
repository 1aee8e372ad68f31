/*
 * Runs the focal move through the framework setup process, where every run, whether the base class
 * asks for uninstall or install, is executed in edit mode. The requested mode is expressed instead
 * through a per-product install flag and server-name parameter. PW, alerts, foresight, insight and
 * TPM each map to their own pair of names, and any other product runs edit with its parameters
 * unchanged.
 */
package com.sydalia.infra.renamemove.core.focal;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

public class MoveFocalIncludingSetupFramework extends MoveFocalIncludingSetup
{
	@Override
	protected String getSetupProcessName() throws PssInternalException
	{
		return "framework";
	}

	/**
	 * The requested mode is read by updateParameters before being replaced with EDIT, so an
	 * uninstall becomes an edit with the product's install flag off.
	 */
	@Override
	protected void runSetup(Parameters parameters,SetupMode mode,boolean fixConnections) throws PssInternalException
	{
		updateParameters(parameters,mode);
		
		super.runSetup(parameters,FactorySetupMode.EDIT,fixConnections);
	}

	/**
	 * Picks the parameter pair by product code; an unmatched product sets nothing.
	 */
	private void updateParameters(Parameters parameters,SetupMode mode) throws PssInternalException
	{
		if(getProductCode().equals(RegisteredProductPw.PRODUCT_CODE))
		{
			updateParameters(parameters,mode,"pw-server-machine-name","install-pw");
		}
		else if(getProductCode().equals(RegisteredProductAlertsFocal.PRODUCT_CODE))
		{
			updateParameters(parameters,mode,"alerts-server-machine-name","install-alerts");
		}
		else if(getProductCode().equals(RegisteredProductForesight.PRODUCT_CODE))
		{
			updateParameters(parameters,mode,"foresight-server-machine-name","install-foresight");
		}
		else if(getProductCode().equals(RegisteredProductInsight.PRODUCT_CODE))
		{
			updateParameters(parameters,mode,"insight-server-machine-name","install-insight");
		}
		else if(getProductCode().equals(RegisteredProductTpm.PRODUCT_CODE))
		{
			updateParameters(parameters,mode,"tpm-server-machine-name","install-tpm");
		}
	}

	/**
	 * Any mode other than SetupModeUninstall counts as install. For alerts, an uninstall sets
	 * install-alerts false and leaves alerts-server-machine-name as loaded from the old server,
	 * while an install sets install-alerts true and alerts-server-machine-name to the new server.
	 */
	private void updateParameters(Parameters parameters,SetupMode mode,String serverParameterName,String installParameterName) throws PssInternalException
	{
		boolean install = true;

		if(mode instanceof SetupModeUninstall)
		{
			install = false;
		}
		
		parameters.setParameter(installParameterName,install);
		
		if(install)
		{
			parameters.setParameter(serverParameterName,getNewServer());
		}
	}
}
