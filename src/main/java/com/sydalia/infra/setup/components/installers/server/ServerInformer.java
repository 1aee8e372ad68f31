/*
 * Sends an informer request describing one server, such as its port, OS details, CPUs and VM,
 * tagged with a cause and the server's proxy id. `syncAndinform` syncs the database to that proxy
 * first.
 */
package com.sydalia.infra.setup.components.installers.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.sync.SyncProxy;

public class ServerInformer {

	private DbServer m_server;
	private int m_proxyId;

	public ServerInformer(DbServer server) throws PssInternalException {
		m_server = server;
		// The proxy id is read from the server before `load()` is called.
		m_proxyId = m_server.getProxy().getId();
		m_server.load();
	}

	public void inform(String cause) throws PssInternalException {
		// Product and installation codes come from `RegisteredProductInfrastructure`, and the null
		// slots are left unset.
		InformerParameters parameters = new InformerParameters(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(), RegisteredProductInfrastructure.INSTALLATION_BA.getCode(), null, null, 
				m_server.getName(), null, m_proxyId, cause);
		
		parameters.addFreeParameter("port", m_server.getPort());
		parameters.addFreeParameter("flavor", m_server.getOsFlavor().toString());
		parameters.addFreeParameter("os", m_server.getOsType().toString());
		parameters.addFreeParameter("bits", m_server.getBits());
		parameters.addFreeParameter("cpu", m_server.getCpus());
		parameters.addFreeParameter("model", m_server.getOsHardwareModel());
		parameters.addFreeParameter("version", String.valueOf(m_server.getOsVersion()));
		// Always reported as true.
		parameters.addFreeParameter("ba-exists", true);
		parameters.addFreeParameter("server-id", m_server.getId());
		parameters.addFreeParameter("vm", m_server.getVm());		


		InformerRequestor requestor = new InformerRequestor();
		requestor.addRequest(parameters);
		requestor.send();
	}

	public void syncAndinform(String cause) throws PssInternalException {
		sync();
		inform(cause);
	}

	public void sync() throws PssInternalException {
		// Syncs to the proxy captured in the constructor.
		SyncProxy.syncToProxy(m_proxyId, true, false, false, true, true);
	}
}
