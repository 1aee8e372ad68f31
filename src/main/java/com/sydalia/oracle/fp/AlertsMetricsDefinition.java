/*
 * Loads a comma-separated definition file once, when the class initializes, that maps each alert
 * metric name to its category, and answers lookups against it. The static initializer fills a set
 * of metric names, a set of category names and a name-to-category table. validateMetricName,
 * validateMetricCategory and getMetricCategory then read these and throw
 * PssInspectRunTimeException for an unknown name or a mismatched category. A missing or unreadable
 * file throws from the static initializer, so the class fails to initialize and none of its
 * methods can be used.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

public final  class AlertsMetricsDefinition
{
    private static final String pathSep = System.getProperty("file.separator");
    
    /**
     * The path is relative to the process working directory:
     * ./products/oracle/bin/alerts_metrics_def.txt, built with the platform separator.
     */
    private static final String alertsMetricDefFileName =
        "."+pathSep+
        "products"+pathSep+
        "oracle"+pathSep+
        "bin"+pathSep+
        "alerts_metrics_def.txt";
    
    private static final HashSet alertsMetricsNames = new HashSet();
    private static final HashSet alertsMetricCategoriesNames = new HashSet();
    
    /**
     * Holds one category per metric. If a name appears on several lines the last line wins, though
     * alertsMetricCategoriesNames keeps every category it has seen.
     */
    private static final Hashtable alertsMetricCategoryTable = new Hashtable();
        
        static
        {
            try {
                BufferedReader reader = 
                    new BufferedReader(new InputStreamReader(new FileInputStream(alertsMetricDefFileName)));
                
                String currentLine = null;
                
                // file opened OK read the contents
                PssOracleFpLoggers.mainLogger.config("-1", "Loading Alerts Metrics Definition File=" + alertsMetricDefFileName, null);
                
                // Only lines that begin exactly with # are skipped as comments; a # after leading
                // spaces is not treated as a comment.
                while ((currentLine = reader.readLine()) != null) {
                    // ignore comment lines
                    if (!currentLine.startsWith("#")) {
                        PssOracleFpLoggers.mainLogger.fine("Loading line " + currentLine);
                        StringTokenizer tokens = new StringTokenizer(currentLine, ",");
                        
                        // Only lines with exactly two comma-separated tokens are used, and all
                        // others are skipped silently. StringTokenizer drops empty tokens and does
                        // not trim, so "cpu,,host" yields cpu and host, while "cpu, host" yields a
                        // category with a leading space.
                        if(tokens.countTokens()==2)
                        {
                            String metricName = tokens.nextToken();
                            String metricCategoryName = tokens.nextToken();
                            
                            alertsMetricsNames.add(metricName);
                            alertsMetricCategoriesNames.add(metricCategoryName);
                            alertsMetricCategoryTable.put(metricName, metricCategoryName);
                            
                        }
                    }
                }

                // complete reading file close the reader
                reader.close();
                PssOracleFpLoggers.mainLogger.fine("-1", "alertsMetricsNames=" + alertsMetricsNames, null);
                PssOracleFpLoggers.mainLogger.fine("-1", "alertsMetricCategoriesNames=" + alertsMetricCategoriesNames, null);
                PssOracleFpLoggers.mainLogger.fine("-1", "alertsMetricCategoryTable=" + alertsMetricCategoryTable, null);
            }
            catch (FileNotFoundException fnfe)
            {
                // A runtime exception thrown from a static initializer reaches the first user of
                // the class as ExceptionInInitializerError.
                throw new PssInspectRunTimeException("AlertsMetricsDefinition:AlertsMetricsDefinition - Cannot open file "+
                                alertsMetricDefFileName,
                                fnfe);
            }
            catch (IOException ioe)
            {
                throw new PssInspectRunTimeException("AlertsMetricsDefinition:AlertsMetricsDefinition - Cant read "+
                                alertsMetricDefFileName+" file.",
                                ioe);
            }        
        }
        /**
         * Throws for any name not loaded from the file; a known name returns without effect.
         */
        public static void validateMetricName(String metricName)
        {
            if(!alertsMetricsNames.contains(metricName))
            {
                throw new PssInspectRunTimeException("AlertsMetricsDefinition:validateMetricName - Illegal metricName "+metricName);
            }
        }
        /**
         * The category must equal the stored one exactly, case included. An unknown metric fails
         * with the same illegal-name message as validateMetricName.
         */
        public static void validateMetricCategory(String metricName, String metricCategory)
        {
            if(alertsMetricCategoryTable.containsKey(metricName))
            {
                String storedMetricCategory = (String)alertsMetricCategoryTable.get(metricName);
                if(!storedMetricCategory.equals(metricCategory))
                {
                    throw new PssInspectRunTimeException(
                                    "AlertsMetricsDefinition:validateMetricCategory - Illegal alerts metric category "+metricCategory+" for metric name "+metricName);
                }
            }
            else
            {
                throw new PssInspectRunTimeException("AlertsMetricsDefinition:validateMetricCategory - Illegal metricName "+metricName);
            }
        }
        /**
         * Never returns null, because an unknown metric throws instead.
         */
        public static String getMetricCategory(String metricName)
        {
            String storedMetricCategory = null;
            if(alertsMetricCategoryTable.containsKey(metricName))
            {
                storedMetricCategory = (String)alertsMetricCategoryTable.get(metricName);
            }
            else
            {
                throw new PssInspectRunTimeException("AlertsMetricsDefinition:getMetricCategory - Illegal metricName "+metricName);
            }
            return storedMetricCategory;
        }
}
