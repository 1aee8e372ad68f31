package com.sydalia.oracle.fp;

import com.sydalia.shared.util.collection.Like;

/**
 * One SLA definition of a source: a LIKE pattern matched against the SLA criteria value, and the
 * red and yellow thresholds in milliseconds per request. Definitions sort by type ascending and
 * then by pattern descending, the order SLA rules are checked in, so the first match is the most
 * specific one.
 */
public final class Sla implements Comparable<Sla> {

    private final String definition;
    private final int red;
    private final int yellow;
    private final int type;
    private final Like like;

    public Sla(String definition, int red, int yellow, int type) {
        this.definition = definition;
        this.red = red;
        this.yellow = yellow;
        this.type = type;
        // Matched the same way as the web SLA rules, ignoring case; '\n' leaves no escape
        // character in the pattern.
        this.like = new Like(definition, '\n', true);
    }

    public String getDefinition() {
        return definition;
    }

    public int getRed() {
        return red;
    }

    public int getYellow() {
        return yellow;
    }

    public int getType() {
        return type;
    }

    /**
     * True when the given criteria value matches this definition's pattern, for example "PAY%"
     * matches "PAYROLL".
     */
    public boolean compareDefinitionList(String definitionValue) {
        return like.compare(definitionValue);
    }

    public int compareTo(Sla other) {
        if (type != other.type) {
            return (type < other.type) ? -1 : 1;
        }
        return -definition.compareTo(other.definition);
    }
}
