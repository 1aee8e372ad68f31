package com.sydalia.fs.shared;

import com.sydalia.fs.loc.MultiLevelDictionary;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * One report parameter (a template variable of the report): its definition from
 * PS_FSRA_REPORT_PARAMETERS and PS_FSPT_PARAMETER_TYPES, and its value for the report.
 */
public class Parameter
{
    /** separates the values of a list value */
    public static final String LIST_DELIMITER = ",";
    /** separates the parts of the prompt text shown around the parameter control */
    public static final String PROMPT_DELIMITER = "|";

    private String m_name = null;
    private String m_value = null;
    private boolean m_isDisplayable = false;
    private String m_promptText = null;
    private boolean m_isConvert = false;
    private String m_id = null;
    private String m_type = "T";
    private double m_minValue = 0;
    private double m_maxValue = 0;
    private boolean m_inclusion = false;
    private String m_tabID = null;
    private int m_index = 0;
    private String m_data = null;
    private ArrayList<String> m_listOfValues = new ArrayList<String>();

    /**
     * @param name the parameter (template variable) name
     * @param value the value
     * @param isDisplayable whether the parameter is shown in the report parameters form
     * @param promptText the text shown for the parameter
     * @param isConvert whether the value holds wildcards to convert between '*' and '%'
     */
    public Parameter(String name, String value, boolean isDisplayable, String promptText, boolean isConvert)
    {
        m_name = name;
        m_value = value;
        m_isDisplayable = isDisplayable;
        m_promptText = promptText;
        m_isConvert = isConvert;
    }

    /**
     * builds the parameter from a row of ParameterList.GET_REPORT_PARAMS_UNIFIED
     * @param rset the row
     */
    public Parameter(ResultSet rset) throws SQLException
    {
        m_name = rset.getString(1); // FSRA_NAME
        m_isDisplayable = (rset.getString(2) != null && rset.getString(2).equalsIgnoreCase("T"));
        m_isConvert = (rset.getString(3) != null && rset.getString(3).equalsIgnoreCase("T"));
        m_promptText = rset.getString(4);
        m_id = rset.getString(5);
        m_value = rset.getString(6);
        if (rset.getString(7) != null)
            m_type = rset.getString(7);
        if (m_type.equals("N") || m_type.equals("I") || m_type.equals("R") || m_type.equals("F"))
        {
            m_minValue = rset.getDouble(8);
            m_maxValue = rset.getDouble(9);
            m_inclusion = "T".equals(rset.getString(10));
        }
        m_tabID = rset.getString(11);
        m_index = rset.getInt(12);
        String lov = rset.getString(13); // FSPT_LIST_OF_VALUES
        if (lov != null)
        {
            StringTokenizer st = new StringTokenizer(lov, LIST_DELIMITER);
            while (st.hasMoreTokens())
                m_listOfValues.add(st.nextToken());
        }
        m_data = rset.getString(14);
    }

    public String getName()
    {
        return m_name;
    }

    public String getId()
    {
        return m_id;
    }

    public void setId(String id)
    {
        m_id = id;
    }

    /**
     * @return the value as stored (wildcards as '%'); an empty string when there is none
     */
    public String getRealValue()
    {
        return (m_value == null) ? "" : m_value;
    }

    public void setValue(String value)
    {
        m_value = value;
    }

    /**
     * @return the value split on commas, for list parameters
     */
    public ArrayList<String> getListValue()
    {
        ArrayList<String> list = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(getRealValue(), LIST_DELIMITER);
        while (st.hasMoreTokens())
            list.add(st.nextToken());
        return list;
    }

    public boolean getIsDisplayable()
    {
        return m_isDisplayable;
    }

    public String getPromptText()
    {
        return m_promptText;
    }

    public boolean isConvert()
    {
        return m_isConvert;
    }

    /**
     * @return the control type (see the type constants of AbstractRequester)
     */
    public String getType()
    {
        return m_type;
    }

    public void setType(String type)
    {
        m_type = type;
    }

    public double getMinValue()
    {
        return m_minValue;
    }

    public void setMinValue(double minValue)
    {
        m_minValue = minValue;
    }

    public double getMaxValue()
    {
        return m_maxValue;
    }

    public void setMaxValue(double maxValue)
    {
        m_maxValue = maxValue;
    }

    /**
     * @return true when the min and max values themselves are valid values
     */
    public boolean getInclusion()
    {
        return m_inclusion;
    }

    public void setInclusion(boolean inclusion)
    {
        m_inclusion = inclusion;
    }

    /**
     * @return the tab of the parameters form the parameter is shown in
     */
    public String getTabID()
    {
        return m_tabID;
    }

    public void setTabID(String tabID)
    {
        m_tabID = tabID;
    }

    public int getIndex()
    {
        return m_index;
    }

    public void setIndex(int index)
    {
        m_index = index;
    }

    public String getData()
    {
        return m_data;
    }

    public void setData(String data)
    {
        m_data = data;
    }

    public void addToListOfValues(String value)
    {
        m_listOfValues.add(value);
    }

    public Object[] getListOfValues()
    {
        return m_listOfValues.toArray();
    }

    /**
     * Translates the prompt text and splits it into the parts shown around the parameter
     * control (prefix, suffix/caption, middle).
     * @param repDict the dictionary of the user language
     * @param paramMap the report parameters, for $P{} references in the prompt
     * @return the parts, empty when there is no prompt text
     */
    public ArrayList<String> getSplitShowName(MultiLevelDictionary repDict, Map<String, Object> paramMap)
    {
        ArrayList<String> parts = new ArrayList<String>();
        if (m_promptText == null)
            return parts;
        String text = repDict.get(m_promptText, paramMap, null);
        if (text == null)
            return parts;
        StringTokenizer st = new StringTokenizer(text, PROMPT_DELIMITER);
        while (st.hasMoreTokens())
            parts.add(st.nextToken().trim());
        return parts;
    }

    public String toString()
    {
        return m_name + "=" + m_value;
    }
}
