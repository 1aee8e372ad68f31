/*
 * Reports the current GMT time. The request's root element name picks the form: either whole
 * seconds since the epoch or a formatted date-time string. The chosen document is written back as
 * the response.
 */
package com.sydalia.infra.i3focalpoint;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Report GMT time
 */

public class TimeServer implements ServerClassInterface
{
	public static final String SERVICE_ID = "in-time-server";
	
    public TimeServer()
    {
		
    }
    
    public void serverClassFunction(ServerClassDataInterface data) throws CommunicationException, IOException
	{
        Document inputXml = data.getXml();
        String requestType = inputXml.getRootElement().getName();
        
        Document ret;
        
        // The name is matched ignoring case. Any other root name gets the formatted string.
        if ( requestType.equalsIgnoreCase("get-gmt-time-long" ) )
        {
            ret = getGMTLong();
        }
        else
        {
            ret = getGMT();
        }

        data.putXml( ret );
	}
    
    private Document getGMTLong()
    {
        // Dividing milliseconds by 1000 truncates to whole seconds, so 1999 ms gives 1.
        long lTime = new Date().getTime()/1000L;
        Element time = new Element("gmt-time-long").setText(new Long(lTime).toString());
        return new Document(time);
    }
    
    private Document getGMT()
    {
		TimeZone tz = TimeZone.getTimeZone("GMT");
        tz.useDaylightTime();
		Calendar cal = Calendar.getInstance(tz);
		String year = makeLen(cal.get(Calendar.YEAR),4);
		String month = makeLen(cal.get(Calendar.MONTH)+1,2);
		String day = makeLen(cal.get(Calendar.DATE),2);
        String hour = makeLen(cal.get(Calendar.HOUR_OF_DAY),2);
		String minute = makeLen(cal.get(Calendar.MINUTE),2);
		String second = makeLen(cal.get(Calendar.SECOND),2);
        // The text has the form yyyy-MM-dd HH:mm:ss.0, with the fraction always 0; month is
        // Calendar's zero-based value plus one.
        Element time = new Element("gmt-time").setText(year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second+"."+"0");
        return new Document(time);
    }
    
    private String makeLen(int num, int len)
	{
		String str = ""+num;
		return makeLen(str, len);
	}
	private String makeLen(String str, int len)
	{
		// Prefixing three zeros and keeping the last len characters pads short values: 3 becomes
		// 0003 and then 03. A value longer than len keeps only its last len digits.
		str = "000"+str;
		str = str.substring(str.length()-len);
		return str;
	}

}
