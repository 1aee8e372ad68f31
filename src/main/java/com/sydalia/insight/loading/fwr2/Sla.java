package com.sydalia.insight.loading.fwr2;

import com.sydalia.shared.util.collection.Like;

import org.jdom.Element;

/**
 * One SLA definition of a source, created from a row of the "IS-sla" query: a LIKE pattern
 * matched against the definition value of the loaded data, and the red and yellow thresholds in
 * milliseconds per request.
 * <p>
 * The class implements the Comparable interface so that the {@link SlaManager} keeps each list
 * sorted by type ascending and then by pattern descending; getSla takes the first match, which is
 * the most specific one.
 */
public class Sla implements Comparable
{
	public String definition;
	public int red;
	public int yellow;
	public int type;
	private Like like;

	/**
	 * Reads the lower-case columns of the row, like SlaManager reads its "source"; throws
	 * NumberFormatException if red, yellow or type is missing or not numeric.
	 */
	public Sla(Element slaElement)
	{
		this.definition = slaElement.getChildText("definition");
		this.red = Integer.parseInt(slaElement.getChildText("red"));
		this.yellow = Integer.parseInt(slaElement.getChildText("yellow"));
		this.type = Integer.parseInt(slaElement.getChildText("type"));
		// Matched the same way as the web SLA rules, ignoring case; '\n' leaves no escape
		// character in the pattern.
		this.like = new Like(definition, '\n', true);
	}

	/**
	 * True when the given definition value matches this definition's pattern, for example "PAY%"
	 * matches "PAYROLL".
	 */
	public boolean compareDefinitionList(String definitionValue)
	{
		return like.compare(definitionValue);
	}

	public int compareTo(Object o)
	{
		Sla other = (Sla)o;
		if (type != other.type)
		{
			return (type < other.type) ? -1 : 1;
		}
		return -definition.compareTo(other.definition);
	}
}
