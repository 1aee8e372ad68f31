/*
 * Holds the from and to dates that AvailabilityPctFormatter uses as its time frame, parsed from
 * the formatter's XML.
 */
package com.sydalia.j2ee.focalpoint.formatters;

import com.sydalia.api.retriever.format.AFormatInfo;
import com.sydalia.api.retriever.query.InfoObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom.Element;

public class AvailabilityPctFormatterInfo extends AFormatInfo
{
    private Date fromTimeFrame, toTimeFrame;
    
    public boolean parseFromXml(Element element)
    {
        // Dates are read only when the element is not named formatter; the from and to children
        // are expected in yyyy-MM-dd HH:mm:ss.
        if(element.getName().equals("formatter") == false)
        {
        	try {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				this.fromTimeFrame = df.parse(element.getChild("from").getText());
				this.toTimeFrame   = df.parse(element.getChild("to").getText());
				
			} catch (ParseException e) {

			}
        }
        // Returns true even when parsing was skipped or failed, which leaves the dates as they
        // were.
        return true;
    }
    
    public String dump(int indent)
    {
        return "";
    }
    
    public InfoObject createCopy()
    {
        AvailabilityPctFormatterInfo cloned = new AvailabilityPctFormatterInfo();

        return cloned;
    }

	public Date getFromTimeFrame() {
		return fromTimeFrame;
	}
	
	public Date getToTimeFrame() {
		return toTimeFrame;
	}
}
