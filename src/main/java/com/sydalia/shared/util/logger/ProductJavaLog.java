/*
 * Redirects System.out and System.err into a UTF-8 print stream on a file, unless the PSIN_STDOUT
 * property is "true". run reopens that file: it closes the current stream, passes the path to a
 * FileHandlerExt sized from logger.xml's default-java file handler, and then redirects again to
 * the same path. The path and stream are static, so setOutLogPath must be called before run does
 * anything.
 */
package com.sydalia.shared.util.logger;

import com.sydalia.infra.logger.core.FileHandlerExt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlFlat;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.PrintStream;

import org.jdom.Element;

public class ProductJavaLog implements Runnable
{
    private static volatile String m_path;
    private static volatile PrintStream m_out;

    public void run()
    {
        // Nothing happens until setOutLogPath has stored a path, and that never occurs when
        // PSIN_STDOUT is "true".
        if (m_path == null) return;

        try
        {
            // Each step has its own catch, so the stream is redirected again even if closing or
            // the file handler step fails.
            recycleOut();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        try
        {
            setOutLogPath(m_path);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }

    private void recycleOut() throws Exception
    {
        if (m_out != null)
        {
            m_out.flush();
            m_out.close();
            m_out = null;
            System.setOut(System.out);
            System.setErr(System.err);
        }

        // Read from a path relative to the working directory. max-size defaults to 1000000 when
        // the element is absent.
        Element logger = new XmlBuilder("./infra/logger/logger.xml").getRoot();
        Element file   = new XmlFlat(logger).getElement("default-java/handlers/file");
        
        int logMaxSize = XmlUtility.getChildTextAsIntWithDefault(file,"max-size",1000000);
        FileHandlerExt fh = new FileHandlerExt(m_path,logMaxSize,0);
    	fh.newFile(m_path);

    }

    public static void setOutLogPath(String logPath) throws PssInternalException
    {
        // With PSIN_STDOUT set to "true", output stays on the console and m_path is not recorded.
        if (isStdout()) return;

        try
        {
            // The path is stored before the stream is opened, so a failed open still leaves m_path
            // set for the next run.
            m_path = logPath;
            m_out = new EnhancedFile(m_path).getUtf8PrintStream(true);
            System.setOut(m_out);
            System.setErr(m_out);
        }
        catch (Throwable e)
        {
            // Any failure, including an Error, is wrapped as an InfraException with the original
            // as cause.
            throw new InfraException(e,"Unable to set stdout");
        }
    }

    private static boolean isStdout()
    {
        String debug = System.getProperty("PSIN_STDOUT");
        if (debug!=null && debug.equals("true"))
        {
            return true;
        }

        return false;
    }
}
