/*
 * Starts the STC component by launching two named threads, one running ConsolidationLayer and one
 * running StsUpdateEnvThread, and returns without waiting for them; stopComponent does nothing.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.focalManager.controller.ComponentInterface;
import com.sydalia.insight.stc.sts.ConsolidationLayer;
import com.sydalia.insight.stc.sts.StsUpdateEnvThread;

public class StcMain implements ComponentInterface {

    public static void main(String[] args) {
        try {
            StcMain stcMain = new StcMain();
            // main builds a fresh instance and prints any exception thrown during startup.
            stcMain.startComponent();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    public void startComponent() throws InsightException {
        new Thread(new ConsolidationLayer(), "ConsolidationLayer").start();
        new Thread(new StsUpdateEnvThread(), "StsUpdateEnvThread").start();
    }
    
    public void stopComponent() throws Exception {
        // do nothing
    }

}
