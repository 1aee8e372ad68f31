package com.sydalia.javaperf.admin;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PortCheckerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void hostAndPortCallAfterUrlCallChecksTheGivenPort() throws Exception {
        int closedPort;
        ServerSocket closed = new ServerSocket(0);
        closedPort = closed.getLocalPort();
        closed.close();
        File xml = tmp.newFile("server.xml");
        FileWriter out = new FileWriter(xml);
        out.write("<server><host>localhost</host><port>" + closedPort + "</port></server>");
        out.close();

        ServerSocket open = new ServerSocket(0);
        try {
            PortChecker.run_main(new String[] {"-u", xml.toURI().toString(),
                    "-xh", "string(/server/host)", "-xp", "string(/server/port)"});
            assertTrue(PortChecker.run_main(new String[] {"-h", "localhost",
                    "-p", String.valueOf(open.getLocalPort())}));
        } finally {
            open.close();
        }
    }
}
