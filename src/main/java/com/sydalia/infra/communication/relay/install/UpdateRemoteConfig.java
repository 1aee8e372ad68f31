/*
 * Command-line tool that rewrites i3fp.xml in CommunicationConsts.PATH_CONFIG so its address is
 * 127.0.0.1. Its port becomes the -port value or, with no arguments, a port the OS reports free.
 * Any other argument list prints usage and changes nothing.
 */
package com.sydalia.infra.communication.relay.install;

import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Helps to change a remote server configuration (change i3Fp host into local).
 */
public class UpdateRemoteConfig
{
    /**
     * Run the update.
     * @param args
     *            optionally "-port" followed by the port; with no arguments a
     *            free port is chosen.
     */
    public static void main(String[] args) throws Exception
    {
        // Needs exactly two arguments, with "-port" in any letter case; the value is written as
        // given, without checking that it is a number.
        if (args.length == 2 && args[0].equalsIgnoreCase("-port"))
        {
            updateI3FP(args[1]);
        }
        else if (args.length == 0)
        {
            updateI3FP(String.valueOf(getDynamicPort()));
        }
        else
        {
            System.err.println("\nUsage:\n" + "java com.sydalia.shared.relay.install.UpdateRemoteConfig [-port <port>]\n");
        }
    } // main

    /*
     * Update the I3FP configuration
     */
    private static void updateI3FP(String port) throws Exception
    {
        Document doc = new XmlBuilder(CommunicationConsts.PATH_CONFIG
                + File.separator + "i3fp.xml").getDocument();
        Element main = doc.getRootElement();
        main.getChild("address").setText("127.0.0.1");
        main.getChild("port").setText(port);

        FileOutputStream fout = new FileOutputStream(CommunicationConsts.PATH_CONFIG + File.separator + "i3fp.xml");
        // Clearing the DocType means the rewritten file carries no DOCTYPE declaration.
        doc.setDocType(null);
        new XmlPrinter(doc).print(fout);
        fout.close();
        System.out.println("\nConfiguration updated.\n");
    }

    private static int getDynamicPort()
    {
        int port = 0;
        try {
            // Binding port 0 lets the OS pick a free port, which getLocalPort reads back. The
            // socket is closed at once, so the port is known free only as of this check. On
            // IOException the trace is printed, and 0 is returned and written.
            ServerSocket listener = new ServerSocket(port);
            port = listener.getLocalPort();
            listener.close();
        } catch (IOException e) {
                e.printStackTrace();
        }

        return port;
    }


} // UpdateRemoteConfig
