/*
 * Pairs a message code with its input text, turned into a byte stream in the configured i3
 * encoding, plus a flag telling whether that input is XML. I3ListenerSession reads these three
 * values to build its request.
 */
package com.sydalia.autodiscovery.session;

import com.sydalia.autodiscovery.ADConfig;
import com.sydalia.autodiscovery.client.LegacyDetectorParams;
import com.sydalia.autodiscovery.shared.session.Command;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public class I3DetectorCommand extends Command
{
	private String m_msgCode;
        private boolean m_isXmlInputStream;

	public I3DetectorCommand(String msgCode, String input)
	{
		super(null, null, getISFromString(input));
		m_msgCode = msgCode;
                m_isXmlInputStream = false;
	}
	
	/**
	 * Null input gives a null stream, which the i3 session later replaces with a single space; an
	 * unsupported configured encoding becomes an unchecked RuntimeException.
	 */
	private static  ByteArrayInputStream getISFromString(String input)
	{
		ByteArrayInputStream inputIS = null;
		try
		{
			if (input != null)
			{
				inputIS= new ByteArrayInputStream(input.
						getBytes(ADConfig.getADConfig().getI3ListenerSessionI3Encoding()));
			}
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
		return inputIS;
    }
            
    public I3DetectorCommand(LegacyDetectorParams legacyCommand)
	{
		// Unlike the string constructor, this one keeps the legacy parameters' XML flag.
		super(null, null, getISFromString(legacyCommand.getMessageInput()));
		m_msgCode = legacyCommand.getMsgCode();
		m_isXmlInputStream = legacyCommand.getIsXmlInputStream();
    }
                
    public String getMsgCode()
	{
		return m_msgCode;
	}
                
	public boolean getIsXmlInputStream()
	{
		return m_isXmlInputStream;
    }
    
    public String toString()
	{
		String text = super.toString();
		if (m_msgCode != null)
		{
			// Without a base description the text starts with the message code, with no leading
			// space.
			if (text.equals(""))
			{
				text = "messageCode: "+m_msgCode;
			}
			else
			{
				text += " messageCode: " +m_msgCode;
			}
		}
		return text;
	}
        
        public void setCommand(String command, String [] args) {
            super.setCommand(command, args);
        }
        
        public void	setMsgCode(String msgCode) {
            m_msgCode = msgCode;
        }

}
