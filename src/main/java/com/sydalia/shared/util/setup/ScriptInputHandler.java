package com.sydalia.shared.util.setup;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * This class is used for getting input from the install engine when running using 
 * the 'run external script' feature.
 * Only use this class from a script.
 * 
 * The format of the input is the following:<br>
 * parameterName parameterValue<br>
 * xy abc<br>
 * zz www
 */
public class ScriptInputHandler
{
	private Parameters m_parameters = new Parameters();
	
	public ScriptInputHandler(InputStream in)
	throws PssInternalException
	{
		readParameters(in);
	}
	
	public ScriptInputHandler()
	throws PssInternalException
	{
		// System.in is read to its end, so construction blocks until the install engine closes
		// that stream.
		readParameters(System.in);
	}	
	
	private void readParameters(InputStream in)
	throws PssInternalException
	{
		try
		{
			// The input is decoded as UTF-8, whatever the platform default is.
			InputStreamReader reader = new InputStreamReader(in,"UTF-8");
			LineNumberReader lines = new LineNumberReader(reader);
			
			String line;
			while ((line = lines.readLine()) != null)
			{				
				// Each line is trimmed first and then split at its first space only. "xy a b"
				// gives name "xy" and value "a b". A line without a space becomes a name with an
				// empty value, and an empty line gives an empty name.
				line = line.trim();
				
				int position = line.indexOf(" ");
				String name;
				String value;
				if (position == -1)
				{
					name = line;
					value = "";
				}
				else
				{
					name = line.substring(0,position);
					// The +1 is for avoiding the space (used as a delimiter)
					value = line.substring(position+1);
				}
				
				m_parameters.setParameter(name,value);
			}
		}
		catch(IOException e)
		{
			throw new InfraException(e,"error getting script input");
		}
	}
	
	public String getParameterValue(String name,boolean manadatory)
	throws PssInternalException
	{
		return m_parameters.getParameterValue(name,manadatory);
	}
	
	public Integer getParameterValueAsInteger(String name,boolean manadatory)
	throws PssInternalException
	{
		return m_parameters.getParameterValueAsInteger(name,manadatory);
	}
}
