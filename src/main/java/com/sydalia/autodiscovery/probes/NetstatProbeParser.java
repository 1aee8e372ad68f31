/*
 * Parses comma-separated netstat probe output, at least seven fields per line, into a
 * ConnectionProbeResult of local sockets, remote sockets and the NetworkConnection joining each
 * pair. Rows outside the state or protocol filter lists are skipped. A bad row is logged and
 * skipped rather than aborting the parse. No row is treated as a listener.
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
import java.io.StringReader;
import java.util.ArrayList;

public class NetstatProbeParser implements ProbeParser{
	private static final String OUTGOING = "OUTGOING";


	@Override
	public ProbeResult parseProbeOutput(Object probeParams, String probeOutput)throws ADException{
		return parseNetstatResult((NetstatProbeParams)probeParams,probeOutput);
	}

	/**
	 * Static and synchronized, so all instances parse one output at a time.
	 */
	private static synchronized ProbeResult parseNetstatResult(NetstatProbeParams params, String probOutput)throws ADException {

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
		String connectionDirection;
		String connectionState;
		String protocol;



		ArrayList<String> protocolFilter = filter.getProtocols();
		ArrayList<String> connectionStateFilter = filter.getConnectionStates();

		try {
			// Each line has its own try, so a short row, a bad port or any other exception is
			// logged with the line and the loop moves on; a blank line splits into one field and
			// is logged this way too.
			while((line = reader.readLine()) != null) {
				try {

				args = line.split(outputFieldDelim);
				if(args.length < 7){
					throw new ADException("1005170", new Object[]{Integer.valueOf(args.length)}, ADException.CREATE_PARSER_PROBLEM);
				}

				protocol = EnhancedString.lower(args[0]);
				localIP = args[1];
				localPort = args[2];
				remoteIP = args[3];
				remotePort = args[4];
				connectionDirection = args[5];
				connectionState = args[6];
				
				String targetHostName = params.getTargetHostName();

				// filter out connections that do not match the filters
				if(((connectionStateFilter!=null)&&(!connectionStateFilter.contains(connectionState))) ||
						((protocolFilter!=null)&&(!protocolFilter.contains(protocol)))){
					continue;
				}
                
            

				boolean isServerSocket;
				// Any direction other than OUTGOING, ignoring case, makes the local side the
				// server socket.
				if(connectionDirection.equalsIgnoreCase(OUTGOING)){
					isServerSocket=false;
				}else{
					isServerSocket=true;
				}

                // Empty or "null" ports become -1 instead of failing.
                long longLocalPort = parsePort(localPort);
                long longRemotePort = parsePort(remotePort);

                ADSocket localSocket = new ADSocket(targetHostName, localIP, longLocalPort,
                        isServerSocket, true,
                        TopologyEntity.DiscoveryStatus.FULL);
                localSocket = connectionProbeResult.addLocalSocket(localSocket);

                ADSocket remoteSocket = new ADSocket(targetHostName, remoteIP, longRemotePort,
                        !isServerSocket, false,
                        TopologyEntity.DiscoveryStatus.FULL);
                remoteSocket = connectionProbeResult.addRemoteSocket(remoteSocket);

                // The connection is always recorded as OUTGOING whatever the direction field says;
                // only the server flags on the two sockets reflect that field.
                NetworkConnection networkConnection = new NetworkConnection(localSocket, remoteSocket,
                        Connection.ConnectionDirection.OUTGOING, protocol,
                        TopologyEntity.DiscoveryStatus.FULL);
                connectionProbeResult.addNetworkConnection(networkConnection);
				} catch(Exception e) {
					ADLogger.focalLogger.log(Level.WARNING,"1005108","error in analyze",new Object[0],new Object[] {line},e);
				}

			}
		} catch(Exception e) {
			// Reached only for failures outside the per-line handler, such as a read error; the
			// result built so far is still returned.
			ADLogger.focalLogger.log(Level.WARNING,"1005108","error in analyze",new Object[0],new Object[] {line},e);
		}
		return connectionProbeResult;
	}

    /**
     * Returns -1 for an empty or "null" port.
     */
    private static long parsePort(String localPort){
        // The comparisons ignore case, so "NULL" also gives -1; any other non-numeric text throws
        // NumberFormatException to the per-line handler.
        if(localPort.equalsIgnoreCase("")){
            return -1;
        }
        if(localPort.equalsIgnoreCase("null")){
            return -1;
        }
        return Long.parseLong(localPort);
    }
}
