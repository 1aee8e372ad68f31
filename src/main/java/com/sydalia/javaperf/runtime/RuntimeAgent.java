package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.lib.config.ConfigPlugIn;
import com.sydalia.javaperf.lib.config.JVMConfiguration;
import com.sydalia.javaperf.lib.config.PersistentObjectListenable;
import com.sydalia.javaperf.lib.config.PersistentObjectListener;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.trace.TraceListener;
import com.sydalia.javaperf.util.ConfigManager;
import com.sydalia.javaperf.util.Configuration;
import com.sydalia.javaperf.util.ConfigurationListener;
import com.sydalia.javaperf.util.Pattern;
import com.sydalia.javaperf.util.StringBufferWriter;
import com.sydalia.javaperf.util.SystemConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Precise Runtime Agent.
 *
 * The RuntimeAgent listens for incoming commands on a configured port.
 *
 */
public abstract class RuntimeAgent {
    /**
     * Both the system configuration and the JVM configuration trigger a full reconfiguration. The
     * final call applies the current settings once.
     */
    public static void start() {
        SystemConfiguration.getInstance().addConfigurationListener(new ConfigurationListener() {
            public void configurationChanged(Configuration configuration) {
                RuntimeAgent.configurationChanged();
            }
        });
        ((PersistentObjectListenable) getJvmConfig()).addConfigurationListener(new PersistentObjectListener() {
            public void onConfigEvent() {
                RuntimeAgent.configurationChanged();
            }
        });
        configurationChanged();
    }

    /**
     * Each step runs on every change, even if only an unrelated property changed.
     */
    private static void configurationChanged() {
        configureRuntimeAgent();
        configureDumpOnExitHook();
        configureMetricsClassHandles();
    }

    private static void configureRuntimeAgent() {
        if (diagnostic)
            trace.log(TraceLevel.DIAGNOSTIC, "Configuring RuntimeAgent.");

        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();

        synchronized (runtimeAgentThreadLock) {
            // An explicit port property takes precedence over direct-connect settings. With
            // neither, no agent thread is started after the old one is killed.
            Integer runtimeAgentPort = systemConfiguration.getInteger("indepth.j2ee.runtime.runtimeAgent.port");
            if (runtimeAgentPort != null) {
                trace.log(TraceLevel.WARNING,
                        "JVM direct connect settings will be overridden by the indepth.j2ee.runtime.runtimeAgent.port property. To use the standard direct connect configuration found in collector.xml, do not set this property.");
            } else {
                if (getJvmConfig().getIXPDirectConnectEnabled())
                    runtimeAgentPort = new Integer(getJvmConfig().getIXPDirectConnectPort());
            }

            // The old thread is stopped first so its port is released before a new socket binds.
            // If kill is interrupted, nothing new starts and the field keeps the old thread.
            if (runtimeAgentThread != null) {
                try {
                    runtimeAgentThread.kill();
                } catch (InterruptedException unexpected) {
                    trace.log(TraceLevel.ERROR, "unexpected", unexpected);
                    return;
                }
            }

            if (runtimeAgentPort != null) {
                if (diagnostic)
                    trace.log(TraceLevel.DEBUG, "tcp_service", new Object[] {"started", runtimeAgentPort});

                try {
                    // If binding fails, the error is traced and the field still refers to the
                    // killed thread. Calling kill on it again is a no-op because its flag is
                    // already false.
                    runtimeAgentThread = new RuntimeAgentThread(createServerSocket(runtimeAgentPort.intValue()));
                    runtimeAgentThread.start();
                    // Blocks, while holding the lock, until run has set the running flag.
                    runtimeAgentThread.waitUntilRunning();
                } catch (Throwable unexpected) {
                    trace.log(TraceLevel.ERROR, "unexpected", unexpected);
                }
            }
        }
    }

    private static ServerSocket createServerSocket(final int port) throws IOException {
        return new ServerSocket(port);
    }

    /**
     * The hook is registered at most once and cannot be unregistered. Later changes only swap its
     * file, and a null file turns it into a no-op.
     */
    private static void configureDumpOnExitHook() {
        final String DUMP_ONSHUTDOWN = "indepth.j2ee.runtime.runtimeAgent.dumpOnExit";

        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();

        synchronized (dumpOnExitHookLock) {
            String file = systemConfiguration.getProperty(DUMP_ONSHUTDOWN);
            if (file != null) {
                try {
                    if (dumpOnExitHook == null) {
                        dumpOnExitHook = new DumpOnExitHook();
                        Runtime.getRuntime().addShutdownHook(dumpOnExitHook);
                        trace.log(TraceLevel.DEBUG, "shutdown_hook", new String[] { "added" });
                    }

                    dumpOnExitHook.setFile(new File(file));
                    if (diagnostic)
                        trace.log(TraceLevel.DEBUG, "shutdown_hook", new String[] { "enabled", file });
                } catch (Throwable unexpected) {
                    trace.log(TraceLevel.ERROR, "unexpected", unexpected);
                }
            } else if (dumpOnExitHook != null) {
                dumpOnExitHook.setFile(null);
                if (diagnostic)
                    trace.log(TraceLevel.DEBUG, "shutdown_hook", new String[] { "disabled" });
            }
        }
    }

    private static void configureMetricsClassHandles() {
        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();

        // The configuration property overrides the JVM system property read in the static block.
        MetricsClassHandle.setDefaultConditional(CalleeConditionalType.CORRELATION,
                systemConfiguration.getBoolean("indepth.j2ee.runtime.defaultCorrelationConditional", defaultCorrelationConditional));
    }

    // ////////////////////////////////////////////////////////////////////////
    // Convenience methods.
    // ////////////////////////////////////////////////////////////////////////

    /**
     * @see RuntimePlugIn#connect(String, ClientType)
     */
    public static RuntimeAgent connect(String urn, ClientType clientType) throws MalformedURLException {
        return RuntimePlugIn.getInstance().connect(urn, clientType);
    }

    /**
     * @see RuntimePlugIn#connect(InetAddress, int, ClientType)
     */
    public static RuntimeAgent connect(InetAddress host, int port, ClientType clientType) {
        return RuntimePlugIn.getInstance().connect(host, port, clientType);
    }

    /**
     * @see RuntimePlugIn#connect(ClientType)
     */
    public static RuntimeAgent connect(ClientType clientType) {
        return RuntimePlugIn.getInstance().connect(clientType);
    }

    /**
     * A null client type is stored as UNKNOWN.
     */
    protected RuntimeAgent(ClientType clientType) {
        if (clientType == null)
            clientType = ClientType.UNKNOWN;
        this.clientType = clientType;
    }

    public ClientType getClientType() {
        return this.clientType;
    }

    /**
     * Dump the profiling data to the file specified in the local filesystem.
     */
    public abstract void dump(File file);

    /**
     * Retrieve class instance data, which is passed to the specified
     * listener.
     *
     * @see ClassInstanceData
     */
    public abstract void getClassInstanceData(GetClassInstanceDataListener listener);

    public abstract boolean isInstrumented(String className);

    /**
     * Generate a thread dump.
     */
    public abstract void generateThreadDump();

    /**
     * Generate a dump of the handle manager information.
     *
     * @see HandleManager
     */
    public abstract void generateHandleManagerDump();

    /**
     * Enable or disable callee conditional instrumentation for the specified
     * patterns and conditional type.
     */
    public abstract void setCalleeConditionalEnabled(Pattern[] pattern, CalleeConditionalType calleeConditionalType, boolean enable, SetCalleeConditionalEnabledListener1 listener);

    /**
     * Enable or disable callee conditional instrumentation for the specified
     * patterns and conditional type.
     */
    public abstract void setCalleeConditionalEnabled(Pattern[] pattern, CalleeConditionalType calleeConditionalType, boolean enable, SetCalleeConditionalEnabledListener2 listener);

    /**
     * Enable or disable caller conditional instrumentation for the specified
     * patterns and conditional type.
     */
    public abstract void setCallerConditionalEnabled(Pattern[][] pattern, CallerConditionalType callerConditionalType, boolean enable, SetCallerConditionalEnabledListener1 listener);

    /**
     * Enable or disable caller conditional instrumentation for the specified
     * patterns and conditional type.
     */
    public abstract void setCallerConditionalEnabled(Pattern[][] pattern, CallerConditionalType callerConditionalType, boolean enable, SetCallerConditionalEnabledListener2 listener);

    /**
     * Executes a {@link RuntimeAgentCommand} in this VM.
     */
    public abstract void execute(RuntimeAgentCommand runtimeServerCommand) throws Exception;

    /**
     * Listener for class instance data.
     * @see #getClassInstanceData(GetClassInstanceDataListener)
     */
    public static abstract class GetClassInstanceDataListener {
        /**
         * Callback method called with the number of class instance data
         * items.
         */
        public void receivedClassInstanceDataCount(int count) {
        }

        /**
         * Callback method called when new data is collected. New data is given
         * in the form of a ClassInstanceData object.
         */
        public void receivedClassInstanceData(ClassInstanceData classInstanceData) {
        }
    }

    /**
     * Callback listener for the {@link RuntimeAgent#setCalleeConditionalEnabled(Pattern[],
     * CalleeConditionalType, boolean, SetCalleeConditionalEnabledListener1)}
     * method.
     */
    public static abstract class SetCalleeConditionalEnabledListener extends SetCalleeConditionalEnabledListener1 {
    }

    /**
     * Callback listener for the {@link RuntimeAgent#setCalleeConditionalEnabled(Pattern[],
     * CalleeConditionalType, boolean, SetCalleeConditionalEnabledListener1)}
     * method.
     */
    public static abstract class SetCalleeConditionalEnabledListener1 {
        /**
         * Callback to pass back to the client which conditional instrumentation
         * is still turned on.
         */
        public void receivedMethodData(String className, String methodName, String signature, boolean enabled) {
        }
    }

    /**
     * Callback listener for the {@link RuntimeAgent#setCalleeConditionalEnabled(Pattern[],
     * CalleeConditionalType, boolean,
     * SetCalleeConditionalEnabledListener2)} method. An instrumented method
     * must override one or more of the <code>receivedMethodData</code>
     * methods.
     *
     * @see RuntimeAgent#setCalleeConditionalEnabled(Pattern[],
     *      CalleeConditionalType, boolean,
     *      SetCalleeConditionalEnabledListener2)
     */
    public static abstract class SetCalleeConditionalEnabledListener2 {

        /**
         * Callback to pass back to the client which conditional instrumentation
         * is still turned on.
         */
        public void receivedMethodData(String className, String methodName, String signature, int not, int enabled) {
        }
    }

    /**
     * Callback listener for the {@link RuntimeAgent#setCallerConditionalEnabled(Pattern[][],
     * CallerConditionalType, boolean, SetCallerConditionalEnabledListener1)}
     * method.
     */
    public static abstract class SetCallerConditionalEnabledListener extends SetCallerConditionalEnabledListener1 {
    }

    /**
     * Callback listener for the {@link RuntimeAgent#setCallerConditionalEnabled(Pattern[][],
     * CallerConditionalType, boolean, SetCallerConditionalEnabledListener1)}
     * method.
     */
    public static abstract class SetCallerConditionalEnabledListener1 {
        /**
         * Callback to pass back to the client which conditional instrumentation
         * is still turned on.
         */
        public void receivedMethodData(String className, String methodName, String signature, String classNameOfCallee, String methodNameOfCallee,
                String signatureOfCallee, boolean enabled) {
        }
    }

    /**
     * Callback listener for the {@link RuntimeAgent#setCallerConditionalEnabled(Pattern[][],
     * CallerConditionalType, boolean,
     * SetCallerConditionalEnabledListener2)} method. An instrumented method
     * must override one or more of the <code>receivedMethodData</code>
     * methods.
     *
     * @see RuntimeAgent#setCallerConditionalEnabled(Pattern[][],
     *      CallerConditionalType, boolean,
     *      SetCallerConditionalEnabledListener2)
     */
    public static abstract class SetCallerConditionalEnabledListener2 {
        /**
         * Callback to pass back to the client which conditional instrumentation
         * is still turned on.
         */
        public void receivedMethodData(String className, String methodName, String signature, String classNameOfCallee, String methodNameOfCallee,
                String signatureOfCallee, int not, int enabled) {
        }
    }

    /**
     * Writes a single zero byte. Failures are only traced at DEBUG and never thrown.
     */
    protected static void finish(final OutputStream out) {
        try {
            out.write(0);
        } catch (Throwable ignored) {
            trace.log(TraceLevel.DEBUG, "ignored", ignored);
        }
    }

    /**
     * Reads and discards a single byte. Failures are only traced at DEBUG and never thrown.
     */
    protected static void finish(final InputStream in) {
        try {
            in.read();
        } catch (Throwable ignored) {
            trace.log(TraceLevel.DEBUG, "ignored", ignored);
        }
    }

    /**
     * Convenience method to get a String representation of an Agent.
     *
     */
    public String toString() {
        StringBufferWriter out = new StringBufferWriter();
        dumpOn(out, "");
        return out.toString();
    }

    public String toString(StringBuffer stringBuffer, String prefix) {
        StringBufferWriter out = new StringBufferWriter(stringBuffer);
        dumpOn(out, prefix);
        return out.toString();
    }

    public void dumpOn(final PrintWriter out) {
        dumpOn(out, "");
    }

    public abstract void dumpOn(final PrintWriter out, String prefix);

    private ClientType clientType = ClientType.UNKNOWN;

    // ////////////////////////////////////////////////////////////////////////
    // Private
    // ////////////////////////////////////////////////////////////////////////

    private static class RuntimeAgentThread extends Thread {
        /**
         * Daemon, so this thread never keeps the JVM alive.
         */
        private RuntimeAgentThread(final ServerSocket serverSocket) {
            this.serverSocket = serverSocket;
            setDaemon(true);
            setName("Precise-Runtime-Agent");
            setPriority(MIN_PRIORITY);
        }

        /**
         * Sets the flag and notifies before the accept loop, which releases waitUntilRunning.
         */
        public void run() {
            // If accept throws, socket still holds the previous connection, and the finally block
            // closes it again. Closing an already closed socket has no effect.
            Socket socket = null;
            synchronized (this.running) {
                this.running[0] = true;
                this.running.notifyAll();
            }

            while (this.running[0]) {
                try {
                    // Connections are handled one at a time on this thread. The next accept waits
                    // until process returns.
                    socket = this.serverSocket.accept();
                    RuntimePlugIn.getInstance().process(socket.getInputStream(), socket.getOutputStream());
                } catch (Throwable ignored) {
                    trace.log(TraceLevel.WARNING, this, "ignored", ignored);
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Throwable ignored) {
                            trace.log(TraceLevel.WARNING, this, "ignored", ignored);
                        }
                    }
                }
            }
        }

        /**
         * Waits under the lock until run has started. An interrupt ends the wait silently.
         */
        public void waitUntilRunning() {
            if (!this.running[0]) {
                synchronized (this.running) {
                    try {
                        while (!this.running[0])
                            this.running.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }

        public void kill() throws InterruptedException {
            if (this.running[0]) {
                synchronized (this.running) {
                    // The flag is cleared before the socket is closed, so the loop exits once the
                    // pending accept throws.
                    this.running[0] = false;
                    this.running.notifyAll();

                    // Closing the server socket releases a blocking accept().
                    try {
                        this.serverSocket.close();
                    } catch (Throwable ignored) {
                        trace.log(TraceLevel.DEBUG, this, "ignored", ignored);
                    }

                    interrupt();

                    try {
                        while (this.running[0])
                            this.running.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }

        private final boolean[] running = new boolean[1];
        private final ServerSocket serverSocket;
    }

    private static class DumpOnExitHook extends Thread {
        /**
         * A null file means dumping is disabled, even though the hook stays registered.
         */
        public void run() {
            File file = this.file;
            if (file == null)
                return;

            // Dumps through an in-process connection with client type ICU.
            RuntimeAgent.connect(ClientType.ICU).dump(file);
        }

        public void setFile(final File file) {
            this.file = file;
        }

        private File file;
    }

    private static RuntimeAgentThread runtimeAgentThread;
    /**
     * Separate locks, so reconfiguring the agent thread and the exit hook never block each other.
     */
    private static Object runtimeAgentThreadLock = new Object() {};
    private static DumpOnExitHook dumpOnExitHook;
    private static Object dumpOnExitHookLock = new Object() {};
    private static final Trace trace = Trace.getInstance(RuntimeAgent.class);
    /**
     * These flags are refreshed by the trace listener registered in the static block below.
     */
    private static boolean debug = trace.isTraceLevelEnabled(TraceLevel.DEBUG), verbose = trace.isTraceLevelEnabled(TraceLevel.VERBOSE), diagnostic = trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC);
    private static JVMConfiguration jvmConfig = getJvmConfig();
    private static boolean defaultCorrelationConditional;

    /**
     * Create the JVM configuration from the collector.xml file.
     *
     * @return JVMConfiguration
     */
    private static JVMConfiguration getJvmConfig() {
        File collectorXmlFile = new File(ConfigManager.getConfigDirectoryName(), "collector.xml");
        String jvmName = ConfigManager.getFullyQualifiedServerId();
        return ConfigPlugIn.getInstance().createJVMConfiguration(collectorXmlFile, jvmName);
    }

    static {
        trace.addTraceListener(new TraceListener() {
            public void traceChanged(Trace trace) {
                debug = trace.isTraceLevelEnabled(TraceLevel.DEBUG);
                verbose = trace.isTraceLevelEnabled(TraceLevel.VERBOSE);
                diagnostic = trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC);
            }
        });
        // Boolean.getBoolean is true only when the JVM system property equals "true", ignoring
        // case. Otherwise this is false.
        defaultCorrelationConditional = Boolean.getBoolean("indepth.j2ee.runtime.defaultCorrelationConditional");
    }
}
