package com.sydalia.pw.sdk;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Java Class for plugout procedure of a standard technology
 */
public  class Plugout implements Runnable {

    //////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    //////////////////////////////////////////////////////////////////////////

    // various stages of plugout procedure invocation
    private static final String ACTION_ITEMS_INPUT = "ActionItems";
    /**
     * These are private copies with the same values as Plugin's public constants.
     */
    private static final String UPDATE_INPUT = "Update";
    private static final String PUBLISH_INPUT = "Publish";
    private static final String INTERNAL_INPUT = "Internal";

    // tech code of the technology
    private String m_techCode;

    // standard output stream of this procedure
    private static OutputStream m_os = System.out;

    // the logger object of the procedure
    private Logger m_logger;

    // the current stage to execute
    private String m_stage;
    /**
     * Static and read in the constructor; setInputStream must run before construction.
     */
    private static InputStream m_in = System.in;



    //////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////////////////////////////


    /**
     * The constructor of plugout Java Class
     * Creates new procedure to handle input arguments. Retrieves the techCode from standard
     * input.
     *
     * @param stage :stage of the work that this procedure is required to do
     *
     * @throws SDKException in case of problems in retrieving tech code
     */
    protected Plugout(String stage) throws SDKException {
        // m_logger remains null until run(), so stage methods depend on being called from run().
        m_stage = stage;
        // Blocks on the first standard-input line; a malformed line makes construction throw
        // before the thread starts.
        m_techCode = Util.retrieveTechCode(m_in);
    }


    /**
     * Applies to all later instances, since the field is static.
     */
    protected static synchronized void setInputStream(InputStream is)
    {
        m_in = is;
    }

    /**
     * All agent replies of this procedure go through this shared stream.
     */
    protected static synchronized void setOutputStream(OutputStream os)
    {
        m_os = os;
    }


    //////////////////////////////////////////////////////////////////////////
    //
    // Private methods
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * utility method to handle internal stage
     *
     * @throws SDKException on error
     */
    private void internal () throws SDKException {
        // Uses the logger that run() set before dispatching to this method.
        m_logger.fine("Starting internal stage for "+m_techCode);
        
        try {
            // delete all files and directories from published directory
            String publishDir = Util.techPublishDir(m_techCode);
            // Removes the whole tech directory recursively, so the two deletes below find nothing
            // and do nothing, since deleteFile skips missing paths.
            Util.deleteFile(publishDir);

            // delete the DDML file from published directory
            Util.deleteFile(Util.publishedFileName(Util.ddmlFileName(m_techCode), m_techCode));
            
            // delete the DDML control file from published directory
            Util.deleteFile(Util.publishedFileName(Util.ddmlControlFileName(m_techCode), m_techCode));

            // all is done, notify agent sub task ended in the right way
            m_os.write("+OK".getBytes("UTF-8"));
            // "+OK" is sent only after every delete has succeeded; an earlier SDKException goes up
            // unchanged.
            m_os.flush();
            
        } catch (SDKException e) {
            // Rethrown as-is so the deleteFile code reaches the agent without being wrapped again.
            throw e;
        } catch (IOException e) {
            throw new SDKException("2000359", null, new String[]{m_techCode, m_stage}, null, e);
        } catch (PssInternalException e) {
            // Comes from ddmlControlFileName's registry lookup; the message names the DDML target
            // directory.
            throw new SDKException("2000354", null, new String[]{"products/dbms/files/tables_definition"}, null, e);
        }
    }


    /**
     * utility method to handle publish stage
     *
     * @throws SDKException on error
     */
    private void publish() throws SDKException {

        m_logger.fine("Starting publish stage for "+m_techCode);
        
        try {
            // The agent reads "+SUCCESS", a line break, then one XML block asking it to uninstall
            // the DDML.
            m_os.write(("+SUCCESS" + Util.newLine()).getBytes("UTF-8"));
            m_os.write("<publish-plug-out>".getBytes("UTF-8"));
            m_os.write("<messages>".getBytes("UTF-8"));
            m_os.write("<message action=\"uninstall ddml\" />".getBytes("UTF-8"));
            m_os.write("</messages>".getBytes("UTF-8"));
            m_os.write("</publish-plug-out>".getBytes("UTF-8"));
            m_os.flush();
        } catch (IOException e) {
            throw new SDKException("2000359", null, new String[]{m_techCode, m_stage}, null, e);
        }
    }


    /**
     * utility method to handle update stage
     *
     * @throws SDKException on error
     */
    private void update () throws SDKException {
        m_logger.fine("Starting update stage for "+m_techCode);

        try {
            // The update stage only reports success.
            m_os.write("+OK".getBytes("UTF-8"));
            m_os.flush();
        }
        catch (Exception e) {
            // Catches any exception, unlike Plugin, which catches only IOException here.
            throw new SDKException("2000352", null, null, null, e);
        }
    }


    /**
     * utility method to handle action items stage
     *
     * @throws SDKException on error
     */
    private void actionItems () throws SDKException {
        m_logger.fine("Starting action items stage for "+m_techCode);

        try {
            // "=== done ===" ends the list of actions the agent must show.
            m_os.write(("+8214: Restart PW Focal Point" + Util.newLine()).getBytes("UTF-8"));
            m_os.write(("=== done ===" + Util.newLine()).getBytes("UTF-8"));
            m_os.flush();
        } catch (Exception e) {
            throw new SDKException("2000352", null, null, null, e);
        }
    }


    //////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Start thread run myself
     *
     */
    @Override
    public void run() {

        // If writing "+FAIL" throws, this stays true and success is logged anyway.
        boolean succeed = true;

        Thread.currentThread().setName("PW SDK Plugout Procedure");

        // create logger
        m_logger = LogService.loadLogger(
                                    "com.sydalia.pw.sdk",
                                    null, "PW", "FP", null, null, false, null);

        try {
            if (m_stage.equals(INTERNAL_INPUT)) {
                internal();
            } else if (m_stage.equals(PUBLISH_INPUT)) {
                publish();
            } else if (m_stage.equals(UPDATE_INPUT)) {
                update();
            } else if (m_stage.equals(ACTION_ITEMS_INPUT)) {
                actionItems();
            } else {
                // Reached only when the constructor is used directly, because main checks the
                // stage first.
                throw new SDKException("2000359", null, new String[]{m_techCode, m_stage}, null, null);
            }
        } catch (SDKException e) {
            try {
                // send FAIL to agent and dump exception in log file
                m_logger.severe(e.getCode(), null, e.getMsgParams(), e);
                m_os.write(("+FAIL "+e.getCode()).getBytes("UTF-8"));
                m_os.flush();
                succeed = false;
            } catch (IOException ioe) { }
        }

        if (succeed) {
            // 2000351 marks completion of the plugout stage, and 2000359 marks its failure.
            m_logger.info("2000351", null, new String[]{m_techCode, m_stage});
        } else {
            m_logger.info("2000359", null, new String[]{m_techCode, m_stage});
        }
    }

    /**
     * entry point
     *
     * @param args
     *        arg[0] = Internal/Publish/Update/ActionItems
     */
    public static void main(String[] args) throws SDKException, IOException {

        // validate input
        if (args == null || args.length == 0) {
            // Argument errors are written before any logger exists.
            m_os.write("+FAIL null arguments".getBytes("UTF-8"));
            m_os.flush();
        } else if (args.length > 1) {
            m_os.write("+FAIL too many arguments".getBytes("UTF-8"));
            m_os.flush();
        } else if (!args[0].equals(INTERNAL_INPUT) &&
            !args[0].equals(PUBLISH_INPUT) &&
            !args[0].equals(UPDATE_INPUT) &&
            !args[0].equals(ACTION_ITEMS_INPUT)) {
            m_os.write(("+FAIL invalid argument " + args[0]).getBytes("UTF-8"));
            m_os.flush();
        } else {
            // Falls back to System.in if a caller has set the stream to null.
            if(m_in == null)
            {
                setInputStream(System.in);
            }
            // The case differs from Plugin's "pw.fp"; on a case-sensitive file system the two
            // procedures log to different files.
            String productLogFile = "PW.fp";
            // The thread must belong to this group so that log output goes to the product log.
            ThreadGroup pssThreadGroup = new LogThreadGroupExtension(productLogFile, "PW", "FP", null, null);
            // start new thread of this
            (new Thread(pssThreadGroup, new Plugout(args[0]))).start();
        }
    }


}
