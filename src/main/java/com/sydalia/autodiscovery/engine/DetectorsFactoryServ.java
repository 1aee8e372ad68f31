/*
 * Handles a request to rebuild the detectors factory and reports the outcome to the caller as
 * text.
 */
package com.sydalia.autodiscovery.engine;

import com.sydalia.autodiscovery.ADConfig;
import com.sydalia.autodiscovery.detectors.DetectorsFactory;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.logger.Level;

/**
 * Re-initializes the detectors factory.
 */
public class DetectorsFactoryServ extends AdRequestRedirectToMain
{

    @Override
    public void doWork(ServerClassDataInterface clientData, Integer proxyId) throws Exception
    {
        try
        {
            ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE,"DetectorsFacotryServ has received request to re-init the detectors factory" , null);
            DetectorsFactory.reInitialize();
            // "+OK" is the success reply, encoded with the configured listener encoding.
            clientData.getOutputStream().write("+OK".getBytes(ADConfig.getADConfig().getI3ListenerSessionI3Encoding()));
        }
        catch (Throwable throwable)
        {
            // Any failure is returned to the caller as "+FAIL:" followed by the exception message,
            // then logged; a null message yields "+FAIL:null".
            clientData.getOutputStream().write(("+FAIL:" + throwable.getMessage()).getBytes(ADConfig.getADConfig().getI3ListenerSessionI3Encoding()));
            ADLogger.focalLogger.log(Level.SEVERE, "Unable to run initialization of detectors factory", throwable);
        }
    }
 }
