package com.sydalia.shared.util.controller;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.logger.Level;

import java.io.PrintStream;
import java.io.StringWriter;

import org.jdom.Document;

/**
 * The ControllerService is a server class interface that can be used as an
 * agent service. It uses the controller singleton instance in order to
 * execute and return a report on the controller rule set.
 */
public class ControllerService implements ServerClassInterface
{

    /**
     * called when invoked. Returns a rule set report to the requestor.
     *
     * @param serverClassData interface to the invocation
     * @throws Exception if fails
     */
    @Override
    public void serverClassFunction(ServerClassDataInterface serverClassData) throws Exception
    {
        // Every Throwable is logged rather than rethrown, so the requester receives no output on
        // failure.
        try
        {
            Controller controller = Controller.getInstance();
            Document xml = serverClassData.getXml();

            // Expects a task-name child under the root element; its absence fails here and falls
            // into the catch.
            String taskName = xml.getRootElement().getChild("task-name").getValue();

            Logger.trace(Controller.CONTROLLER_CONTEXT, Level.FINE, "Service start for task "+taskName);

            TaskParameters parameters = new TaskParameters();
            // The StringWriter collects whatever the rule set's reporters write for this request.
            parameters.setOutputWriter(new StringWriter());
            // The permit decision is ignored; only the text written to the writer goes back to the
            // requester.
            controller.canRun(taskName, parameters);

            Logger.trace(Controller.CONTROLLER_CONTEXT, Level.FINE, "Service end for task "+taskName+" result "+parameters.getOutputWriter().toString());

            // return the generated message
            PrintStream print = new PrintStream(serverClassData.getOutputStream());
            print.print(parameters.getOutputWriter().toString());
        }
        catch (Throwable t)
        {
            /**
             * @protocolentry 9090000
             * @protocoldescription PSS failed to run the requested task due to unexpected error.
             * @protocolprogram PSS framework core component.
             * @protocolsubprogram Controller.
             */
            Logger.severe("9090000", null, new Object[] {t});
        }
    }


}
