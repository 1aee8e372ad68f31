/*
 * Gathers support data for one product instance. The constructor reads the product code from the
 * installation record, and the name and technology code from the instance record. getRequiredData
 * appends product-level config data, then instance-level config data for that name and technology.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class Instance
{
	private Server				m_server;
	private ProductCode			m_productCode;
	private TechnologyCode		m_techCode;
	private String				m_name;
	private Mode				m_configurationMode;
	private Mode				m_realMode;
	private SupportType			m_supportType;
	
	public Instance(Server server, DbInstallation dbInstallation, DbInstance dbInstance,  Mode configurationMode, Mode realMode, SupportType supportType) throws PssInternalException
	{
		m_server = server;
		m_configurationMode = configurationMode;
		m_realMode = realMode;
		m_supportType = supportType;
		
		m_productCode = dbInstallation.getProduct().getProductCode();
		m_name = dbInstance.getName();
		m_techCode = dbInstance.getTechnologyCode();
	}
	
	public Data getRequiredData() throws PssInternalException
	{
		Data allData = new Data();
		allData.append(new ConfigProduct(m_server, m_productCode, m_configurationMode, m_realMode, m_supportType).getRequiredData());
		// The name and technology code let two instances of the same product produce separate
		// instance config data.
		allData.append(new ConfigInstance(m_server, m_productCode, m_techCode, m_name, m_configurationMode, m_realMode, m_supportType).getRequiredData());
		
		return allData;
	}
	
}
