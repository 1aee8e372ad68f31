/*
 * The SAP collector's "sp-is-bi" service (IsBiInstanceChecker of the SAP focal point sends it
 * to /product_n_code/SP/FP). It reads the
 * six lines the checker sends (SID, server, system number, user, password, client), connects to that SAP
 * system through the focal point's own RFC connection (sap.bi.rfc.BIConnection, over SAP's Java
 * connector) and answers "true" when the system has the process chains' function module
 * (RSPC_API_CHAIN_GET_RUNS, which only a BW system has), else "false". A system it cannot reach is
 * the request's error (BIConnection's "BI system is down.").
 */
package com.sydalia.sap.collector;

import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.rfc.BIConnection;
import com.sydalia.sap.bi.rfc.FunctionModuleConstants;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sap.mw.jco.JCO;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class IsBiServer implements ServerClassInterface
{
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(data.getInputStream(), StandardCharsets.UTF_8));
		String sid = in.readLine();
		String server = in.readLine();
		String systemNumber = in.readLine();
		String user = in.readLine();
		String password = in.readLine();
		String client = in.readLine();
		ConnectionParameters params = new ConnectionParameters(sid, client, user, password, "EN", server, systemNumber);

		BIConnection connection = BIConnection.getInstance(params);
		JCO.Client sap = connection.getClient(params);
		boolean isBi;
		try
		{
			isBi = connection.getRepository(params).getFunctionTemplate(FunctionModuleConstants.BAPI_CHAIN_GET_RUNS) != null;
		}
		finally
		{
			connection.releaseClient(sap);
		}
		data.getOutputStream().write((isBi + "\n").getBytes(StandardCharsets.UTF_8));
	}
}
