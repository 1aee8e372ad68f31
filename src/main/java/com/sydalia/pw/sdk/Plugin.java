package com.sydalia.pw.sdk;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Java Class for plugin procedure of a standard technology
 */
public class Plugin implements Runnable {

    // various stages of plugin procedure invocation
    public static final String ACTION_ITEMS_INPUT = "ActionItems";
    /**
     * Stage names are compared with equals, so the argument must match this spelling and case
     * exactly; "update" would be rejected by main.
     */
    public static final String UPDATE_INPUT = "Update";
    public static final String PUBLISH_INPUT = "Publish";
    public static final String INTERNAL_INPUT = "Internal";

    /**
     * Stays null until run() loads it, so every stage method must only be called from run(), never
     * from the constructor.
     */
    private Logger m_logger = null;

    private String m_techCode;
    // standard output stream of this procedure
    private static OutputStream m_os = System.out;

    /**
     * A relative path, resolved against the process working directory, so the procedure must be
     * started from the product root.
     */
    private static final String DDML_TMPL = Constants.PLUGIN_TMPL_DIR + "etd_ddml.xsl";
    private static final String DBMS_DDMLS_TMPL = Constants.PLUGIN_TMPL_DIR + "etd_dbms_ddmls.xsl";

    // Transformer factory
    private TransformerFactory m_transformFactory = null;

    // the current stage to execute
    private String m_stage;
    /**
     * Static and read once by the constructor, so setInputStream must be called before a Plugin is
     * constructed to take effect.
     */
    private static InputStream m_in = System.in;

    // source of the etd document used in internal stage
    private StreamSource m_streamSource;


    /**
     * ctor. Retrieves technology code.
     * Construction from inside of procedure main
     *
     * @throws SDKException in case of error
     */
    protected Plugin(String stage) throws SDKException {
        m_stage = stage;
        // Blocks until the agent sends the first line on standard input; a missing or malformed
        // "tech_code <code>" line fails construction, and main then throws before any thread
        // starts.
        m_techCode = Util.retrieveTechCode(m_in);

        // create the transform factory
        m_transformFactory = TransformerFactory.newInstance();
    }


    /**
     * set the standard input stream
     */
    protected static synchronized void setInputStream(InputStream is) {
        // Replaces the stream for every later instance, since the field is static and shared.
        m_in = is;
    }


    /**
     * set the standard output stream
     */
    protected static synchronized void setOutputStream(OutputStream os) {
        // Shared by all instances; every "+OK", "+SUCCESS" and "+FAIL" reply the agent reads goes
        // through this stream.
        m_os = os;
    }


    /**
     * utility method to execute the transformation
     *
     * @throws SDKException on error
     */
    private void transform(StreamSource streamSource, String tmpl, String dest) throws SDKException {
        try {
            // if DDML file already exists from previous publish stage clear it
            if (new File(dest).exists()) {
                // The old file is removed first so the new output starts from an empty file;
                // deleteFile throws if the delete fails.
                Util.deleteFile(dest);
            }

            // transform
            Transformer transformer = m_transformFactory.newTransformer(new StreamSource(tmpl));
            // The FileOutputStream is never closed here, so the file handle stays open until the
            // process exits or the stream is collected.
            transformer.transform(streamSource,               
                    new StreamResult(new FileOutputStream(dest)));

        } catch (FileNotFoundException e) {
            // Raised when the destination cannot be opened, for example when the publish directory
            // does not exist.
            throw new SDKException("2000353", null, new String[]{dest}, null, e);
        } catch (TransformerFactoryConfigurationError e) {
            // TransformerFactory instantiation error
            throw new SDKException("2000358", null, new String[]{m_techCode, m_stage}, null, e);
        } catch (TransformerException e) {
            // Unsuccessful transformation
            throw new SDKException("2000358", null, new String[]{m_techCode, m_stage}, null, e);
        }
    }


    /**
     * utility method to handle internal stage
     *
     * @throws SDKException on error
     */
    private void internal() throws SDKException {
        // Registry path such as "/registry/external/ORA/" for tech code "ORA"; the trailing "/"
        // comes from pluginRegDir.
        String REG_DIR = Util.pluginRegDir(m_techCode);
        // Used only as the parameter of the registry error message below.
        String etd = Util.pluginEtdFile(m_techCode);
        String publishDir = Util.techPublishDir(m_techCode);

        // run() has set m_logger by now, so this call cannot hit the null initial value.
        m_logger.fine("Starting internal stage for "+m_techCode);

        try {
            // create directory for plug in distribution files
            Util.mkdir(publishDir);

            // GET etd document from the registry
            RegistryRequestBuilder rrb = new RegistryRequestBuilder();
            // The request id 1 is not read back; the response is reached through the "get" child
            // instead.
            rrb.addGet(1, REG_DIR);

            // send request
            RegistryResponseHandler rh = rrb.sendRequestToFocal();
            RegistryElement registryElement = (RegistryElement)rh.getResponse();

            // Any missing level in get/<techCode>/etd throws NullPointerException, which neither
            // catch below handles, so it leaves run() without a "+FAIL" reply.
            Element etdElement = registryElement.getChild("get").getChild(m_techCode).getChild("etd");

            // detach the etd element from the parent access in order to avoid NAMESPACE_ERR
            Element etdNew = (Element) etdElement.clone();
            // The clone has no parent, so detach() has no effect here; the clone alone serializes
            // as a standalone document.
            etdNew.detach();
            
            // now xslt-transform the etd document to create the ddml files in distribution dir

            // create stream sources from the input stream of the etd file and the template 
            m_streamSource = new StreamSource(new StringReader((new XMLOutputter()).outputString(etdNew)));
            // A StreamSource reader can be read only once, so each transform needs its own newly
            // built source.
            transform(m_streamSource, DDML_TMPL, Util.publishedFileName(Util.ddmlFileName(m_techCode), m_techCode));
            m_logger.finer("ddml file created for "+m_techCode);            

            // create stream sources from the input stream of the etd file and the template 
            m_streamSource = new StreamSource(new StringReader((new XMLOutputter()).outputString(etdNew)));
            // ddmlControlFileName queries the focal point registry for the dbms kind, which is why
            // PssInternalException can come from this step.
            transform(m_streamSource, DBMS_DDMLS_TMPL, Util.publishedFileName(Util.ddmlControlFileName(m_techCode), m_techCode));
            m_logger.finer("ddml control file created for "+m_techCode);            

            // all is done, notify agent sub task ended in the right way
            m_os.write("+OK".getBytes("UTF-8"));
            m_os.flush();
            
        } catch (IOException e) {
            throw new SDKException("2000358", null, new String[]{m_techCode, m_stage}, null, e);
        } catch (PssInternalException e1) {
            // Any registry failure is reported against the etd registry path, even when it came
            // from the dbms lookup.
            throw new SDKException("2000354", null, new String[]{etd}, null, e1);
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
            // The reply is "+SUCCESS", a line break, then one XML block written with no
            // separators; the agent reads the block as a single piece.
            m_os.write(("+SUCCESS" + Util.newLine()).getBytes("UTF-8"));
            m_os.write("<publish-plug-in>".getBytes("UTF-8"));
            m_os.write("<file-transfer>".getBytes("UTF-8"));
            // The src names are bare file names, with no publish-directory prefix; the internal
            // stage writes them under techPublishDir.
            m_os.write(("< file src=\"" + Util.ddmlFileName(m_techCode) + "\" dest_server=\"PW\" dest=\"products/dbms/files/tables_definition\" />").getBytes("UTF-8"));
            // This call contacts the registry, so publish can fail with PssInternalException even
            // though it writes no files.
            m_os.write(("< file src=\"" + Util.ddmlControlFileName(m_techCode) + "\" dest_server=\"PW\" dest=\"products/dbms/files/tables_definition\" />").getBytes("UTF-8"));
            m_os.write("</file-transfer>".getBytes("UTF-8"));
            m_os.write("<messages>".getBytes("UTF-8"));
            m_os.write("<message action=\"install ddml\" />".getBytes("UTF-8"));
            m_os.write("</messages>".getBytes("UTF-8"));
            m_os.write("</publish-plug-in>".getBytes("UTF-8"));
            m_os.flush();
        } catch (IOException e) {
            throw new SDKException("2000358", null, new String[]{m_techCode, m_stage}, null, e);
        } catch (PssInternalException e1) {
            // This error names the DDML target directory, not the registry entry that failed.
            throw new SDKException("2000354", null, new String[]{"products/dbms/files/tables_definition"}, null, e1);
        }
    }


    /**
     * utility method to handle update stage
     *
     * @throws SDKException on error
     */
    private void update() throws SDKException {
        m_logger.fine("Starting update stage for "+m_techCode);

        try {
            // The update stage has no work of its own; it only reports success.
            m_os.write("+OK".getBytes("UTF-8"));
            m_os.flush();
        }
        catch (IOException e) {
            throw new SDKException("2000352", null, null, null, e);
        }
    }


    /**
     * utility method to handle action items stage
     *
     * @throws SDKException on error
     */
    private void actionItems() throws SDKException {
        m_logger.fine("Starting action items stage for "+m_techCode);

        try {
            // Tells the agent the follow-up action; "=== done ===" on its own line marks the end
            // of the list.
            m_os.write(("+8214: Restart PW Focal Point" + Util.newLine()).getBytes("UTF-8"));
            m_os.write(("=== done ===" + Util.newLine()).getBytes("UTF-8"));
            m_os.flush();
        } catch (IOException e) {
            throw new SDKException("2000352", null, null, null, e);
        }
    }


    /**
     * run
     *
     */
    @Override
    public void run() {
        // Stays true unless a failure is both caught and reported; if writing "+FAIL" itself
        // throws, the run still logs success.
        boolean succeed = true;

        // Runs before the logger is created, so this name is the one the logger sees.
        Thread.currentThread().setName("PW SDK Plugin Procedure");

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
                // Reached only when the constructor is called directly with an unknown stage,
                // because main rejects unknown arguments first.
                throw new SDKException("2000358", null, new String[]{m_techCode, m_stage}, null, null);
            }
        } catch (SDKException e) {
            try {
                // send FAIL to agent and dump exception in log file
                m_logger.severe(e.getCode(), null, e.getMsgParams(), e);
                // The agent reads "+FAIL" followed by the error code, for example "+FAIL 2000353".
                m_os.write(("+FAIL "+e.getCode()).getBytes("UTF-8"));
                m_os.flush();
                succeed = false;
            } catch (IOException ioe) { }
        }

        if (succeed) {
            // 2000350 marks completion of the plugin stage, and 2000358 marks its failure; the
            // same 2000358 code is also thrown for transform and I/O errors.
            m_logger.info("2000350", null, new String[]{m_techCode, m_stage});
        } else {
            m_logger.info("2000358", null, new String[]{m_techCode, m_stage});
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
            // Argument errors go only to the output stream, not to the log, because the logger is
            // created later inside run().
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
            // Covers the case where setInputStream(null) was called; a null stream would fail in
            // retrieveTechCode.
            if(m_in == null)
            {
                setInputStream(System.in);
            }
            String productLogFile = "pw.fp";
            // The thread must run in this group so that LogService writes to the "pw.fp" product
            // log.
            ThreadGroup pssThreadGroup = new LogThreadGroupExtension(productLogFile, "PW", "FP", null, null);
            (new Thread(pssThreadGroup, new Plugin(args[0]))).start();
        }
    }
}
