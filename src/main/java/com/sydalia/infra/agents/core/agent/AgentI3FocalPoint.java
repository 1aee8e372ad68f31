package com.sydalia.infra.agents.core.agent;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * The framework's own FocalPoint agent (i3fp). Control requests reach an agent through the
 * FocalPoint itself, so it cannot be controlled like other agents: once stopped, nothing is left
 * to start it.
 */
public class AgentI3FocalPoint extends AgentPerServer
{
	@Override
	public boolean isAllowControl() throws PssInternalException
	{
		return false;
	}
	
	
	/**
	 * True for the row of the infrastructure FocalPoint installation.
	 */
	public static boolean isI3FocalPoint(Parameters row) throws PssInternalException
	{
		String productCode = getProductCode(row);
		String installationCode = getInstallationCode(row);
		
		return (RegisteredProductInfrastructure.PRODUCT_CODE.getCode().equals(productCode) &&
				RegisteredProductInfrastructure.TYPE_FOCAL.getInstallationCode().getCode().equals(installationCode));
	}
}
