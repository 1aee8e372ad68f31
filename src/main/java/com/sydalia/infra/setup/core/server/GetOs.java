/*
 * Asks a server, or the local machine, for its operating system details, parses the reply text as
 * XML and exposes child element texts as OS attributes. invoke fills the result for the local and
 * host/port constructors, while the Element constructor supplies it directly. Every getter reads
 * that element, so one of the two must come first. fillDbServer copies the parsed values into a
 * DbServer.
 */
package com.sydalia.infra.setup.core.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.types.os.OsVersion;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommandRunner;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;

public class GetOs{
	/**
	 * Message name used both for the remote request and for the local command run.
	 */
	private static final String GET_OS_MSG = "in-get-os";
	
	private String m_serverFullName;
	private int m_serverPort;
	private boolean m_installMode = false;
	
	/**
	 * Set only by the no-argument constructor; in that case the server name stays null and the
	 * port stays 0 in error reports.
	 */
	private boolean m_local = false;
	private Element m_getOsResult;
	
	public GetOs(DbServer server) throws PssInternalException{
		this(server.getFullName(), server.getPort());
	}

	public GetOs(Element xml){
		m_getOsResult = xml;
	}
	
	public GetOs(){
		m_local = true;
	}
	
	public GetOs(String serverFullName, int port){
		m_serverFullName = serverFullName;
		m_serverPort = port;
	}
	
	public void setInstallMode(boolean installMode){
		m_installMode = installMode;
	}
	
	public void invoke() throws PssInternalException{
		// Preset so the log entry has text even when reading fails before any reply is loaded.
		String data = "not read yet";
		try{
			data = getScriptResult();
			m_getOsResult = XmlBuilder.loadString(data).getRoot();
		}catch(PssInternalException e){
			InfraException setupException = new InfraException(e, "get-os failed");
			setupException.setErrorNumber(17653);
			setupException.setParameter("server", m_serverFullName);
			setupException.setParameter("port", m_serverPort);
			setupException.addLogAdditionalParameter("script result:" + "\n" + data);
			throw setupException;
		}
	}
	
	private String getScriptResult() throws PssInternalException{
		EnhancedInputStream in = new EnhancedInputStream(getScriptResultStream());
		return in.loadToString();
	}
	
	private InputStream getScriptResultStream() throws PssInternalException{
		if (m_local){
			return CommandRunner.runLocal("dummy", GET_OS_MSG, null);
		}else{
			// The remote call sends an empty request element; the server is picked by name and
			// port, and install mode is passed to the requestor.
			Element request = new Element("request");
			ClientData data = new ClientData(new Document(request));
			
			ClientRequestor requestor = new ClientRequestor(GET_OS_MSG, m_serverFullName, m_serverPort);
			requestor.setInstallKeyMode(m_installMode);
			data = requestor.sendAndReceive(data);
			
			return data.getReturnedInputStream();			
		}
	}
	
	public Element getOsResult(){
		return m_getOsResult;
	}
	
	public OsFlavor getOsFlavor() throws PssInternalException{
		return new FactoryOsFlavor().getByDbName(m_getOsResult.getChildText("flavor"));
	}
	
	public OsType getOsType() throws PssInternalException{
		return new FactoryOsType().getByDbName(m_getOsResult.getChildText("os"));
	}
	
	public OsVersion getOsVersion() throws PssInternalException{
		// The major part comes from "version" and the minor part from "release".
		String major = m_getOsResult.getChildText("version");
		String minor = m_getOsResult.getChildText("release");
		return new OsVersion(major, minor);
	}
	
	public String getOsHardwareModel() throws PssInternalException{
		return m_getOsResult.getChildText("model");
	}
	
	public int getBits() throws PssInternalException{
		// Integer.parseInt throws NumberFormatException for a missing or non-numeric "bits" text;
		// the cpu and core getters behave the same way.
		return Integer.parseInt(m_getOsResult.getChildText("bits"));
	}
	
	public String getLibcVersion(){
		return m_getOsResult.getChildText("libc-version");
	}
	
	public int getCpus() throws PssInternalException{
		return Integer.parseInt(m_getOsResult.getChildText("cpu"));
	}
	
	public int getCores() throws PssInternalException{
		return Integer.parseInt(m_getOsResult.getChildText("core"));
	}

	private boolean getIsVm() throws PssInternalException {
		String vmValue = m_getOsResult.getChildText("vm");
		// Only the exact text "1" counts as a VM; "0", "true" or " 1" all give false.
		if (vmValue.equals("1")) {
			return true;
		}
		return false;
	}
	
	/**
	 * The setters run in order, so a failing getter, for example one reading a non-numeric "cpu",
	 * leaves the earlier fields already set.
	 */
	public void fillDbServer(DbServer dbServer) throws PssInternalException{
		dbServer.setOsFlavor(getOsFlavor());
		dbServer.setOsType(getOsType());
		dbServer.setOsVersion(getOsVersion());
		dbServer.setOsHardwareModel(getOsHardwareModel());
		dbServer.setBits(getBits());
		dbServer.setCpus(getCpus());
		dbServer.setCores(getCores());
		dbServer.setVm(getIsVm());
	}
}
