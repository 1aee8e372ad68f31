/*
 * Keeps the alert filter conditions for each host and Oracle SID, grouped by metric category, and
 * pushes them to the monitored server as a filter file. getInstance caches one object per database
 * id and, when it first creates one, reloads previously saved conditions from a local data file.
 * Callers then store conditions with addMetricsFilterConditions and call updateMetricsFilterFile.
 * That call snapshots the old filter lines, rebuilds them from the table and compares the two.
 * Only when they differ does it send the text through FilePutter to the server's etc folder and
 * rewrite the local file.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.ConditionEntity;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.shared.util.logger.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

final class AlertsMetricsFilterFile
{
    private static final String pathSep = System.getProperty("file.separator");
    /**
     * The same name is used for the local saved copy and for the file placed on the server.
     */
    private static final String alertsMetricsFilterFileName = "prp_Alerts_Filter.txt";
    private static final String alertsMetricsFilterFileDestFolder = "etc";
    
    /**
     * Maps the id from SharedUtilities.getDatabaseId to the single instance for that host and SID;
     * it is read and written only inside the class-synchronized static methods.
     */
    private final static Hashtable hostInstancesTable = new Hashtable();
    private final String hostName;
    private final String oracleSid;
    
    private Logger alertsLogger;
    
    /**
     * Holds the filter lines of the current build; backupVector holds the previous build so that
     * checkUpdates can tell whether anything changed.
     */
    private final Vector fileLinesVector = new Vector();
    private final Vector backupVector = new Vector();
    
    /**
     * Maps a category name to a table of condition name to ConditionEntity; this is the state
     * saved locally and the source the filter lines are rebuilt from.
     */
    private final Hashtable metricCategoryCondTable = new Hashtable();
    
    /**
     * Set by checkUpdates and cleared only after both the server file and the local file have been
     * written.
     */
    private boolean fileContentsChanged = false;
    
    
    private AlertsMetricsFilterFile(String hostName, String oracleSid)
        {
            super();
            this.hostName =new String(hostName);
            this.oracleSid =new String(oracleSid);
            alertsLogger = PssOracleFpLoggers.getAlertsLogger(hostName, oracleSid);
        }
        /**
         * The instance is stored before loadFpFile runs, and saved conditions are read only on
         * this first creation. Later calls for the same host and SID return the cached object
         * without reloading.
         */
        public static synchronized AlertsMetricsFilterFile getInstance(String host, String sid)
        {
            AlertsMetricsFilterFile alertsMetricsFilterFile = null;
            Logger alertsLogger = PssOracleFpLoggers.getAlertsLogger(host, sid);
            
            String hashKey = SharedUtilities.getDatabaseId(host, sid);
            if (hostInstancesTable.containsKey(hashKey))
            {
                alertsMetricsFilterFile = (AlertsMetricsFilterFile)hostInstancesTable.get(hashKey);
            }
            else
            {
                alertsMetricsFilterFile = new AlertsMetricsFilterFile(host, sid);
                hostInstancesTable.put(hashKey, alertsMetricsFilterFile);
                
                alertsLogger.fine("Generated new host/sid AlertsMetricsFilterFile "+alertsMetricsFilterFile.toString());
                
                alertsMetricsFilterFile.loadFpFile();
            }
            
            return alertsMetricsFilterFile;
        }
        /**
         * Checks the cache without creating or loading an instance.
         */
        public static synchronized boolean instanceExists(String host,  String sid)
        {
            String hashKey = SharedUtilities.getDatabaseId(host, sid);
            boolean instanceExists = hostInstancesTable.containsKey(hashKey);
            
            return instanceExists;
        }
    public static synchronized void init()
    {
    }
        
        /**
         * Returns the live vector, not a copy, so the caller sees later rebuilds, and any change
         * the caller makes alters the lines that are compared and sent.
         */
        public List getFileLines()
        {
            return fileLinesVector;
        }
        /**
         * Keeps the previous lines in backupVector, then empties fileLinesVector so the rebuild
         * starts from nothing.
         */
        private void prepareNewVector()
        {
            backupVector.clear();
            backupVector.addAll(fileLinesVector);
            
            fileLinesVector.clear();
        }
        private void addLine(String newServerLine)
        {
            fileLinesVector.add(newServerLine);
        }
        /**
         * Compares the two builds as sets in both directions, so order and repeated lines do not
         * count. [a,b] against [b,a] is unchanged, while [a] against [a,c], or [a,c] against [a],
         * is a change. This method only ever sets the flag to true.
         */
        private void checkUpdates()
        {
            for(int i=0;i<fileLinesVector.size(); i++)
            {
                if(!backupVector.contains(fileLinesVector.get(i)))
                {
                    fileContentsChanged = true;
                }
            }
            for(int i=0;i<backupVector.size(); i++)
            {
                if(!fileLinesVector.contains(backupVector.get(i)))
                {
                    fileContentsChanged = true;
                }
            }
        }
        
        
        
        /*
         * Load the saved filter conditions from the FP File
         * This function is called when a new instance is created to fill the metricCategoryCondTable
         */
        private void loadFpFile()
        {            
            // Saved conditions live at <fp root>/<host>/<sid>/data/prp_Alerts_Filter.txt, one
            // category,name,operator,value line per condition.
            String fpFolderName  = FpMain.getFpRootDir() + pathSep + hostName + pathSep + oracleSid + pathSep + "data";
            
            File alertsMetricsFilterFpFile = new File(fpFolderName, alertsMetricsFilterFileName);
            alertsLogger.fine("Checking Alerts Metrics Filter #installation-FP# File for "+alertsMetricsFilterFpFile+" Now");
            
            if(alertsMetricsFilterFpFile.exists())
            {
                alertsLogger.fine("Loading Alerts Metrics Filter #installation-FP# File for "+toString()+" Now");
                
                try {
                    FileReader alertsMetricsFilterFpFileReader = new FileReader(alertsMetricsFilterFpFile);
                    BufferedReader reader = new BufferedReader(alertsMetricsFilterFpFileReader);
                    
                    String currentLine = null;
                    
                        while ((currentLine = reader.readLine()) != null)
                        {
                            StringTokenizer tokens = new StringTokenizer(currentLine, ",");
                            // Exactly four tokens are needed. A value containing a comma splits
                            // into more tokens, and StringTokenizer drops empty fields, which also
                            // shifts the count; such a line is logged as a warning and skipped.
                            if(tokens.countTokens()==4)
                            {
                                String categoryName = tokens.nextToken();
                                String condName = tokens.nextToken();
                                String condOperator = tokens.nextToken();
                                String condValue = tokens.nextToken();
                                
                                ConditionEntity cond = new ConditionEntity(condName, condOperator, condValue);
                                
                                Hashtable categoryCondTable = null;
                                
                                // Creates the category group on first use; a later line with the
                                // same condition name in the same category replaces the earlier
                                // one.
                                if(!metricCategoryCondTable.containsKey(categoryName))
                                {
                                    categoryCondTable = new Hashtable(4);
                                    metricCategoryCondTable.put(categoryName, categoryCondTable);
                                }
                                else
                                {
                                    categoryCondTable = (Hashtable)metricCategoryCondTable.get(categoryName);
                                }
                                categoryCondTable.put(condName, cond);
                            }
                            else
                            {
                                alertsLogger.warning("5000956",
                                        "Invalid #product-PU# #installation-PUPNT# request. Check #product-OR# #installation-FP# log files for more information.",
                                        null,
                                        new Object[] {"Cannot parse saved filter line "+currentLine+" from file "+toString()});
                            }
                        }
                        
                        // complete reading file close the reader
                        reader.close();
                        PssOracleFpLoggers.mainLogger.config("-1", "Metric Filter File loaded. metricCategoryCondTable="+metricCategoryCondTable, null);
                }
                catch (IOException ioe)
                {
                    throw new PssInspectRunTimeException("AlertsMetricsFilterFile:loadFpFile - Can't read Alerts Metrics Filter FP File "+alertsMetricsFilterFpFile,
                                                         ioe);   
                }
            }
            else
            {
                // A missing file is not an error; the instance simply starts with no saved
                // conditions.
                alertsLogger.fine("File" + alertsMetricsFilterFpFile.toString() + " does not exists!" );
            }
        }
        /**
         * Overwrites the whole local file from metricCategoryCondTable. It writes the raw operator
         * and value rather than the converted server line, so loadFpFile can rebuild the same
         * ConditionEntity objects. An I/O failure becomes PssInspectRunTimeException.
         */
        private void updateFpFile()
        {            
            String fpFolderName  = FpMain.getFpRootDir() + pathSep + hostName + pathSep + oracleSid+ pathSep + "data";
            
            File alertsMetricsFilterFpFile = new File(fpFolderName, alertsMetricsFilterFileName);
            alertsLogger.fine("Updating Alerts Metrics Filter #installation-FP# File for "+toString()+" Now");
            
            try {
                    FileOutputStream fileOs = new FileOutputStream(alertsMetricsFilterFpFile);
                    PrintWriter writer = new PrintWriter(new OutputStreamWriter(fileOs));
                    Enumeration metricCategory = metricCategoryCondTable.keys();
                    while(metricCategory.hasMoreElements())
                    {
                        String categoryName = (String)metricCategory.nextElement();
                        Hashtable categoryCondTable = (Hashtable)metricCategoryCondTable.get(categoryName);
                        
                        alertsLogger.fine("categoryCondTable="+categoryCondTable);
                        
                        Enumeration e = categoryCondTable.elements();
                        while(e.hasMoreElements())
                        {
                            ConditionEntity cond = (ConditionEntity)e.nextElement();
                            String metricfilterFpLine = 
                                categoryName + "," + 
                                cond.getName() + "," + 
                                cond.getOperator() + "," +  
                                cond.getSingleValue();
                            
                            writer.print(metricfilterFpLine);
                            writer.print("\n");
                        
                            alertsLogger.fine("Saving Alerts ,metric line in #installation-FP# "+metricfilterFpLine);
                        }
                    }
                    writer.flush();
                    fileOs.close();
            }
            catch (IOException ioe)
            {
                throw new PssInspectRunTimeException("AlertsMetricsFilterFile:updateFpFile - Can't write Alerts Metrics Filter FP File "+
                                                     alertsMetricsFilterFpFile,
                                                     ioe);  
            }
        }
        /**
         * Does nothing unless checkUpdates found a difference. The server copy is sent first, the
         * local file is written second and the flag is cleared last. If either step throws, the
         * flag stays set and the next update sends the file again even when the lines are
         * unchanged.
         */
        private void updateFileOnFpAndServer()
        {
            if(fileContentsChanged == true)
            {
                alertsLogger.fine("Updating "+ toString()); 
                ByteArrayOutputStream tempOs = new ByteArrayOutputStream();
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(tempOs));
                    
                for(int i=0;i<fileLinesVector.size(); i++)
                {
                    String fileLine = (String)fileLinesVector.get(i);
                    //IMPORTANT!!! - No empty line at the end!!!!
                    if(i>0)
                    {
                        writer.print("\n");
                    }
                    writer.print(fileLine);
                        
                    alertsLogger.fine("Line to be sent "+fileLine);
                }
                writer.flush();
                
                FilePutter filePutter = new FilePutter(hostName, oracleSid, alertsMetricsFilterFileDestFolder, 
                                                       alertsMetricsFilterFileName, new ByteArrayInputStream(tempOs.toByteArray()));
                filePutter.execute();
                updateFpFile();
                fileContentsChanged = false;
            }
        }

	/**
	 * Used in log messages; for host h1 and SID ORCL it reads { hostName=h1/oracleSid=ORCL:
	 * fileLinesVector=[...] }.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		sb.append(' ');
		sb.append("hostName=").append(hostName).append('/');
		sb.append("oracleSid=").append(oracleSid).append(':');
		sb.append(' ');
		sb.append("fileLinesVector=").append(fileLinesVector);
		sb.append(' ');
		sb.append('}');
		
		return sb.toString();
	}
        /**
         * Builds the server form name=operator,value, e.g. user, eq, SCOTT gives user=eq,SCOTT.
         * For the operators lk and nlk the SQL LIKE value is first converted by
         * SharedUtilities.sqlLikeToRePattern, with true or false respectively; any other operator
         * keeps its value as is.
         */
        private String getMetricsFilterLine(ConditionEntity cond)
        {
            String condOperator = cond.getOperator();
            String condValue = cond.getSingleValue();                    
            
            String metricsFilterLine =  cond.getName() + "=" + condOperator + "," + 
            (
                condOperator.equals("lk") ? SharedUtilities.sqlLikeToRePattern(condValue, true):
                condOperator.equals("nlk") ? SharedUtilities.sqlLikeToRePattern(condValue, false):
                    condValue
            );
            alertsLogger.finer("metricsFilterLine="+metricsFilterLine);
            return metricsFilterLine;
        }
        /**
         * Adds one line per condition in Hashtable enumeration order, which is unspecified;
         * checkUpdates ignores order, so a reordering alone never triggers a send.
         */
        private void addMetricsFilterSet(Hashtable condTable)
        {
            Enumeration e = condTable.elements();
            while(e.hasMoreElements())
            {
                ConditionEntity cond = (ConditionEntity)e.nextElement();
                addLine(getMetricsFilterLine(cond));
            }
        }
		
        /* 
         * This method stores the conditions to the filter
         * Existing conditions will be replaced
         */
        public synchronized void addMetricsFilterConditions(String metricName, Hashtable condTable)
        {
            // An unknown metric throws from getMetricCategory before anything changes. Conditions
            // are kept per category, so the clear below drops the conditions stored earlier for
            // any metric of the same category, not just this one. putAll copies the mappings but
            // shares the ConditionEntity objects.
            String metricCateogry = AlertsMetricsDefinition.getMetricCategory(metricName);
            Hashtable categoryCondTable = null;
            if(!metricCategoryCondTable.containsKey(metricCateogry))
            {
                categoryCondTable = new Hashtable(4);
                metricCategoryCondTable.put(metricCateogry, categoryCondTable);
            }
            else
            {
                categoryCondTable = (Hashtable)metricCategoryCondTable.get(metricCateogry);
            }
            categoryCondTable.clear();
            categoryCondTable.putAll(condTable);  
        }
        public synchronized void updateMetricsFilterFile()
        {
            // The snapshot must be taken before the rebuild, and checkUpdates must run after it,
            // so that the flag read by updateFileOnFpAndServer reflects this build.
            prepareNewVector();
            alertsLogger.fine("metricCategoryCondTable="+metricCategoryCondTable);
            Enumeration metricCategory = metricCategoryCondTable.keys();
            while(metricCategory.hasMoreElements())
            {
                String categoryName = (String)metricCategory.nextElement();
                Hashtable categoryCondTable = (Hashtable)metricCategoryCondTable.get(categoryName);
                
                alertsLogger.fine("categoryCondTable="+categoryCondTable);
                addMetricsFilterSet(categoryCondTable);
            }
            
            checkUpdates();
            alertsLogger.fine("this="+this.toString());
            updateFileOnFpAndServer();
        }
}
