/*
 * Applies a new set of collector data to one Oracle instance: it writes changed values into the
 * registry, and it sends three kinds of install requests to remote services. updateRegistry
 * compares the old data with the new data. installSchemaFromProd and createOAObjects read only the
 * new data, and installSchemaFromFp also reads pwOrData. Each request follows the same path: a
 * text or XML payload is built, a copy with masked passwords is logged, it is sent through
 * ClientRequestor, and the reply is reduced by ErrorsHandler. The reduced reply is returned as a
 * message, or thrown as an Exception when it is flagged as an error. In the shown code, no method
 * depends on another having been called first.
 */
package com.sydalia.oracle.install;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

public class OrInstanceUpdater
{
	/**
	 * getLogger builds a fresh wrapper on each call, so each updater has its own wrapper, but
	 * every wrapper writes to the same shared main logger.
	 */
	private final VersionUpdateLogger logger = VersionUpdateLogger.getLogger();

	/**
	 * Values from before the update; read only by updateRegistry, to decide which registry keys
	 * need rewriting.
	 */
	private OrCollectorData oldOrCollectorData;
	/**
	 * Source of every registry path and value and of every request payload.
	 */
	private OrCollectorData newOrCollectorData;
	/**
	 * Read only by installSchemaFromFp, for its pwuserid, pwpassword, pwhost, pwport and pwsid
	 * entries.
	 */
	private OrCollectorData pwOrData;

	public OrInstanceUpdater(OrCollectorData oldOrCollectorData, OrCollectorData newOrCollectorData,
	                         OrCollectorData pwOrData)
	{
		this.oldOrCollectorData = oldOrCollectorData;
		this.newOrCollectorData = newOrCollectorData;
		this.pwOrData = pwOrData;
	}

	/**
	 * newVal must be non-null, since equals is called on it. A null oldVal counts as different, so
	 * the key is written. For example, old "1521" and new "1522" writes "1522", while equal values
	 * leave the registry untouched.
	 */
	private void updateRegistryIfDifferent(String oldVal, String newVal, String path) throws PssInternalException
	{
		if (!newVal.equals(oldVal))
		{
			QuickRegistry.setValue(path, newVal);
		}
	}

	public void updateRegistry() throws PssInternalException
	{
		logger.fine("Updating registry");

		String host = newOrCollectorData.getHost();
		String sid = newOrCollectorData.getSid();
		// Every path is keyed by host and sid. The pool key puts sid first, so sid ORCL on host
		// db1 gives ".../pools/ORCL-db1/".
		String regInstElementPath = "/registry/instances/oracle/" + host + "/" + sid + "/";
		String regIndepthInstElementPath = "/registry/products/indepth-oracle/hosts/" + host + "/oracle/" + sid + "/";
		String poolElementPath = "/registry/connection-pools/jdbc/pools/" + sid + "-" + host + "/";

		// Prefixing "" turns each port into a string for the equals test, so port 1521 on both
		// sides writes nothing.
		updateRegistryIfDifferent("" + oldOrCollectorData.getListenerPort(), "" + newOrCollectorData.getListenerPort(),
			poolElementPath + "port");
		updateRegistryIfDifferent(oldOrCollectorData.getInstanceUrl(), newOrCollectorData.getInstanceUrl(), poolElementPath + "url");
		updateRegistryIfDifferent(oldOrCollectorData.getVersion(), newOrCollectorData.getVersion(), poolElementPath + "version");

		updateRegistryIfDifferent(oldOrCollectorData.getHome(), newOrCollectorData.getHome(), regInstElementPath + "home");
		updateRegistryIfDifferent(oldOrCollectorData.getBits(), newOrCollectorData.getBits(), regInstElementPath + "number-bits");
		// The version is stored under both the pool and the instance connection path, and each
		// copy is written only if it changed.
		updateRegistryIfDifferent(oldOrCollectorData.getVersion(), newOrCollectorData.getVersion(), regInstElementPath + "connection/version");

		updateRegistryIfDifferent(oldOrCollectorData.getVirtualHost(), newOrCollectorData.getVirtualHost(), regInstElementPath +
			"connection/connection-pool-server");
		updateRegistryIfDifferent("" + oldOrCollectorData.getListenerPort(), "" + newOrCollectorData.getListenerPort(),
			regInstElementPath + "connection/oracle-listener-port");

		logger.fine("Updating registry - done");
	}

	/**
	 * Sends a line-per-key request to the "or-install-schema-from-prod" service on the instance
	 * host, at its i3 listener port. It returns the reply message, or throws an Exception carrying
	 * the same message when the reply is an error.
	 */
	public String installSchemaFromProd() throws Exception
	{
		logger.fine("Install schema from prod");

		SiteConfigParms scp = new SiteConfigParms();
		String partialPath = "/transient/instances/oracle/" + newOrCollectorData.getHost() + "/" + newOrCollectorData.getSid() + "/";
		// The payload is split into three parts around the two passwords, so the same parts build
		// both the real input and the masked copy. Part 1 ends right after the dba-password key
		// and part 2 after the password key, so each password becomes that key's value.
		String inputPart1 = "install_i4o 1\n" + "install_savant 0\n" + "connect_type SYSDBA\n" +
			partialPath + "\n" +
			partialPath + "home " + newOrCollectorData.getHome() + "\n" +
			partialPath + "connection/dba-user " + newOrCollectorData.getDbaUser() + "\n" +
			partialPath + "connection/dba-password ";
		String inputPart2 = "\n" +
				partialPath + "connection/user " + newOrCollectorData.getSchemaUser() + "\n" +
				partialPath + "connection/password ";
		String inputPart3 =
			"\n" + partialPath + "connection/version " + newOrCollectorData.getVersion() + "\n" +
				partialPath + "installation/tbs-tables-name " + newOrCollectorData.getTabTableSpace() + "\n" +
				partialPath + "installation/tbs-tables-file " + newOrCollectorData.getTabTableSpaceDataFile() + "\n" +
				partialPath + "installation/tbs-tables-dir " + newOrCollectorData.getDataFilesDir() + "\n" +
				partialPath + "installation/tbs-temp-name " + newOrCollectorData.getTempTableSpace() + "\n" +
				partialPath + "installation/tbs-temp-file " + newOrCollectorData.getTempTableSpaceDataFile() + "\n" +
				partialPath + "connection/oracle-listener-port " + newOrCollectorData.getListenerPort() + "\n" +
				"oracle-bits " + newOrCollectorData.getBits() + "\n" +
				"server-full-name " + newOrCollectorData.getVirtualHost() + "\n" +
				"brand " + new UiMessageConstants().getConstant("BRAND") + "\n" +
				"manual-schema " + Boolean.toString(newOrCollectorData.isManualSchemaInstall()) + "\n" +
				"i3fp-host " + scp.getI3FPServerAddress() + "\n" +
				"i3fp-port " + scp.getI3FPServerPort() + "\n" +
				"i3fp-hash " + scp.getI3FPHash() + "\n" +
				"server-operation none\n" +
				"instance-admin-mode none\n";
		String host = newOrCollectorData.getHost();
		int i3ListenerPort = newOrCollectorData.getI3ListenerPort();
		String input = inputPart1 + newOrCollectorData.getDbaPassword() + inputPart2 + newOrCollectorData.getSchemaPassword() + inputPart3;
		// Only this masked copy is logged; the real input, with its passwords, goes only into the
		// request stream.
		String displayInput = inputPart1 + "***password***" + inputPart2 + "***password***" + inputPart3;

		Object[] params = new Object[] {"or-install-schema-from-prod", displayInput};
		logger.config("5004060", params);
		// getBytes uses the platform default charset.
		InputStream is = new ByteArrayInputStream(input.getBytes());
		ClientData clientData = new ClientData( is );
		ClientRequestor requestor = new ClientRequestor("or-install-schema-from-prod", host, i3ListenerPort);
		ClientData resp = requestor.sendAndReceive(clientData);

		InputStream is2 = resp.getReturnedInputStream();
		String respStr = CommonProcedures.inputStreamToString(is2);

		logger.config("5004061", respStr);

		// The error test runs on the reduced string, so an error throws the same text that success
		// would have returned.
		String filtredRespStr = ErrorsHandler.retStrToMsgStr(respStr);
		String msg = ErrorsHandler.msgStrToMsg(filtredRespStr);
		if(ErrorsHandler.isErrorMsgStr(filtredRespStr))
		{
			throw new Exception(msg);
		}

		logger.fine("Install schema from prod - done");
		return msg;
	}

	/**
	 * Sends the new instance's schema credentials, paired with the pw instance's credentials, to
	 * the "pw-install-schema" service. That service is addressed by a path rather than by host and
	 * port. The reply is handled the same way as in installSchemaFromProd.
	 */
	public String installSchemaFromFp() throws Exception
	{
		logger.fine("Install schema from fp");

		String inputPart1 = "product ORTUN\n" +
			"dbms oracle\n" +
			"userid " + newOrCollectorData.getSchemaUser() + "\n" +
			"password ";
		// The host entry takes the virtual host, while logical-host takes the plain host.
		String inputPart2 = "\nhost " + newOrCollectorData.getVirtualHost() + "\n" +
				"port " + newOrCollectorData.getListenerPort() + "\n" +
				"sid " + newOrCollectorData.getSid() + "\n" +
				"logical-host " + newOrCollectorData.getHost() + "\n" +
				"use_partitioned 0\n" +
				"os_flavor " + newOrCollectorData.getI3ListenerHostPlatformFlavor() + "\n" +
				"pwuserid " + pwOrData.getSchemaUser() + "\n" +
				"pwpassword ";
		String inputPart3 = "\npwhost " + pwOrData.getHost() + "\n" +
				"pwport " + pwOrData.getListenerPort() + "\n" +
				"pwsid " + pwOrData.getSid() + "\n" +
				"server-operation none\n" +
				"instance-admin-mode none\n";
		String input = inputPart1 + newOrCollectorData.getSchemaPassword() + inputPart2 + pwOrData.getSchemaPassword() + inputPart3;
		String displayInput = inputPart1 + "***password***" + inputPart2 + "***password***" + inputPart3;

		Object[] params = new Object[] {"pw-install-schema", displayInput};
		logger.config("5004060", params);
		InputStream is = new ByteArrayInputStream(input.getBytes());
		ClientData clientData = new ClientData( is );
		ClientRequestor requestor = new ClientRequestor("pw-install-schema", "/product_n_code/PW/FP");
		ClientData resp = requestor.sendAndReceive(clientData);
		InputStream is2 = resp.getReturnedInputStream();
		String respStr = CommonProcedures.inputStreamToString(is2);

		logger.config("5004061", respStr);

		String filtredRespStr = ErrorsHandler.retStrToMsgStr(respStr);
		String msg = ErrorsHandler.msgStrToMsg(filtredRespStr);
		if(ErrorsHandler.isErrorMsgStr(filtredRespStr))
		{
			throw new Exception(msg);
		}

		logger.fine("Install schema from fp - done");
		return msg;
	}

	/**
	 * Sends an XML command to the "or-tuner" service. The manual flag chooses the command name and
	 * also chooses what happens to the reply.
	 */
	public String createOAObjects(boolean manual) throws Exception
	{
		logger.fine("Create Oracle Applications objects");

		String host = newOrCollectorData.getHost();
		String sid = newOrCollectorData.getSid();

		String tunerMsg;
		if (manual)
		{
			tunerMsg = "INSTOAMANUAL";
		}
		else
		{
			tunerMsg = "INSTOA";
		}
		String xml = "<root host=\"" + host + "\" " + "sid=\"" + sid + "\" " + "command=\"" + tunerMsg + "\">"
			+ "<connection-id>tuner</connection-id>" + "</root>";

		Object[] params = new Object[] {"or-tuner", xml};
		logger.config("5004060", params);
		InputStream is = new ByteArrayInputStream(xml.getBytes());
		Document doc = null;
		// The string is parsed into the JDOM Document that ClientData takes. A parse failure
		// throws before anything is sent.
		doc = new SAXBuilder().build(is);
		ClientData clientData = new ClientData( doc );
		ClientRequestor requestor = new ClientRequestor("or-tuner");
		ClientData resp = requestor.sendAndReceive(clientData);
		InputStream is2 = resp.getReturnedInputStream();
		String respStr;
		// In manual mode the reply is written to a file named from host and sid, for example
		// Create_OA_Objects_db1_ORCL.sql, and respStr is whatever inputStreamToFile returns; that
		// result is not logged. Otherwise the reply is read as text and logged.
		if (manual)
		{
			respStr = CommonProcedures.inputStreamToFile(is2, "products/oracle/install/Create_OA_Objects_" + host + "_" + sid + ".sql");
		}
		else
		{
			respStr = CommonProcedures.inputStreamToString(is2);
			logger.config("5004061", respStr);
		}

		String filtredRespStr = ErrorsHandler.retStrToMsgStr(respStr);
		String msg = ErrorsHandler.msgStrToMsg(filtredRespStr);
		if(ErrorsHandler.isErrorMsgStr(filtredRespStr))
		{
			throw new Exception(msg);
		}

		logger.fine("Create Oracle Applications objects - done");
		return msg;
	}
}
