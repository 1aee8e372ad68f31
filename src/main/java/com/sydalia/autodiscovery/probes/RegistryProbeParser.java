/*
 * Turns the text a registry probe returns into a RegistryProbeResult, with one registry entry per
 * line. The filter in the params gives the field delimiter and says whether lines carry values.
 * Lines starting with OS_TYPE are skipped. A read error is logged, and the entries parsed up to
 * that point are still returned.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.detectors.RegistryFilter;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * This class parses the collected output and
 * to match the requirements and capture details from it
 */
public class RegistryProbeParser implements ProbeParser {
    private static final String OS_TYPE = "OS_TYPE";

    public ProbeResult parseProbeOutput(Object probeParams, String probeOutput) {
        // The cast throws ClassCastException if params of any other type are passed.
        return parseRegistryResult((RegistryProbeParams) probeParams,
                                                       probeOutput);
    }


    // Parses RegistryProbe's output
    private static synchronized ProbeResult parseRegistryResult(RegistryProbeParams params, String probOutput) {

        RegistryProbeResult registryProbeResult = new RegistryProbeResult();
        RegistryFilter filter = params.getRegistryFilter();
        String outputFieldDelim = filter.getDelimiter();
        boolean shouldGetRegistryValues = filter.shouldGetRegistryValues();
        BufferedReader reader = new BufferedReader(new StringReader(probOutput));
        String line;
        String[] args;
        String keyStr = null;
        String keyValue = null;
        String keyValues = null;
        try {
            while ((line = reader.readLine()) != null) {
                if(line.startsWith(OS_TYPE)) {
                    continue;
                }
                
                keyStr = null;
                keyValue = null;
                keyValues = null;

               if (shouldGetRegistryValues) {
                   // split reads the delimiter as a regular expression and drops trailing empty
                   // fields. With ";" as the delimiter, "K;Path;C:\x" gives key K, value Path and
                   // values C:\x. "K" alone leaves value and values null. Fields past the third
                   // are ignored.
                   args = line.split(outputFieldDelim);

                   if (args.length > 0) {
                       keyStr = args[0];
                   }
                   if (args.length > 1) {
                       keyValue = args[1];
                   }
                   if (args.length > 2) {
                       keyValues = args[2];
                   }
               }
               else {
                   keyStr = line;
               }

               registryProbeResult.addRegistryKey(keyStr, keyValue, keyValues);

            }
        }
        catch(IOException e) {
            ADLogger.focalLogger.log(Level.WARNING, "1005109", new Object[0], e);
        }

        return registryProbeResult;
    }
}
