package com.sydalia.infra.actionitem.core;

import com.sydalia.infra.actionitem.ActionItemLogger;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.install.ParametersReader;
import com.sydalia.shared.util.setup.ScriptOutputHandler;

import java.io.OutputStream;
import java.util.Map;

/**
 * This class is a base class for script server class which are only handling
 * Action Items.
 *
 */
public abstract class ActionItemScriptServerClass implements ServerClassInterface {
    /**
     * This function will do the work of this server class.
     *
     * @param parameters
     *            parameters given to the function
     * @param output
     *            output stream
     * @throws PssInternalException
     *             in case of internal error
     */
    protected abstract void doWork(Map<String, String> parameters, OutputStream output) throws PssInternalException;

    @Override
    public void serverClassFunction(ServerClassDataInterface myData) throws Exception {
        // Inside I3FP the calling thread is marked as the main thread before any work runs.
        if (CommunicationForI3FP.inI3FP) {
            MainThread.setMainThread(true);
        }
        Map<String, String> inputParameters = ParametersReader.getParameterAsMap(myData.getInputStream(), null);
        ScriptOutputHandler handler = new ScriptOutputHandler(true);
        // Output goes through the script handler in setup mode, so success and errors are reported
        // in script format.
        handler.setSetupMode(true);
        handler.setOutput(myData.getOutputStream());
        try {
            // The raw output stream is also passed to doWork, so subclasses write to the same
            // stream as the handler.
            doWork(inputParameters, myData.getOutputStream());
            handler.done();
        } catch (Exception e) {
            // Failures are logged and reported through the handler, not rethrown, so the caller
            // sees an error result instead of an exception.
            ExceptionHandler.logAndReturnXmlError(e, ActionItemLogger.getLogger());
            handler.reportError(PssInternalException.getError(e));
        }
    }
}
