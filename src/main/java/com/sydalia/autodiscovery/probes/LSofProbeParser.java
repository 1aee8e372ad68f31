/*
 * Turns comma-separated lsof probe output, one socket per line with eleven fields, into a
 * ConnectionProbeResult of sockets and connections for the target host. A row is dropped unless
 * its state and protocol appear in the filter lists of the parameters. Listening rows, and bound
 * rows with a NULL remote address, become a single local socket. Every other row becomes a local
 * socket, a remote socket and the NetworkConnection joining them.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.detectors.NetworkConnectionFilter;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.topology.ADSocket;
import com.sydalia.autodiscovery.topology.Connection;
import com.sydalia.autodiscovery.topology.NetworkConnection;
import com.sydalia.autodiscovery.topology.TopologyEntity;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class LSofProbeParser implements ProbeParser {

	private static final String BOUND = "BOUND";
	private static final String NULL = "NULL";
	private static final String OUTGOING = "OUTGOING";
	private static final String LISTEN = "LISTEN";

	@Override
	public ProbeResult parseProbeOutput(Object probeParams, String probeOutput)throws ADException{
		// The cast requires an LsofProbeParams; any other type fails with ClassCastException.
		return parseLsofResult((LsofProbeParams)probeParams,probeOutput);
	}

	private ProbeResult parseLsofResult(LsofProbeParams params, String probOutput)throws ADException {

		ConnectionProbeResult connectionProbeResult = new ConnectionProbeResult();
		NetworkConnectionFilter filter= params.getNetworkConnectionFilter();
        String outputFieldDelim = ",";

		BufferedReader reader = new BufferedReader(new StringReader(probOutput));

		String line = null;

		String[] args;
		String remoteIP;
		String remotePort;
		String localIP;
		String localPort;
		String user;
		String connectionDirection;
		String connectionState;
		String protocol;
		String processName;
		String pid;
		String ppid;
		long longPid;
		long longPPid;


		// A null list disables that filter; a non-null list keeps a row only if it contains the
		// value, compared with equals.
		ArrayList<String> protocolFilter = filter.getProtocols();
		ArrayList<String> connectionStateFilter = filter.getConnectionStates();


		String targetHostName = params.getTargetHostName();
		// parse through and output
		try {
			while((line = reader.readLine()) != null) {
				boolean isBoundListener = false;
				args = line.split(outputFieldDelim);
				// Blank lines are skipped, but any other line with fewer than eleven fields aborts
				// the whole parse with an ADException, since only IOException is caught below;
				// fields beyond the eleventh are ignored.
				if(args.length < 11){
					if(line.compareTo("")!=0){
						throw new ADException("1005171", new Object[]{Integer.valueOf(args.length)}, ADException.CREATE_PARSER_PROBLEM);
					}else{
						continue;
					}
				}

				protocol = EnhancedString.lower(args[0]);
				localIP = args[1];
				localPort = args[2];
				remoteIP = args[3];
				remotePort = args[4];
				connectionDirection = args[5];
				connectionState = args[6];
				pid = args[7];
				ppid = args[8];
				user = args[9];
				processName = args[10];


				// filter out connections that do not match the filters
				if(((connectionStateFilter!=null)&&(!connectionStateFilter.contains(connectionState))) ||
						((protocolFilter!=null)&&(!protocolFilter.contains(protocol)))){
					continue;
				}
				// A non-numeric pid, parent pid or local port throws NumberFormatException, which
				// is not caught here and leaves the method.
				longPid = Long.parseLong(pid);
				longPPid = Long.parseLong(ppid);
				long longLocalPort = Long.parseLong(localPort);

			 	Connection.ConnectionDirection direction;
				boolean isServerSocket;
				// Any direction other than OUTGOING, ignoring case, counts as incoming and marks
				// the local side as the server socket.
				if(connectionDirection.equalsIgnoreCase(OUTGOING)){
					direction = Connection.ConnectionDirection.OUTGOING;
					isServerSocket=false;
				}else{
					direction = Connection.ConnectionDirection.INCOMING;
					isServerSocket=true;
				}
				if(connectionState.equals(BOUND)&&(remoteIP.equals(NULL))){
					isBoundListener = true;
				}
				if(connectionState.equals(LISTEN) || isBoundListener){
					// A local address of "*" or NULL is stored as null.
					if(localIP.equals("*") || localIP.equalsIgnoreCase(NULL)){
						localIP = null;
					}
					ADSocket listenSocket = new ADSocket(targetHostName, localIP, longLocalPort,isServerSocket, true,longPid,longPPid,user,processName,
				            TopologyEntity.DiscoveryStatus.FULL);
					connectionProbeResult.addLocalSocket(listenSocket);
				}else{
					// The remote port is parsed only in this branch, so listener rows may carry a
					// non-numeric remote port.
					long longRemotePort = Long.parseLong(remotePort);
					ADSocket localSocket = new ADSocket(targetHostName, localIP, longLocalPort,
							isServerSocket, true,longPid,longPPid,user,processName,
				            TopologyEntity.DiscoveryStatus.FULL);
					// The socket returned by addLocalSocket replaces the new one, so the
					// connection is built on the instance the result hands back.
					localSocket = connectionProbeResult.addLocalSocket(localSocket);

					// The remote side gets the opposite server flag, -1 pids, null user and
					// process name, and PARTIAL status.
					ADSocket remoteSocket = new ADSocket(targetHostName, remoteIP, longRemotePort,!isServerSocket, false,-1,-1,null,null,
				                                          TopologyEntity.DiscoveryStatus.PARTIAL);
					remoteSocket = connectionProbeResult.addRemoteSocket(remoteSocket);

					NetworkConnection networkConnection = new NetworkConnection(localSocket, remoteSocket, direction, protocol,
														 TopologyEntity.DiscoveryStatus.FULL);
					connectionProbeResult.addNetworkConnection(networkConnection);
				}
		}
		} catch (IOException e) {
			// A read failure is only logged; the sockets gathered so far are still returned.
			ADLogger.focalLogger.log(Level.WARNING, "1005172", new Object[0], e);
		}

		return connectionProbeResult;
	}
}
