/*
 * Answers connection probes for the shared detection flow in AbstractNetworkConnectionsDetector,
 * which calls getProbeResult. This class wraps the probe input in NetstatProbeParams and passes it
 * to the inherited probes manager.
 */
package com.sydalia.autodiscovery.detectors;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.probes.ConnectionProbeResult;
import com.sydalia.autodiscovery.probes.NetstatProbeParams;
import com.sydalia.autodiscovery.session.ADTransportSession;

public class NetworkConnectionsDetector extends AbstractNetworkConnectionsDetector
{

    public NetworkConnectionsDetector(final JavaDetectorEntry entry, final ADTransportSession transportSession)
        throws ADException
    {
        super(entry, transportSession);
    }

    public NetworkConnectionsDetector(final JavaDetectorEntry entry) throws ADException
    {
        this(entry, null);
    }

    @Override
    public Object clone()
    {
        // The copy keeps the detector entry but drops the transport session, because it uses the
        // one-argument constructor. If construction throws ADException, null is returned.
        AbstractNetworkConnectionsDetector detector = null;
        try
        {
            detector = new NetworkConnectionsDetector(getJavaDetectorEntry());
        }
        catch (final ADException e)
        {

        }
        return detector;
    }

    @Override
    protected ConnectionProbeResult getProbeResult(final String input) throws ADException
    {
        NetstatProbeParams probeParams = new NetstatProbeParams(input);
        ConnectionProbeResult connectionsProbeResult = m_probesManager
            .getNetworkConnectionsProbeResult(probeParams);
        return connectionsProbeResult;
    }

}
