/*
 * Serves a remote stop request by stopping the collector through the control manager and replying
 * with an "ok" XML document. It then ends the JVM with status 0, whether or not stopping or
 * replying failed. stopCollector can also be called alone; it logs any failure instead of
 * throwing.
 */
package com.sydalia.insight.agents.collector.controlManager;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import org.jdom.Document;
import org.jdom.Element;

/**
 * stops the running collector and exits the JVM
 */
public class StopCollector implements ServerClassInterface {
    public void serverClassFunction(ServerClassDataInterface data) {
        
        try {
            // The request content is read but not used. If reading throws, the stop and the reply
            // are skipped, yet finally still exits.
            data.getXml();
            stopCollector();
            data.putXml(new Document(new Element("ok")));
        } catch (Exception e){
           try {
                // If logging itself fails, the stack trace goes to standard error as a last
                // resort.
                BasicConfigurationManager.getConfManagerInstance().getLogger().severe(e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            killJVM();
        }
    }
    
    public static void stopCollector(){
        try {
            // If stopAll throws, the three-second pause is skipped and the failure is only logged.
            CollectorRunTime.getControlManager().stopAll();
            // wait a little after stopping
            Thread.sleep(3000);
        }catch(Exception ex){
            try {
                BasicConfigurationManager.getConfManagerInstance().getLogger().severe(ex);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
    
    private static void killJVM() {
        System.exit(0);
    }
}
