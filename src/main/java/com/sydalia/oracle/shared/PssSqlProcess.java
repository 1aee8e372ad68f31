/*
 * Builds the environment for native command-line programs kept under an install's
 * products/oracle/bin directory and launches them, tracking one child process per object. A
 * constructor fills an ordered vector of NAME=value strings. Most values come from a per-host or
 * per-sid parameter store, which is host-level when the sid is "symmetrx". Along the way it
 * decrypts some passwords, picks library paths by host type, and finally appends caller properties
 * and entries from an XML file. execute then runs the program through cmd /c or /bin/ksh -c in a
 * work directory, with only that vector as the child's environment, and registers the child with a
 * shared process controller. Callers use the child's streams, then getExitCode waits and
 * unregisters it; objects built for a remote host are refused by execute.
 */
package com.sydalia.oracle.shared;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssLanguageEncoding;
import com.sydalia.db.shared.PssPwDatabaseIds;
import com.sydalia.db.shared.StatsBreakdown;
import com.sydalia.db.shared.XMLUtils;
import com.sydalia.oracle.fp.OracleAppsRacInstall;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This class executes processes and sets their environment variables.
 */

public final class PssSqlProcess {
    public static final boolean ADD_SID_VERSION = true;
    public static final boolean DO_NOT_ADD_SID_VERSION = false;

    /**
     * Read once at class load; setupProperties passes it as HOME only for objects that run on this
     * machine.
     */
    private final static String userHome = System.getProperty("user.home");

    /**
     * Values for runOnFpFlag: true builds paths from the local JVM home and lets execute start a
     * process, false builds paths for the target host and makes execute throw.
     */
    public final static boolean RUN_ON_FP = true;
    public final static boolean RUN_ON_PROD = false;

    /**
     * Tuner version strings; getTunerVersion falls back to TUNER9I, and the chosen string becomes
     * part of the client_<version> directory names and of the pss_tuner.<version> program name.
     */
    public final static String TUNER8I = "8i";
    public final static String TUNER9I = "9i";
    public final static String TUNER10g = "10g";

    public final static int LINUX_LOWER_VERSION = 2002014;
    /**
     * Root of the local install without a trailing separator, fixed once per class load; execute
     * and the local-run branches of setupProperties build bin, lib, nls and work directories under
     * it.
     */
    private final static String preciseJvmHome;
    /**
     * Relative path of the XML file listing extra env vars, parsed by loadDynamicProperties for
     * each object set up through setupProperties.
     */
    private static final String confFilePath = "products" + InspectConstants.PATH_SEPARATOR + "oracle" +
                                               InspectConstants.PATH_SEPARATOR + "conf" +
                                               InspectConstants.PATH_SEPARATOR + "environment_variables.xml";

    /**
     * Attributes each <var> element must carry; only name is required, so rename and default are
     * optional.
     */
    private static final Set varMandatoryTags = new HashSet(Arrays.asList(new String[] { "name" }));

    static {
        String newJvmHome = "";
        // With a helper file present the JVM's current directory is taken as the root; otherwise
        // the root comes from the install's database parameters.
        if (PssHelperFileParams.helperFileExists) {
            newJvmHome = new File(".").getAbsolutePath();
        } else {
            PssORIsDatabaseParams pssIsDatabaseParams = PssORIsDatabaseParams.getInstance();
            newJvmHome = pssIsDatabaseParams.pssRootDir();
        }
        // One trailing separator is dropped so later joins with a separator give single
        // separators, e.g. "/opt/p/" becomes "/opt/p".
        if (newJvmHome.endsWith("\\") || newJvmHome.endsWith("/")) {
            newJvmHome = newJvmHome.substring(0, newJvmHome.length() - 1);
        }
        PssOracleFpLoggers.mainLogger.fine("JVM home detetced to be " + newJvmHome);
        preciseJvmHome = newJvmHome;
    }

    /**
     * Ordered NAME=value strings that become the child's whole environment; addEnvironmentVar only
     * appends, so a name can appear more than once, and start keeps the value of the last entry
     * with that name.
     */
    private final Vector env = new Vector();
    private final String oracleSid;
    private final String hostName;
    // When null, the work dir is derived from the host, sid and sub dir.
    private final String initialWorkDir;
    /**
     * True when the program runs on this machine; false when the object only describes a remote
     * host, and then execute throws.
     */
    private final boolean runOnFp;
    /**
     * Separator used in every built path: the local file.separator when running here, else the one
     * PssHostType reports for the target host.
     */
    private final String pathSep;
    /**
     * Filled in setupProperties from the home and pss-root-dir parameters, each with one trailing
     * separator removed.
     */
    private String oracleHome = null;
    private String pssRootDir = null;
    /**
     * Parameter store for this host, or this host and sid; getTunerVersion and getTunerDebugFlag
     * read it, so a constructor must have set it first.
     */
    private GlobalParams globalParams = null;
    /**
     * Child started by the latest execute; the stream getters, close and getExitCode all act on
     * it, so execute must run before any of them.
     */
    private Process proc = null;
    // When set, the JVM appends the error output of the processes started here to this file.
    private File errorFile = null;

    /**
     * Fields are assigned before setupProperties because it reads the sid, host, work dir, run
     * flag and separator to choose paths and parameters; additionalProperties may be null.
     */
    public PssSqlProcess(boolean runOnFpFlag, String host, String sid, String dir, String oraVersion,
                         Properties additionalProperties) {
        oracleSid = sid;
        hostName = host;
        initialWorkDir = dir;
        runOnFp = runOnFpFlag;
        String targetPathSep = PssHostType.getPathSep(host);
        pathSep = runOnFpFlag ? System.getProperty("file.separator") : targetPathSep;
        PssOracleFpLoggers.mainLogger.fine("host=" + host + " ,pathSep=" + pathSep);
        setupProperties(additionalProperties);
    }

    /**
     * Runs on this machine with an explicit work dir and no extra properties.
     */
    public PssSqlProcess(String host, String sid, String dir, String oraVersion) {
        this(true, host, sid, dir, oraVersion, null);
    }

    /**
     * Leaves the work dir null, so execute derives it under the JVM home from host, sid and the
     * sub dir it is given.
     */
    public PssSqlProcess(boolean runOnFpFlag, String host, String sid) {
        this(runOnFpFlag, host, sid, null, null, null);
    }

    public PssSqlProcess(String host, String sid) {
        // Remote variant: setupProperties builds paths for the target host and execute refuses to
        // run.
        this(RUN_ON_PROD, host, sid);
    }

    /*
     * This constructor is used for running pss_tuner on the local host.
     */
    public PssSqlProcess(String sid) {
        // Host name comes from PssHostData, so the parameters loaded are those of this machine and
        // the given sid.
        this(RUN_ON_FP, PssHostData.getHostName(), sid);
    }

    /*
    * This constructor is used for FP.
    * It sets all relevant environment variables that are read from db, or passed as
    * parameters.
    */
    public PssSqlProcess(String sid, String host, String port, String user, String pass, String PWVersion, String dir,
                         String oracleHome) {
        // This constructor does not call setupProperties: env gets the passed user, password and
        // oracle home, a connect string, debug flags and one library path only; the oracleHome
        // parameter goes into env alone, so the field keeps its null value.
        runOnFp = RUN_ON_FP;
        hostName = host;
        oracleSid = sid;
        // The sid "symmetrx" reads host-level parameters; any other sid reads the parameters for
        // that host and sid.
        boolean isSymmetrixSid = oracleSid.equals("symmetrx");
        globalParams = isSymmetrixSid ? GlobalParamsMgr.getParams(hostName) :
                       GlobalParamsMgr.getParams(hostName, oracleSid);
        addEnvironmentVar("pss_oracle_user", user);
        addEnvironmentVar("pss_oracle_password", pass);
        // A tuner.connection-string parameter wins; otherwise a descriptor is built, e.g. host h1,
        // port 1521, sid ORCL give
        // (DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(Host=h1)(Port=1521)))(CONNECT_DATA=(SID=ORCL))).
        addEnvironmentVar("pss_connect_str",
                          globalParams
                          .getParam("tuner.connection-string",
                                    "(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(Host=" + host + ")" +
                                    "(Port=" + port + ")))" + "(CONNECT_DATA=(SID=" + sid + ")))"));
        addEnvironmentVar("DEBUG", "YES");
        addEnvironmentVar("pss_events", "*:10");
        addEnvironmentVar("oracle_home", oracleHome);

        initialWorkDir = dir;
        pathSep = System.getProperty("file.separator");
        // Three levels up from the work dir, e.g. dir /opt/p/products/oracle/fp gives
        // /opt/p/products/oracle/fp/../../.., which resolves to /opt/p.
        String preHome = dir + pathSep + ".." + pathSep + ".." + pathSep + "..";
        // The library path variable follows the local host type: PATH with infra\bin on the four
        // Windows types, SHLIB_PATH plus LD_LIBRARY_PATH on HPUX, LIBPATH on AIX, LD_LIBRARY_PATH
        // on any other type.
        switch (PssHostType.getHostType()) {
        case PssHostType.HOST_WINDOWS_NT:
        case PssHostType.HOST_WINDOWS_2000:
        case PssHostType.HOST_WINDOWS_XP:
        case PssHostType.HOST_WINDOWS_2003:
            env.add("PATH=" + preHome + "\\infra" + "\\bin");
            env.add("SystemDrive=" + System.getProperty("winnt.systemdrive"));
            env.add("SystemRoot=" + System.getProperty("winnt.systemroot"));
            break;
        case PssHostType.HOST_HPUX:
            env.add("SHLIB_PATH=" + preHome + "/products/oracle/lib");
            env.add("LD_LIBRARY_PATH=" + preHome + "/products/oracle/lib");
            break;
        case PssHostType.HOST_AIX:
            env.add("LIBPATH=" + preHome + "/products/oracle/lib");
            break;
        default:
            env.add("LD_LIBRARY_PATH=" + preHome + "/products/oracle/lib");
        }
    }

    public static String getTunerVersion(final String tv) {
        return tv;
    }

    /**
     * Reads tuner.tuner-version, defaulting to "9i", which yields names such as client_9i and
     * pss_tuner.9i.
     */
    private String getTunerVersion() {
        return (getTunerVersion(globalParams.getParam("tuner.tuner-version", TUNER9I)));
    }

    /*
    * This method executes the given program using the directory. It uses
    * ksh -c (cmd /c on Windows) to execute.
    */
    public void execute(String program, String parameters, boolean add_oracle_version, String sidSubDir,
                        int processType) {
        // Remote objects fail here, before any earlier child is destroyed or anything is started.
        if (!runOnFp) {
            throw new PssInspectRunTimeException("PssSqlProcess:execute - Cannot run program on remote host " +
                                                 hostName);
        }
        String[] execStr = new String[3];
        try {
            // A previous child of this object is killed first, so the object only ever tracks one
            // process.
            if (proc != null) {
                proc.destroy();
            }

            // The four Windows host types run the line through cmd /c; every other type goes
            // through /bin/ksh -c.
            if ((PssHostType.getHostType() == PssHostType.HOST_WINDOWS_NT) ||
                (PssHostType.getHostType() == PssHostType.HOST_WINDOWS_2000) ||
                (PssHostType.getHostType() == PssHostType.HOST_WINDOWS_XP) ||
                (PssHostType.getHostType() == PssHostType.HOST_WINDOWS_2003)) {
                execStr[0] = "cmd";
                execStr[1] = "/c";
            } else {
                execStr[0] = "/bin/ksh";
                execStr[1] = "-c";
            }

            String workDir;
            // Example: JVM home /opt/p, host h1, sid ORCL and sidSubDir tmp give
            // /opt/p/products/oracle/fp/h1/ORCL/tmp.
            if (initialWorkDir == null) {
                workDir =
                        (preciseJvmHome + pathSep + "products" + pathSep + "oracle" + pathSep + "fp" + pathSep + hostName +
                         pathSep + oracleSid + pathSep + sidSubDir);
            } else {
                workDir = initialWorkDir;
            }
            String sidVer = "";
            // Only pss_tuner gets a version suffix, e.g. pss_tuner.9i with the default tuner
            // version; any other program runs under its bare name.
            if (program.equals("pss_tuner"))
                sidVer = "." +  getTunerVersion();

            // On Windows the program path is wrapped in double quotes; elsewhere the blank "quote"
            // only pads the path with spaces, which the shell ignores.
            char quote = ' ';
            if ((PssHostType.getHostType() == PssHostType.HOST_WINDOWS_NT) ||
                (PssHostType.getHostType() == PssHostType.HOST_WINDOWS_2000) ||
                (PssHostType.getHostType() == PssHostType.HOST_WINDOWS_XP) ||
                (PssHostType.getHostType() == PssHostType.HOST_WINDOWS_2003))
                quote = '\"';

            // The third argument is the program path followed by the caller's parameters, e.g.
            // /opt/p/products/oracle/bin/pss_tuner.9i -x on a Unix-style host, with blank padding
            // around the path.
            execStr[2] =
                    (quote + preciseJvmHome + pathSep + "products" + pathSep + "oracle" + pathSep + "bin" + pathSep +
                    program + sidVer + quote + " " + parameters);
            // The environment is logged through maskedEnv so password values stay out of the log.
            PssOracleFpLoggers.mainLogger.fine("Executing: '" + execStr[0] + " " + execStr[1] + execStr[2] + "'");
            PssOracleFpLoggers.mainLogger.fine("From directory: " + workDir);
            PssOracleFpLoggers.mainLogger.fine("env=" + maskedEnv());

            //debug printing
            PssOracleFpLoggers.mainLogger.fine("Executing: " + execStr[0] + " " + execStr[1] + " " + execStr[2]);
            PssOracleFpLoggers.mainLogger.fine("From directory: " + workDir);
            PssOracleFpLoggers.mainLogger.fine("env=" + maskedEnv());

            // The time added to TunerExecutionDuration covers only the launch call, since
            // ProcessBuilder.start returns without waiting for the child to finish.
            long before = System.currentTimeMillis();

            // Non-Windows hosts hand workDir to ProcessBuilder, except the HOST_DYNIX type, which
            // changes directory inside the shell instead.
            if ((PssHostType.getHostType() != PssHostType.HOST_WINDOWS_NT) && (PssHostType.getHostType() != PssHostType.HOST_WINDOWS_2000) &&
                (PssHostType.getHostType() != PssHostType.HOST_WINDOWS_XP) && (PssHostType.getHostType() != PssHostType.HOST_WINDOWS_2003)) {
                // Host type 9 gets no work dir argument; the command changes into it instead, the dir
                // being passed to the shell as its first argument.
                if (PssHostType.getHostType() == PssHostType.HOST_DYNIX) {
                    // The repeated /bin/ksh fills $0 of the -c script, so workDir lands in $1 and
                    // is quoted there against blanks in the path; start gets a null dir, so the
                    // shell begins in the JVM's current directory.
                    execStr[2] = "cd \"$1\";" + execStr[2];
                    proc = start(new String[] { execStr[0], execStr[1], execStr[2], execStr[0], workDir }, null);
                    // Each branch registers the new child under processType; getExitCode is the
                    // one place in this class that unregisters it.
                    NativeProcessController.getInstance().registerProcess(proc, processType);
                } else {
                    proc = start(execStr, new File(workDir));
                    NativeProcessController.getInstance().registerProcess(proc, processType);
                }
            } else {
                // Invoke the process to operate from the work directory. The line is split on blanks,
                // as Runtime.exec splits a command string.
                proc = start((execStr[0] + " " + execStr[1] + " " + execStr[2]).split("[ \t\n\r\f]+"), new File(workDir));
                NativeProcessController.getInstance().registerProcess(proc, processType);
            }

            long after = System.currentTimeMillis();

            // The metric is read, increased by this launch's milliseconds and written back, e.g.
            // 1200 plus 35 gives 1235.
            long duration = StatsBreakdown.getMetricVal("TunerExecutionDuration");
            duration += after - before;
            StatsBreakdown.setMetricVal("TunerExecutionDuration", duration);

        } catch (IOException ioe) {
            // Failures are rethrown as PssInspectRunTimeException carrying the full command and
            // the masked env; one already of that type passes through unchanged so it is not
            // wrapped twice.
            throw new PssInspectRunTimeException("PssSqlProcess:execute - I/O Error executing: " + execStr[0] + " " +
                                                 execStr[1] + " " + execStr[2] + "env info" + maskedEnv(), ioe);
        } catch (PssInspectRunTimeException e) {
            throw e;
        } catch (Exception e) {
            throw new PssInspectRunTimeException("PssSqlProcess:execute - Error in executing:" + execStr[0] + " " +
                                                 execStr[1] + " " + execStr[2] + "env info" + maskedEnv(), e);
        }
    }

    /**
     * Starts cmd as Runtime.exec does, with the env vector as its whole environment; with an error
     * file set, the process's error output is appended to that file.
     */
    private Process start(String[] cmd, File dir) throws IOException {
        // A null dir makes the child start in the JVM's current directory.
        ProcessBuilder builder = new ProcessBuilder(cmd).directory(dir);
        // The inherited environment is cleared, so the child sees only what env holds and nothing
        // from the JVM's own environment.
        builder.environment().clear();
        for (Object entry : env) {
            String str = (String)entry;
            // Each entry is split at its first '=', so "A=b=c" gives name A with value b=c;
            // strings without '=' are skipped, and a later entry with the same name replaces an
            // earlier one in the map.
            int eq = str.indexOf('=');
            if (eq != -1) {
                builder.environment().put(str.substring(0, eq), str.substring(eq + 1));
            }
        }
        if (errorFile != null) {
            // appendTo keeps the file's earlier contents, so the error output of several runs
            // accumulates in one file.
            builder.redirectError(ProcessBuilder.Redirect.appendTo(errorFile));
        }
        return builder.start();
    }

    /**
     * The file that the error output of the processes that execute starts is appended to; null
     * leaves it on the process's error stream.
     */
    public void setErrorFile(File file) {
        errorFile = file;
    }

    // Copy of the environment for logging, with password values hidden.
    private Vector maskedEnv() {
        // A new vector is built so env itself keeps the real values that start hands to the child.
        Vector masked = new Vector();
        for (Object entry : env) {
            String str = (String)entry;
            int eq = str.indexOf('=');
            // Any name containing "password" in any case is masked, e.g. pss_oracle_password=abc
            // is logged as pss_oracle_password=****; an entry that starts with '=' or has none is
            // logged as it is.
            if (eq > 0 && str.substring(0, eq).toLowerCase(Locale.ENGLISH).contains("password")) {
                str = str.substring(0, eq + 1) + "****";
            }
            masked.add(str);
        }
        return masked;
    }


    public InputStream getInputStream() {
        // Reads the child's standard output; while no error file is set, its error output stays on
        // a separate stream that this class does not expose.
        return proc.getInputStream();
    }

    public OutputStream getOutputStream() {
        // Writes to the child's standard input.
        return proc.getOutputStream();
    }

    public void close() {
        // Kills the latest child; throws NullPointerException if execute has not run yet.
        proc.destroy();
    }

    public int getExitCode() {
        int exitCode = 0;
        try {
            // Blocks until the child exits, then unregisters it; an interrupt is rethrown as
            // PssInspectRunTimeException before the unregister call is reached.
            exitCode = proc.waitFor();
            NativeProcessController.getInstance().unregisterProcess(proc);
            return exitCode;
        } catch (InterruptedException inte) {
            throw new PssInspectRunTimeException("PssSqlProcess:getExitCode - execution interrupted", inte);
        }
    }

    public String getTunerDebugFlag() {
        // Reads tuner.debug, the same parameter setupProperties passes as DEBUG.
        return globalParams.getParam("tuner.debug");
    }


    public void addEnvironmentVars(Properties properties) {
        // Each property becomes one env entry through addEnvironmentVar, so empty values are
        // dropped; keys and values must be Strings or the casts throw ClassCastException.
        Set propertiesSet = properties.entrySet();
        Iterator propertiesIterator = propertiesSet.iterator();
        while (propertiesIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)propertiesIterator.next();
            String currPropertyName = (String)entry.getKey();
            String currPropertyValue = (String)entry.getValue();
            addEnvironmentVar(currPropertyName, currPropertyValue);
        }
    }

    public void addEnvironmentVar(String name, String value) {
        // Null or empty values give no entry, so an unset value leaves the name out instead of
        // passing NAME=; an existing entry of the same name stays, and the new one is appended
        // after it.
        String str = formatEnv(name, value);
        if (str != null) {
            env.add(str);
        }

    }

    public Vector getEnvVector() {
        // Returns the live vector, not a copy; a caller's changes show up in the next start.
        return env;
    }

    public String getPathSep() {
        return pathSep;
    }

    private String formatEnv(String oldName, String value) {
        // Example: ("oracle_sid", "ORCL") gives "oracle_sid=ORCL", while ("x", "") and ("x", null)
        // give null.
        if ((value == null) || (value.equals("")))
            return null;

        return (oldName + "=" + value);
    }

    private void setupProperties(Properties additionalProperties) {
        // HOME is set only when running here, pointing at the home directory of the user running
        // the JVM.
        if (runOnFp) {
            addEnvironmentVar("HOME", userHome);
        }

        // The sid "symmetrx" reads host-level parameters and skips the instance id, filter,
        // collector history and most feature entries below, getting its own history settings and
        // password near the end.
        boolean isSymmetrixSid = oracleSid.equals("symmetrx");

        globalParams = isSymmetrixSid ? GlobalParamsMgr.getParams(hostName) :
                       GlobalParamsMgr.getParams(hostName, oracleSid);

        // Both values lose one trailing separator before use, e.g. a home of /u01/app/ becomes
        // /u01/app.
        oracleHome = globalParams.getParam("home");
        pssRootDir = globalParams.getParam("pss-root-dir");

        if (pssRootDir.endsWith("\\") || pssRootDir.endsWith("/")) {
            pssRootDir = pssRootDir.substring(0, pssRootDir.length() - 1);
        }
        if (oracleHome.endsWith("\\") || oracleHome.endsWith("/")) {
            oracleHome = oracleHome.substring(0, oracleHome.length() - 1);
        }

        String preHome;
        // Install root: the remote pss-root-dir, the local JVM home, or three levels above an
        // explicit work dir.
        if (initialWorkDir == null) {
            if (!runOnFp) {
                preHome = pssRootDir;
            } else // On the FP, use the jVM directory.
            {
                preHome = preciseJvmHome;
            }
        } else {
            preHome = initialWorkDir + pathSep + ".." + pathSep + ".." + pathSep + "..";
        }

        String targetOracleHost;
        // When running here, library and NLS paths follow this machine's host type; otherwise they
        // follow the target host's.
        if (runOnFp) {
            targetOracleHost = PssHostData.getHostName();
        } else {
            targetOracleHost = hostName;
        }

        PssOracleFpLoggers.mainLogger.fine("targetOracleHost=" + targetOracleHost + " runOnFp=" + runOnFp);
        if (runOnFp) {
            // Local runs use the bundled client_<version> directories, e.g.
            // LD_LIBRARY_PATH=/opt/p/products/oracle/client_9i/lib on a host type without its own
            // case.
            switch (PssHostType.getHostType(targetOracleHost)) {
            case PssHostType.HOST_WINDOWS_NT:
            case PssHostType.HOST_WINDOWS_2000:
            case PssHostType.HOST_WINDOWS_XP:
            case PssHostType.HOST_WINDOWS_2003:
                // Windows PATH holds the client_<version>\bin and infra\bin directories, separated
                // by ';'.
                env.add("PATH=" + preHome + "\\products\\oracle\\client_" + getTunerVersion() + "\\bin;" +
                        preHome + "\\infra\\bin");
                env.add("SystemDrive=" + System.getProperty("winnt.systemdrive"));
                env.add("SystemRoot=" + System.getProperty("winnt.systemroot"));
                break;
            case PssHostType.HOST_HPUX:
                env.add("SHLIB_PATH=" +
                        (preHome + "/products/oracle/client_" + getTunerVersion() + pathSep + "lib"));
                break;
            case PssHostType.HOST_AIX:
                env.add("LIBPATH=" + (preHome + "/products/oracle/client_" + getTunerVersion() + pathSep + "lib"));
                break;
            default:
                env.add("LD_LIBRARY_PATH=" +
                        (preHome + "/products/oracle/client_" + getTunerVersion() + pathSep + "lib"));
            }
        } else {
            // Remote runs use fixed C:\WINNT or C:\WINDOWS system roots per Windows family, and
            // the plain products/oracle lib directory on other hosts.
            switch (PssHostType.getHostType(targetOracleHost)) {
            case PssHostType.HOST_WINDOWS_NT:
            case PssHostType.HOST_WINDOWS_2000:
                env.add("PATH=" + preHome + "\\products\\oracle\\client\\bin;" + preHome + "\\infra\\bin");
                env.add("SystemRoot=C:\\WINNT");
                env.add("SystemDrive=C:");
                break;
            case PssHostType.HOST_WINDOWS_XP:
            case PssHostType.HOST_WINDOWS_2003:

                env.add("PATH=" + preHome + "\\products\\oracle\\client\\bin;" + preHome + "\\infra\\bin");
                env.add("SystemRoot=C:\\WINDOWS");
                env.add("SystemDrive=C:");
                break;
            case PssHostType.HOST_HPUX:
                env.add("SHLIB_PATH=" + (preHome + "/products/oracle" + pathSep + "lib"));
                break;
            case PssHostType.HOST_AIX:
                env.add("LIBPATH=" + (preHome + "/products/oracle" + pathSep + "lib"));
                break;
            default:
                env.add("LD_LIBRARY_PATH=" + (preHome + "/products/oracle" + pathSep + "lib"));
            }
        }
        // Example: root /opt/p with separator / gives I3_ROOT_FOLDER=/opt/p and
        // pss_root_dir=/opt/p/products/oracle.
        addEnvironmentVar("I3_ROOT_FOLDER", preHome);
        addEnvironmentVar("pss_root_dir", preHome + pathSep + "products" + pathSep + "oracle");
        addEnvironmentVar("oracle_sid", oracleSid);
        addEnvironmentVar("pss_local_host_name", hostName);

        // PW instance id and the instance filter parameters
        if (!isSymmetrixSid) {
            // The instance id is looked up for this host and sid with type "OR", and each filter
            // parameter returned for that id is added as an env var under its own name.
            PssPwDatabaseIds dbIds = PssPwDatabaseIds.getInstance();
            String dbHost = hostName;
            String dbSid = oracleSid;
            String pwInstId = dbIds.getInstanceId(dbSid, "OR", dbHost, true);
            addEnvironmentVar("pss_instance_id", pwInstId);

            PwLoadFilter pwLoadFilter = PwLoadFilter.getInstance();
            HashMap<String, String> instanceFilterDetails = pwLoadFilter.getInstanceFilterParameters(pwInstId);
            for (Iterator filterParametersIterator = instanceFilterDetails.keySet().iterator();
                 filterParametersIterator.hasNext();) {
                String filterParameterName = (String)filterParametersIterator.next();
                String filterParameterValue = instanceFilterDetails.get(filterParameterName);
                addEnvironmentVar(filterParameterName, filterParameterValue);
            }
        }

        // Storage entries form one chain: the first flag that holds wins and later ones are not
        // checked; the first test uses symmAgentInstalled for the "symmetrx" sid and ORSYM for
        // other sids.
        if ((isSymmetrixSid && globalParams.getBooleanParam("symmAgentInstalled"))
            || (!isSymmetrixSid && globalParams.getBooleanParam("ORSYM"))) {
            addEnvironmentVar("pss_symmetrix_installed", "YES");
            addEnvironmentVar("pss_symmetrix", "YES");
            addEnvironmentVar("pss_symm_stats", globalParams.getParam("storage.symmetrix.sample-stats"));
            addEnvironmentVar("pss_symm_db_file", globalParams.getParam("storage.symmetrix.emc-api-path"));
        } else if (globalParams.getBooleanParam("ORXP")) {
            addEnvironmentVar("pss_xp_installed", "YES");
            addEnvironmentVar("pss_xp_pa_dir", globalParams.getParam("storage.surestore.pa-directory"));
        } else if (globalParams.getBooleanParam("ORHDS")) {
            addEnvironmentVar("pss_hds_installed", "YES");
            addEnvironmentVar("pss_hds_hiscan_dir", globalParams.getParam("storage.hds.hiscan-directory"));
        } else if (globalParams.getBooleanParam("ORESS")) {
            addEnvironmentVar("pss_ess_installed", "YES");
            addEnvironmentVar("pss_ess_util_dir", globalParams.getParam("storage.ess.ess-directory"));
        }
        // ORVX and ORYAP are checked on their own, so either can be set alongside any storage
        // entry.
        if (globalParams.getBooleanParam("ORVX")) {
            addEnvironmentVar("pss_vx_installed", "YES");
        }
        if (globalParams.getBooleanParam("ORYAP")) {
            addEnvironmentVar("pss_yapp_installed", "YES");
        }
        addEnvironmentVar("NLS_CHARSET", globalParams.getParam("nls-charset"));
        addEnvironmentVar("NLS_LANG", globalParams.getParam("nls-lang"));
        // NLS_DATE_LANGUAGE defaults to AMERICAN, and the numeric characters are fixed to "." for
        // decimals and "," for groups.
        addEnvironmentVar("NLS_DATE_LANGUAGE", globalParams.getParam("nls-date-language", "AMERICAN"));
        addEnvironmentVar("NLS_NUMERIC_CHARACTERS", ".,");
        addEnvironmentVar("pss_database_id", globalParams.getParam("database-id"));
        addEnvironmentVar("pss_oracle_version", globalParams.getParam("connection.version"));
        // The vvr version falls back to connection.version when oracle-version-vvr is absent.
        addEnvironmentVar("pss_oracle_version_vvr",
                          globalParams.getParam("oracle-version-vvr", globalParams.getParam("connection.version")));
        addEnvironmentVar("pss_oracle_user", globalParams.getParam("connection.user"));
        addEnvironmentVar("pss_oracle_bits", globalParams.getParam("number-bits"));
        // pss_double_byte is derived from the nls-charset value by PssLanguageEncoding.
        addEnvironmentVar("pss_double_byte", PssLanguageEncoding.getDoubleBytes("oracle",
                                                                                globalParams.getParam("nls-charset")));

        // NLS location and oracle home of the client in use.
        String nlsLocation = "";
        String realOracleHome = "";

        String nlsParamName;
        // ORA_NLS33 points at the nls directory of the client in use, and oracle_home at that
        // client.
        nlsParamName = "ORA_NLS33";
        if (runOnFp) {
            // Local Windows puts both under the bundled client_<version>; local non-Windows takes
            // the home parameter plus client_<version>, e.g. /u01/app/client_9i, while NLS stays
            // under the install root.
            if ((PssHostType.getHostType(targetOracleHost) == PssHostType.HOST_WINDOWS_NT) ||
                (PssHostType.getHostType(targetOracleHost) == PssHostType.HOST_WINDOWS_2000) ||
                (PssHostType.getHostType(targetOracleHost) == PssHostType.HOST_WINDOWS_XP) ||
                (PssHostType.getHostType(targetOracleHost) == PssHostType.HOST_WINDOWS_2003)) {
                nlsLocation = preHome + pathSep + "products" + pathSep + "oracle" + pathSep + "client_" +
                              getTunerVersion() + pathSep + "nls";
                realOracleHome = preHome + pathSep + "products" + pathSep + "oracle" + pathSep + "client_" +
                                 getTunerVersion();
            } else {
                realOracleHome = globalParams.getParam("home") + pathSep + "client_" + getTunerVersion();
                nlsLocation = preHome + pathSep + "products" + pathSep + "oracle" + pathSep + "client_" +
                              getTunerVersion() + pathSep + "nls";
            }
        } else {
            // Remote Windows uses the bundled client directory; other remote hosts use the home
            // parameter as is, with nls under products/oracle.
            switch (PssHostType.getHostType(targetOracleHost)) {
            case PssHostType.HOST_WINDOWS_NT:
            case PssHostType.HOST_WINDOWS_2000:
            case PssHostType.HOST_WINDOWS_XP:
            case PssHostType.HOST_WINDOWS_2003:
                nlsLocation = preHome + pathSep + "products" + pathSep + "oracle" + pathSep + "client" + pathSep +
                              "nls";
                realOracleHome = preHome + pathSep + "products" + pathSep + "oracle" + pathSep + "client";
                break;
            default:
                realOracleHome = globalParams.getParam("home");
                nlsLocation = preHome + pathSep + "products" + pathSep + "oracle" + pathSep + "nls";
            }
        }
        addEnvironmentVar(nlsParamName, nlsLocation);
        addEnvironmentVar("oracle_home", realOracleHome);
        // The configured home is also passed unchanged, separate from the client home chosen
        // above.
        addEnvironmentVar("pss_real_oracle_home", globalParams.getParam("home"));

        String passwd_encrypted = globalParams.getParam("connection.password");
        // The password is decrypted only when running here; remote objects pass the stored value
        // as it is, and a decryption failure is logged and leaves pss_oracle_password unset.
        if (!passwd_encrypted.equals("NOT_FOUND")) {
            String passwd;
            if (runOnFp) {
                try {
                    passwd = new I3Encrypt().decrypt(passwd_encrypted);
                    addEnvironmentVar("pss_oracle_password", passwd);
                } catch (Exception e) {
                    PssOracleFpLoggers.mainLogger.fine("-1", "Error in decrypting pss_oracle_password for oracle sid",
                                                       new Object[] { oracleSid, e });
                }
            } else {
                passwd = passwd_encrypted;
                addEnvironmentVar("pss_oracle_password", passwd);
            }
        }
        // Same rule as the local-run constructor: tuner.connection-string wins, else the
        // descriptor uses connection-pool-server and oracle-listener-port.
        addEnvironmentVar("pss_connect_str",
                          globalParams
                          .getParam("tuner.connection-string",
                                    "(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(Host=" +
                                    globalParams.getParam("connection.connection-pool-server") + ")" +
                                    "(Port=" + globalParams.getParam("connection.oracle-listener-port") + ")))" +
                                    "(CONNECT_DATA=(SID=" + oracleSid + ")))"));
        addEnvironmentVar("pss_int_trace", globalParams.getParam("pss-int-trace"));
        // The timeout is passed only when the parameter does not read as "NOT_FOUND".
        if (!globalParams.getParam("collector.data-ret-timeout").equals("NOT_FOUND")) {
            addEnvironmentVar("pss_data_ret_timeout", globalParams.getParam("collector.data-ret-timeout"));
        }

        // Symmetrix instances set these from the storage.symmetrix parameters below
        if (!isSymmetrixSid) {
            addEnvironmentVar("pss_time_slice", globalParams.getParam("collector.time-slice-length"));
            addEnvironmentVar("pss_hist_files", globalParams.getParam("collector.number-hist-file"));
            addEnvironmentVar("pss_max_hist_size", globalParams.getParam("collector.hist-size"));
        }

        // Collector tuning values are copied one to one from collector.* parameters; any that read
        // as empty are dropped by addEnvironmentVar.
        addEnvironmentVar("pss_sql_buffer_entries", globalParams.getParam("collector.buffer-entries"));
        addEnvironmentVar("pss_shared_memory_entries", globalParams.getParam("collector.shared-memory-entries"));
        addEnvironmentVar("pss_shared_memory_quota", globalParams.getParam("collector.shared-memory-quota"));
        addEnvironmentVar("pss_min_avail_bytes", globalParams.getParam("collector.min-free-space-for-hist"));
        addEnvironmentVar("pss_sampling_rate", globalParams.getParam("collector.normal-sampling-rate"));
        addEnvironmentVar("pss_high_sampling_rate", globalParams.getParam("collector.collection-sampling-rate"));
        addEnvironmentVar("pss_max_trace_size", globalParams.getParam("collector.collection-file-max-size"));
        addEnvironmentVar("pcs_priority", globalParams.getParam("collector.nt-process-priority"));
        addEnvironmentVar("pss_data_file_compression", globalParams.getParam("collector.compress-data-files"));
        addEnvironmentVar("pss_hide_alter_user_paswd", globalParams.getParam("collector.hide-alter-password"));
        // Read once here and compared with "YES" by the correlation and applications-insight tests
        // below.
        String disableBitVector = globalParams.getParam("collector.disable-bit-vector");

        if (!isSymmetrixSid) {
            // insight
            if (globalParams.getBooleanParam("insightTacInstalled")) {
                // Tac fields come from TacEnvData for this host and sid.
                TacEnvData fpTacEnvData = TacEnvData.getInstance();
                addEnvironmentVar("pss_tac_installed", "YES");
                addEnvironmentVar("pss_tac_activated_fields", fpTacEnvData.getActivatedHash(hostName, oracleSid));
                addEnvironmentVar("pss_tac_additional_fields", fpTacEnvData.getAdditonalHash(hostName, oracleSid));
                addEnvironmentVar("pss_tac_folder_name", fpTacEnvData.getTacFolderName(hostName, oracleSid));
            }

            if (globalParams.getBooleanParam("insightSmartuneInstalled")) {
                addEnvironmentVar("pss_smartune_installed", "YES");
            }

            if (globalParams.getBooleanParam("alertsInstalled")) {
                addEnvironmentVar("pss_alerts_installed", "YES");
            }
        }

        if (!isSymmetrixSid && globalParams.getBooleanParam("insightORSavvyInstalled")) {
            addEnvironmentVar("pss_insight_installed", "YES");
        }
        // pss_correlation needs insightORSavvyInstalled, at least one of smartune or tac
        // installed, and disable-bit-vector other than YES.
        if (!isSymmetrixSid && globalParams.getBooleanParam("insightORSavvyInstalled") &&
            ((globalParams.getBooleanParam("insightSmartuneInstalled") ||
              globalParams.getBooleanParam("insightTacInstalled"))) && !disableBitVector.equals("YES")) {
            addEnvironmentVar("pss_correlation", "YES");
        }
        // Applications insight is on when insightOaSavvyInstalled or the OracleAppsRacInstall
        // check holds for this host and sid, and disable-bit-vector is not YES; its three settings
        // fall back to InspectConstants defaults.
        if (!isSymmetrixSid && ((globalParams.getBooleanParam("insightOaSavvyInstalled")) ||
                                (OracleAppsRacInstall.getInsightOaRacInstalled(hostName, oracleSid))) &&
            !disableBitVector.equals("YES")) {
            addEnvironmentVar("pss_oracle_application_insight", "YES");
            addEnvironmentVar("pss_oa_insight_worktype_filter",
                              globalParams.getParam("interpoint.oracle-applications.insight-worktype-filter",
                                                    Integer.toString(InspectConstants.DEFAULT_INSIGHT_OA_WORK_TYPE_FILTER)));
            addEnvironmentVar("pss_oa_insight_sort_order_desc",
                              globalParams.getParam("interpoint.oracle-applications.insight-sort-order-desc", "NO"));
            addEnvironmentVar("pss_oa_insight_keep_last_timeslices",
                              globalParams.getParam("interpoint.oracle-applications.insight-keep-last-timeslices",
                                                    Integer.toString(InspectConstants.DEFAULT_INSIGHT_OA_KEEP_LAST_TIMESLICES)));
        }
        // Alert limits are passed only with alertsInstalled set, defaulting to InspectConstants
        // values.
        if (!isSymmetrixSid && globalParams.getBooleanParam("alertsInstalled")) {
            addEnvironmentVar("pss_alerts_max_prepare_rows",
                              globalParams.getParam("collector.alerts-max-prepare-rows", Integer.toString(InspectConstants.DEFAULT_ALERTS_MAX_ROWS)));
            addEnvironmentVar("pss_alerts_keep_last_timeslices",
                              globalParams.getParam("collector.alerts-keep-last-timeslices", Integer.toString(InspectConstants.DEFAULT_ALERTS_KEEP_LAST_TIMESLICES)));
        }

        // Only the first matching flag of OROA, ORSAP, ORSBL and ORPPS sets pss_interpoint, to 1,
        // 2, 5 or 9; no match, or the "symmetrx" sid, gives 0.
        if (!isSymmetrixSid && globalParams.getBooleanParam("OROA")) {
            addEnvironmentVar("pss_interpoint", "1");
            addEnvironmentVar("pss_sap_entries", globalParams.getParam("interpoint.oracle-applications.entries"));
        } else if (!isSymmetrixSid && globalParams.getBooleanParam("ORSAP")) {
            addEnvironmentVar("pss_interpoint", "2");
            addEnvironmentVar("pss_sap_timeout", globalParams.getParam("interpoint.SAP.timeout"));
            addEnvironmentVar("pss_sap_thld_avg", globalParams.getParam("interpoint.SAP.sync-threshold-avg"));
            addEnvironmentVar("pss_sap_thld_std_var", globalParams.getParam("interpoint.SAP.sync-threshold-variance"));
            addEnvironmentVar("pss_sap_sync_count", globalParams.getParam("interpoint.SAP.sync-count"));
            addEnvironmentVar("pss_sap_sync_delay_divisor", globalParams.getParam("interpoint.SAP.sync-delay-divisor"));
            addEnvironmentVar("pss_sap_rfc_answer_divisor", globalParams.getParam("interpoint.SAP.rfc-answer-divisor"));
            addEnvironmentVar("pss_sap_rfc_timeout", globalParams.getParam("interpoint.SAP.rfc-timeout"));
            addEnvironmentVar("pss_sap_rfc_reconnect", globalParams.getParam("interpoint.SAP.rfc-reconnect"));
            addEnvironmentVar("pss_sap_max_rfc_reconnect", globalParams.getParam("interpoint.SAP.max-rfc-reconnects"));
            addEnvironmentVar("pss_sap_entries", globalParams.getParam("interpoint.SAP.entries"));
            String sapInstanceName = globalParams.getParam("sap-instance-name");
            addEnvironmentVar("pss_sap_instance_name", sapInstanceName);

            addEnvironmentVar("pss_sap_version", globalParams.getParam("interpoints.SAP.version", "31"));
            addEnvironmentVar("pss_sap_user", globalParams.getParam("interpoints.SAP.pss_sap_user"));
            addEnvironmentVar("pss_sap_server", globalParams.getParam("interpoints.SAP.pss_sap_server"));
            addEnvironmentVar("pss_sap_service", globalParams.getParam("interpoints.SAP.pss_sap_service"));
            addEnvironmentVar("pss_sap_client", globalParams.getParam("interpoints.SAP.pss_sap_client"));
            addEnvironmentVar("pss_sap_lang", globalParams.getParam("interpoints.SAP.language", "E"));
            // This password is passed as stored, without decryption.
            String sap_passwd_encrypted = globalParams.getParam("interpoints.SAP.pss_sap_password");
            if (!sap_passwd_encrypted.equals("NOT_FOUND")) {
                addEnvironmentVar("pss_sap_password", sap_passwd_encrypted);
            }

        } else if (!isSymmetrixSid && globalParams.getBooleanParam("ORSBL")) {
            addEnvironmentVar("pss_interpoint", "5");
            addEnvironmentVar("pss_siebel_srvrmgr_host", globalParams.getParam("siebel-host"));
            addEnvironmentVar("pss_siebel_srvrmgr_port", globalParams.getParam("siebel-port"));
        } else if (!isSymmetrixSid && globalParams.getBooleanParam("ORPPS")) {
            addEnvironmentVar("pss_interpoint", "9");
        } else {
            addEnvironmentVar("pss_interpoint", "0");
        }

        // Decided from the registry values pss_interpoint and pss_j2ee_installed: 0 only when the
        // first is "0" and the second is not "YES", else 1.
        if (globalParams.getParam("pss_interpoint").equals("0") && !globalParams.getParam("pss_j2ee_installed").equals("YES")) {
            addEnvironmentVar("pss_any_interpoint", "0");
        } else {
            addEnvironmentVar("pss_any_interpoint", "1");
        }

        SiteConfigParms siteConf = null;
        // A failure building the site configuration is printed and skipped, leaving pss_context
        // unset.
        try {
            siteConf = new SiteConfigParms();
            // pss_context is "PSS_" followed by the site hash.
            addEnvironmentVar("pss_context", "PSS_" + siteConf.getI3FPHash().toString());
        } catch (CommunicationException e2) {
            e2.printStackTrace();
        } catch (PssInternalException e) {
            e.printStackTrace();
        }
        String i3FPHash = null;
        if (siteConf != null) {
            try {
                i3FPHash = siteConf.getI3FPHash();
            } catch (PssInternalException e2) {
                e2.printStackTrace();
            }
        }

        String asm_passwd_encrypted;
        addEnvironmentVar("pss_asm_oracle_user", globalParams.getParam("pss_asm_oracle_user"));
        // The ASM password is passed as stored, without decryption.
        asm_passwd_encrypted = globalParams.getParam("pss_asm_oracle_password");
        if (!asm_passwd_encrypted.equals("NOT_FOUND")) {
            addEnvironmentVar("pss_asm_oracle_password", asm_passwd_encrypted);
        }
        try {
            // The same PSS_ prefixed hash is written to the oracle-instance registry; a failure is
            // printed and setup goes on.
            globalParams.setRegistry("oracle-instance", "pss_context", "PSS_" + i3FPHash);
        } catch (PssInternalException e2) {
            e2.printStackTrace();
        }

        if (!isSymmetrixSid) {
            String is_asm_in_use = globalParams.getParam("pss_asm_in_use");
            // An absent flag is stored as "false" in the registry and treated as not in use;
            // "true" in any case turns ASM on.
            if (is_asm_in_use.equals("NOT_FOUND")) {
                is_asm_in_use = "false";
                try {
                    globalParams.setRegistry("oracle-instance", "pss_asm_in_use", "false");
                } catch (PssInternalException e1) {
                    // ignored
                }
            }
            if (is_asm_in_use.toLowerCase(Locale.ENGLISH).equals("true")) {
                addEnvironmentVar("pss_asm_in_use", "YES");
                // asm_connection_string wins; otherwise a dedicated-server descriptor is built
                // from the host, the ASM port and the ASM sid as service name.
                addEnvironmentVar("pss_asm_connect_str",
                                  globalParams
                                  .getParam("asm_connection_string",
                                            "(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=" + hostName +
                                            ")(Port=" + globalParams.getParam("pss_asm_oracle_port") +
                                            ")))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=" +
                                            globalParams.getParam("pss_asm_oracle_sid") + ")(UR=A)))"));
            } else {
                addEnvironmentVar("pss_asm_in_use", "NO");
            }
            addEnvironmentVar("pss_asm_oracle_sid", globalParams.getParam("pss_asm_oracle_sid"));
            addEnvironmentVar("pss_asm_oracle_port", globalParams.getParam("pss_asm_oracle_port"));
        }

        // yes and no, in any case, are normalised in the registry to true and false; the env value
        // is YES for true or yes and NO otherwise, e.g. "Yes" gives registry true and YES, "maybe"
        // leaves the registry alone and gives NO.
        String pssReplaceConstants = globalParams.getParam("collector.ignore-consts-in-stmts");
        if (pssReplaceConstants.toLowerCase(Locale.ENGLISH).equals("yes")) {
            try {
                globalParams.setRegistry("product-oracle-instance", "collector.ignore-consts-in-stmts", "true");
            } catch (PssInternalException e1) {
                // ignored
            }
        }
        if (pssReplaceConstants.toLowerCase(Locale.ENGLISH).equals("no")) {
            try {
                globalParams.setRegistry("product-oracle-instance", "collector.ignore-consts-in-stmts", "false");
            } catch (PssInternalException e1) {
                // ignored
            }
        }
        if (pssReplaceConstants.toLowerCase(Locale.ENGLISH).equals("true") ||
            pssReplaceConstants.toLowerCase(Locale.ENGLISH).equals("yes")) {
            pssReplaceConstants = "YES";
        } else {
            pssReplaceConstants = "NO";
        }
        addEnvironmentVar("pss_replace_constants", pssReplaceConstants);
        addEnvironmentVar("pss_mutate_text", globalParams.getParam("collector.mutate-text-in-stmts", "NO"));
        addEnvironmentVar("pss_sql_hash", globalParams.getParam("collector.use-oracle-hash-values"));
        addEnvironmentVar("pss_sample_vstats", globalParams.getParam("collector.sample-vstats"));
        addEnvironmentVar("pss_wait_pcs", globalParams.getParam("collector.pcs-max-startup-wait"));
        addEnvironmentVar("pss_sql_dependency_length", globalParams.getParam("collector.sql-dependency-max-scan"));
        addEnvironmentVar("sql_piece_array_size", globalParams.getParam("collector.sql-piece-array-init-length"));
        addEnvironmentVar("session_field_for_sample_check",
                          globalParams.getParam("collector.session-validity-field"));
        addEnvironmentVar("pss_text_file_init_size", globalParams.getParam("collector.text-file-initial-size"));
        addEnvironmentVar("pss_text_file_alloc_size", globalParams.getParam("collector.text-file-increase-size"));
        addEnvironmentVar("pss_text_file_pct_free", globalParams.getParam("collector.text-file-pct-keep-free"));
        addEnvironmentVar("pss_remap_oracle_files", globalParams.getParam("collector.map-oracle-files"));
        addEnvironmentVar("DEBUG", globalParams.getParam("tuner.debug"));
        addEnvironmentVar("pss_color_massive_explain",
                          globalParams.getParam("tuner.color-massive-explain"));
        // pss_dvlp is YES only when encrypted files are not used
        String useEncryptedFiles;
        // A value from the helper file overrides the registry; only exactly "NO" turns pss_dvlp
        // on.
        if (PssHelperFileParams.useEncryptedFilesParamPresent) {
            useEncryptedFiles = PssHelperFileParams.useEncryptedFiles;
        } else {
            useEncryptedFiles = globalParams.getParam("tuner.use-encrypted-file");
        }
        if (useEncryptedFiles.equals("NO")) {
            addEnvironmentVar("pss_dvlp", "YES");
        } else {
            // the default behavior is to use encrypted file
            addEnvironmentVar("pss_dvlp", "NO");
        }
        String useQueriesIndex;
        // Same precedence: the helper file first, then tuner.use-index-file.
        if (PssHelperFileParams.useQueriesIndexParamPresent) {
            useQueriesIndex = PssHelperFileParams.useQueriesIndex;
        } else {
            useQueriesIndex = globalParams.getParam("tuner.use-index-file");
        }
        addEnvironmentVar("pss_queries_index", useQueriesIndex);
        addEnvironmentVar("pss_events", globalParams.getParam("tuner.events"));
        // OCI maps to 1 and PROC to 2; anything else gives an empty value, which addEnvironmentVar
        // drops, so pss_ora_mode is then absent.
        if (globalParams.getParam("tuner.use-proc-or-oci").equals("OCI")) {
            addEnvironmentVar("pss_ora_mode", "1");
        } else if (globalParams.getParam("tuner.use-proc-or-oci").equals("PROC")) {
            addEnvironmentVar("pss_ora_mode", "2");
        } else {
            addEnvironmentVar("pss_ora_mode", "");
        }
        // Defaults when absent: stop-exception-handling 0, event log columns 20, and later a debug
        // file size of 1000000.
        addEnvironmentVar("pss_stop_exception_handling",
                          globalParams.getParam("tuner.stop-exception-handling", "0"));
        addEnvironmentVar("pss_debug_event_log_max_cols",
                          globalParams.getParam("tuner.debug-event-log-max-cols", "20"));
        addEnvironmentVar("TIMEOUT_IN_SEC", globalParams.getParam("tuner.explain-timeout"));
        addEnvironmentVar("pss_good_chained_rows_ratio",
                          globalParams.getParam("tuner.good-chained-rows-ratio"));
        addEnvironmentVar("pss_bad_chained_rows_ratio",
                          globalParams.getParam("tuner.bad-chained-rows-ratio"));
        addEnvironmentVar("pss_good_clustering_factor_ratio",
                          globalParams.getParam("tuner.good-clustering-factor-ratio"));
        addEnvironmentVar("pss_bad_clustering_factor_ratio",
                          globalParams.getParam("tuner.bad-clustering-factor-ratio"));
        if (!globalParams.getParam("tuner.session_param").equals("NOT_FOUND")) {
            addEnvironmentVar("pss_session_param", globalParams.getParam("tuner.session_param"));
        }
        addEnvironmentVar("pss_debug_file_size", globalParams.getParam("tuner.debug-file-size", "1000000"));

        // Tablespace file, size and name for tables, indexes and temp are copied straight from the
        // installation parameters.
        addEnvironmentVar("tbs_tables_file", globalParams.getParam("installation.tbs-tables-file"));
        addEnvironmentVar("tbs_tables_size", globalParams.getParam("installation.tbs-tables-size"));
        addEnvironmentVar("tbs_tables_name", globalParams.getParam("installation.tbs-tables-name"));

        addEnvironmentVar("tbs_indexes_file", globalParams.getParam("installation.tbs-indexes-file"));
        addEnvironmentVar("tbs_indexes_size", globalParams.getParam("installation.tbs-indexes-size"));
        addEnvironmentVar("tbs_indexes_name", globalParams.getParam("installation.tbs-indexes-name"));

        String tbs_temp_name;
        addEnvironmentVar("tbs_temp_file", globalParams.getParam("installation.tbs-temp-file"));
        addEnvironmentVar("tbs_temp_size", globalParams.getParam("installation.tbs-temp-size"));
        tbs_temp_name = globalParams.getParam("installation.tbs-temp-name");
        addEnvironmentVar("tbs_temp_name", tbs_temp_name);

        String dba_passwd_encrypted;
        addEnvironmentVar("dba_oracle_user", globalParams.getParam("connection.dba_user"));
        dba_passwd_encrypted = globalParams.getParam("connection.dba_password");
        // The DBA password is decrypted whether or not the program runs here; a failure is logged
        // and the variable left out.
        if (!dba_passwd_encrypted.equals("NOT_FOUND")) {
            try {
                String dba_passwd = new I3Encrypt().decrypt(dba_passwd_encrypted);
                addEnvironmentVar("dba_oracle_password", dba_passwd);
            } catch (Exception e) {
                PssOracleFpLoggers.mainLogger.fine("-1", "Error in decrypting dba_oracle_password for oracle sid",
                                                   new Object[] { oracleSid, e });
            }
        }

        // Caller properties come after the built-in entries, so a same-named one wins at start;
        // the PW, "symmetrx", what-if, recommend and dynamic entries added later win over them in
        // turn.
        if ((additionalProperties != null) && (!additionalProperties.isEmpty())) {
            addEnvironmentVars(additionalProperties);
        }

        // PW parameters

        addEnvironmentVar("pss_rep_min_inoracle", globalParams.getParam("pw." + "statement-min-in-oracle"));
        // pw.pw_session_param is passed only when it does not read as "NOT_FOUND".
        if (!globalParams.getParam("pw.pw_session_param").equals("NOT_FOUND")) {
            addEnvironmentVar("pss_pw_session_param", globalParams.getParam("pw.pw_session_param"));
        }

        // Without a pw.user the PW block is skipped and pss_pw_exists is NO.
        if (globalParams.getParam("pw.user").equals("NOT_FOUND")) {
            addEnvironmentVar("pss_pw_exists", "NO");
        } else {
            // pw_host feeds both pss_pw_host and the PW connect string below.
            String pw_host = globalParams.getParam("pw.host");
            addEnvironmentVar("pss_pw_user", globalParams.getParam("pw.user"));
            addEnvironmentVar("pss_pw_host", pw_host);
            addEnvironmentVar("pss_pw_port", globalParams.getParam("pw.port"));
            addEnvironmentVar("pss_pw_sid", globalParams.getParam("pw.db-name"));

            String pw_passwd = globalParams.getParam("pw.password");
            if (pw_passwd.equals("NOT_FOUND")) {
                addEnvironmentVar("pss_pw_password", pw_passwd);
            } else {
                String real_pw_passwd;
                // As with the main password, decryption happens only when running here, and a
                // failure leaves pss_pw_password unset.
                if (runOnFp) {
                    try {
                        real_pw_passwd = new I3Encrypt().decrypt(pw_passwd);
                        addEnvironmentVar("pss_pw_password", real_pw_passwd);
                    } catch (Exception e) {
                        PssOracleFpLoggers.mainLogger.fine("-1", "Error in decrypting pss_pw_password for oracle sid",
                                                           new Object[] { oracleSid, e });
                    }
                } else {
                    real_pw_passwd = pw_passwd;
                    addEnvironmentVar("pss_pw_password", real_pw_passwd);
                }
            }

            String pwConnectionURL = globalParams.getParam("pw.url");
            // The service form is used only when pw.url has a '/' past its first character and
            // text after its last '/', e.g. "h1:1521/PWDB" gives SERVICE_NAME=PWDB; otherwise the
            // descriptor uses pw.db-name as SID, and tuner.pw_connection_string overrides both.
            if ((pwConnectionURL == null) ||
                (pwConnectionURL.lastIndexOf("/") <= 0) ||
                (pwConnectionURL.lastIndexOf("/") >= pwConnectionURL.length() - 1)) {
                addEnvironmentVar("pss_pw_connect_str",
                                  globalParams
                                  .getParam("tuner.pw_connection_string",
                                            "(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(Host=" + pw_host +
                                            ")" + "(Port=" + globalParams.getParam("pw.port") + ")))" +
                                            "(CONNECT_DATA=(SID=" + globalParams.getParam("pw.db-name") + ")))"));
            } else {
                String serviceName = pwConnectionURL.substring(pwConnectionURL.lastIndexOf("/") + 1);
                addEnvironmentVar("pss_pw_connect_str",
                                  globalParams
                                  .getParam("tuner.pw_connection_string",
                                            "(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(Host=" + pw_host +
                                            ")" + "(Port=" + globalParams.getParam("pw.port") + ")))" +
                                            "(CONNECT_DATA=(SERVICE_NAME=" + serviceName + ")))"));

            }
            addEnvironmentVar("pss_pw_exists", "YES");
        }

        // Symmetrix parameters
        if (isSymmetrixSid) {
            // These come after the earlier password and collector entries, so for the "symmetrx"
            // sid start uses "/" as password and the storage.symmetrix history settings.
            addEnvironmentVar("pss_oracle_password", "/");
            addEnvironmentVar("pss_time_slice", globalParams.getParam("storage.symmetrix.time-slice-length"));
            addEnvironmentVar("pss_hist_files", globalParams.getParam("storage.symmetrix.number-hist-file"));
            addEnvironmentVar("pss_max_hist_size", globalParams.getParam("storage.symmetrix.hist-size"));
        }

        // What-If parameters
        addEnvironmentVar("pss_whatif_top_statements_number",
                          globalParams.getParam("what-if.top-statements-number"));
        addEnvironmentVar("pss_whatif_population_by_timeframe",
                          globalParams.getParam("what-if.get-population-by-time-frame"));

        // Recommend parameters
        addEnvironmentVar("pss_recommend_min_table_blocks",
                          globalParams.getParam("recommend.min-table-blocks"));
        // Recommend and what-if settings are copied one to one from their registry keys, dropped
        // when empty.
        addEnvironmentVar("pss_recommend_first_col_min_FF",
                          globalParams.getParam("recommend.first-col-min-FF"));
        addEnvironmentVar("pss_recommend_other_col_min_FF",
                          globalParams.getParam("recommend.other-col-min-FF"));
        addEnvironmentVar("pss_recommend_max_cols", globalParams.getParam("recommend.max-cols"));
        addEnvironmentVar("pss_recommend_satisfy_FF", globalParams.getParam("recommend.satisfy-FF"));
        addEnvironmentVar("pss_recommend_satisfy_rows", globalParams.getParam("recommend.satisfy-rows"));
        addEnvironmentVar("pss_recommend_CF_adjust", globalParams.getParam("recommend.CF-adjust"));
        addEnvironmentVar("pss_recommend_max_val_pct", globalParams.getParam("recommend.max-val-pct"));
        addEnvironmentVar("pss_recommend_gather_miss_stats",
                          globalParams.getParam("recommend.gather-miss-stats"));
        addEnvironmentVar("pss_recommend_del_gathered_stats",
                          globalParams.getParam("recommend.del-gathered-stats"));
        addEnvironmentVar("pss_recommend_pctfree", globalParams.getParam("recommend.pctfree"));
        addEnvironmentVar("pss_recommend_rowid_len", globalParams.getParam("recommend.rowid-len"));
        addEnvironmentVar("pss_recommend_max_days_for_analyze",
                          globalParams.getParam("recommend.max-days-for-analyze"));
        addEnvironmentVar("pss_recommend_bitmap_col_min_FF",
                          globalParams.getParam("recommend.bitmap-col-min-FF"));
        addEnvironmentVar("pss_recommend_bitmap_col_max_FF",
                          globalParams.getParam("recommend.bitmap-col-max-FF"));
        addEnvironmentVar("pss_recommend_min_num_of_bitmap_indexes",
                          globalParams.getParam("recommend.min-num-of-bitmap-indexes"));
        addEnvironmentVar("pss_recommend_bitmap_min_rows",
                          globalParams.getParam("recommend.bitmap-min-rows"));
        addEnvironmentVar("pss_recommend_partition_min_rows",
                          globalParams.getParam("recommend.partition-min-rows"));
        addEnvironmentVar("pss_recommend_partition_min_blocks",
                          globalParams.getParam("recommend.partition-min-blocks"));

        // Defaults when absent: false for ignoring the dispatcher and 5 for the prepare delay.
        addEnvironmentVar("pss_instance_statistics_ignore_dispatcher",
                          globalParams.getParam("instance-statistics.ignore-dispatcher", "false"));
        
        addEnvironmentVar("pss_start_prepare_time_after_end_of_slice",
                          globalParams.getParam("start-prepare-time-after-end-of-slice", "5"));

        // Dynamic env vars
        loadDynamicProperties();
    }

    private void loadDynamicProperties() {
        PssOracleFpLoggers.mainLogger.fine("Starting to load dynamic properties...");
        Element root = null;
        try {
            // The path is relative; any read or parse failure is logged and the object keeps its
            // env without dynamic entries.
            root = (new SAXBuilder()).build(confFilePath).getRootElement();
        } catch (Exception e) {
            PssOracleFpLoggers.mainLogger.fine("Failed loading environment variables file " + confFilePath, e);
            return;
        }

        PssOracleFpLoggers.mainLogger.fine("Starting to load common dynamic properties...");
        // The shared section applies to every object set up here; after it, only one of the tuner
        // section (running here) or the collector section (remote) is loaded.
        loadDynamicProperties(root.getChild("shared"));

        if (runOnFp) {
            PssOracleFpLoggers.mainLogger.fine("Starting to load tuner dynamic properties...");
            loadDynamicProperties(root.getChild("tuner"));
        } else /* runOnFp true only when running pss_tuner */ {
            PssOracleFpLoggers.mainLogger.fine("Starting to load collector dynamic properties...");
            loadDynamicProperties(root.getChild("collector"));
        }

        PssOracleFpLoggers.mainLogger.fine("Finished loading dynamic properties.");
    }

    private void loadDynamicProperties(final Element conf) {
        // A missing section is skipped.
        if (conf == null) {
            return;
        }
        List varsConf = conf.getChildren("var");
        String registryName = null;
        String reName = null;
        String defaultValue = null;

        for (Iterator it = varsConf.iterator(); it.hasNext(); ) {
            final Element varConf = (Element)it.next();
            try {
                // An element without the name attribute is logged and skipped; the remaining
                // elements still load.
                XMLUtils.validateAttributes(varMandatoryTags, varConf.getAttributes());
            } catch (IllegalArgumentException iae) {
                PssOracleFpLoggers.mainLogger.fine("Failed loading environment variable. " +
                                                   "Some of the following mandatory attributes are missing: " +
                                                   varMandatoryTags, iae);
                continue;
            }

            registryName = varConf.getAttributeValue("name");
            reName = varConf.getAttributeValue("rename");
            defaultValue = varConf.getAttributeValue("default");
            // Without rename the env name equals the registry name; e.g. <var name="collector.x"
            // rename="pss_x" default="5"/> adds pss_x with the value of collector.x, or with 5
            // when getParam falls back to the default.
            if (reName == null) {
                reName = registryName;
            }

            PssOracleFpLoggers.mainLogger.fine("Adding env var: registryName=" + registryName + ",rename=" + reName +
                                               ", default=" + defaultValue);
            // Without a default, getParam's own result is passed, and an empty result adds
            // nothing.
            if (defaultValue == null) {
                addEnvironmentVar(reName, globalParams.getParam(registryName));
            } else {
                addEnvironmentVar(reName, globalParams.getParam(registryName, defaultValue));
            }
        }
    }
}
