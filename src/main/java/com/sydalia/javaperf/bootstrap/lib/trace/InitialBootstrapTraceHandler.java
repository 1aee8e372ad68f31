/*
 * Writes trace messages to standard error and drops any whose level number exceeds a threshold,
 * read once from the bootstrap properties at construction with WARNING as the fallback. log0 turns
 * the message and parameters into text and splits it, along with any stack trace, into lines. It
 * then prints either a banner followed by bare lines for FATAL, ERROR, WARNING and INFO, or one
 * prefixed, timestamped line per text line for the other levels. The timestamp is built by hand
 * from epoch milliseconds using a four-year table of month lengths.
 */
package com.sydalia.javaperf.bootstrap.lib.trace;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InitialBootstrapTraceHandler implements BootstrapTraceHandler
{
    /**
     * A level is enabled when its number does not exceed the threshold's. With the default WARNING
     * (3), FATAL to WARNING pass and INFO (4) and above are refused. A null level or a null
     * threshold counts as enabled.
     */
    public boolean isBootstrapTraceLevelEnabled(BootstrapTrace bootstrapTrace, BootstrapTraceLevel level)
    {
        if (level != null && this.level != null)
            if (level.level > this.level.level)
                return false;

        return true;
    }

    public void log(BootstrapTraceLevel level, BootstrapTrace bootstrapTrace, Object requestor, String message, Throwable throwable, Object[] parameters)
    {
        log0(level, bootstrapTrace, requestor, message, throwable, parameters);
    }

    public void log(BootstrapTraceLevel level, BootstrapTrace bootstrapTrace, Class requestor, String message, Throwable throwable, Object[]
            parameters)
    {
        // The Class requestor is not forwarded: log0 receives null, so no context data is printed
        // for it.
        log0(level, bootstrapTrace, null, message, throwable, parameters);
    }

    /**
     * Overridable output target; returning null makes log0 print nothing.
     */
    protected PrintStream getPrintStream()
    {
        return System.err;
    }

    protected void log0(BootstrapTraceLevel level, BootstrapTrace bootstrapTrace, Object requestor, String message, Throwable throwable, Object[] parameters)
    {
        PrintStream out = getPrintStream();
        if (out == null) return;

        // Repeats the threshold check because callers may log without first asking
        // isBootstrapTraceLevelEnabled.
        if (level != null && this.level != null)
            if (level.level > this.level.level)
                return;

        String subsystem = bootstrapTrace.getSubsystemName();
        // Keeps the text after the last dot, so com.a.Foo gives Foo; with no dot, lastIndexOf
        // returns -1 and the whole name is kept.
        subsystem = subsystem.substring(subsystem.lastIndexOf(".") + 1);

        // The returned list must be mutable, because the stack-trace lines are appended to it
        // next.
        List lines = getLinesOfText(getLocalizedMessage(message, parameters));

        if (throwable != null)
            lines.addAll(getLinesOfText(throwable));

        boolean prefix = (level != null);

        // FATAL, ERROR, WARNING and INFO (numbers 0, 1, 3 and 4) get a banner and bare lines,
        // while SYSTEM and every level above INFO keep the per-line prefix. A null level also
        // prints bare lines, but without a banner.
        if (level != null && level.level <= BootstrapTraceLevel.INFO.level && level.level != BootstrapTraceLevel.SYSTEM.level)
        {
            prefix = false;
            out.println();
            out.print(" *** ");
            out.print(level);
            out.print(" *** ");
            out.println();
            out.println();
        }

        for (Iterator iline = lines.iterator(); iline.hasNext();)
        {
            String line = (String) iline.next();

            if (prefix)
            {
                // A prefixed line comes out as the bracketed level name, the timestamp, a colon,
                // the text, and then the subsystem and any context data inside angle brackets.
                out.print("PSJE[");
                out.print(level.name);
                out.print("] ");

                format(System.currentTimeMillis(), out);

                out.print(": ");
            }

            if (prefix)
            {
                out.print(line);
                out.print(" <");
                out.print(subsystem);

                if (requestor instanceof BootstrapTraceContext)
                {
                    Object data = null;

                    // Any failure while fetching context data is ignored and the data is left out,
                    // so a throwing context cannot stop the trace line.
                    try
                    {
                        data = ((BootstrapTraceContext) requestor).getBootstrapTraceContextData();
                    } catch (Throwable t)
                    {
                        ;
                    }

                    if (data != null)
                    {
                        out.print(":");
                        out.print(data);
                    }
                }

                out.println(">");
            }
            else
            {
                out.println(line);
            }
        }

        // Bare output ends with a blank line so that each message block stands apart.
        if (!prefix)
            out.println();
    }

    private void format(long time, PrintStream out)
    {
        // Splits epoch milliseconds into time of day and whole days since 1970; for example, time
        // 0 gives 00:00:00.0000 on day 0.
        int milliseconds = (int) (time % 1000);
        int seconds = (int) ((time / 1000) % 60);
        int minutes = (int) ((time / (1000 * 60)) % 60);
        int hours = (int) ((time / (1000 * 60 * 60)) % 24);

        int date = (int) (time / (1000 * 60 * 60 * 24));
        // The year starts at 1970 plus four for each completed four-year block, and the remainder
        // plus one is the day within the block, which the loop maps through the 48-entry months
        // table. For day 0 this gives year 1970, monthdate 1, month index 0 and date 1, so the
        // output is 1970-01-01.
        int year = (int) (1970 + ((date * 1000L / 1460964) * 4));
        int monthdate = (int) ((date * 1000L) % 1460964);
        monthdate = (monthdate / 1000) + 1;

        int month = 0;

        for (int breakpoint = 0, index = 0; index < months.length; index++)
        {
            breakpoint += months[index];

            if (monthdate <= breakpoint)
            {
                month = index;
                date = monthdate - (breakpoint - months[index]);
                break;
            }
        }

        // A month index from 12 to 47 falls in a later year of the block, which is why the year
        // gets month / 12 added and the month is printed as month % 12 + 1.
        out.print(justify("0000", year + month / 12));
        out.print("-");
        out.print(justify("00", (month % 12) + 1));
        out.print("-");
        out.print(justify("00", date));
        out.print(" ");
        out.print(justify("00", hours));
        out.print(":");
        out.print(justify("00", minutes));
        out.print(":");
        out.print(justify("00", seconds));
        out.print(".");
        out.print(justify("0000", milliseconds));
        out.print(" GMT");
    }

    /**
     * Left-pads with zeros by keeping the last padding.length() characters: justify("00", 7)
     * builds "007" and returns "07", and justify("0000", 123) returns "0123". A longer value is
     * cut down to its low digits.
     */
    private String justify(String padding, int value)
    {
        String padded = padding + value;
        return padded.substring(padded.length() - padding.length());
    }

    private List getLinesOfText(String message)
    {
        StringWriter buffer = new StringWriter();
        PrintWriter out = new PrintWriter(buffer);
        // Printing the text and reading it back splits it on any line terminator; an empty message
        // yields one empty line, and a null one yields the line null.
        out.println(message);
        out.close();

        LinkedList lines = new LinkedList();

        BufferedReader in = new BufferedReader(new StringReader(buffer.toString()));
        String line;

        while (null != (line = readLine(in)))
            lines.add(line);

        return lines;
    }

    private List getLinesOfText(Throwable throwable)
    {
        StringWriter buffer = new StringWriter();
        PrintWriter out = new PrintWriter(buffer);
        throwable.printStackTrace(out);
        out.close();

        LinkedList lines = new LinkedList();
        LinkedList reflection = new LinkedList();

        BufferedReader in = new BufferedReader(new StringReader(buffer.toString()));
        String line;

        while (null != (line = readLine(in)))
        {
            // Reflection frames are held back and emitted only when an ordinary frame follows
            // them. Reaching a frame from the launcher package ends the trace there, dropping the
            // held frames and every remaining line, including any cause sections.
            if (line.indexOf("sun.reflect.") >= 0 || line.indexOf("java.lang.reflect.") >= 0)
            {
                reflection.add(line);
                continue;
            }
            else if (line.indexOf("com.sydalia.javaperf.launcher.") >= 0)
            {
                break;
            }
            else
            {
                lines.addAll(reflection);
                reflection.clear();
            }

            lines.add(line);
        }
        return lines;
    }

    private static String readLine(BufferedReader in)
    {
        String line = null;

        try
        {
            // An IOException is swallowed and reported as null, which ends the caller's read loop.
            line = in.readLine();
        } catch (IOException e)
        {
            ;
        }

        return line;
    }

    private String getLocalizedMessage(String message, Object[] parameters)
    {
        String localized = getLocalizedMessage0(message, parameters);
        if (localized != null)
            return localized;

        localized = message;

        // The fallback appends the parameters in List form, so the message Value with parameters 1
        // and x becomes Value[1, x].
        if (parameters != null)
            localized += Arrays.asList(parameters);

        return localized;
    }

    private String getLocalizedMessage0(String message, Object[] parameters)
    {
        String localized = null;

        return localized;
    }

    private BootstrapTraceLevel getBootstrapTraceLevel()
    {
        BootstrapTraceLevel level = null;

        try
        {
            // Any failure while reading the property, and any unknown or misspelled level name,
            // leaves level null, so WARNING is used.
            level = BootstrapTraceLevel.findByName(BootstrapProperties.getInstance().getProperty("indepth.j2ee.bootstrap.trace.level"));
        } catch (Throwable t)
        {
            ;
        }

        if (level == null)
            level = BootstrapTraceLevel.WARNING;

        return level;
    }

    /**
     * Fixed at construction, so a changed property takes effect only in a new handler instance.
     */
    private final BootstrapTraceLevel level;
    /**
     * Four years of month lengths starting from 1970, with the 29-day February in the third year,
     * matching the leap year 1972.
     */
    private static final int[] months = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31,
            31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31,
            31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31,
            31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31,};

    public InitialBootstrapTraceHandler()
    {
        // When this is the default handler, the constructor runs inside BootstrapTrace's static
        // initialiser, so the property is read when that class loads.
        level = getBootstrapTraceLevel();
    }
}
