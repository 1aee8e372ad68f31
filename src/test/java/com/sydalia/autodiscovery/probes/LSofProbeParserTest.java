package com.sydalia.autodiscovery.probes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.topology.ADSocket;
import com.sydalia.autodiscovery.topology.Connection;
import com.sydalia.autodiscovery.topology.NetworkConnection;

public class LSofProbeParserTest {

    private static ConnectionProbeResult parse(String params, String output) throws ADException {
        return (ConnectionProbeResult) new LSofProbeParser().parseProbeOutput(new LsofProbeParams(params), output);
    }

    @Test
    public void turnsLsofLinesIntoListenersAndConnections() throws ADException {
        String output = "TCP,*,8080,NULL,NULL,INCOMING,LISTEN,100,1,app,java\n"
                + "\n"
                + "tcp,10.1.1.5,40000,10.1.1.9,1521,OUTGOING,ESTABLISHED,100,1,app,java\n";
        ConnectionProbeResult result = parse("server-name hostA", output);

        assertEquals(2, result.getLocalSockets().size());
        ADSocket listener = null;
        for (ADSocket s : result.getLocalSockets().values()) {
            if (s.getPort().longValue() == 8080) listener = s;
        }
        assertNull("wildcard listen address is recorded without ip", listener.getIp());
        assertTrue(listener.getIsServerSocket());
        assertEquals(Long.valueOf(100), listener.getPid());
        assertEquals("java", listener.getProcessName());

        assertEquals(1, result.getConnections().size());
        NetworkConnection c = result.getConnections().get(0);
        assertEquals("tcp", c.getProtocol());
        assertEquals(Connection.ConnectionDirection.OUTGOING, c.getDirection());
        ADSocket remote = (ADSocket) c.getRemoteEntity();
        assertEquals("10.1.1.9", remote.getIp());
        assertEquals(Long.valueOf(1521), remote.getPort());
        assertEquals(Long.valueOf(-1), remote.getPid());
        assertEquals(1, result.getRemoteSockets().size());
    }

    @Test
    public void boundSocketWithoutRemoteCountsAsListenerAndFiltersApply() throws ADException {
        String output = "udp,0.0.0.0,53,NULL,NULL,INCOMING,BOUND,7,1,root,named\n"
                + "tcp,10.0.0.1,22,10.0.0.2,5000,INCOMING,ESTABLISHED,8,1,root,sshd\n"
                + "tcp,10.0.0.1,23,10.0.0.3,x,INCOMING,TIME_WAIT,notanumber,1,root,telnetd\n";
        ConnectionProbeResult result = parse("CONNECTION_STATES BOUND,ESTABLISHED", output);
        assertEquals(2, result.getLocalSockets().size());
        assertEquals("only the ESTABLISHED line makes a connection", 1, result.getConnections().size());
        assertEquals(Connection.ConnectionDirection.INCOMING, result.getConnections().get(0).getDirection());

        ConnectionProbeResult tcpOnly = parse("PROTOCOLS tcp", "udp,0.0.0.0,53,NULL,NULL,INCOMING,BOUND,7,1,root,named\n");
        assertTrue(tcpOnly.getLocalSockets().isEmpty());
    }

    @Test
    public void requestNamesTheProbeAndOptionalLsofPath() {
        String request = new LsofProbeParams("LSOF_PATH /usr/sbin/lsof").toString();
        assertTrue(request.contains("MSG_CODE ad-lsof-probe\nDELIMITER ,\nLSOF_PATH /usr/sbin/lsof\n"));
        assertTrue(!new LsofProbeParams("server-name h").toString().contains("LSOF_PATH"));
    }
}
