/*
 * When the PW focal is already installed on the proxy, requires the configured DBMS type to equal
 * the one given at construction. Otherwise it throws error 17654 with the product code and the
 * required type. Without the PW focal, the check passes.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.pw.setup.components.types.dbtype.DbType;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryFocalPwLimitation extends CollectionEntryNoResponse
{
	private ComponentInstallationType m_type;
	private DbType m_dbType;

	public EntryFocalPwLimitation(SetupProcess process, ComponentInstallationType type, DbType dbType)
			throws PssInternalException
	{
		super(process);
		addScope("detected-proxy-id");
		m_type = type;
		m_dbType = dbType;
	}

	@Override
	protected void execute() throws PssInternalException
	{
		if (!RegisteredProductPw.TYPE_FOCAL.isInstalled(getSetupProcess().getProxy()))
			return;// installing Focal Only for NON-PW setup
		// The DBMS type is read from DbmsParameters for this process and compared with the type
		// given at construction.
		if (new DbmsParameters(getSetupProcess(), true).getDbmsType().equals(m_dbType))
			return;
		InfraException e =
				new InfraException(
						null, "wrong dbms");
		e.setErrorNumber(17654);
		e.setParameter("product", m_type.getProductCode());
		// The required DbType object itself is set as the parameter, not a code taken from it.
		e.setParameter("type", m_dbType);
		throw e;
	}
}
