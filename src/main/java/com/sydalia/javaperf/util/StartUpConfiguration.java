/*
 * Base for start-up configurations that record a mode and a snapshot of the call stack that built
 * them. Subclasses pass their mode to this constructor and supply the properties map.
 */
package com.sydalia.javaperf.util;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class StartUpConfiguration implements Serializable {

    // Constructors ////////////////////////////////////////////////////////////

    protected StartUpConfiguration(final StartUpMode startUpMode) {
        this.startUpMode = startUpMode;

        String[] startUpContext = null;
        try {
            final StringWriter out = new StringWriter();
            final PrintWriter pw = new PrintWriter(out);
            try {
                // Throwing and catching locally captures the current stack; its printed trace is
                // split into trimmed lines such as "at pkg.Cls.method(Cls.java:10)".
                throw new Exception();
            } catch (Exception exception) {
                exception.printStackTrace(pw);
                pw.close();

                final List lines = new LinkedList();
                final BufferedReader reader = new BufferedReader(new StringReader(out.toString()));

                for (String line; null != (line = reader.readLine());) lines.add(line.trim());

                // The first printed line is the exception's own description, not a frame, so it is
                // dropped.
                if (lines.size() > 0) lines.remove(0);

                startUpContext = (String[]) lines.toArray(new String[0]);
            }
        } catch (Throwable ignored) { }

        // If capture fails for any reason, the context stays null instead of aborting
        // construction.
        this.startUpContext = startUpContext;        
    }

    // Accessors ///////////////////////////////////////////////////////////////

    public final StartUpMode getStartUpMode() {
        return startUpMode;
    }

    public final String[] getStartUpContext() {
        return startUpContext;
    }

    // Query Operations ////////////////////////////////////////////////////////

    public abstract Map getProperties();

    // Class Implementation ////////////////////////////////////////////////////

    public String toString() {
        // A null mode prints as UNKNOWN.
        return null != startUpMode ? startUpMode.toString() : StartUpMode.UNKNOWN.toString();
    }

    private static final long serialVersionUID = 1;

    private final StartUpMode startUpMode;
    private final String[] startUpContext;

}
