/*
 * Marks one database instance as having its J2EE and any-interpoint components installed. The
 * request is an XML document whose root carries instance and host attributes. serverClassFunction
 * checks both attributes, sets the two flags in PS_ORDA_ACT_INS_DATA through updateOrdaTable and
 * commits. It then writes the same two settings to the registry under a key built from the host
 * and the host-stripped instance name, and refreshes the FP cache. Status lines go to the
 * request's output stream, and finally adds a closing line on every exit from the try block.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.DBStatement;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.OutputStream;
import java.io.PrintWriter;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Supports One-Click Fix
 * Updating PS_ORDA_ACT_INS_DATA table
 * with J2ee and Any installation flags for specific instance.
 *
 */
public class UpdateOrdaForJ2ee implements ServerClassInterface {

    private static Logger logger = LogService.loadLogger("com.sydalia.oracle.focal", null,
            "OR", "FP", null, "OR", false, null);

    /**
     * Both attributes are required, and a missing one throws before any connection or output
     * writer is created.
     */
    public void serverClassFunction(ServerClassDataInterface data) throws Exception {
        Element tmpElement = null;
        String regInstancePath = "/registry/instances/oracle/";
        logger.finer("4501001", null, new Object[]{"UpdateOrdaForJ2ee", "serverClassFunction()"});

        Document inpXmlDoc = data.getXml();
        if (inpXmlDoc == null) {
            throw new Exception("inpXmlDoc is null");
        }
        tmpElement = inpXmlDoc.getRootElement();
        // Get the oracle-SID:
        String instance = tmpElement.getAttributeValue("instance");
        if (instance == null) {
            throw new Exception("Could not locate instance in <request> element");
        }
        // Get the host:
        String host = tmpElement.getAttributeValue("host");
        if (host == null) {
            throw new Exception("Could not locate host in <request> element");
        }

        FpRefresh fpRefresh = new FpRefresh();

        DBConnectionManager cm = new DBConnectionManager();
        OutputStream outStream = data.getOutputStream();
        PrintWriter printWriter = new PrintWriter(outStream);

        try {
            DBConnection conn = cm.connectPW("pw");
            updateOrdaTable(host, instance, conn);
            // The commit comes before the registry writes, so a later failure in substring or
            // QuickRegistry leaves the table updated and the registry unchanged.
            cm.commitAll();
            cm.releaseAll();
            int instanceSize = instance.length();
            int hostSize = host.length();
            // Drops the host length plus two characters from the end; for example, a 12-character
            // instance with a 4-character host keeps its first 6 characters. If the host is longer
            // than the instance minus two, substring throws StringIndexOutOfBoundsException, which
            // the catch below does not handle.
            int newInstanceSize = instanceSize - hostSize - 2; //1 for the '-' char in the instance, and '1' for the '-' char

            String instanceWithoutHost = instance.substring(0, newInstanceSize);
            //When the j2ee gets installed, it update the following 2 registry settings.
            QuickRegistry.setValue(regInstancePath + host + "/" + instanceWithoutHost + "/pss_j2ee_installed", "YES");
            QuickRegistry.setValue(regInstancePath + host + "/" + instanceWithoutHost + "/pss_any_interpoint", "1");

            fpRefresh.RefreshFpCache();
            printWriter.println("+100 100 XX END Finished updating J2ee installed\n");
            System.out.println("Finished updating J2ee installed for instance: " + instanceWithoutHost + "\n");
            printWriter.flush();
        } catch (DBLayerException e1) {
            printWriter.println("+100 100 XX updating J2ee installed \n");
            printWriter.flush();
            e1.printStackTrace();
            throw e1;
        } finally {
            // Runs on every path, including after the releaseAll in the try block, so on success
            // this end line follows the success line.
            cm.releaseAll();
            printWriter.println("+100 100 XX END Finished updating ORDM table\n");
            printWriter.flush();
        }
        logger.finer("4501001", null, new Object[]{"UpdateOrdaForJ2ee done", "serverClassFunction()"});
    }

    /**
     * This function updates PS_ORDA_ACT_INS_DATA table in DB
     * Updating J2ee and Any interpoint installation flags for specified instance.
     *
     * @param server
     * @param instance
     * @param conn
     * @throws com.sydalia.db.dblayer.DBLayerException
     */
    private static void updateOrdaTable(String server, String instance, DBConnection conn) throws DBLayerException {
        logger.finer("4501001", null, new Object[]{"UpdateOrdaForJ2ee", "updateOrdaTable()"});
        DBStatement updateOrda;
        //When the J2ee getting installed this 2 flags setting to 1 in the PS_ORDA_ACT_INS_DATA table
        updateOrda = conn.prepareStatement("updateORDAStmt", "update PS_ORDA_ACT_INS_DATA set ORDA_INTRPNT_J2EE_INSTALLED=1 , ORDA_ANY_INTRPNT_INSTALLED=1 where ORDA_INSTANCE_NAME=(?)");
        updateOrda.execute(new Object[]{instance});
        // The commit is done by the caller through the connection manager, not here.
        updateOrda.close();

    }
}
