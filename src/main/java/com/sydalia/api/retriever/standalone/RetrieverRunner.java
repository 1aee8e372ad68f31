package com.sydalia.api.retriever.standalone;

import com.sydalia.api.retriever.RequestsHandler;
import com.sydalia.api.sharedutil.utilities.RetrieverUtils;
import com.sydalia.api.sharedutil.utilities.Utils;

import java.io.File;
import java.io.FileNotFoundException;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * This class runs a <code>Retriever</code> request read from a locally stored request file
 * and writes the response to a local output file.<br>
 * The request is processed either directly or through a listener node.<br>
 *
 */
public class RetrieverRunner {

    /**
     * The directory of the stored requests
     */
    private final static String REQUESTS_DIR = "products" + File.separator + "api" + File.separator + "retriever" + File.separator + "requests";
    /**
     * Responses are always written to this one relative path, so each run overwrites the previous
     * output; the path resolves against the working directory.
     */
    private final static String OUTPUT_FILE = "products" + File.separator + "api" + File.separator + "retriever" + File.separator + "output.txt";

    /**
     * The i3 node name of the API Retriever's listener
     */
    private final static String API_RETRIEVER_LISTENER_NODE = "api-env-retriever";


    /**
     * Run a specific request file
     *
     * @param requestFileName - The file name (excluding the REQUESTS_DIR)
     * @throws Exception
     */
    public void runRetrieverRequest(String requestFileName) throws Exception {

        // A parse failure yields null rather than an exception, so a malformed request file
        // reaches the handler as a null document.
        Document requestDoc = parseRequestData(requestFileName);

        // Calling the Retriever
        RequestsHandler reqHandler = new RequestsHandler();
        // The request is processed in this JVM, with no listener node involved.
        Document response = reqHandler.processRequest(requestDoc);

        System.out.println("Response");
        // The response is written to OUTPUT_FILE; only the label goes to standard output.
        printResponseToFile(response);
    }

    /**
     * Run a request on the the listener
     *
     * @param requestFileName - The file name (excluding the REQUESTS_DIR)
     * @throws Exception
     */
    public void runApiRetrieverRequestThroughListener(String requestFileName) throws Exception {
        // Fixes the node name to the API Retriever's own listener; use the two-argument overload
        // to target another node.
        runRetrieverRequestThroughListener(API_RETRIEVER_LISTENER_NODE, requestFileName);
    }

    /**
     * Run a request on the the listener
     *
     * @param i3NodeName       - The i3 node name to connect to
     * @param requestFileName  - The file name (excluding the REQUESTS_DIR)
     * @throws Exception
     */
    public void runRetrieverRequestThroughListener(String i3NodeName, String requestFileName) throws Exception {

        // The request file is read and parsed here, and only the transport to the listener is
        // delegated.
        Document responseDoc = runRetrieverRequestThroughListenerNoOutputWriting(i3NodeName, requestFileName);
        System.out.println("Got the response");
        printResponseToFile(responseDoc);
    }

    /**
      * Run a request on the the listener without writing the response to the output file
      *
      * @param i3NodeName       - The i3 node name to connect to
      * @param requestFileName  - The file name (excluding the REQUESTS_DIR)
      * @throws Exception
      */
    public Document runRetrieverRequestThroughListenerNoOutputWriting(String i3NodeName, String requestFileName) throws Exception {

        // May be null if the file exists but does not parse; that null is passed on to the
        // listener call as is.
        Document requestDoc = parseRequestData(requestFileName);
        return RetrieverUtils.runRetrieverRequestThroughListenerNoOutputWriting(i3NodeName, requestDoc);
    }

    /**
     * Throws FileNotFoundException only when the file is absent; any parse error is printed and
     * null is returned instead.
     */
    private Document parseRequestData(String requestFileName) throws FileNotFoundException {

        Document request = null;
        String fullFileName = getRequestFileFullName(requestFileName);

        // parsing request file
        SAXBuilder sax = new SAXBuilder();
        // do not resolve external entities
        sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // Both entity features are disabled so that a request file cannot pull in external files
        // or URLs while it is parsed.
        sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        File requestFile = new File(fullFileName);
        // The existence check runs before parsing so that a missing file is reported distinctly
        // from a malformed one.
        if (!requestFile.exists()) {
            throw new FileNotFoundException("Request File Not Found...");
        }
        try {
            request = sax.build(requestFile);
        } catch (Exception e) {
            System.err.println("Error in parsing request file");
            e.printStackTrace();
        }

        // Null when parsing failed; callers do not check for it.
        return request;
    }

    private String getRequestFileFullName(String requestFileName) {
        // The name is appended without validation, so a value such as "sub/x.xml" resolves beneath
        // REQUESTS_DIR.
        return REQUESTS_DIR + File.separator + requestFileName;
    }

    public void printResponseToFile(Document response) {
        RetrieverUtils.printResponseToFile(response, OUTPUT_FILE);
    }

    public static void main(String[] args) {

        // Waits 5 seconds before doing anything; the second argument is passed to Utils as given.
        Utils.sleepWithoutInterruption(5000L, true);

        // The program only reports missing arguments; it does not exit with an error status.
        if (args.length < 1 || args[0] == null) {
            System.err.println("No input request file specified");
        }
        else {
            String requestFileName = args[0];

                // "-l" as the second argument runs the request through the listener
                boolean runThroughListener = false;
                // Any second argument other than exactly "-l" means a direct run; extra arguments
                // are ignored.
                if (args.length > 1 && args[1].equals("-l")) {
                    runThroughListener = true;
                }

                RetrieverRunner retrieverRunner = new RetrieverRunner();

            	try {
            		if (runThroughListener) {
            			retrieverRunner.runApiRetrieverRequestThroughListener(requestFileName);
            		}
            		else {
            			retrieverRunner.runRetrieverRequest(requestFileName);
            		}
            	}
            	catch (Exception e) {
            		// All failures end here and are printed, so the process still exits normally.
            		System.out.println("Main: Caught exception");
            		e.printStackTrace();
            	}
        }
    }
}
