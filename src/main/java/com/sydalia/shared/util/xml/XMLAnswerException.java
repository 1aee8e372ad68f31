/*
 * Carries the error code of a failed XML answer plus an external code, which stays zero when built
 * with the two-argument constructor.
 */
package com.sydalia.shared.util.xml;

import com.sydalia.shared.util.exception.PssInternalException;

public class XMLAnswerException extends PssInternalException
{
	private int m_externalCode = 0;
	
	public XMLAnswerException( int code, int externalCode, String msg )
	{
		this( code, msg );
		m_externalCode = externalCode;
	}
		
	public XMLAnswerException( int code, String msg )
	{
		super( code, msg );
	}
	
	public int getExternalCode()
	{
		return m_externalCode;
	}

}
