package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTrace;
import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTraceLevel;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides a launcher for Java programs emanating from the specified plug-in.
 * <p>
 * <b>Example:</b><br>
 * <code>
 * PlugInLauncher.main("myplugin", "plugin.HelloWorld", args);
 * </code>
 * <p>
 * <b>Example:</b><br>
 * <code>
 * java com.sydalia.javaperf.plugin.PlugInLauncher [-D&lt;property&gt;=&lt;value&gt;] &lt;plugIn&gt; &lt;mainClassName&gt; &lt;args&gt;
 * </code>
 * <p>
 *
 */
public class PlugInLauncher {

    /**
     * Launches the specified Java program.
     * <p>
     *
     * @param args launcher arguments
     * @throws Exception if running the Java program results in an exception
     */
    public static void main(String[] args) throws Exception {
        PlugInLauncher instance = new PlugInLauncher(args);
        instance.run();
    }

    /**
     * Launches the specified Java program.
     * <p>
     *
     * @param plugInName plug-in from which the program is loaded
     * @param mainClassName name of the program's main class
     * @param args program arguments
     * @throws Exception if running the Java program results in an exception
     */
    public static void main(String plugInName, String mainClassName, String[] args) throws Exception {
        PlugInLauncher instance = new PlugInLauncher(plugInName, mainClassName, args);
        instance.run();
    }

    /**
     * Creates a new launcher for the specified Java program.
     * <p>
     *
     * @param args command arguments
     */
    private PlugInLauncher(String[] args) {
        // A mutable copy is needed because the parsing steps remove items from the front, and the
        // list from Arrays.asList cannot shrink.
        arguments = new LinkedList(Arrays.asList(args));
        trace = BootstrapTrace.getInstance(PlugInLauncher.class);
    }

    /**
     * Creates a new launcher for the specified Java program.
     * <p>
     *
     * @param plugInName plug-in from which the program is loaded
     * @param mainClassName name of the program's main class
     * @param args program arguments
     */
    private PlugInLauncher(String plugInName, String mainClassName, String[] args) {
        arguments = new LinkedList(Arrays.asList(args));
        // The name is inserted at index 0 first and the plug-in name after it, which gives the
        // order plug-in, main class, arguments, the same as the command-line form.
        arguments.add(0, mainClassName);
        arguments.add(0, plugInName);
        trace = BootstrapTrace.getInstance(PlugInLauncher.class);
    }

    /**
     * Launches the specified Java program.
     * <p>
     *
     * @throws Exception if running the Java program results in an exception
     */
    private void run() throws Exception {

        // Parse the command arguments.

        processOptions();
        // Options must be consumed first, so that the plug-in name and main class are the next two
        // arguments.
        processMainClass();

        // Get the class loader to load the main class: the plug-in's class
        // loader, unless the plug-in named is this package itself.

        ClassLoader classLoader;
        // This throws NullPointerException if no plug-in name was given. The package name is a
        // special case that loads from this class's own loader.
        if (!plugIn.equals("com.sydalia.javaperf.plugin")) {
            // The result is ignored; this call is made only so the plug-in is created before its
            // class loader is fetched.
            PlugInManager.getInstance().getPlugIn(plugIn);
            classLoader = PlugInManager.getInstance().getPlugInClassLoader(plugIn);
        } else {
            classLoader = this.getClass().getClassLoader();
        }
        Class mainClass = null;
        try {

            // Load the specified main class.

            String className = mainClassName.replace('/', '.');
            mainClass = classLoader.loadClass(className);

        } catch (ClassNotFoundException e) {
            throw new CommandUsageException("error.command.mainClassNotFound", mainClassName);
        } catch (Throwable t) {
            throw new CommandUsageException(t, "error.command.mainClassNotFound", mainClassName);
        }
        trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[] {"mainClass", mainClass});

        // Get the main method for the program.

        Method mainMethod = mainClass.getDeclaredMethod("main", new Class[] {String[].class});
        trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[] {"main", mainMethod});

        // Invoke the main method for the program.

        mainMethod.invoke(mainClass, new Object[] {(String[]) arguments.toArray(new String[arguments.size()])});

    }

    /**
     * Process option command arguments.  On return, the command arguments list (the <code>arguments</code> of this class) no longer contains the leading options.
     * <p>
     *
     * @throws CommandException thrown if a command usage error or trouble
     *   running the command is encountered
     */
    private void processOptions() throws CommandException {

        // Process each of the options ...

        while (true) {
            String option = peekArgument(arguments);
            // Option parsing stops at the first argument that does not start with "-", and also at
            // "-jar", which is left in place.
            if (option == null || !option.startsWith("-") || "-jar".equals(option)) {
                return;
            }
            option = getArgument(arguments);
            if (option.startsWith("-D")) {
                processSetSystemProperty(option);
            } else {
                throw new CommandUsageException("error.command.unrecognizedOption", option);
            }
        }

    }

    /**
     * Parse the specified "-D" command.
     * <p>
     *
     * @param option command option to parse
     */
    private void processSetSystemProperty(String option) {

        try {

            // Trace.

            trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[] {"processSetSystemProperty(java.lang.String)", "option", option});

            // Process the command.

            String name;
            String value;
            int equalIndex = option.indexOf("=");
            // "-Dname" with no "=" sets the property to an empty string; "-Dname=a=b" gives the
            // value "a=b".
            if (equalIndex < 0) {
                name = option.substring(2);
                value = "";
            } else {
                name = option.substring(2, equalIndex);
                value = option.substring(equalIndex + 1);
            }
            trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[] {"name", name, "value", value});

            // Set the system property.

            BootstrapProperties.getInstance().setProperty(name, value);

        } finally {

            // Trace.

            trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[] {"processSetSystemProperty(java.lang.String)"});

        }

    }

    /**
     * Process main class command arguments.  On return, the command arguments list (the <code>arguments</code> of this class) holds only the program arguments.
     * <p>
     *
     * @throws CommandException thrown if a command usage error or trouble
     *   running the command is encountered
     */
    private void processMainClass() throws CommandException {

        try {

            // Trace.

            trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[] {"processMainClass(java.util.List)", "arguments", arguments});

            // Verify that there is a main class option.

            String arg = peekArgument(arguments);
            if (arg == null) {
                // Only the first argument is checked here, so when the main class is missing,
                // mainClassName becomes null and the failure comes later, during loading.
                throw new CommandUsageException("error.command.mainClassNotSpecified");
            }

            // Save the plug-in name and main class name.

            plugIn = getArgument(arguments);
            mainClassName = getArgument(arguments);
            trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[] {"plugIn", plugIn, "mainClassName", mainClassName});

        } finally {

            // Trace.

            trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[] {"processMainClass(java.util.List)"});

        }

    }

    private String peekArgument(List arguments) {

        String argument = null;
        try {

            // Trace.

            trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[] {"peekArgument(java.util.List)", "arguments", arguments});

            // If there is a command argument then return it without removing it.

            if (arguments.size() >= 1) {
                argument = (String) arguments.get(0);
            }

            return argument;

        } finally {

            // Trace.

            trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[] {"peekArgument(java.util.List)", "return", argument});

        }

    }

    private String getArgument(List arguments) {

        String argument = null;
        try {

            // Trace.

            trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[] {"getArgument(java.util.List)", "arguments", arguments});

            // If there is a command argument then extract it.

            if (arguments.size() >= 1) {
                argument = (String) arguments.remove(0);
            }

            return argument;

        } finally {

            // Trace.

            trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[] {"getArgument(java.util.List)", "return", argument});

        }

    }

    private BootstrapTrace trace;
    private final List arguments;
    private String plugIn;
    private String mainClassName;

}
