/*
 * Parses a request XML file once, then for each call writes the given instance id into its
 * instance-id element and sends the whole document to the port looked up for "PU" on localhost.
 * The constructor must succeed before any send. Both sendRBD overloads share the one parsed
 * document, and synchronization stops one call's id write and send from interleaving with
 * another's. Communication failures are logged rather than thrown.
 */
package com.sydalia.api.sharedutil.communication;

import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Utility class for sending Request-By-Demand messages for instances.
 *
 */
public class RBDSender
{
    protected static final String CONTEXT = Logger.getContext() + ".availability";
    protected Document rbdXML;
    protected Element insIdElem;

    public RBDSender(String rbdXmlFilePath)
    {
        // load Request-By-Demand file
        File rbdXmlFile = new File(rbdXmlFilePath);
        // A missing file is reported as a ConfigurationException that names its absolute path,
        // before parsing is attempted.
        if (!rbdXmlFile.exists())
            throw new ConfigurationException("Request-By-Demand XML File:" + rbdXmlFile.getAbsolutePath()
                    + " was not found.");

        try
        {
            SAXBuilder domBuilder = new SAXBuilder();
            rbdXML = domBuilder.build(rbdXmlFile);
            // If either the request or instance-id child is absent, getChild returns null and the
            // chained call throws; the catch wraps that exception like a parse error.
            insIdElem = rbdXML.getRootElement().getChild("request").getChild("instance-id");
        }
        catch (Exception jdomex)    // various exceptions for issues while building the resource
        {
            throw new ConfigurationException(jdomex);
        }
    }

    public synchronized void sendRBD(int instanceID, final String name)
    {
        // The cast selects the long overload. Without it, the call would resolve to this int
        // method itself and recurse.
        sendRBD((long) instanceID, name);
    }


    public synchronized void sendRBD(long instanceID, final String name)
    {
        // This changes the shared document, so each later send carries this id until the next call
        // overwrites it.
        insIdElem.setText(Long.toString(instanceID));
        Thread messageSender = new Thread(new Runnable(){
            public void run()
            {
                // create request-by-demand communication channel
                try
                {
                    PortsData ports = new PortsData();
                    int port = ports.getProductPort("PU");
                    ClientRequestor requestor = new ClientRequestor("pu-resample-by-demand", "localhost", port);
                    requestor.sendAndReceive(new ClientData(rbdXML));
                }
                catch (PssInternalException commex) // handle communication problems
                {
                    // Only PssInternalException is caught here and logged at FINE, with the name
                    // included only in the message text.
                    Logger.trace(CONTEXT, Logger.FINE, commex,
                            "Error while tring to send RBD message to /server_n_code/" + name + "/PU");
                }
            }
        });
        // Calling run executes the runnable on the calling thread, so the send finishes or is
        // logged before sendRBD returns, and the lock is held throughout.
        messageSender.run();
    }


}
