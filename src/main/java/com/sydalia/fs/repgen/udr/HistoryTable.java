package com.sydalia.fs.repgen.udr;

import org.jdom.Element;

public class HistoryTable extends Table
{
    /** True if table time field is stored based on GMT */
    boolean isGMTTime = false;

    /**
     * Type 3 marks a history table.
     */
    public HistoryTable(boolean userDefined)
    {
        super(userDefined);
        type = 3;
    }

    @Override
    protected void init(Element xmlNode)
    {
        super.init(xmlNode);
        initTimeField(xmlNode);
	initDefaultJoins(xmlNode);

        // Only "true", in any case, turns on GMT time. A missing attribute leaves it false.
        String gmtTimeStr = xmlNode.getAttributeValue("gmt_time");
        if (gmtTimeStr != null && gmtTimeStr.equalsIgnoreCase("true"))
        	isGMTTime = true;
    }

   /**
	* tells you if time col is stored based on GMT or not
	*/
   public boolean isGMTTime()
   {
   	return isGMTTime;
   }
}
