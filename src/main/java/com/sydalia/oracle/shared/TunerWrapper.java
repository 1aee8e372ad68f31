/*
 * Runs the external pss_tuner program against an Oracle instance for a set of named commands. It
 * can be driven from the command line, from a server-class request carrying XML, from an
 * in-process caller, or as a batch job. A static table maps each command name to a pss_tuner
 * argument string and a stem for its stderr log file, and every entry point looks the command up
 * there by exact name before handing the arguments to a PssSqlProcess. Request-driven runs stream
 * input into the process and copy its output back, then delete stderr files left empty. Batch runs
 * create a per-run error file that getBatchErrorMessage reads once and removes. The instance
 * fields are written by one call and read by a later one, so instance methods depend on call
 * order.
 */
package com.sydalia.oracle.shared;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssLanguageEncoding;
import com.sydalia.oracle.fp.FpMain;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.time.I3Time;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Serves as a server-class handler and also offers direct entry points; an instance keeps the
 * process, log file names and batch error state of its most recent run.
 */
public final class TunerWrapper implements ServerClassInterface {
    private static final String pathSep = System.getProperty("file.separator");
    /**
     * Each row is {command name, pss_tuner argument prefix, log stem or null}. Lookups scan every
     * row and run each row whose name matches. A null stem means main adds no stderr redirection
     * and the request paths set no error file. The array is static and prepareCommands appends to
     * its second column in place, so changes last for the rest of the JVM.
     */
    private final static String[][] commands = { { "START", "-c ", "tuner" },
                                           { "STOP", "-Rquery -f../../../bin/analyze -E kill_tuner_sessions ", "killer" },
                                           { "INSTL", "-c -I ", "install" },
                                           { "VRFY", "-c -V ", "verify" },
                                           { "EXPLN", "-c -Rexplain ", "explain" },
                                           { "SCHMA", "-Rquery -f../../../bin/schema -E schema_gather ", null }, 
                                           { "DBSTR", "-Rquery -f../../../bin/structure -E structure_gather ", null },
                                           { "ANLYZ", "-c -Rquery -f../../../bin/analyze -E analyze_all_tables ", "analyze" },
                                           { "STATS", "-Rquery -f../../../bin/statistics -E statistics_gather ", null },
                                           { "PURGE", "-Rquery -f../../../bin/schema -E run_purge_pw ", null },
                                           { "INSTOA", "-c -d -Rquery -f../../../install/instl_apps -E install_oracle_apps ","install_oa"},
                                           { "INSTOAMANUAL", "-N -c -d -Rquery -f../../../install/instl_apps -E install_oracle_apps ","install_oa"},
                                           { "UNINSTOA", "-c -d -Rquery -f../../../install/instl_apps -E uninstall_oracle_apps ","uninstall_oa"},
                                           { "INSTOAFND", "-c -d -Rquery -f../../../install/instl_apps -E install_fnd_global ","install_fnd_global"}, 
                                           { "UNINSTOAFND", "-c -d -Rquery -f../../../install/instl_apps -E uninstall_fnd_global ","uninstall_fnd_global"} };

    /**
     * Pattern handed to SharedUtilities.getFormatter when building timestamp arguments: four-digit
     * year, month and day, then colon-separated hours, minutes and seconds.
     */
    private static final String i3CommonTimeFormat = "yyyy-MM-dd:HH:mm:ss";
    private static final String TUNER_BATCH_ERROR = "tuner_batch_error";
    /**
     * Upper bound on the characters getBatchErrorMessage takes from the batch error file in its
     * single read; anything beyond it is not returned.
     */
    private static final int MAX_ERROR_BUFFER = 10000;

    /**
     * Assigned by serverClassFunction and executeFromFp just before they call executeTuner, which
     * uses it and expects it to be set.
     */
    private PssSqlProcess proc = null;

    /**
     * Argument string built by prepareBatchCommand and run by runBatch; it keeps its previous
     * value when the command name is not one of the four that method handles.
     */
    private String command;
    /**
     * Holds "NOT_DEFINED" until a run assigns a real path under logs/oracle.
     */
    private String tunerStderrFileName = "NOT_DEFINED";
    private String tunerBatchErrorFileName = "NOT_DEFINED";
    /**
     * Null when no batch error file was created or after deleteTunerBatchErrorFile has run;
     * getBatchErrorMessage checks this first.
     */
    File batchErrorFile = null;
    /**
     * Message of the Throwable caught in runBatch, returned by getBatchErrorMessage when the error
     * file exists but is empty.
     */
    private String batchErrorMessage = null;

    
    /**
     * Accepts two argument shapes: seven arguments starting with NEWHV, or host, sid and command
     * (PURGE also takes a date, a component type and DISPLAY/DELETE). The init calls run first so
     * that GlobalParamsMgr.getParams in prepareCommands finds loaded parameters.
     */
    public static void main(String args[]) throws Exception {
        PssHelperFileParams.init();
        PssHostData.init();
        PssHostType.init();
        GlobalParamsMgr.init("products/oracle/conf/global_params.xml", "OR");
        String date = "", component_type = "", display_only = "";
        // Arguments are passed by position as command, sid, host, port, user, password and Oracle
        // version, matching the executeOnUninstalledSid signature.
        if (args.length == 7 && args[0].equals("NEWHV")) {
        	TunerWrapper tw = new TunerWrapper(); 
        	tw.executeOnUninstalledSid(args[0], args[1], args[2], args[3], args[4], args[5], args[6]);
        	return;
        }
        if (args.length < 3) {
            wrongArguments();
            return;
        }

        String host = args[0];
        String sid = args[1];
        String cmd = args[2];

        // PURGE needs exactly six arguments, and the sixth must equal DISPLAY or DELETE exactly,
        // case included. Every other command needs exactly three, so "sun3 ora817 EXPLN" runs
        // while adding a fourth argument only prints the usage text.
        if (cmd.equals("PURGE")) {
            if (args.length != 6) {
                wrongArguments();
                return;
            }
            if (!(args[5].equals("DISPLAY") || args[5].equals("DELETE"))) {
                wrongArguments();
                return;
            }
            date = args[3];
            component_type = args[4];
            display_only = args[5];
        }
        else {
            if (args.length != 3) {
                wrongArguments();
                return;
            }
        }

        // Appends timestamps, database id and redirection to the table before the lookup below, so
        // the matched row already carries its full argument string.
        prepareCommands(host, sid, cmd, date, component_type, display_only);

        for (int i=0; i<commands.length; i++) {
            if (cmd.equals(commands[i][0])) {
                PssSqlProcess tunerProc = new PssSqlProcess(sid);
                // When the row has a stem, a stderr redirect is appended. With a slash separator,
                // START becomes "-c 2>> log/tuner.trc". Rows with a null stem (SCHMA, DBSTR,
                // STATS, PURGE) got their redirection from prepareCommands instead.
                tunerProc.execute("pss_tuner",
                             commands[i][1] + (commands[i][2] == null ? "" : "2>> log" + pathSep + commands[i][2] + ".trc"),
                             false,
                             ".",
                             NativeProcessController.Debug);

                // The exit code is read before and after close. A failure is reported if either
                // one is nonzero, and the code read before close is the one printed when both are.
                int errorCode1 = tunerProc.getExitCode();

                tunerProc.close();

                int errorCode2 = tunerProc.getExitCode();

                // The outcome goes only to stderr; main returns normally whatever the exit code.
                if (errorCode1 == 0 && errorCode2 == 0) {
                    System.err.println(cmd + " finished without errors.");
                }
                else {
                    if (errorCode1 != 0)
                        System.err.println(cmd + " encountered error number " + errorCode1 + ".");
                    else
                        System.err.println(cmd + " encountered error number " + errorCode2 + ".");
                    System.err.println("Check appropriate log file for more information.");
                }
            }
        }
    }


    private static void wrongArguments() {
        System.err.println("Usage For Purge Command: java TunerWrapper <host> <sid> <command> <date> <component-type> <DISPLAY/DELETE>");
        System.err.println("Example: java TunerWrapper sun3 ora817 PURGE 01-JAN-98 ALL DISPLAY");
        System.err.println("Usage For All Other Commands: java TunerWrapper <host> <sid> <command>");
        System.err.println("Example: java TunerWrapper sun3 ora817 EXPLN");
    }


    /**
     * Handles only SCHMA, DBSTR, STATS and PURGE. For these it appends the current time, the
     * quoted database-id parameter and a stderr redirect to a .trc file under log. The suffix is
     * appended to every row's argument string, but main then runs only the row whose name equals
     * cmd. Other commands leave the table untouched.
     */
    private static void prepareCommands(String host, String sid, String cmd, String date, String component_type, String display_only) {
        GlobalParams globalParams = GlobalParamsMgr.getParams(host, sid);
        String databaseId = globalParams.getParam("database-id");
        
        // I3Time.getTime supplies epoch milliseconds, which are wrapped in a Timestamp and
        // formatted with the pattern above.
        long nowI3Time = I3Time.getTime();
        String i3timeStr = SharedUtilities.getFormatter(i3CommonTimeFormat).format(new Timestamp(nowI3Time));


        for (int i = 0; i < commands.length; i++) {
            if (cmd.equals("SCHMA")) {
                commands[i][1] = commands[i][1] + i3timeStr + " "+ "\"" + databaseId + "\" " + "\"" + databaseId + "\" 2>>log" + pathSep + "schema.trc";
            }
            else if (cmd.equals("DBSTR")) {
                commands[i][1] = commands[i][1] + i3timeStr + " "+"\""+databaseId+"\" 2>>log" + pathSep + "db_structure.trc";
            }
            else if  (cmd.equals("STATS")) {
                // STATS gets the quoted id, the current time, two fixed literal timestamps and two
                // literal 1 values, followed by the redirect to statistics.trc.
                commands[i][1] = commands[i][1]+"\"" + databaseId  + "\" " +
                i3timeStr+" 1999-01-01:00:00:00 1999-01-01:00:00:00  1 1 2>>log" +
                pathSep + "statistics.trc";
            }
            else if  (cmd.equals("PURGE")) {
                // PURGE repeats its group of values twice. Arguments "<date> ALL DISPLAY" append:
                // DISPLAY <date> "<id>" ALL <date> "<id>" ALL 2>>log/purge.trc (shown with a slash
                // separator).
                commands[i][1] = commands[i][1] + display_only+" "+date+" \""+databaseId +"\" "+component_type+" "+date+" \""+databaseId +"\" " +
                    component_type + " 2>>log" + pathSep + "purge.trc";
            }
        }
    }


    /**
     * Starts pss_tuner through proc and copies the caller's input in full to the process stdin. It
     * then closes stdin and copies the process stdout back to the caller. Caller streams are
     * decoded and encoded as UTF-8. The process side uses the encoding PssLanguageEncoding picks
     * for the nls-charset parameter, so text is transcoded in both directions.
     */
    private void executeTuner(GlobalParams globalParams, InputStream tunerIs, OutputStream tunerOs, String options, int processType) throws IOException {
        proc.execute("pss_tuner", options, false, ".", processType);

        String charSet = globalParams.getParam("nls-charset");
        String tunerEncoding = PssLanguageEncoding.getTunerEncoding("oracle", charSet);

        InputStreamReader tunerInputReader = new InputStreamReader(tunerIs, "UTF-8");
        OutputStreamWriter tunerOutputWriter = new OutputStreamWriter(tunerOs, "UTF-8");
        OutputStreamWriter procOutStream = new OutputStreamWriter(proc.getOutputStream(), tunerEncoding);
        InputStreamReader procInputStream = new InputStreamReader(proc.getInputStream(), tunerEncoding);
        Logger tunerLogger = PssOracleFpLoggers.getTunerLogger(globalParams.server(), globalParams.instance());
        
        tunerLogger.fine("tunerEncoding=" + tunerEncoding);
        
        int len,cnt=0;
        char [] buf = new char[1000];

        // Reads at most 1000 characters at a time, and only the first len characters of the buffer
        // are forwarded.
        while ((len = tunerInputReader.read(buf)) != -1) {
            tunerLogger.fine("Line:" + (cnt++) + " (" + len + ") " + new String(buf));
            procOutStream.write(buf, 0, len);
        }
        // Closing the writer flushes any pending encoded bytes and closes the process stdin, so
        // pss_tuner sees end of input before its output is read.
        procOutStream.close();
        cnt = 0;
        
        // Flushes after each chunk so the caller receives output while the process is still
        // producing it.
        while ((len = procInputStream.read(buf)) != -1) {
            tunerLogger.fine("buf=" + new String(buf));
            tunerOutputWriter.write(buf, 0, len);
            tunerOutputWriter.flush();
        }
        // A newline is appended even when the process wrote nothing.
        tunerOutputWriter.write("\n");
        tunerOutputWriter.flush();

        proc.getExitCode();

        proc.close();
    }


    /**
     * Reads a host attribute (falling back to the local host name when absent), sid and command
     * attributes, and a connection-id child from the request's root element, then runs the
     * matching row with process type 6. Any Throwable, including an unknown command, is caught and
     * logged as a warning, so nothing propagates to the caller.
     */
    public void serverClassFunction(ServerClassDataInterface data) throws Exception {
        PssOracleFpLoggers.mainLogger.fine("TunerWrapper - starting!.");

        try { 
	        Document myDoc = data.getXml();
	        Element root = myDoc.getRootElement();
	
	        Attribute hostElem = root.getAttribute("host");
	        String host = null; 
	        if (hostElem != null)
	        	host = hostElem.getValue();
	        else
	        	host = PssHostData.getHostName();
	        // sid, command and connection-id are required; if one is missing, the resulting
	        // NullPointerException lands in the catch below.
	        String sid = root.getAttribute("sid").getValue();
	        String cmd = root.getAttribute("command").getValue();
	        String connectionId = root.getChild("connection-id").getText();
	
	        GlobalParams globalParams = GlobalParamsMgr.getParams(host, sid);
	        Logger tunerLogger = PssOracleFpLoggers.getTunerLogger(globalParams.server(), globalParams.instance());
	        // A fresh process per request is stored in proc because executeTuner reads it from the
	        // field.
	        proc = new PssSqlProcess(true, host, sid);
	
	        // these two env variables will be used by pss_tuner
	        proc.addEnvironmentVar("connection_id", connectionId);
	        proc.addEnvironmentVar("pss_localtime_to_i3time_delta", globalParams.getParam("pss-host-time-diff"));
	        
	        tunerLogger.fine("docStr=" + XmlUtilities.getFormattedDocString(myDoc));
	
	        boolean validCommand = false;
	        for (int i=0; i<commands.length; i++) {
	            if (cmd.equals(commands[i][0])) {
	                // Path is logs/oracle/<host>/<sid>/<stem>.<connectionId>.out. For host h, sid
	                // s, START and connection 42 this is logs/oracle/h/s/tuner.42.out. A null stem
	                // puts the text "null" in the name, but no error file is set then.
	                tunerStderrFileName = "logs" + pathSep + "oracle" + pathSep + host + pathSep + sid + pathSep + commands[i][2] + "." + connectionId + ".out";
	                tunerLogger.fine("pss_tuner output file is " + tunerStderrFileName);
	                // getTunerStderrFile throws if host, sid or connection id steer the canonical
	                // path out of logs/oracle.
	                proc.setErrorFile(commands[i][2] == null ? null : getTunerStderrFile(tunerStderrFileName));
	                executeTuner(globalParams, data.getInputStream(), data.getOutputStream(), commands[i][1], 6);
	
	                File tunerStderrFile = new File(tunerStderrFileName);
	                // An empty stderr file is removed, so only runs that wrote error output leave
	                // a file behind.
	                if (tunerStderrFile.exists() && tunerStderrFile.length() == 0) {
	                    boolean deleteSuccess = tunerStderrFile.delete();
	                    tunerLogger.fine("Deleting empty pss_tuner stderr file " + tunerStderrFile + ", deleteSuccess=" + deleteSuccess);
	                }
	                validCommand = true;
	            }
	        }
	
	        // Thrown inside the try, so it is caught and logged below rather than reaching the
	        // caller.
	        if (!validCommand) throw new PssInspectRunTimeException("TunerWrapper: invalid command '" + cmd + "'");
        }
        catch (Throwable t) {
            PssOracleFpLoggers.mainLogger.warning("5000964", "#product-PF# #installation-PUPNT# pss_tuner request failed. Check #product-OR# #installation-FP# log files for more information.", null, t);
        }

        PssOracleFpLoggers.mainLogger.fine("Done.");
    }


    /**
     * Works like serverClassFunction, but the input is a JDOM Document, and the caller chooses the
     * process type and a permission flag exported as pss_user_permitted "true" or "false". Unlike
     * serverClassFunction, failures propagate as PssInspectRunTimeException.
     */
    public void executeFromFp(
      String host,
      String sid,
      String tunerCmd,
      String tunerConnectionId,
      Document tunerInputDoc,
      OutputStream tunerOutputStream,
      int processType,
      boolean userHasPermission)
    {
        GlobalParams globalParams = GlobalParamsMgr.getParams(host, sid);
        Logger tunerLogger = PssOracleFpLoggers.getTunerLogger(globalParams.server(), globalParams.instance());
        proc = new PssSqlProcess(true, host, sid);
        proc.addEnvironmentVar("connection_id", tunerConnectionId);
        proc.addEnvironmentVar("pss_localtime_to_i3time_delta", globalParams.getParam("pss-host-time-diff"));
        proc.addEnvironmentVar("pss_user_permitted",java.lang.Boolean.valueOf(userHasPermission).toString()); 

        tunerLogger.fine("TunerWrapper - starting for host=" + host + " sid=" + sid + " tunerConnectionId=" + tunerConnectionId);
        tunerLogger.fine("docStr=" + XmlUtilities.getFormattedDocString(tunerInputDoc));

        
        // The whole document is serialized in memory with XMLOutputter's default format, whose
        // UTF-8 encoding matches how executeTuner decodes the input, and is then replayed as a
        // byte stream.
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        try {
          new XMLOutputter().output(tunerInputDoc, byteOutputStream);
        }
        catch (IOException ioe) {
          throw new PssInspectRunTimeException("TunerWrapper:executeFromFp - Can't write to byte output stream", ioe);
        }
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteOutputStream.toByteArray());
      
        boolean validCommand = false;
        for (int i=0; i<commands.length; i++) {
            if (tunerCmd.equals(commands[i][0])) {
                tunerStderrFileName = "logs" + pathSep + "oracle" + pathSep + host + pathSep + sid + pathSep + commands[i][2] + "." + tunerConnectionId + ".out";
                tunerLogger.fine("pss_tuner output file is " + tunerStderrFileName);
                try {
                    // An IOException from canonicalizing the path goes to the catch below. The
                    // out-of-folder exception is unchecked and propagates without that cleanup.
                    proc.setErrorFile(commands[i][2] == null ? null : getTunerStderrFile(tunerStderrFileName));
                    executeTuner(
                      globalParams,
                      byteInputStream,
                      tunerOutputStream,
                      commands[i][1],
                      processType
                    );
                }
                catch (IOException ioe) {
                  // An empty stderr file is removed before the I/O failure is rethrown wrapped.
                  File tunerStderrFile = new File(tunerStderrFileName);
                  if (tunerStderrFile.exists() && tunerStderrFile.length() == 0) {
                      boolean deleteSuccess = tunerStderrFile.delete();
                      tunerLogger.fine("Deleting empty pss_tuner stderr error file " + tunerStderrFile + ", deleteSuccess=" + deleteSuccess);
                  }
                throw new PssInspectRunTimeException("TunerWrapper:executeFromFp - I/O error in executeTuner", ioe);
                }
                validCommand = true;

                // The same empty-file cleanup runs after a successful execution.
                File tunerStderrFile = new File(tunerStderrFileName);
                if (tunerStderrFile.exists() && tunerStderrFile.length() == 0) {
                    boolean deleteSuccess = tunerStderrFile.delete();
                    tunerLogger.fine("Deleting empty pss_tuner stderr file " + tunerStderrFile + ", deleteSuccess=" + deleteSuccess);
                }
            }
        }

        if (!validCommand) throw new PssInspectRunTimeException("TunerWrapper:executeFromFp invalid command '" + tunerCmd + "'");
        tunerLogger.fine("Done!");
    }


    /**
     * The file that pss_tuner's error output is appended to, refused when its path leads out of the
     * Oracle log folder.
     */
    private static File getTunerStderrFile(String fileName) throws IOException {
        // Canonical paths resolve "." and ".." segments, so logs/oracle/h/../../../x is rejected.
        // Appending the separator to the base path stops a sibling folder such as logs/oracle2
        // from passing the prefix test.
        File file = new File(fileName);
        if (!file.getCanonicalPath().startsWith(new File("logs" + pathSep + "oracle").getCanonicalPath() + pathSep)) {
            throw new PssInspectRunTimeException("TunerWrapper: pss_tuner output file " + fileName + " is outside the log folder");
        }
        return file;
    }


    /**
     * Sets tunerStderrFileName and command for EXPLN, SCHMA, DBSTR and STATS; any other name
     * leaves both fields as they were. The stderr path depends only on host and sid, as
     * logs/oracle/<host>/<sid>/oracle.<stem>_<host>_<sid>.out, so repeated runs reuse one file.
     * Windows host types receive the database id unquoted, and all others receive it wrapped in
     * double quotes.
     */
    private void prepareBatchCommand(String host, String sid, String databaseId, String cmd) {

        String dbId;

        if (PssHostType.getHostType() == PssHostType.HOST_WINDOWS_NT ||
            PssHostType.getHostType() == PssHostType.HOST_WINDOWS_2000 ||
            PssHostType.getHostType() == PssHostType.HOST_WINDOWS_XP ||
            PssHostType.getHostType() == PssHostType.HOST_WINDOWS_2003)
            dbId = databaseId;
        else
            dbId = "\"" + databaseId + "\"";


        // The formatted time is used only by the DBSTR and STATS arguments.
        long nowI3Time = I3Time.getTime();
        String i3timeStr = SharedUtilities.getFormatter(i3CommonTimeFormat).format(new Timestamp(nowI3Time));

        if (cmd.equals("EXPLN")) {
            tunerStderrFileName = "logs" + pathSep + "oracle" + pathSep + host + pathSep + sid + pathSep + "oracle.explain_"+host+"_"+sid+".out";
            command = "-c -Rexplain ";
        }
        else if (cmd.equals("SCHMA")) {
            tunerStderrFileName = "logs" + pathSep + "oracle" + pathSep + host + pathSep + sid + pathSep + "oracle.schema_"+host+"_"+sid+".out";
            command = "-Rquery -f.."+pathSep+".."+pathSep+".."+pathSep+"bin"+pathSep+"schema -E schema_gather "+dbId;
        }
        else if (cmd.equals("DBSTR")) {
            tunerStderrFileName = "logs" + pathSep + "oracle" + pathSep + host + pathSep + sid + pathSep + "oracle.db_structure_"+host+"_"+sid+".out";
            command = "-Rquery -f.."+pathSep+".."+pathSep+".."+pathSep+"bin"+pathSep+"structure -E structure_gather "+i3timeStr + " " +dbId;
        }
        else if (cmd.equals("STATS")) {
            tunerStderrFileName = "logs" + pathSep + "oracle" + pathSep + host + pathSep + sid + pathSep + "oracle.statistics_"+host+"_"+sid+".out";
            // The current time appears twice here, each time followed by the same fixed literal
            // timestamp, and the string ends with two literal 1 values.
            command = "-Rquery -f.."+pathSep+".."+pathSep+".."+pathSep+"bin"+pathSep+"statistics -E statistics_gather " +
            	dbId+" "+i3timeStr+" 1999-01-01:00:00:00 "+i3timeStr+" 1999-01-01:00:00:00  1 1 ";
        }
    }

    /**
     * Returns 0 only when both exit codes are zero. Any Throwable yields 1 and saves its message
     * for getBatchErrorMessage. Before running, it creates an empty error file under the FP root
     * whose name embeds the command and the connection id that is also exported to pss_tuner as
     * connection_id.
     */
    public int runBatch(String i4o_host, String i4o_sid, String databaseId, String cmd, Properties additionalProperties, int processType) {
        int rc = 1;


        Logger tunerLogger = PssOracleFpLoggers.getTunerLogger(i4o_host, i4o_sid);

        prepareBatchCommand(i4o_host, i4o_sid, databaseId, cmd);

        // Java's remainder takes the sign of the dividend, so this gives epoch millis modulo 2^31
        // as a non-negative value; for example, 2147483650 % Integer.MIN_VALUE is 2.
        long connectionId = System.currentTimeMillis() % Integer.MIN_VALUE;
        String tunerConnectionId = Long.toString(connectionId);

        tunerBatchErrorFileName = FpMain.getFpRootDir() + pathSep + i4o_host + pathSep + i4o_sid + pathSep + "log" + pathSep + TUNER_BATCH_ERROR + "_" + cmd + "." + tunerConnectionId + ".trc";
        batchErrorFile = new File(tunerBatchErrorFileName);
        // Any old file is removed and recreated so the run starts with an empty one. If creation
        // fails, batchErrorFile becomes null and the run still proceeds.
        if (batchErrorFile.exists()) {
            batchErrorFile.delete();
        }
        try {
            batchErrorFile.createNewFile();
        }
        catch (IOException ioe){
            batchErrorFile = null;
            tunerLogger.warning("5001125", "Failed to create file %s.", new Object[] {tunerBatchErrorFileName}, ioe);
        }

        tunerLogger.fine("Created Tuner Batch Empty Error File " + tunerBatchErrorFileName);

        // Created before the try so the catch can clean it up. It uses the name set by
        // prepareBatchCommand. On a fresh instance with an unhandled cmd the name is
        // "NOT_DEFINED", which getTunerStderrFile rejects, and the run returns 1.
        File tunerStderrFile = new File(tunerStderrFileName);


        try {

            GlobalParams globalParams = GlobalParamsMgr.getParams(i4o_host, i4o_sid);

            PssSqlProcess tunerProc = new PssSqlProcess(true, i4o_host, i4o_sid, null, null, additionalProperties);

            tunerProc.addEnvironmentVar("connection_id", tunerConnectionId);
            tunerProc.addEnvironmentVar("pss_localtime_to_i3time_delta", globalParams.getParam("pss-host-time-diff"));
            // Called inside the try, so a path outside the log folder turns into rc 1 rather than
            // an exception.
            tunerProc.setErrorFile(getTunerStderrFile(tunerStderrFileName));

            tunerProc.execute("pss_tuner", command, false, ".", processType);
    
            int errorCode1 = tunerProc.getExitCode();

            tunerProc.close();

            int errorCode2 = tunerProc.getExitCode();

            if (tunerStderrFile.exists() && tunerStderrFile.length() == 0) {
                boolean deleteSuccess = tunerStderrFile.delete();
                tunerLogger.fine("Deleting empty pss_tuner stderr file " + tunerStderrFile + ", deleteSuccess=" + deleteSuccess);
            }
    
            if (errorCode1 == 0 && errorCode2 == 0)
                rc = 0;
            else
                rc = 1;
        }
        catch (Throwable t) {
            // Reports the failure, removes an empty stderr file and keeps the message, which is
            // returned later when the batch error file turns out empty.
            SharedUtilities.reportUnexpectedException(tunerLogger, t);
            tunerLogger.fine("Tuner Batch failed abnormally, databaseId=" + databaseId, t);

            if (tunerStderrFile.exists() && tunerStderrFile.length() == 0) {
                boolean deleteSuccess = tunerStderrFile.delete();
                tunerLogger.fine("Deleting empty pss_tuner stderr file " + tunerStderrFile + ", deleteSuccess=" + deleteSuccess);
            }
            batchErrorMessage = t.getMessage();
            rc = 1;
        }

        return rc;
    }


    /**
     * Runs pss_tuner with connection details passed in directly rather than taken from global
     * parameters. The working directory is <root>/products/oracle/<pwSid>, with pwSid read from
     * the registry. Only NEWHV executes the tuner. A nonzero exit code before or after close
     * raises a RuntimeException carrying that code.
     */
    public void executeOnUninstalledSid(String cmd, String sid, String host, String port, String user, String pass, String oraver) throws IOException {
        Element pwFpElement = getPwFpElement();
        String pwSid = pwFpElement.getChildText("sid") ;
        // dummy oracle home value
        String oracleHome = "robin";
        PssORIsDatabaseParams pssIsDatabaseParams = PssORIsDatabaseParams.getInstance();
        // A root ending in a separator, such as "root/", is trimmed to "root" so joining with
        // pathSep does not double it.
        String preciseHome = pssIsDatabaseParams.pssRootDir();
        // In some use-cases the preciseHome variable returns with '\' (NT) or '/' (UNIX-like) at the end, thus we'll remove it 
        if (preciseHome.endsWith("\\") || preciseHome.endsWith("/"))
            preciseHome = preciseHome.substring(0,preciseHome.length()-1);
        String dir = preciseHome + pathSep + "products" + pathSep + "oracle" + pathSep + pwSid;
        PssSqlProcess tunerProc = new PssSqlProcess(sid, host, port, user, pass, oraver, dir, oracleHome);

        int errorCode;
        if (cmd.equals("NEWHV")) {
        	// Unlike the other entry points, this passes "" rather than "." as the
        	// working-directory argument.
        	tunerProc.execute("pss_tuner", "-c -Ui3shv 2>>log" + pathSep + "i3_hash_value.trc", false, "", NativeProcessController.Debug);
        }

        // A nonzero code here throws "Execute rc = n" before close is reached.
        errorCode = tunerProc.getExitCode();
        if (errorCode != 0) {
            throw new RuntimeException("Execute rc = "+errorCode);
        }
        tunerProc.close();                

        errorCode = tunerProc.getExitCode();
        if (errorCode != 0) {
            throw new RuntimeException("Close rc = "+errorCode);
        }
    }    
 
    
    public String getTunerBatchErrorFileName(){
        return tunerBatchErrorFileName;
    }
    
    /**
     * Null when the file could not be created, or after deleteTunerBatchErrorFile or
     * getBatchErrorMessage has run.
     */
    public File getTunerBatchErrorFile(){
        return batchErrorFile;
    }

    /**
     * Deletes the file if present and clears the field, so repeated calls do nothing. The name
     * field is kept for logging.
     */
    public void deleteTunerBatchErrorFile() {
        Logger mainLogger = PssOracleFpLoggers.mainLogger;
        mainLogger.fine("Started for file " + tunerBatchErrorFileName);

        if (batchErrorFile != null) {
            if (batchErrorFile.exists()) {
                boolean deleteSuccess = batchErrorFile.delete();
                mainLogger.fine("Deleting Tuner Batch Error File " + tunerBatchErrorFileName + ", deleteSuccess=" + deleteSuccess);
            }
            batchErrorFile = null;
        }
    }


    /**
     * Consumes the batch error file once. If there is no file, it returns null. If the file is
     * empty, it deletes it and returns the saved exception message, which may be null. Otherwise
     * it returns up to MAX_ERROR_BUFFER characters from a single read, which may return fewer than
     * the file holds. Every branch leaves batchErrorFile null, so a second call returns null.
     */
    public String getBatchErrorMessage() {
        String errorMessage = null;
        FileReader fr;

        if (batchErrorFile != null) {
            if (batchErrorFile.exists()) {
                if (batchErrorFile.length() == 0) {
                    deleteTunerBatchErrorFile();
                    return batchErrorMessage;
                }

                try {
                    fr = new FileReader(batchErrorFile);
                }
                catch (FileNotFoundException fnfe) {
                    // Clearing the field first makes the following delete call do nothing to the
                    // file on disk.
                    batchErrorFile = null;
                    PssOracleFpLoggers.mainLogger.warning("5000213", "Failed to read file %s.", new Object[] {tunerBatchErrorFileName}, fnfe);
                    deleteTunerBatchErrorFile();
                    return null;
                }

                char [] charArray = new char[MAX_ERROR_BUFFER];
                int errorLength;

                try {
                    errorLength = fr.read(charArray);
                }
                catch (IOException ioe) {
                    PssOracleFpLoggers.mainLogger.warning("5000213", "Failed to read file %s.", new Object[] {tunerBatchErrorFileName}, ioe);
                    try {
                        fr.close();
                    }
                    catch (IOException ioe2) {}

                    deleteTunerBatchErrorFile();
                    return null;
                }

                // read returns -1 at end of stream; that and a zero count are both treated as
                // unreadable.
                if (errorLength <= 0) { // cannot read errors from batchErrorFile; maybe has become 0 or deleted
                    PssOracleFpLoggers.mainLogger.warning("5000213", "Failed to read file %s.", new Object[] {tunerBatchErrorFileName});
                    try {
                        fr.close();
                    }
                    catch (IOException ioe2) {}

                    deleteTunerBatchErrorFile();
                    return null;
                }
     
                // Only the characters actually read are kept, so the buffer's unused tail is
                // excluded.
                errorMessage = new String(charArray, 0, errorLength);

                try {
                    fr.close();
                }
                catch (IOException ioe) {}
                
                PssOracleFpLoggers.mainLogger.fine("Tuner Batch Error Message= " + errorMessage);
                deleteTunerBatchErrorFile();
            }
        }
        return errorMessage;
    }


    /**
     * Sends a registry get for registry/products/pw/focalpoint/database under request id 1, reads
     * the response with the same id and returns its "database" child. Any exception is rethrown as
     * a RuntimeException carrying only the original message.
     */
    private Element getPwFpElement() {
        Element pwFpElement = null;
        Exception e = null;
        try {
            RegistryRequestBuilder rrb = new RegistryRequestBuilder("products/dbms/files/tmp/connection_manager2.backup");
            rrb.addGet(1, "registry/products/pw/focalpoint/database");
            RegistryResponseHandler rh = rrb.sendRequestToFocal();
            pwFpElement = rh.getResponse(1).getChild("database");

         } catch (Exception ex) {
             e = ex;
         }
        if (e != null) {
            throw new RuntimeException("Can't get connection pools from registry. Message: " + e.getMessage());
        }
        return pwFpElement;
    }
}
