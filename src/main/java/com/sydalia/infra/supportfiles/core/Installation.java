/*
 * Gathers the support data for one installation on a server. The constructor copies the product
 * and installation codes out of the database record. getRequiredData then merges product-level
 * config data with installation-level config data, and both are built from the same server, modes
 * and support type.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class Installation
{
	private Server				m_server;
	private ProductCode			m_productCode;
	private InstallationCode	m_installationCode;
	private Mode				m_configurationMode;
	private Mode				m_realMode;
	private SupportType			m_supportType;
	
	public Installation(Server server, DbInstallation dbInstallation, Mode configurationMode, Mode realMode, SupportType supportType) throws PssInternalException
	{
		m_server = server;
		m_configurationMode = configurationMode;
		m_realMode = realMode;
		m_supportType = supportType;
		
		m_productCode = dbInstallation.getProduct().getProductCode();
		m_installationCode = dbInstallation.getType().getInstallationCode();
	}
	
	public Data getRequiredData() throws PssInternalException
	{
		Data allData = new Data();
		
		// Product data is appended before installation data, so it comes first in the merged
		// result.
		Data productData = new ConfigProduct(m_server, m_productCode, m_configurationMode, m_realMode, m_supportType).getRequiredData();
		allData.append(productData);
		
		Data installationData = new ConfigInstallation(m_server, m_productCode, m_installationCode, m_configurationMode, m_realMode, m_supportType).getRequiredData();
		allData.append(installationData);
		
		return allData;
	}

}
