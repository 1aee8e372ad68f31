package com.sydalia.insight.agents.collector.sla;

import com.sydalia.shared.util.collection.Like;

import org.jdom.Element;

/**
 * One SLA definition of a source, read from a row of the "IS-sla" query: a LIKE pattern matched
 * against the record's SLA field value, and the red and yellow thresholds in milliseconds per
 * request. Definitions sort by type ascending and then by pattern descending, the order in which
 * SlaManager checks them, so the first match is the most specific one.
 */
public class Sla implements Comparable<Sla> {

    String definition;
    int red;
    int yellow;
    int type;
    private Like like;

    /**
     * @param slaElement a "row" element with the RED, YELLOW, TYPE and DEFINITION children; a
     * missing or non-numeric threshold or type throws NumberFormatException.
     */
    public Sla(Element slaElement) {
        definition = slaElement.getChildText("DEFINITION");
        red = Integer.parseInt(slaElement.getChildText("RED"));
        yellow = Integer.parseInt(slaElement.getChildText("YELLOW"));
        type = Integer.parseInt(slaElement.getChildText("TYPE"));
        // Matched the same way as the web SLA rules, ignoring case; '\n' leaves no escape
        // character in the pattern.
        like = new Like(definition, '\n', true);
    }

    /**
     * True when the given SLA field value matches this definition's pattern, for example "PAY%"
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
