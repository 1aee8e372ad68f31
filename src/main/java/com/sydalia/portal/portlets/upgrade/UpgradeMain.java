package com.sydalia.portal.portlets.upgrade;

import com.sydalia.portal.shared.Resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Command line entry point for running upgrades without portlet
 *
 */
public class UpgradeMain {

    /**
     * Main function for running upgrades without portlet.
     *
     * @param args Parameters with identifiers of source and destination adapters
     */
    public static void main(String[] args) {

        // Read passed parameters
        String sourceAdapterName = requestForParameter("Source Adapter identifier", args, 0);
        // Missing arguments are asked for interactively, one by one, in positional order.
        String sourceDataSourceName = requestForParameter("Source Data source name", args, 1);
        String destinationAdapterName = requestForParameter("Destination Adapter identifier", args, 2);
        String destinationDataSourceName = requestForParameter("Destination Data source name", args, 3);
        // Relative to the working directory, so the launcher has to start from the expected
        // directory.
        String configFolder = "../webapps/portlet-upgrade/";

        try {
            UpgradeWorker upgrader = UpgradeWorkerFactory.getWorket(
                    sourceAdapterName,
                    destinationAdapterName,
                    new Resource(configFolder + "WEB-INF/classes/content/Language_en.properties"));

            upgrader.upgrade(sourceAdapterName, sourceDataSourceName,
                    destinationAdapterName, destinationDataSourceName);
            System.out.println("Upgrade completed sucessfuly");
        } catch (Exception e) {
            System.out.println("Error - " + e.getMessage());
            e.printStackTrace();
            // A non-zero exit code lets scripts detect a failed upgrade.
            System.exit(1);
        }
    }

    /**
     * Get parameter from the list with the given name or ask user to input the parameter
     * from STDIN if doesn't exist.
     *
     * @param parameterName Name used for STDIN
     * @param args List of passed arguments
     * @param i Index of the argument to get
     * @return Argument used in upgrade
     */
    private static String requestForParameter(String parameterName, String[] args, int i) {

        String parameterValue = "";

        // A value given on the command line always wins over prompting.
        if (args.length > i) {
            return args[i];
        }

        System.out.println("Enter the value for parameter: " + parameterName);
        // A new reader wraps System.in on every prompt; this works because each call reads just
        // one line.
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

        try {
            parameterValue = br.readLine();
        } catch (IOException ioe) {
            System.out.println("IO error trying to read parameter -" + ioe.getMessage());
            System.exit(1);
        }

        // Returns null if stdin ends before a line is read.
        return parameterValue;
    }
}
