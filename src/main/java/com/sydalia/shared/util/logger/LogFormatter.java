package com.sydalia.shared.util.logger;

import com.javelin.util.logging.LogRecord;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.lang.reflect.InvocationTargetException;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;

/**
 * Formats one record as a single line whose fields are separated by tabs, starting with the line
 * delimiter.
 */
public class LogFormatter extends PssFormatter
{ 	
    public String format( LogRecord r )
    {	//CRLF and TAB are placeholders; real tabs and line breaks are stripped from the text
   		//before the placeholders are turned into a tab and the delimiter
      final StringBuffer b = new StringBuffer( "CRLF" );
      
      // Add Level - Message id and date of Logging
      
      	b.append( r.getLevel() );
      	b.append( '-' );

      
      	// Assumes every record is a PssLogRecord; any other type throws ClassCastException here.
      	b.append(((PssLogRecord)r).getMessageID());
      	
	  b.append("TAB");
      b.append( formatLocalTime( new Date( r.getMillis() ) , true) );
      	
      b.append("TAB");
	  b.append(r.getMessage());
	  b.append("TAB");

      if ( r.getThrown() != null ||  r.getThrownStackTrace() != null )
      {	
      		logThrown	(	b,
      					 	r);
      }

      if ((r instanceof TimeCycleLogRecord) && (((TimeCycleLogRecord) r).getCallTime() == 2))
      {
          b.append("This message has appeared for the second time in ");
          // Cycle is in milliseconds, converted to whole hours; e.g. 7200000 gives 2.
          b.append(((TimeCycleLogRecord) r).getMsgCycle() / (1000 * 60 * 60));
          b.append(" hours. Further occurrences will be ignored.");
      }
      if (((PssLogRecord)r).getMore() != null)
      {
      	b.append("More      : ");
      	b.append(((PssLogRecord)r).getMore());
      }

      String retStr = b.toString();
      // Order matters: real tabs and line breaks are removed first so only the placeholders become
      // tab and delimiter afterwards. Message text containing "TAB" or "CRLF" is converted too.
      retStr = new EnhancedString(retStr).replaceAll("\t"," ");

      retStr = new EnhancedString(retStr).replaceAll("\n","");
      retStr = new EnhancedString(retStr).replaceAll("\r","");
            
      retStr = new EnhancedString(retStr).replaceAll("TAB","\t");
      retStr = new EnhancedString(retStr).replaceAll("CRLF",DELIMETER);

      return retStr;
    }

	public	void	log(	StringBuffer	b,
						Throwable		thrown)
	{
		// Reflection wrappers are unwrapped and only the target exception is logged, not the
		// wrapper itself.
		if (thrown instanceof InvocationTargetException &&
			((InvocationTargetException)thrown).getTargetException() != null)
		{
			log(b,((InvocationTargetException)thrown).getTargetException());
						
			return;
		}

		// Follows the chained SQL exception first, then logs this one, so the deepest message
		// comes first.
		if(	thrown instanceof SQLException &&
			((SQLException)thrown).getNextException() != null)
		{
			log(b,	((SQLException)thrown).getNextException());
		}
		else if(thrown instanceof RemoteException &&
				((RemoteException)thrown).detail != null)
		{
			log(b,((RemoteException)thrown).detail);
		}
		else if (thrown instanceof PssInternalException || thrown instanceof SocketException)
		{
			//no cause search for these, only their own message is logged
		}
		else
		{
			causeSearch(thrown, b);
		}

		exceptionLog(thrown, b);
	}

	/**
	 * Reflection failures are swallowed, so an exception without a usable getCause logs only its
	 * own message.
	 */
	protected void causeSearch(Throwable thrown, StringBuffer b)
	{
		// Looks up getCause by reflection and logs the cause.
		// To turn OFF this behaviour then override this 
		// method with an empty method

		try
		{
			 if (
			 	thrown.getClass().getMethod ( "getCause", (Class[]) null ) != null)
			 {
			 	Throwable	cause = (Throwable)thrown.getClass().getMethod ( "getCause", (Class[]) null ).invoke(thrown, (Object[]) null);
	        	if (cause != null)
	        	{
	        		log(b, cause);
	        	}
			 }
		}
		catch ( Exception e )
		{
		
		}
	}

	protected void exceptionLog(Throwable thrown, StringBuffer b)
	{
		// By default logs the exeptions message,
		// To turn OFF this behaviour then override this 
		// method with an empty method
		exceptionLogMessage ( thrown, b );
	}

	protected void exceptionLogMessage(Throwable thrown, StringBuffer b)
	{
		b.append(DELIMETER);
        b.append("Exception : ");
        b.append(thrown.getMessage());		
	}
	   
}
