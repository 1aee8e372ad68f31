/*
 * Parses services-probe output into a ServicesProbeResult, one service per line, splitting each
 * line on the ServicesFilter's delimiter and skipping lines that start with OS_TYPE. The parse
 * method is static synchronized, so calls from any instance run one at a time on the class lock.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.detectors.ServicesFilter;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * This class parses the collected output and
 * to match the requirements and capture details from it
 */
public class ServicesProbeParser implements ProbeParser {
    private static final String OS_TYPE = "OS_TYPE";

    public ProbeResult parseProbeOutput(Object probeParams, String probeOutput) {
        return parseServicesResult((ServicesProbeParams) probeParams,
                                                       probeOutput);
    }

    // Parses ServiceProbe's output
    private static synchronized ProbeResult parseServicesResult(ServicesProbeParams params, String probeOutput) {

        ServicesProbeResult servicesProbeResult = new ServicesProbeResult();
        ServicesFilter filter = params.getServicesFilter();
        String outputFieldDelim = filter.getDelimiter();
        BufferedReader reader = new BufferedReader(new StringReader(probeOutput));
        String line;
        String[] args;
        String serviceName = null;
        String serviceCommand = null;
        String servicePid = null ;
        try {
            while ((line = reader.readLine()) != null) {
                if(line.startsWith(OS_TYPE)) {
                    continue;
                }
                // Reset for every line so that a short line does not carry over fields from the
                // line before.
                serviceName = null;
                serviceCommand = null;
                servicePid = null;

                // With ";" as the delimiter, "httpd;/usr/sbin/httpd -k start;812" gives name
                // httpd, command "/usr/sbin/httpd -k start" and pid "812", which stays a string. A
                // line with fewer fields passes null for each missing one.
                args = line.split(outputFieldDelim);

                if (args.length > 0) {
                    serviceName = args[0];
                }
                if (args.length > 1) {
                    serviceCommand = args[1];
                }
                if (args.length > 2) {
                    servicePid = args[2];
                }
                
                servicesProbeResult.addService(serviceName, serviceCommand, servicePid);
           }
        }
        catch(IOException e) {
            ADLogger.focalLogger.log(Level.WARNING, "1005108", new Object[0], e);
        }

        return servicesProbeResult;
    }
}
