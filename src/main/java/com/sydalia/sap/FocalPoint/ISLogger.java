/*
 * Static wrapper around one shared Logger. initialize builds it from names and codes read from
 * FocalPointConfig, so that config must be initialized first, and the other methods dereference
 * m_Logger, so they cannot run before initialize. The XML, object-dump and method-name writers
 * compare the logger's level before building their text, so that text is built only when it will
 * be logged. Message texts are looked up through a numeric id turned into a prefixed string.
 */
package com.sydalia.sap.FocalPoint;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ISLogger 
{

   private static Logger m_Logger = null;

   //--------------------------------------------------
   public static synchronized void initialize()
   {
      // Only the first call loads a logger; later calls keep it even if the config has changed.
      if (m_Logger == null)
         m_Logger = LogService.loadLogger(FocalPointConfig.getConfig().getLoggerName(), null,FocalPointConfig.getConfig().getProductCode(), FocalPointConfig.getConfig().getInstallationCode(), FocalPointConfig.getConfig().getInstanceName(), FocalPointConfig.getConfig().getTechnologyCode(), false, null);
   }

   //--------------------------------------------------   
   public static int getLoggerLevel()
   {
      return m_Logger.getLevel().intValue();
   }
   
   //--------------------------------------------------
   public static void writeLogString(Level level, String text)
   {
      // Null text is dropped; every message is sent with the fixed id -1.
      if (text != null )
         m_Logger.log(level, "-1", text, null);   
      
   }

   public static String getLogString(long msgNum)
   {
      // The id is the digits 23 followed by the number, so 105 becomes 23105, which the logger
      // translates into message text.
      String msgId = "";
      msgId+="23";
      msgId+=String.valueOf(msgNum).trim();
      return m_Logger.getMSGTranslation(msgId,null, null);
   }   
	//--------------------------------------------------
	public static void writeLogStart()
	{
	}

	//--------------------------------------------------
	public static void writeLogEnd()
	{
	}

	//--------------------------------------------------
	public static void writeLogMethodExecution(String prefix)
	{
		// The caller's name is built only when the FINEST value is at least the logger's level
		// value; depth 2 is passed to getCallingMethodName.
		if (Level.FINEST.intValue() >= m_Logger.getLevel().intValue())
			writeLogString(Level.FINEST, new StringBuffer().append(prefix).append(" method - ").append(getCallingMethodName(2)).toString());
	}

   //--------------------------------------------------
    public static void writeLogXML(Level MsgLevel, Document Doc, String Message, boolean indent)
    {
        writeLogXMLStructure(MsgLevel, Doc, Message,indent);
    }

   //--------------------------------------------------
    public static void writeLogXML(Level MsgLevel, Element Elem, String Message, boolean indent)
    {
        writeLogXMLStructure(MsgLevel, Elem, Message,indent);
    }
    
   //--------------------------------------------------
    public static void writeLogXMLStructure(Level MsgLevel, Object xmlObject, String Message, boolean indent)
    {
        try
        {
            // ++ Check the log level
            if ( m_Logger.getLevel().intValue() <= MsgLevel.intValue() )
            {
                XMLOutputter output;

                // With indent, the raw format with a three-space indent is used; otherwise
                // XMLOutputter's default format.
                if( indent )
                    output = new XMLOutputter(Format.getRawFormat().setIndent("   "));
                else
                    output = new XMLOutputter();

                ByteArrayOutputStream OutStream = new ByteArrayOutputStream();
                // Anything that is not a Document is cast to Element, so other types throw
                // ClassCastException, which the empty catch swallows along with output errors.
                if( xmlObject instanceof Document )
                    output.output((Document) xmlObject, OutStream);
                else
                    output.output((Element) xmlObject, OutStream);

                // A null or empty message logs only the XML; otherwise the message and the XML are
                // joined by a newline.
                if (Message != null && Message.length() > 0) //catches empty message
                {
                    writeLogString(MsgLevel, new StringBuffer().append(Message).append("\n").append(OutStream.toString()).toString());
                }
                else
                {
                    writeLogString(MsgLevel,OutStream.toString());
                }
            }
        }
        catch( Exception ex )
        {
        }
    }
    //--------------------------------------------------
   
   public static void writeMethodNameToLog(Level MsgLevel)
   {
      try 
      {
         if ( m_Logger.getLevel().intValue() <= MsgLevel.intValue() )
         {
            // Depth 1 names the method that called writeMethodNameToLog.
            writeLogString(MsgLevel, getCallingMethodName(1));   
         }
      }
      catch (Exception ex)
      {
         // that just means we can't get the name this time
      } 
   }
		
	//--------------------------------------------------
	// Finds the method name at the given depth by parsing a fresh stack trace
	private static String getCallingMethodName(int stackLevel)
	{
		String t = "MethodNameError";
          
		try
		{
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			PrintWriter writer=new PrintWriter(baos);
                     
               String l = null;
                             
			new Throwable().printStackTrace(writer);          
			writer.flush();
			String stackTrace = baos.toString();
			writer.close();
                     
			StringTokenizer tok = new StringTokenizer(stackTrace, "\n");
			for (int i=0; i <= (2+stackLevel); i++)
				l = tok.nextToken();
 
			// A frame such as "at pkg.Cls.run(Cls.java:10)", trimmed and split on space, < and (,
			// gives "at" then "pkg.Cls.run", the qualified name returned.
			tok = new StringTokenizer(l.trim(), " <(");
			t = tok.nextToken();             
			t = tok.nextToken();           
		}
		catch (Exception e)
		{
		}
                  
		return t;
	}

   //--------------------------------------------------
   public static void writeObjectToLog(Level MsgLevel, Dumpable Obj, String Message)
   {
      try 
      {
         // Dumping starts at TOP_OBJECT depth; any exception from dump is swallowed, so a failing
         // dump logs nothing.
         if ( m_Logger.getLevel().intValue() <= MsgLevel.intValue() )
         {
            if (Message != null && Message.length() > 0)
               writeLogString(MsgLevel, new StringBuffer().append(Message).append("\n").append(Obj.dump(Dumpable.TOP_OBJECT)).toString());
            else
               writeLogString(MsgLevel, Obj.dump(Dumpable.TOP_OBJECT));

         }
      }
      catch (Exception ex)
      {
      } 
   }
}
