package com.sydalia.autodiscovery.detectors;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.probes.ConnectionProbeResult;
import com.sydalia.autodiscovery.probes.LsofProbeParams;
import com.sydalia.autodiscovery.session.ADTransportSession;

/**
 * Network connections detector whose probe results come from the instance connections probe, built
 * from lsof parameters.
 */
public class InstanceConnectionsDetector extends AbstractNetworkConnectionsDetector
{

    /**
     * InstanceConnectionsDetector constructor.
     * 
     * @param entry
     *            The java detector entry
     * @param transportSession
     *            The transportSession is used by the DetectorsFactory in adt mode just to create the detectors. Does not actually holds the
     *            transportSession.
     * @throws ADException
     *             on error.
     */
    public InstanceConnectionsDetector(JavaDetectorEntry entry, ADTransportSession transportSession) throws ADException
    {
        super(entry, transportSession);
    }

    /**
     * InstanceConnectionsDetector constructor (for internal use by clone).
     * 
     * @param entry
     *            The java detector entry.
     * @throws ADException
     *             on error.
     */
    public InstanceConnectionsDetector(JavaDetectorEntry entry) throws ADException
    {
        this(entry, null);
    }

    /**
     * Clones through the entry only constructor, so any transport session is dropped. On an
     * ADException the result is null.
     */
    public Object clone()
    {
        AbstractNetworkConnectionsDetector detector = null;
        try
        {
            detector = new InstanceConnectionsDetector(getJavaDetectorEntry());
        }
        catch (ADException e)
        {
            // will not happen
        }
        return detector;
    }

    /**
     * The input string is handed to LsofProbeParams as it is.
     */
    protected ConnectionProbeResult getProbeResult(String input) throws ADException
    {
        LsofProbeParams probeParams = new LsofProbeParams(input);
        return m_probesManager.getInstanceConnectionsProbeResult(probeParams);
    }
}
