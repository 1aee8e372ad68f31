package com.sydalia.insight.agents.collector.virtualization;

import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionParams;
import com.sydalia.insight.agents.collector.virtualization.connection.Connector;
import com.sydalia.insight.agents.collector.virtualization.vmware.VMWareVerifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The Abstract class that represents MetaData connection verifier. This class implements the
 * main entry point for the process that verifies the MetaData connection.
 * This class reads the necessary parameters from the standard input in the following order:
 * type, host, port, user, password (the last token of each line).
 */
public abstract class Verifier {
	protected Connector connector;

	public abstract int verify();

	public static void main(String[] args) {
		int type = 0;
		String host = null;
		String port = null;
		String user = null;
		String pass = null;
		int exitCode = 0;
		InputStreamReader isr = new InputStreamReader(System.in);
		BufferedReader br = new BufferedReader(isr);

		// The first line must be a decimal integer, or parsing throws before the switch and the
		// process dies without a chosen exit code.
		type = Integer.valueOf(getLastTokenFromStdin(br));
		host = new String(getLastTokenFromStdin(br));
		port = new String(getLastTokenFromStdin(br));
		user = new String(getLastTokenFromStdin(br));
		pass = new String(getLastTokenFromStdin(br));
		
		switch (type) {
		case Constants.VC.CFG_VC_TYPE_VMWARE:
			try {
				ConnectionParams connectionParams = new ConnectionParams();
				connectionParams.host = host;
				// A non-numeric port throws here and is reported as UNKNOWN_ERROR by the catch
				// below.
				connectionParams.port = Integer.valueOf(port);
				connectionParams.user = user;
				connectionParams.pass = pass;
				connectionParams.useSSL = true;
				connectionParams.useCert = false;
				Verifier verifier = new VMWareVerifier(connectionParams);
				exitCode = verifier.verify();
			} catch (Exception e) {
				exitCode = Connector.UNKNOWN_ERROR;
			}
			break;

		default:
			// Unknown VCenter type
			exitCode = Connector.UNKNOWN_VI_TYPE;
			break;
		}

		// Flushed before exit so any verifier output reaches the parent process.
		System.out.flush();
		// The exit code is the verify result, or one of the negative Connector codes.
		System.exit(exitCode);
	}

	/**
	 * Returns the text after the last space of the next stdin line; a line without spaces is
	 * returned whole.
	 */
	private static String getLastTokenFromStdin(BufferedReader br) {
		String line = null;
		char sep = ' ';
		String token = null;
		try {
			// At end of input readLine returns null, so this throws rather than returning a token.
			line = new String(br.readLine());
			// In case the last char in the line is space
			if (line.charAt(line.length() - 1) == sep) {
				line = line.substring(0, line.lastIndexOf(sep));
			}
			token = line.substring(line.lastIndexOf(sep) + 1);
		} catch (IOException e) {
			e.printStackTrace();
			// An unreadable stdin exits with 0, the same code as SUCCESS.
			System.exit(0);
		}
		return token;
	}
}
