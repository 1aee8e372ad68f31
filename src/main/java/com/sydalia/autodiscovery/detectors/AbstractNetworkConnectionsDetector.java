/*
 * Fills a detector response from a connection probe: detect0 asks the subclass's getProbeResult
 * for a ConnectionProbeResult and copies its local sockets, remote sockets and connections into
 * the response it was given. None of the process, registry or services filters is used, so each
 * returns null.
 */
package com.sydalia.autodiscovery.detectors;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.probes.ConnectionProbeResult;
import com.sydalia.autodiscovery.session.ADTransportSession;

public abstract class AbstractNetworkConnectionsDetector extends AbstractHostDetector {
	
	public AbstractNetworkConnectionsDetector(JavaDetectorEntry entry, ADTransportSession transportSession) throws ADException {
		super(entry, transportSession);
	}
	
	public AbstractNetworkConnectionsDetector(JavaDetectorEntry entry) throws ADException{
		this(entry, null);
	}
	
	@Override
	public abstract Object clone();

	@Override
	protected DetectorResponse detect0(String input,
			DetectorResponse detectorResponse) throws ADException {
		// The input string is passed through unchanged to the subclass.
		ConnectionProbeResult probeResult = getProbeResult(input);
		detectorResponse.addLocalSockets(probeResult.getLocalSockets());
		detectorResponse.addRemoteSockets(probeResult.getRemoteSockets());
		detectorResponse.addConnections(probeResult.getConnections());
		// Returns the same response object it was given, now extended.
		return detectorResponse;
	}
	
	protected abstract ConnectionProbeResult getProbeResult(String input) throws ADException;

	@Override
	protected ProcessFilter getRemoteProcessFilter() {
		return null;
	}

	@Override
	protected RegistryFilter getRemoteRegistryFilter() {
		return null;
	}

	@Override
	protected ServicesFilter getRemoteServicesFilter() {
		return null;
	}
}
