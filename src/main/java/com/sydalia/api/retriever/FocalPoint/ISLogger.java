/*
 * A static front end to one shared logger. Initialize loads it once, from a RetrieverConfig or
 * from FocalPointConfig. Each write method then passes text, XML elements or Dumpable output to it
 * with the message id -1. Other helpers look up translated messages and log method entry or exit
 * by reading the caller's name from a printed stack trace. Methods other than initialize
 * dereference m_logger, so initialize has to run first.
 */
package com.sydalia.api.retriever.FocalPoint;

import com.sydalia.api.retriever.RetrieverConfig;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

public class ISLogger
{

    private static Logger m_logger;

    /**
     * productId is not used; the logger name and codes come from retrieverConfig. Whichever
     * overload runs first loads the logger, and later calls change nothing.
     */
    public static synchronized void initialize(String productId, RetrieverConfig retrieverConfig)
    {
        if (m_logger == null)
        {
            m_logger = LogService.loadLogger(retrieverConfig.getLoggerName(), null, retrieverConfig.getProductCode(),
            retrieverConfig.getInstallationCode(), retrieverConfig.getInstanceName(),
            retrieverConfig.getTechnologyCode(), false, null);
        }
    }

    public static synchronized void initialize()
    {
        if (m_logger == null)
        {
            // In JUnit mode a local logger named Dummy is used. Otherwise FocalPointConfig must
            // already be initialized, because getConfig returns null until then.
            if(LogService.loggerMode == LogService.JUNIT_MODE) //check if in dummy mode, if so use it.
                m_logger = LogService.loadLoggerLocal("Dummy");
            else
            	m_logger = LogService.loadLogger(FocalPointConfig.getConfig().getLoggerName(), null,
                        FocalPointConfig.getConfig().getProductCode(),
                        FocalPointConfig.getConfig().getInstallationCode(),
                        FocalPointConfig.getConfig().getInstanceName(),
                        FocalPointConfig.getConfig().getTechnologyCode(), false, null);
        }

    }

    public static int getLoggerLevel()
    {

        return m_logger.getLevel().intValue();
    }

    public static void writeLogString(Level level, String text)
    {
        if (text != null) m_logger.log(level, "-1", text, null);
    }

    public static void writeLogStringAndXml(Level level, String text, Element eltXml)
    {
        if (text != null)  m_logger.log(level, "-1", text, new Object[]{eltXml});
    }

    public static void writeLogXML(Level level, Element eltXml)
    {
        if (eltXml != null)  m_logger.log(level, "-1", new Object[]{eltXml});
    }

    /**
     * The message id is 23 followed by the number, e.g. msgNum 105 gives id 23105.
     */
    public static String getLogString(long msgNum)
    {
        String msgId = "23";
        msgId +=  String.valueOf(msgNum).trim();
        String msg = m_logger.getMSGTranslation(msgId, null, null);

        return msg;

    }

    public static void writeLogStart() {
        writeLogMethodExecution("Entering");
    }

    public static void writeLogEnd() {
        writeLogMethodExecution("Exiting");
    }

    public static void writeLogMethodExecution(String prefix) {
        // The entry is written only when the logger's level value is at or below FINEST, so the
        // stack trace is not built at other levels.
        if (Level.FINEST.intValue() >= m_logger.getLevel().intValue()) {
            // Stack level 2 skips this method and writeLogStart or writeLogEnd, so the name logged
            // is the method that called them.
            writeLogString(Level.FINEST,  prefix + " method - " +
                           getCallingMethodName(2));
        }
    }

    public static void writeLogXML(Level MsgLevel, Document Doc, String Message, boolean indent)
    {
        writeLogXMLStructure(MsgLevel, Doc, Message, indent);
    }

    public static void writeLogXML(Level MsgLevel, Element Elem, String Message, boolean indent)
    {
        writeLogXMLStructure(MsgLevel, Elem, Message, indent);
    }

    public static void writeLogXMLStructure(Level MsgLevel, Object xmlObject, String Message, boolean indent)
    {
        if(xmlObject instanceof Document)
            writeLogStringAndXml(MsgLevel, Message, ((Document)xmlObject).getRootElement());
        else
            writeLogStringAndXml(MsgLevel, Message,(Element)xmlObject);
    }

    public static void writeMethodNameToLog(Level MsgLevel)
    {
        try
        {
            if (m_logger.getLevel().intValue() <= MsgLevel.intValue() )
            {

                // Stack level 1 names the method that called writeMethodNameToLog.
                writeLogString ( MsgLevel, getCallingMethodName(1) );
            }
        }
        catch ( Exception ex )
        {
            //"NO Error Handling"
        }
    }

    private static String getCallingMethodName(int stackLevel) {
        String t = "MethodNameError";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(baos);
            String l = null;
            new Throwable().printStackTrace(writer);
            writer.flush();
            String stackTrace = baos.toString();
            writer.close();
            StringTokenizer tok = new StringTokenizer(stackTrace, "\n");
            for (int i = 0; i <= 2+stackLevel; i++) {
                l = tok.nextToken();
            }
            tok = new StringTokenizer(l.trim(), " <(");
            t = tok.nextToken();
            t = tok.nextToken();
            return t;
        }
        catch (Exception e) {
            return t;
        }
    }




    public static void writeObjectToLog(Level MsgLevel, Dumpable Obj, String Message)
    {
        try
        {
            // The dump text is built only when the level is enabled. Exceptions from dump or from
            // logging are swallowed.
            if (m_logger.getLevel().intValue() <= MsgLevel.intValue() )
            {
                if(Message != null && Message.length()>0)
                    writeLogString ( MsgLevel, Message + "\n" +Obj.dump (0) );
                else
                    writeLogString ( MsgLevel, Obj.dump (0) );
            }
        }

        catch ( Exception ex )
        {
            //"NO Error Handling"
        }
    }

}
