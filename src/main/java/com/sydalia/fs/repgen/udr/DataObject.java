/*
 * Turns one XML object node into a data object of kind identifier, time or counter, and registers
 * it in a static map keyed by its numeric id so other code can find it with getDataObject once
 * init has run. init also settles the value's data type, its spreadsheet cell format, the summary
 * levels it allows and its ordered list of alternatives. A user selection later picks the first,
 * or every, alternative whose canBeSelected accepts it.
 */
package com.sydalia.fs.repgen.udr;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.jdom.DataConversionException;
import org.jdom.Element;

public class DataObject extends ObjectTreeNode
{
    static public final int Identifier = 0;
    static public final int Time = 1;
    static public final int Counter = 2;
    static public final String IdentifierType = "id";
    static public final String TimeType = "time";
    static public final String CounterType = "cnt";
    static public final String InstanceIdType = "instance_id";
    static public final String IntegerDataType = "int";
    static public final String TimeDataType = "time";
    static public final String FloatDataType = "float";
    /**
     * The string data type shares its value with the instance id type, so dataType defaults to
     * "instance_id" unless the node's type or data_type attribute changes it.
     */
    static public final String StringDataType = InstanceIdType;

    private int type;
    private Alternative alternatives[] = null;

    /**
     * Shared by every instance; an object read by a later init with the same id replaces the
     * earlier one under that key.
     */
    static private HashMap<Integer, DataObject> allObjects = new HashMap<Integer, DataObject>();

    static public DataObject getDataObject(Integer id)
    {
	return allObjects.get(id);
    }

    private Integer id;

    private String dataType = StringDataType;
    private short format = 0;
    private boolean isInstanceId = false;

    /**
     * Null means every summary level is accepted; a non-null set accepts only its members.
     */
    private HashSet<String> availableLevels = null;

    @Override
    protected void init(Element objectNode, ContainerNode rContainer, boolean userDefined, String techCode) throws PssInternalException
    {
        super.init(objectNode, rContainer, userDefined, techCode);

        String sType = objectNode.getAttributeValue("type");
        // An instance_id node is still an identifier; it only raises isInstanceId and keeps the
        // default string data type. Any unrecognised type falls into the counter branch.
        if (sType.equals(IdentifierType))
            type = Identifier;
        else if (sType.equals(InstanceIdType))
        {
        	type = Identifier;
        	isInstanceId = true;
        }
        else if (sType.equals(TimeType))
        {
            type = Time;
            dataType = TimeDataType;
        }
        else // Counter. No other types are expected
        {
            type = Counter;
            dataType = FloatDataType;
        }

	try
	{
	    id = new Integer(objectNode.getAttribute("id").getIntValue());
	}
	catch (DataConversionException exp)
	{
	    throw new InfraException(exp, "failed to convert the id attribute to integer: " + objectNode.getAttribute("id"));
	}

	allObjects.put(id, this);

	// An explicit data_type overrides the default chosen from the type above, e.g. a counter with
	// data_type "int" ends up int rather than float.
	String dataTypeS = objectNode.getAttributeValue("data_type");
	if (dataTypeS != null)
	    dataType = dataTypeS;

	// Set the xls format
        String xlsFormat = objectNode.getAttributeValue("xls_format");
        // getBuiltinFormat returns -1 for a name it does not know, so -1 marks no usable format
        // and triggers the fallback by data type; a float value with no or unknown xls_format
        // keeps -1.
        format = -1;
        if (xlsFormat != null)
            format = HSSFDataFormat.getBuiltinFormat(xlsFormat);
        if (format == -1)
        {
            if (dataType.equals(IntegerDataType))
                format = HSSFDataFormat.getBuiltinFormat("0");
            else if (dataType.equals(StringDataType))
        	format = HSSFDataFormat.getBuiltinFormat("@");
            else if (dataType.equals(TimeDataType))
                format = HSSFDataFormat.getBuiltinFormat("m/d/yy h:mm");
        }

	String sumLvls = objectNode.getAttributeValue("summary_levels");
	if (sumLvls == null)
	    availableLevels = null;
	else
	{
	    // Tokens are split on blanks, tabs, newlines and commas, so "1, 2 3" gives {1, 2, 3}; an
	    // empty attribute gives an empty set, which then rejects every level.
	    availableLevels = new HashSet<String>(5);
	    StringTokenizer st = new StringTokenizer(sumLvls, " \t\n,");
	    while (st.hasMoreTokens())
		availableLevels.add(st.nextToken());
	}

        List<Element> children = XmlUtility.getChildren(objectNode, "alt");
        alternatives = new Alternative[children.size()];
        Iterator<Element> it = children.iterator();
        for (int i = 0; i < alternatives.length; ++i)
        {
            Element child = it.next();
            Alternative alt = new Alternative(child, techCode);
            alternatives[i] = alt;
        }
    }

    public boolean isIdentifier() { return type == Identifier; }

    public boolean isInstanceId() { return isInstanceId; }

    public boolean isCounter() { return type == Counter; }
    public boolean isTime() { return type == Time;}

    public Integer getId() { return id; }

    public String treeName() {return rootContainer.getName();}

    public String getDataType() { return dataType;}
    public short getFormat() { return format; }
    public boolean isNumberDataType() { return dataType.equals(IntegerDataType) || dataType.equals(FloatDataType); }
    public boolean isTimeDataType() { return dataType.equals(TimeDataType); }
    public boolean isStringDataType() { return dataType.equals(StringDataType); }

    public boolean isSupportedSummaryLevel(String sumLvl)
    {
	if (availableLevels == null)
	    return true;
	else
	    return availableLevels.contains(sumLvl);
    }

    /**
     * Returns the first alternative in document order that accepts the selection, or null if none
     * does.
     */
    Alternative getAlternative(UserSelection subRep)
    {
	for(int i = 0; i < alternatives.length; ++i)
	{
	    if(alternatives[i].canBeSelected(subRep))
		return alternatives[i];
	}
	return null;
    }

    /**
     * Unlike getAlternative, collects every accepting alternative; the list is empty rather than
     * null when none match.
     */
    ArrayList<Alternative> getAllAlternatives(UserSelection us)
    {
	ArrayList<Alternative> alts = new ArrayList<Alternative>();
	for(int i = 0; i < alternatives.length; ++i)
	{
	    if(alternatives[i].canBeSelected(us))
		alts.add(alternatives[i]);
	}
	return alts;
    }

    public Alternative[] getAlternatives()
    {
    	return alternatives;
    }
}
