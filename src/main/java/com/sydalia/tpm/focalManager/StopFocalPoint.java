/*
 * Handles a stop request by stopping the FocalPoint, replying with an "ok" XML document and then
 * exiting the JVM with code 0.
 */
package com.sydalia.tpm.focalManager;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.tpm.shared.FpLogger;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class implements methods to stop TP.FP and kill
 * the JVM.
 */
public class StopFocalPoint
        implements ServerClassInterface {
    public void serverClassFunction(ServerClassDataInterface a_serverClassData) {

        try {
            stopFP();
            // Sent only after stopFP returns; stopFP logs its own errors, so the reply is sent
            // even when stopping failed.
            a_serverClassData.putXml(new Document(new Element("ok")));
        }catch(Exception e){
            FpLogger.getLogger().severe("3900007",null, null,e);
        } finally {
            // Runs even if sending the reply throws, so the JVM always exits.
            killJVM();
        }
    }

    public static void stopFP() {
        try {
            Controller.getInstance().stopFocal();
        }
        catch(Exception e) {
            FpLogger.getLogger().severe("3900007",null, null,e);
        }
    }

    private static void killJVM() {
        System.exit(0);
    }
}
