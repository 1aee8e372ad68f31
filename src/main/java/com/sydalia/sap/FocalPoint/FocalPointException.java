/*
 * Exception that carries a numeric external error id with its message. The createException
 * factories get the message by looking the id up through ISLogger, so the logger must be
 * initialized first; the constructors take the caller's message as given.
 */
package com.sydalia.sap.FocalPoint;

import com.sydalia.shared.util.exception.PssInternalException;

public class FocalPointException extends PssInternalException
{
   /**
    * Package-visible; set from the id argument of each constructor.
    */
   int m_ExternalErrorId = 0;

   //--------------------------------------------------
   public FocalPointException(int ExternalErrorId, String Msg)
	{
		super(Msg);

		m_ExternalErrorId = ExternalErrorId;
	}

	//--------------------------------------------------
	public FocalPointException(int ExternalErrorId, String Msg, Throwable Cause)
	{
		super(Msg, Cause);

		m_ExternalErrorId = ExternalErrorId;
	}

   //--------------------------------------------------
   public int getExternalErrorId()
   {
      return(m_ExternalErrorId);
   }
	
	//--------------------------------------------------
	public static FocalPointException createException(int ExternalErrorId, Throwable Cause)
	{
		String Msg = ISLogger.getLogString(ExternalErrorId);

		return(new FocalPointException(ExternalErrorId, Msg, Cause));
	}

	//--------------------------------------------------
	public static FocalPointException createException(int ExternalErrorId)
	{
		String Msg = ISLogger.getLogString(ExternalErrorId);

		return(new FocalPointException(ExternalErrorId, Msg));
	}
}
