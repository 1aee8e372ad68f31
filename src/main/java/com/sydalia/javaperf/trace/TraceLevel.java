package com.sydalia.javaperf.trace;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Identifies the different predefined message levels supported.
 * <dl>
 * <dt>{@link #FATAL}</dt>
 * <dd>Identifies completely critical messages indicating an irrecoverable failure which causes the
 * subsystem to be shutdown. Applications should be running in the default configuration only to
 * trace errors that result in an immediate failure and fix it yet in tracking down the first
 * non-fatal errors because the first non-fatal error often leads to later fatal errors.</dd>
 * <dt>{@link #ERROR}</dt>
 * <dd>Identifies unexpected and generally undesired error conditions that are either recoverable
 * temporarily (requires component shutdown/startup) or are recoverable for the individual item of
 * work in progress and as such should not impact the subsystem permanently out of box.</dd>
 * <dt>{@link #WARNING}</dt>
 * <dd>Is for expected error conditions that are usually a sign of conditions that should be
 * monitored closely to make sure they do not affect the subsystem permanently. The difference
 * between {@link #WARNING} messages and {@link #ERROR} messages is that WARNING messages occur due
 * to normal operation of the application whereas ERROR messages occur due to unexpected conditions
 * outside the expected system state. The disposition of the subsystem is similar to ERROR but the
 * expectation is that a WARNING message should not persist for too long or it indicates a larger
 * problem as the path through fault-tolerant mechanisms is difficult to navigate.</dd>
 * <dt>{@link #SYSTEM}</dt>
 * <dd>Is for important subsystem status but should not arise repeatedly other than identifying
 * unusual conditions that occur during normal execution but under certain conditions. This logging
 * level is useful for tracing infrequently occurring subsystem status or behavior as it traces in
 * the application's default configuration but is otherwise rare. </dd>
 * <dt>{@link #INFO}</dt>
 * <dd>Is for important subsystem status that can be expected to occur under normal conditions--to
 * help track down any likely source code flaw causing administrator-visible problems by allowing
 * sequencing of the simple events that led to the problem. INFO messages should not arise
 * repeatedly other than identifying simple status.</dd>
 * <dt>{@link #DEBUG}</dt>
 * <dd>Is for helping developers track down difficult to find functional problems in the software.
 * This logging level will track down source code problem yet is normal behavior no matter how much
 * system performance impact it has. An example would be the message logged when you enter and exit
 * a method that never throws an exception. Likewise, if your subsystem transitions from a bad state
 * to a good state, this logging level would be the way to report the state transition.</dd>
 * <dt>{@link #VERBOSE}</dt>
 * <dd>Is for helping developers track down difficult to find performance problems in the software
 * when run on customer systems. These tracing messages allow you to see system performance
 * problems. This level is usually not acceptable to leave enabled out-of-box since it tends to
 * generate log messages that either dilute the more important messages in the log, or if logged to
 * the system log, end up too large for any internal log viewer and overflow the system log.</dd>
 * <dt>{@link #DIAGNOSTIC}</dt>
 * <dd>Is for helping developers track down difficult to find functional or performance problems in
 * the software when run on developer systems. These tracing messages are usually executed to begin
 * satisfying an unfamiliar trace argument and likely have a user trace equivalent at a higher
 * level.</dd>
 * </dl>
 */
public final class TraceLevel implements Serializable {
    /**
     * Instances are shared constants, so a deserialized copy is swapped for the matching constant
     * in readResolve.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Identifies completely critical messages indicating an irrecoverable failure which causes the
     * whole subsystem to be shutdown.
     */
    public static final TraceLevel FATAL = new TraceLevel("FATAL", 0);

    /**
     * Identifies unexpected and generally undesired error conditions occur that are either
     * recoverable temporarily (require component shutdown/startup) or are recoverable for the
     * individual item of work in progress and as such should not impact the subsystem permanently
     * out of box.
     */
    public static final TraceLevel ERROR = new TraceLevel("ERROR", 1);

    /**
     * Used for expected error conditions that are usually a sign of conditions that should be
     * monitored closely to make sure they do not affect the subsystem permanently. The difference
     * between {@link #WARNING} messages and {@link #ERROR} messages is that WARNING messages occur
     * due to normal operation of the application whereas ERROR messages occur due to unexpected
     * conditions outside the expected system state. The disposition of the subsystem is similar to
     * ERROR but the expectation is that a WARNING message should not persist for too long or it
     * indicates a larger problem as the path through fault-tolerant mechanisms is difficult to
     * navigate.
     */
    public static final TraceLevel WARNING = new TraceLevel("WARNING", 2);

    /**
     * Identifies important subsystem status but should not arise repeatedly other than identifying
     * unusual conditions that currently require restarting (or at least reconfiguring) the system.
     */
    public static final TraceLevel SYSTEM = new TraceLevel("SYSTEM", 3);

    /**
     * Identifies important subsystem status that can be expected to occur under normal conditions.
     * <p>
     * They key is that INFO messages should not arise repeatedly other than identifying simple
     * status. And they should only arise once during the lifetime of a given situation. For
     * example, a message confirming the process is starting should be INFO, but messages warning
     * that an error condition persists should be located at the higher logging levels.
     * </p>
     */
    public static final TraceLevel INFO = new TraceLevel("INFO", 4);

    /**
     * Identifies helping developers track down difficult to find functional problems in the
     * software.
     * <p>
     * This logging level will definitely track down source code problem, and it's usually output at
     * times when disk I/O won't significantly affect the system performance. An example would be
     * the message logged when you enter and exit a method that never throws an exception. Likewise,
     * if your subsystem transitions from a bad state to a good state, this logging level would be
     * the way to report the state transition.
     * </p>
     */
    public static final TraceLevel DEBUG = new TraceLevel("DEBUG", 5);

    /**
     * Identifies helping developers track down difficult to find performance problems in the
     * software. These trace messages allow you to see system performance problems.
     */
    public static final TraceLevel VERBOSE = new TraceLevel("VERBOSE", 6);

    /**
     * Identifies helping developers track down difficult to find functional or performance problems
     * in the software. These trace messages are usually not present for users but instead are code
     * paths executed to satisfy a particular trace argument.
     */
    public static final TraceLevel DIAGNOSTIC = new TraceLevel("DIAGNOSTIC", 7);

    /**
     * Finds the trace level object of the given name.
     * 
     * @param name to name of the trace level.
     * @return the trace level object for the given name (compared case-sensitively), or
     *         <code>null</code> if there is none.
     */
    public static TraceLevel findByName(String name) {
        // Exact, case-sensitive match; for example "info" gives null while "INFO" gives INFO. A
        // null name throws from equals.
        for (Iterator iterator = values.iterator(); iterator.hasNext();) {
            TraceLevel candidate = (TraceLevel) iterator.next();
            if (candidate.name.equals(name)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Gets all defined values of this type ordered from most severe to least.
     * 
     * @return a list of defined values in this enumerated type from most severe to least.
     */
    public static List getValues() {
        // The list cannot be modified and is in order of rising severity number, FATAL at 0
        // through DIAGNOSTIC at 7.
        return values;
    }

    /**
     * Initializes this instance of <code>TraceLevel</code> for a particular string severity of
     * logging. Private to this class.
     * 
     * @param name the name of the level.
     * @param severity an integer representing the severity of the logging for this instance.
     */
    private TraceLevel(String name, int severity) {
        this.name = name;
        this.severity = severity;
    }

    /**
     * Used for object serialization.
     * 
     * @return the resolved object.
     * @throws ObjectStreamException for any stream error.
     */
    private Object readResolve() throws ObjectStreamException {
        // indexOf uses name equality, so a deserialized level with a known name resolves to the
        // constant and identity comparison keeps working. An unknown name keeps the new object.
        int index = values.indexOf(this);
        if (index >= 0) {
            return values.get(index);
        }
        return this;
    }

    /**
     * Implements the object contract.
     * 
     * @return hash code value.
     */
    public int hashCode() {
        // Based only on the name, to stay consistent with equals; severity plays no part.
        return name.hashCode();
    }

    /**
     * Implements the object contract.
     * 
     * @param that the object to compare.
     * @return <code>true</code> or <code>false</code>.
     */
    public boolean equals(Object that) {
        if (that instanceof TraceLevel) {
            return equals((TraceLevel) that);
        }
        return super.equals(that);
    }

    /**
     * Compares trace levels by name.
     * 
     * @param that the object to compare.
     * @return <code>true</code> or <code>false</code>.
     */
    public boolean equals(TraceLevel that) {
        if (that == this) {
            return true;
        }
        if (that == null) {
            return false;
        }
        // Equality is by name only. Two levels that share a name but differ in severity count as
        // equal.
        return (name == that.name) || (name != null && name.equals(that.name));
    }

    /**
     * Implements the object contract.
     * 
     * @return the string name of this trace mode.
     */
    public String toString() {
        return name;
    }

    /**
     * The list of defined values for this enumerated type in order of severity.
     */
    private static final List values = Collections.unmodifiableList(Arrays.asList(new Object[] { FATAL, ERROR,
            WARNING, SYSTEM, INFO, DEBUG, VERBOSE, DIAGNOSTIC }));

    /**
     * Identifies the message level.
     */
    public final String name;

    /**
     * Identifies the severity level for the message level.
     */
    public final int severity;
}
