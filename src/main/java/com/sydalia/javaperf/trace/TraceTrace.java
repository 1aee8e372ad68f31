/*
 * Static diagnostic tracing that writes straight to System.err, filtered by a level read from
 * BootstrapProperties on every call. The many log overloads only fill in defaults and forward to
 * one of the full-argument methods. Those drop messages whose severity number exceeds the
 * configured level's, take a subsystem from the requestor's simple class name and call log0. log0
 * splits the message, its parameters and any stack trace into lines and prints each line with a
 * PSJE prefix, the level name or TRACE, a short timestamp and the subsystem. Stack traces are cut
 * at the first launcher frame, and reflection frames are kept only when a later frame survives.
 */
package com.sydalia.javaperf.trace;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Same as <code>Trace</code> but for internal tracing (bootstrap tracing param).
 *
 */
public final class TraceTrace {

    //----- Internal Tracing --------------------------------------------------

    public static void ignored(final Object requestor, final Throwable ignored) {
        // DEBUG is filtered like any other level; the throwable's trimmed stack trace follows the
        // message.
        log(TraceLevel.DEBUG, requestor, "ignored", ignored, null);
    }

    /**
     * The Object requestor selects the Object-taking full method, which appends the requestor's
     * simple class name.
     */
    public static void ignored(final Object requestor, final Throwable ignored, final Object[] parameters) {
        log(TraceLevel.DEBUG, requestor, "ignored", ignored, parameters);
    }

    /**
     * Same path at ERROR with the fixed message "unexpected".
     */
    public static void unexpected(final Object requestor, final Throwable unexpected) {
        log(TraceLevel.ERROR, requestor, "unexpected", unexpected, null);
    }

    //----- Basic Tracing -----------------------------------------------------

    public static void log(final String message) {
        // For a literal null requestor Java picks the most specific overload, the Class-taking
        // one, so this and every other call passing null for the requestor has a null level
        // checked as SYSTEM. Calls with an Object requestor reach the Object-taking method
        // instead, which never filters a null level.
        log(null, null, message, null, (Object[])null);
    }

    /**
     * The requestor's static type is Object here, so with its null level this message is never
     * filtered, and a Class object passed as Object gives the subsystem "Class".
     */
    public static void log(final Object requestor, final String message) {
        log(null, requestor, message, null, (Object[])null);
    }

    /**
     * A Class requestor resolves to the Class-taking method, whose subsystem is that class's own
     * simple name.
     */
    public static void log(final Class requestor, final String message) {
        log(null, requestor, message, null, (Object[])null);
    }

    /**
     * The cause's trimmed stack trace lines are printed after the message lines.
     */
    public static void log(final String message, final Throwable cause) {
        log(null, null, message, cause, (Object[])null);
    }

    public static void log(final Object requestor, final String message, final Throwable cause) {
        log(null, requestor, message, cause, (Object[])null);
    }

    public static void log(final Class requestor, final String message, final Throwable cause) {
        log(null, requestor, message, cause, (Object[])null);
    }

    public static void log(final String message, final Object parameter) {
        // The single parameter is wrapped so log0 appends it as a one-element list, e.g. message
        // "size" and 3 print "size[3]".
        log(null, null, message, null, new Object[] { parameter });
    }

    public static void log(final Object requestor, final String message, final Object parameter) {
        log(null, requestor, message, null, new Object[] { parameter });
    }

    public static void log(final Class requestor, final String message, final Object parameter) {
        log(null, requestor, message, null, new Object[] { parameter });
    }

    public static void log(final String message, final Throwable cause, final Object parameter) {
        log(null, null, message, cause, new Object[] { parameter });
    }

    public static void log(final Object requestor, final String message, final Throwable cause, final Object parameter) {
        log(null, requestor, message, cause, new Object[] { parameter });
    }

    public static void log(final Class requestor, final String message, final Throwable cause, final Object parameter) {
        log(null, requestor, message, cause, new Object[] { parameter });
    }

    public static void log(final String message, final Object[] parameters) {
        log(null, null, message, null, parameters);
    }

    public static void log(final Object requestor, final String message, final Object[] parameters) {
        log(null, requestor, message, null, parameters);
    }

    public static void log(final Class requestor, final String message, final Object[] parameters) {
        log(null, requestor, message, null, parameters);
    }

    public static void log(final String message, final Throwable cause, final Object[] parameters) {
        log(null, null, message, cause, parameters);
    }

    public static void log(final Object requestor, final String message, final Throwable cause, final Object[] parameters) {
        log(null, requestor, message, cause, parameters);
    }

    public static void log(final Class requestor, final String message, final Throwable cause, final Object[] parameters) {
        log(null, requestor, message, cause, parameters);
    }

    //----- Advanced Tracing --------------------------------------------------

    public static void log(final TraceLevel level, final String message) {
        // A null requestor again resolves to the Class-taking method, so no subsystem is appended.
        log(level, null, message, null, (Object[])null);
    }

    public static void log(final TraceLevel level, final Object requestor, final String message) {
        log(level, requestor, message, null, (Object[])null);
    }

    public static void log(final TraceLevel level, final Class requestor, final String message) {
        log(level, requestor, message, null, (Object[])null);
    }

    public static void log(final TraceLevel level, final String message, final Throwable cause) {
        log(level, null, message, cause, (Object[])null);
    }

    public static void log(final TraceLevel level, final Object requestor, final String message, final Throwable cause) {
        log(level, requestor, message, cause, (Object[])null);
    }

    public static void log(final TraceLevel level, final Class requestor, final String message, final Throwable cause) {
        log(level, requestor, message, cause, (Object[])null);
    }

    public static void log(final TraceLevel level, final String message, final Object parameter) {
        log(level, null, message, null, new Object[] { parameter });
    }

    public static void log(final TraceLevel level, final Object requestor, final String message, final Object parameter) {
        log(level, requestor, message, null, new Object[] { parameter });
    }

    public static void log(final TraceLevel level, final Class requestor, final String message, final Object parameter) {
        log(level, requestor, message, null, new Object[] { parameter });
    }

    public static void log(final TraceLevel level, final String message, final Throwable cause, final Object parameter) {
        log(level, null, message, cause, new Object[] { parameter });
    }

    public static void log(final TraceLevel level, final Object requestor, final String message, final Throwable cause, final Object parameter) {
        log(level, requestor, message, cause, new Object[] { parameter });
    }

    public static void log(final TraceLevel level, final Class requestor, final String message, final Throwable cause, final Object parameter) {
        log(level, requestor, message, cause, new Object[] { parameter });
    }

    public static void log(final TraceLevel level, final String message, final Object[] parameters) {
        log(level, null, message, null, parameters);
    }

    public static void log(final TraceLevel level, final Object requestor, final String message, final Object[] parameters) {
        log(level, requestor, message, null, parameters);
    }

    public static void log(final TraceLevel level, final Class requestor, final String message, final Object[] parameters) {
        log(level, requestor, message, null, parameters);
    }

    /**
     * Filters like the other full methods but never adds a subsystem, and a null level is not
     * filtered here.
     */
    public static void log(final TraceLevel level, final String message, final Throwable cause, final Object[] parameters) {
        final TraceLevel bootstrapTraceLevel = getBootstrapTraceLevel();
        if (level != null) {
            // A message passes only when its severity number is at most the configured level's;
            // the level is looked up again on every call and nothing is cached here.
            if (level.severity > bootstrapTraceLevel.severity) return;
        }

        log0(level, null, message, cause, parameters);
    }

    public static void log(final TraceLevel level, final Object requestor, final String message, final Throwable cause, final Object[] parameters) {
        final TraceLevel bootstrapTraceLevel = getBootstrapTraceLevel();
        if (level != null) {
            if (level.severity > bootstrapTraceLevel.severity) return;
        }

        String subsystem = null;

        if (requestor != null) {
            // Uses the requestor's runtime class. The text after the last '.' turns
            // "com.sydalia.javaperf.trace.TraceTrace" into "TraceTrace"; a name with no dot stays
            // whole (-1 + 1 = 0), and nested classes keep their "$" form.
            subsystem = requestor.getClass().getName();
            subsystem = subsystem.substring(subsystem.lastIndexOf(".") + 1); // simple name
        }

        log0(level, subsystem, message, cause, parameters);
    }

    public static void log(final TraceLevel level, final Class requestor, final String message, final Throwable cause, final Object[] parameters) {
        final TraceLevel bootstrapTraceLevel = getBootstrapTraceLevel();
        if (level != null) {
            if (level.severity > bootstrapTraceLevel.severity) return;
        } else {
            // Unlike the Object-taking method, a null level is checked as SYSTEM here, though log0
            // still prints it as TRACE.
            if (TraceLevel.SYSTEM.severity > bootstrapTraceLevel.severity) return;
        }

        String subsystem = null;

        if (requestor != null) {
            subsystem = requestor.getName();
            subsystem = subsystem.substring(subsystem.lastIndexOf(".") + 1); // simple name
        }

        log0(level, subsystem, message, cause, parameters);
    }

    private static void log0(final TraceLevel level, final String subsystem, final String message, final Throwable cause, final Object[] parameters) {
        String text = message;
        if (parameters != null) {
            // Appends the list's toString, e.g. message "args" and {1, "x"} give "args[1, x]"; a
            // null message turns into "null" first.
            text += Arrays.asList(parameters);
        }

        // A mutable LinkedList, so the stack trace lines can be appended to it.
        final List lines = getLinesOfText(text);
        if (cause != null) {
            lines.addAll(getLinesOfText(cause));
        }

        for (Iterator iline=lines.iterator(); iline.hasNext();) {
            final String line = (String)iline.next();

            // Each line gets the full prefix, giving "PSJE[<level name or TRACE>] <short date
            // time>: text <Subsystem>", assembled from separate print calls.
            System.err.print("PSJE");
            System.err.print("[");
            if (level != null)
                System.err.print(level.name);
            else System.err.print("TRACE");
            System.err.print("] ");
            // The shared static DateFormat formats a fresh timestamp for each line.
            System.err.print(date.format(new Date()));
            System.err.print(": ");
            System.err.print(line);

            if (subsystem != null) {
                System.err.print(" <");
                System.err.print(subsystem);
                System.err.print(">");
            }

            System.err.println();
        }
    }

    //----- Text Parsing ------------------------------------------------------

    private static List getLinesOfText(final String message) {
        final StringWriter buffer = new StringWriter();
        final PrintWriter out = new PrintWriter(buffer);

        // println followed by readLine splits on \n, \r or \r\n and leaves no empty trailing
        // entry; a null message yields the single line "null".
        out.println(message);
        out.close();

        final List lines = new LinkedList();

        final BufferedReader in = new BufferedReader(new StringReader(buffer.toString()));
        {
            String line;
            while (null != (line = readLine(in))) {
                lines.add(line);
            }
        }

        return (lines);
    }

    private static List getLinesOfText(final Throwable cause) {
        final StringWriter buffer = new StringWriter();
        final PrintWriter out = new PrintWriter(buffer);

        // Writes the full trace text, including any causes, for splitting into lines below.
        cause.printStackTrace(out);
        out.close();

        final List lines = new LinkedList();
        final List reflection = new LinkedList();

        final BufferedReader in = new BufferedReader(new StringReader(buffer.toString()));
        {
            String line;
            while (null != (line = readLine(in))) {
                // Reflection frames are held back and emitted only when a later kept line arrives,
                // so a run of them right before the launcher frame, or at the very end, is
                // dropped.
                if (line.indexOf("sun.reflect.") >= 0 ||
                    line.indexOf("java.lang.reflect.") >= 0) {
                    reflection.add(line);
                }
                else {
                    if (line.indexOf("com.sydalia.javaperf.launcher.") >= 0) {
                        // Stops at the first line naming the launcher package and discards it and
                        // everything after, including later "Caused by" sections. E.g. frames A,
                        // sun.reflect.X, java.lang.reflect.Method.invoke,
                        // com.sydalia.javaperf.launcher.Main leave only A.
                        break;
                    }

                    lines.addAll(reflection);
                    reflection.clear();

                    lines.add(line);
                }
            }
        }

        return (lines);
    }

    private static String readLine(final BufferedReader in) {
        String line = null;

        // An IOException returns null, which the callers' loops treat as the end of the text.
        try { line = in.readLine(); } catch (IOException ignored) {;}

        return (line);
    }

    //----- Tracing Level -----------------------------------------------------

    private static TraceLevel getBootstrapTraceLevel() {
        TraceLevel bootstrapTraceLevel;

        // Falls back first to the diagnostic property, then to FATAL, so a level is always
        // returned.
        bootstrapTraceLevel = getTraceLevel("indepth.j2ee.trace.bootstrapTraceLevel");
        if (bootstrapTraceLevel == null) {
            bootstrapTraceLevel = getTraceLevel("indepth.j2ee.trace.diagnosticLevel");
        }
        if (bootstrapTraceLevel == null) {
            bootstrapTraceLevel = TraceLevel.FATAL;
        }

        return (bootstrapTraceLevel);
    }

    public static TraceLevel getTraceLevel(final String name) {
        final String level = BootstrapProperties.getInstance().getProperty(name);

        TraceLevel traceLevel = null;
        if (level != null) {
            // Null when the property is absent; otherwise whatever findByName returns for the
            // text.
            traceLevel = TraceLevel.findByName(level);
        }

        return (traceLevel);
    }

    public static boolean isTraceLevelEnabled(final TraceLevel level) {
        final TraceLevel bootstrapTraceLevel = getBootstrapTraceLevel();
        // A null level always counts as enabled.
        if (level != null) {
            if (level.severity > bootstrapTraceLevel.severity) return (false);
        }

        return (true);
    }

    public static boolean isTraceLevelEnabled(final TraceLevel level, final Object requestor) {
        final TraceLevel bootstrapTraceLevel = getBootstrapTraceLevel();
        // The requestor is not consulted, so the answer matches the one-argument form.
        if (level != null) {
            if (level.severity > bootstrapTraceLevel.severity) return (false);
        }

        return (true);
    }

    public static boolean isTraceLevelEnabled(final TraceLevel level, final Class requestor) {
        final TraceLevel bootstrapTraceLevel = getBootstrapTraceLevel();
        if (level != null) {
            if (level.severity > bootstrapTraceLevel.severity) return (false);
        }

        return (true);
    }

    //----- Fields ------------------------------------------------------------

    // format with a short date and a short time
    private static final DateFormat date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

}
