package com.sydalia.api.sharedutil.utilities.loggerimp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.LoggerInterface;
import com.sydalia.api.sharedutil.utilities.XMLUtil;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.PssFormatter;
import com.sydalia.shared.util.string.StringUtil;

import java.util.LinkedList;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The purpose of this class is to cache logger messages and write them to a
 * "real" logger upon request. Note that the logger is NOT thread-safe.<br>
 * After you finish logging, do not forget to call objBufferedLogger.flush(otherLogger)
 */
public class BufferedLogger implements LoggerInterface
{

	protected static final int DEF_MAX_SIZE = 200;

	protected int maxSize;

	/**
	 * Messages are kept oldest first; flush and flushTop10 remove them from the head.
	 */
	protected LinkedList<InnerMsg> buffer = null;

	/**
	 * Constructs a new Buffered Logger
	 */
	public BufferedLogger()
	{
		buffer = new LinkedList<InnerMsg>();
	}

	/**
	 * Initialize the logger by reading the parameter "max-buffer-size" from
	 * given configuration.<br>
	 * If not such parameter specified, defaults to 200 messages.
	 * 
	 * @param configuration
	 *            the configuration to use
	 * @throws Exception
	 *             upon failure
	 */
	public void init(Conf configuration) throws Exception
	{
		// The long value is cast to int, so a setting above the int range wraps. Without init,
		// maxSize stays 0 and the size check in trace never fires, so the buffer grows without
		// limit.
		maxSize = (int) configuration.getLong("max-buffer-size",
				DEF_MAX_SIZE);
	}

	/*
	 * Buffer given parameters for later flush
	 */
	public synchronized void trace(String context, Level level, String id,
			Object message, Object[] dumpableObjects)
	{
        // When one slot is left, the ten oldest messages go to System.err before the new one is
        // added. With the default of 200, the buffer holds 199 messages, drops to 189, and then
        // takes the new one. The check uses == rather than >=, so it relies on the buffer growing
        // one message at a time.
        if (buffer.size() == maxSize - 1)
        {
            flushTop10();
        }
		buffer.add(new InnerMsg(context, level, id, message, dumpableObjects));
    }


	/*
	 * Buffer given parameters for later flush
	 */
	public synchronized void trace(String context, Level level, String id,
			Object message, Object[] params, Object[] dumpableObjects)
	{
        if (buffer.size() == maxSize - 1)
        {
            flushTop10();
        }

		buffer.add(new InnerMsg(context, level, id, message, params, dumpableObjects));

	}


	/**
	 * Flush all of the buffered messages to another logger.
	 * 
	 * @param otherLogger
	 *            the logger to use
	 */
	public void flush(LoggerInterface otherLogger)
	{

		InnerMsg currMsg = null;
		// Unlike trace, this method is not synchronized, so a trace from another thread can add
		// messages while the buffer is being drained.
		while (buffer.size() > 0)
		{
			currMsg = buffer.removeFirst();
			otherLogger.trace( currMsg.context, currMsg.level, currMsg.id, currMsg.message, currMsg.params, currMsg.dumpableObjects );
		}
	}

	/**
	 * Same as flush(...), but this one used to flush only the first 10 messages
	 */
	protected void flushTop10()
	{
		InnerMsg currMsg = null;
		int counter = 0;
		// At most ten messages are written, and fewer if the buffer holds less.
		while (buffer.size() > 0 && counter < 10)
		{
			counter++;
			currMsg = buffer.removeFirst();
			// The message goes to System.err, not to the logger given to the public flush.
			flush(currMsg);
		}

	}

	/**
	 * Do the actual output of a buffered message
	 * 
	 * @param innerMsg
	 */
	protected void flush(InnerMsg innerMsg)
	{
		String msg = "[ Level=" + innerMsg.level + ", Context="
				+ innerMsg.context + ", ID=" + innerMsg.id + " ]";
		System.err.println(msg);

		if (innerMsg.message != null)
		{
			System.err.println( replaceParams(innerMsg.message, innerMsg.params) );
		}

		if (innerMsg.dumpableObjects != null)
		{
			for (int i = 0; i < innerMsg.dumpableObjects.length; i++)
			{
				Object temp = innerMsg.dumpableObjects[i];
				if (temp == null)
				{
					System.err.println("null");
				} else if (temp instanceof Throwable)
				{
					((Throwable) temp).printStackTrace(System.err);
				} else if (temp instanceof Document)
				{
					System.err.println(XMLUtil.XMLStructureToString((Document) temp));
				} else if (temp instanceof Element)
				{
					System.err.println(XMLUtil.XMLStructureToString((Element) temp));
				} else
				{
					System.err.println(temp.toString());
				}
			}
		}
	}
	
	/**
	 * Replace substitution parameters (%s,%d) in a message with the string values
	 * of the substitute parameters.
	 */
	protected Object replaceParams(Object messageObj, Object[] parameters)
	{
		if (messageObj == null || parameters == null)
		{
			return messageObj;
		} 

		String message = messageObj.toString();
		StringBuffer sb = new StringBuffer(message);

		int index = -1;
		String strTmp = null;
		char chrTmp;

		/*
		 * loop on the placeholders and substitute them with the parameters 
		 */
		for (int i = 0; i < parameters.length;) 
		{
			/*
			 * try to find the next place holder
			 */
			index = message.indexOf("%", index + 1);
			// A '%' as the last character counts as the end of the placeholders.
			if ((index > -1) && (message.length() > (index + 1))) 
			{
				/*
				 * check if the placeholder is of the format %d or %s
				 */
				chrTmp = message.charAt(index + 1);
				if ((chrTmp != 'd') && (chrTmp != 's')) 
				{
					/*
					 * no, it is not. try again from the next position
					 * with the same parameter
					 */
					continue;
				} 
				else 
				{
					/*
					 * yes, it is
					 */
					if (parameters[i] == null) 
					{
						// A null parameter is replaced by an empty string, not by "null".
						strTmp = "";
					} 
					else 
					{
						strTmp = parameters[i].toString();
					}
					/*
					 * replace the place holder with the parameter and update
					 * the index to the last position of the replacement.
					 */
					sb.replace(index, index + 2, strTmp);
					// This points index at the last character inserted, so the next search starts
					// after the text that was put in and never rescans it. For example, "%s" at
					// index 4 replaced by "abc" makes index 6.
					index = index  - 1 + strTmp.length();
					message = sb.toString();
					i++;
				}
			} 
			else 
			{
				/*
				 * if no more placeholders are found
				 * then quit
				 */
				break;
			}
		} /* for */

		// Every '~' in the result becomes PssFormatter.DELIMETER, even when there were no
		// parameters to replace.
		return StringUtil.findAndReplace(message, "~", PssFormatter.DELIMETER);
	}
	
	/**
	 * Create a new inner message that will be stored and flushed when needed
	 */
	class InnerMsg
	{
		String context;
		Level level;
		String id;
		Object message;
		Object[] params;
		Object[] dumpableObjects;

		/**
		 * Construct a new inner message
		 * 
		 * @param theContext
		 * @param theLevel
		 * @param theId
		 * @param theMessage
		 * @param theDumpableObjects
		 */
		public InnerMsg(String theContext, Level theLevel, String theId,
				Object theMessage, Object[] theDumpableObjects)
		{
			context = theContext;
			level = theLevel;
			id = theId;
			message = theMessage;
			params = null;
			dumpableObjects = theDumpableObjects;
		}
		
		/**
		 * A message built with the five-argument constructor has null params, so replaceParams
		 * returns its text unchanged.
		 */
		public InnerMsg(String theContext, Level theLevel, String theId,
				Object theMessage, Object[] theParams, Object[] theDumpableObjects)
		{
			context = theContext;
			level = theLevel;
			id = theId;
			message = theMessage;
			params = theParams;
			dumpableObjects = theDumpableObjects;
		}
	}

    /* (non-Javadoc)
     * @see com.sydalia.api.sharedutil.utilities.LoggerInterface#isLoggerLevelEnabled(java.lang.String, com.sydalia.shared.util.logger.Level)
     */
    public boolean isLoggerLevelEnabled(String context, Level level) {
        // Every level counts as enabled, so callers always build the message and it is buffered.
        return true;
    }
}
