package com.sydalia.autodiscovery.probes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sydalia.autodiscovery.detectors.NetworkConnectionFilter;
import com.sydalia.autodiscovery.topology.ADSocket;
import com.sydalia.autodiscovery.topology.NetworkConnection;

public class NetstatProbeParserTest {

    @Test
    public void keepsOnlyFilteredConnectionsAndMapsEmptyPortsToMinusOne() throws Exception {
        NetworkConnectionFilter filter = new NetworkConnectionFilter("");
        filter.addConnectionStateFilter("LISTEN");
        NetstatProbeParams params = new NetstatProbeParams(filter);
        String output = "TCP,10.0.0.4,1521,0.0.0.0,null,INCOMING,LISTEN\n"
                + "tcp,10.0.0.4,40001,10.0.0.7,80,OUTGOING,ESTABLISHED\n"
                + "tcp,10.0.0.4,1522,,,INCOMING,LISTEN\n";
        ConnectionProbeResult result = (ConnectionProbeResult) new NetstatProbeParser().parseProbeOutput(params, output);

        assertEquals(2, result.getConnections().size());
        NetworkConnection first = result.getConnections().get(0);
        assertEquals("tcp", first.getProtocol());
        ADSocket local = (ADSocket) first.getLocalEntity();
        assertEquals(Long.valueOf(1521), local.getPort());
        assertTrue(local.getIsServerSocket());
        ADSocket remote = (ADSocket) first.getRemoteEntity();
        assertEquals(Long.valueOf(-1), remote.getPort());
        assertFalse(remote.getIsServerSocket());
        assertEquals(Long.valueOf(-1), ((ADSocket) result.getConnections().get(1).getRemoteEntity()).getPort());
        assertEquals(2, result.getLocalSockets().size());
    }

    @Test
    public void skipsABadLineAndKeepsTheConnectionsAfterIt() throws Exception {
        NetstatProbeParams params = new NetstatProbeParams(new NetworkConnectionFilter(""));
        String output = "tcp,10.0.0.4,40001,10.0.0.7,80,OUTGOING,ESTABLISHED\n"
                + "\n"
                + "tcp,10.0.0.4,40002,10.0.0.8,80,OUTGOING,ESTABLISHED\n";
        ConnectionProbeResult result = (ConnectionProbeResult) new NetstatProbeParser().parseProbeOutput(params, output);

        assertEquals(2, result.getConnections().size());
    }

    @Test
    public void filterRendersProbeParameters() {
        NetworkConnectionFilter filter = new NetworkConnectionFilter("CONNECTION_STATES LISTEN,ESTABLISHED\nPROTOCOLS TCP,udp");
        assertEquals("CONNECTION_STATES LISTEN,ESTABLISHED\nPROTOCOLS tcp,udp\n", new NetstatProbeParams(filter).toString());
        assertEquals("", new NetworkConnectionFilter("").toString());
    }
}
