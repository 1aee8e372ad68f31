/*
 * Serves a configuration pull request. It reads the request text from the data's input stream:
 * whitespace-separated host names followed by a mode word. It runs JConfigurator.config for those
 * hosts, then sends the first host's files from products/insight/dist_files to the data's output
 * stream. In NON_FORCE_MODE it compares each current file with its .new copy. If both pairs match
 * it sends NO_CHANGE and deletes the .new copies; otherwise it sends the .new contents under the
 * plain names and moves them over the old files. Any other mode sends the current files unchanged.
 */
package com.sydalia.insight.configurator;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.Document;

/**
 * get the data to send to config file service
 */

public class JConfigPull implements ServerClassInterface {
    
    /**
     * Minimal data object that lets main run a pull without a server: the request text is the
     * constructor string, output goes to standard output, and the XML, service id and logger
     * methods return null or do nothing.
     */
    public static class MyServerClass
    implements ServerClassDataInterface {
        private String fileName;
        
        public MyServerClass(String fileName) {
            this.fileName = fileName;
        }
        /**
           * Method getServiceId.
           * @return null
           */
        public String getServiceId() {
            return null;
        }
    
        /**
           * Method getXml.
           * @return null
           * @throws CommunicationException
           */
        @Override
        public Document getXml() throws CommunicationException {
            return null;
        }
    
        /**
           * Method getInputStream.
           * @return InputStream
           * @throws CommunicationException
           */
        @Override
        public InputStream getInputStream() throws CommunicationException {
            // The request is the constructor string itself, so serverClassFunction reads, for
            // example, "h1 NON_FORCE_MODE" from this stream.
            return new BufferedInputStream(new ByteArrayInputStream(fileName.getBytes()));
        }
    
        /**
           * Method getOutputStream.
           * @return OutputStream
           * @throws CommunicationException
           */
        @Override
        public OutputStream getOutputStream() throws CommunicationException {
            // Pushed files and status lines are printed to the console when run through main.
            return System.out;
        }
    
        /**
           * Method putXml.
           * @param document
           * @throws CommunicationException
           */
        @Override
        public void putXml(Document document)
            throws CommunicationException {
        }
    
        /**
           * Method getSchema.
           * @return InputStream
           * @throws IOException
           */
        public InputStream getSchema() throws IOException {
            return System.in;
        }
    
        /**
           * Method getVersion.
           * @return String
           */
        public String getVersion() {
            return "1";
        }
    
        public Logger getServerLogger() {
            return null;
        }
    }
    
    /**
     * Method pushConfigFile.
     * @param hostName is the host whose file is sent
     * @param cfgFileName is the configuration file
     * @param sendFileName is the name of the file to send to the agent side that will use this file
     * @param out is the out stream
     * @throws Exception if faild to do file operation
     */
    public void pushConfigFile(String hostName, String cfgFileName, String sendFileName, OutputStream out) throws Exception {
        byte[] buf = new byte[1001];
        String eofString = "+EOF\n";
        String result = null;
        // Used only in log and error messages; the file is opened through distFile. For host h1
        // and insight.cfg.new this reads products/insight/dist_files/h1_insight.cfg.new.
        String fileNameC = "products/insight/dist_files/" + hostName + "_" + cfgFileName; 
        try {
            PsiLog.logDebug(PsiConstants.PSI_REG_DBG,"JConfigurator - Pulling file " + fileNameC);
            // The file is opened before anything is written, so a missing file produces only the
            // error line and no OK header.
            FileInputStream cfgFile = new FileInputStream(distFile(hostName, cfgFileName));
            result = "OK" + "\n";
            // Each file is framed as an "OK" line, the name the agent should store it under, the
            // raw bytes, and a closing "+EOF" line.
            out.write(result.getBytes());
            out.write((sendFileName + "\n").getBytes());
            int n = 0;
            // Reads at most 1000 bytes per pass into the 1001-byte buffer and forwards exactly n
            // bytes.
            while((n = cfgFile.read(buf,0,1000)) != -1) {
                out.write(buf,0,n); //write the file to the assigned pull
            }
            out.write(eofString.getBytes());
            cfgFile.close();
        }
        catch (IOException e1) {
            // On an IO failure the message text replaces the frame; if the failure happens during
            // the copy, bytes already written stay on the stream ahead of it.
            PsiLogMsg msg = StringUtils.replaceParam("3010352", fileNameC);
            PsiLog.logError(msg, e1);
            result = StringUtils.replaceStringParam(msg) + "\n";
            out.write(result.getBytes());
        }
    }

    /**
     * Returns the file of the given host inside the dist_files folder.
     */
    private static File distFile(String hostName, String fileName) throws IOException {
        // Relative path, resolved against the process working directory.
        File dir = new File("products/insight/dist_files");
        File file = new File(dir, hostName + "_" + fileName);
        File parent = file.getParentFile();
        // Rejects any host or file name that would place the file outside dist_files itself; for
        // example, host "a/b" gives parent dist_files/a and throws IOException.
        if (parent == null || !dir.getCanonicalFile().equals(parent.getCanonicalFile())) {
            throw new IOException("Invalid host name: " + hostName);
        }
        return file;
    }

    /**
     * Method serverClassFunction.
     */
    public void serverClassFunction(ServerClassDataInterface data) throws Exception {
        byte[] buf = new byte[4096];
        String clientName = null;
        String result = null;
        long startMsec = System.currentTimeMillis();
        File file = null;

        PsiLog.logDebug(PsiConstants.PSI_XML_DBG , "JConfigurator - JConfigPull:serverClassFunction Started, timestamp: " + Long.toString(startMsec));

        StringBuffer strbuf;
        try {
            strbuf = new StringBuffer("");
            int n = 0;
            InputStream in = data.getInputStream();
            // Reads the whole request until end of stream before any parsing starts.
            while((n = in.read(buf)) != -1)
            {				
                strbuf.append(new String(buf,0,n,"UTF-8"));
            }	
        }
        catch (IOException e) {
            PsiLogMsg msg = StringUtils.replaceParam("3010351", new String[]{});
            PsiLog.logError(msg, e);
            result = StringUtils.replaceStringParam(msg) + "\n";
            data.getOutputStream().write(result.getBytes());
            return;
        }
        clientName = strbuf.toString();

        String[] cArgs = null;
        try {
            // Splits on single whitespace characters and drops trailing empty tokens, so "h1
            // FORCE_MODE\n" gives {"h1", "FORCE_MODE"}.
            cArgs = clientName.split("\\s");
        } catch (IllegalArgumentException e) {
            PsiLogMsg msg = StringUtils.replaceParam("3010361", new String[]{});
            PsiLog.logError(msg, e);			
            result = StringUtils.replaceStringParam(msg) + "\n";
            data.getOutputStream().write(result.getBytes());
            return;
        }
        // At least one host name plus the mode word are required.
        if (cArgs.length < 2)
        {
            throw new InsightException(StringUtils.replaceParam("3010362", clientName));
        }
        // The last token is the mode and all earlier tokens are hosts; "h1 h2 NON_FORCE_MODE"
        // gives hosts {h1, h2}. Only hostArray[0] is used for the file operations below.
        String pullMode = cArgs[cArgs.length-1];
        String[] hostArray = new String[cArgs.length-1];
        for(int i=0; i<cArgs.length-1; i++)
        {
            hostArray[i] = cArgs[i];
        }
        JConfigurator jConf = new JConfigurator();
        // Runs before any file is read, so the comparison and pushes below see whatever this call
        // leaves in dist_files.
        jConf.config(hostArray,pullMode);
        if(pullMode.equals("NON_FORCE_MODE")) //if it's a non force pull
        {
            // Both pairs must be byte-identical; a missing file makes the comparison false, which
            // leads to the push branch.
            if(comapreConfigurationFiles(hostArray[0], "insight.cfg", "insight.cfg" + ".new") && comapreConfigurationFiles(hostArray[0], "instances.cfg", "instances.cfg" + ".new")) 	 
                //the configuration files are up to date		
            {	
                PsiLog.logDebug(PsiConstants.PSI_XML_DBG , "JConfigurator - JConfigPull: the old configuration files are up to date");
                // NO_CHANGE is written before the deletions, so a failed delete is only logged and
                // the reply is unaffected.
                pushNoChange(data.getOutputStream());
                try{				
                    file = distFile(hostArray[0], "insight.cfg" +
                            ".new");
                    file.delete();
                    PsiLog.logDebug(PsiConstants.PSI_XML_DBG , "JConfigurator - JConfigPull: deleting file " + file.getName());
                    file = distFile(hostArray[0], "instances.cfg" +
                            ".new");
                    file.delete();
                    PsiLog.logDebug(PsiConstants.PSI_XML_DBG , "JConfigurator - JConfigPull: deleting file " + file.getName());
                }catch(Exception e){
                    PsiLogMsg msg = StringUtils.replaceParam("3010363", hostArray[0]);
                    PsiLog.logError(msg, e);
                }			
            }
            else //push the new insight.cfg and the new instances.cf file and rename it to insight.cfg and instances.cfg in the client side
            {				
                // The .new content is sent under the plain name so the agent stores it as the
                // current file.
                pushConfigFile(hostArray[0], "insight.cfg" + ".new", "insight.cfg", data.getOutputStream());
                pushConfigFile(hostArray[0], "instances.cfg" + ".new", "instances.cfg", data.getOutputStream());											
                try{						
                    // The old file is deleted before the rename; if the rename then fails, only a
                    // warning is logged.
                    File oldFile = distFile(hostArray[0], "insight.cfg");
                    oldFile.delete();
                    PsiLog.logDebug(PsiConstants.PSI_XML_DBG , "JConfigurator - JConfigPull: deleting file " + oldFile.getName());
                    file = distFile(hostArray[0], "insight.cfg" + ".new");
                    if(!file.renameTo(oldFile)) 
                    {
                        PsiLogMsg msg = StringUtils.replaceParam("3010364", file.getName());
                        PsiLog.logWarning(msg);
                    }
                    else{
                        PsiLog.logDebug(PsiConstants.PSI_XML_DBG , "JConfigurator - JConfigPull: renaming file " 
                                + "insight.cfg" + ".new" + " to " + oldFile.getName());
                    }					
                    oldFile = distFile(hostArray[0], "instances.cfg");
                    oldFile.delete();
                    PsiLog.logDebug(PsiConstants.PSI_XML_DBG , "JConfigurator - JConfigPull: deleting file " + oldFile.getName());
                    file = distFile(hostArray[0], "instances.cfg" + ".new");
                    if(!file.renameTo(oldFile)) 
                    {
                        PsiLogMsg msg = StringUtils.replaceParam("3010364", file.getName());
                        PsiLog.logWarning(msg);
                    }
                    else{
                        PsiLog.logDebug(PsiConstants.PSI_XML_DBG , "JConfigurator - JConfigPull: renaming file " 
                                + "instances.cfg" + ".new" + " to " + oldFile.getName());
                    }
                }catch(Exception e){
                    PsiLogMsg msg = StringUtils.replaceParam("3010365", hostArray[0]);
                    PsiLog.logError(msg, e);
                }		
            }
        }
        else //if it's a force mode pull so just send the files to the agent side
        {
            // No comparison, deletion or renaming here: the current files go out under their own
            // names.
            pushConfigFile(hostArray[0], "insight.cfg", "insight.cfg", data.getOutputStream());
            pushConfigFile(hostArray[0], "instances.cfg", "instances.cfg", data.getOutputStream());				
        }	
        long endMsec = System.currentTimeMillis();		
        long diff = endMsec - startMsec;		
        PsiLog.logDebug(PsiConstants.PSI_XML_DBG , "JConfigurator - JConfigPull:serverClassFunction Ended, timestamp=" + Long.toString(endMsec) + " Duration: " + Long.toString(diff) + " msec.");
    }

    /**
     * Returns true only when both files exist and have the same length and bytes. It returns
     * false, after logging, on any exception. Reading goes one byte at a time from each file; for
     * old "ab" and new "abc" the third reads give -1 and 'c', so it returns false.
     */
    public boolean comapreConfigurationFiles(String hostName, String oldFileName, String newFileName) throws Exception
    {
        BufferedInputStream oldfile 	= null;
        BufferedInputStream newFile 	= null;
        try
        {								
            File file = distFile(hostName, oldFileName);
            if(!file.exists())
            {
                return false;
            }
            oldfile = new BufferedInputStream(new FileInputStream(file));
            file = distFile(hostName, newFileName);
            if(!file.exists())
            {
                return false;
            }
            newFile = new BufferedInputStream(new FileInputStream(file));			
            int tempOldFile = 0, tempNewFile = 0;
            do {
                tempOldFile = oldfile.read();
                tempNewFile = newFile.read();
                if(tempOldFile != tempNewFile) {
                    return false;
                }
            } while(tempOldFile != -1 || tempNewFile != -1);					
        }
        catch(Exception e)
        {
            PsiLogMsg msg = StringUtils.replaceParam("3010366", hostName);
            PsiLog.logError(msg, e);
            return false;
        }
        finally 
        {
            // Runs on every path, including the early returns, so any stream that was opened is
            // closed.
            GeneralUtil.safeClose(oldfile);
            GeneralUtil.safeClose(newFile);
        }
        return true;
    }
    /**
     * Sends a single NO_CHANGE line; if that write fails, it tries to write the logged message
     * text to the same stream.
     */
    public void pushNoChange(OutputStream out) throws Exception
    {
        String result = null;
        try {
            PsiLog.logDebug(PsiConstants.PSI_REG_DBG,"JConfigurator - Pulling NO_CHANGE message");
            result = "NO_CHANGE" + "\n";
            out.write(result.getBytes());
        }
        catch (IOException e1) {
            PsiLogMsg msg = StringUtils.replaceParam("3010367", new String[]{});
            PsiLog.logError(msg, e1);
            result = StringUtils.replaceStringParam(msg) + "\n";
            out.write(result.getBytes());
        }
    }

    public static void main(String [] args){

        // The whole request must be in args[0], for example the quoted "h1 NON_FORCE_MODE".
        if(args.length < 1) {
            System.out.println("Please set the progarm's first argument to \"<hostname> <FORCE_MODE | NON_FORCE_MODE>\"");
            return;
        }
            JConfigPull pl = new JConfigPull();
            MyServerClass s = new MyServerClass(args[0]);
            // Set before the run so that any code reading this property during serverClassFunction
            // sees "false".
            System.setProperty("queryUsingInsightFP", "false");
        try {
            pl.serverClassFunction(s);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
