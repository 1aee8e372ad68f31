/*
 * Drives one collections request from parsing to XML output. The constructor validates the
 * collections element, splits its instance attribute into sid and host, and builds the command and
 * collection processors. A RuntimeException there is caught and stored in the rowsets-level error
 * element, and parsingSuccess stays false. runCollectionsCommand acts only after a successful
 * parse: it checks which collection fields suit the command and then drives an
 * InspectDataRetriever through execute, getNextRecord, checkErrorCode and close, storing a caught
 * run failure in the rowset-level error element. putXmlOutput writes both error elements, which
 * start as code 0 "No Error", so it can be called after either step has failed.
 */
package com.sydalia.oracle.pv;

import com.sydalia.db.shared.PssInspectRunTimeErrorException;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.oracle.shared.XmlErrorElement;
import com.sydalia.oracle.shared.XmlUtilities;

import java.io.PrintStream;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Element;

final class PssPvCollectionsManager
{
    /**
     * Parallel with the flags below: connection-pool is flagged optional and instance mandatory.
     */
    private static final String[] collectionsAttributesTags = new String[]
        {
            "connection-pool",
            "instance"
        };
    //
    // connection-pool is optional, instance is mandatory.
    //
    private static final boolean[] collectionsAttributesMandatoryFlags = new boolean[]
    {
        false,
        true
    };

    //
    // Supported elements for Collections
    //
    private static final String[] collectionsElementsTags = new String[]
        {
            "command",
            "collection"
        };

    //
    // Mandatory/existence flags for supported elements
    // for Collections
    //
    //
    private static final boolean[] collectionsElementsMandatoryFlags = new boolean[]
        {
            true,
            false
        };
    
    // Rowsets for Collections Command
    //
    private final Element rowsetsElement = new Element("rowsets");

    //
    // Collections Fields
    //
    /**
     * ID received at execution from which all data output comes 
     */
    private final String myRequestId;
    /**
     * Processor for the collections XML structure
     */
    private PssPvCollectionProcessor collectionProcessor = null;
    /**
     * Processor for the command XML structure
     */
    private PssPvCollectionsCommandProcessor commandProcessor = null;
    /**
     * SID name
     */
    private String sidName = "";
    /**
     * Host name
     */
    private String hostName = "";

    /**
     * parsingSuccess is set only as the last step of the constructor's try block and gates
     * runCollectionsCommand. runSuccess is set only after the retriever closes without throwing.
     */
    private boolean parsingSuccess = false;
    private boolean runSuccess = false;
    private boolean errorDetected = false;
    
    /**
     * Rowset error element for errors while running the command
     */
    private Element rowsetErrorElement = XmlErrorElement
                                        .getErrorElement(0, "No Error");

    /**
     * Rowsets error element for errors while parsing the request
     */
    private Element rowsetsErrorElement = XmlErrorElement
                                          .getErrorElement(0, "No Error");

    public PssPvCollectionsManager(final String myRequestId,final  Element collectionsElement)
    {
        PssOracleFpLoggers.guiLogger.fine("Starting...");

        // A null request id becomes the empty string, so putXmlOutput writes id="" rather than
        // passing null.
        this.myRequestId = (myRequestId == null) ? "" : myRequestId;

        try
        {
            //
            // Validate collections element attributes
            //
            XmlUtilities.validateAttributes(collectionsAttributesTags,
                                            collectionsAttributesMandatoryFlags,
                                            collectionsElement.getAttributes());

            //
            // Get instance Name
            //
            final Attribute instanceAttr = collectionsElement
                                           .getAttribute("instance");

            final String instanceName = instanceAttr.getValue();
            
            PssOracleFpLoggers.guiLogger.fine("instanceName=" + instanceName);

            //
            // Split instance name into sid and host
            //
            final StringTokenizer instanceTokens =
                new StringTokenizer(instanceName, "()");

            // StringTokenizer treats '(' and ')' as delimiters and skips empty tokens, so
            // "ORCL(dbhost)" gives the two tokens "ORCL" and "dbhost". "ORCL()" gives one token
            // and "a(b)c" gives three, and both throw here.
            if (instanceTokens.countTokens() != 2)
            {
                throw new
                    PssInspectRunTimeException ("PssPvCollectionsManager:PssPvCollectionsManager - " +
                  		                        "Invalid instanceName " +
                                                instanceName);
            }

            // The token before the parenthesis is the sid and the token inside it is the host. The
            // retriever later receives host first, then sid.
            sidName = instanceTokens.nextToken();
            hostName = instanceTokens.nextToken();
            
            PssOracleFpLoggers.guiLogger.fine("sidName=" + sidName + ", " +
            		                          "hostName=" + hostName);

            //
            // Validate collections element elements
            //
            XmlUtilities.validateElements(collectionsElementsTags,
                                          collectionsElementsMandatoryFlags,
                                          collectionsElement.getChildren());

            //
            // Collect info for Collection Command
            //
            final Element collectionsCommandElement = collectionsElement
                                                      .getChild("command");

            // Process command element building the command (command)
            commandProcessor =
                new PssPvCollectionsCommandProcessor(collectionsCommandElement);

            //
            // Collect info for Collection
            //
            final Element collectionsCollectionElement =
                collectionsElement.getChild("collection");

            // process collection element building the collection
            // (collectionId, collectionName, etc.)
            collectionProcessor =
                new PssPvCollectionProcessor(collectionsCollectionElement);
            
            //
            // Parsing succeeded; the command may now be run
            //
            parsingSuccess = true;
        }
        catch (final RuntimeException rte)
        {
            SharedUtilities
                .reportUnexpectedException(PssOracleFpLoggers.guiLogger,
                                           rte);

            PssInspectRunTimeErrorException pssInspectPvErrorExc;
            // An exception that is not already a PssInspectRunTimeErrorException is wrapped with
            // ERR_INTERNAL_ERROR, so the error element always carries a code.
            if (!(rte instanceof PssInspectRunTimeErrorException))
            {
                pssInspectPvErrorExc =
                    new PssInspectRunTimeErrorException(InspectConstants.ERR_INTERNAL_ERROR, rte);
            }
            else
            {
                pssInspectPvErrorExc = (PssInspectRunTimeErrorException)rte;
            }

            // Parse failures go to rowsetsErrorElement, which is written after the rowset element,
            // while rowsetErrorElement keeps "No Error".
            errorDetected = true;
            rowsetsErrorElement =
                XmlErrorElement.getErrorElement(pssInspectPvErrorExc);
        }
    }
    
    /**
     * Writes rowsets, then a rowset whose id attribute is the request id, which holds the run
     * error; it then writes the parse error after the rowset and closes rowsets. Both error
     * elements are always written, and each shows "No Error" unless its step failed.
     */
    public void putXmlOutput(final PrintStream xmlOutputPrintStream)
    {
        if (runSuccess)
        {
            //
            // No updates needed - there is no Inspect_Data at that point
            //
        }
        // open rowsets and a rowset element with the id set
        XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream, "rowsets");
        Attribute[] rowsetIdAttr = {new Attribute("id", myRequestId)};
        XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream, "rowset", rowsetIdAttr);
        
        //
        // Output rowsetError and close rowsets
        //
        XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream,
                                            rowsetErrorElement);
        
        // close element
        XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream,"rowset");
        XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream,
                rowsetsErrorElement);
		XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream,
                "rowsets");
    }

    /**
     * Returns without doing anything when parsing failed. The catch below handles only
     * PssInspectRunTimeErrorException, and anything else thrown inside leaves this method and
     * leaves rowsetErrorElement unchanged.
     */
    public void runCollectionsCommand()
    {
        if (parsingSuccess==true)
        {
            //
            // Execute InspectDataRetriever for supported collection command
            //
            try
            {
                final InspectDataRetriever dataRet;
                
                // Check create command (there should be no collectionId)
                if (commandProcessor.getCollectionsCommand()
                    .equals("create-collection"))
                {
                    PssOracleFpLoggers.guiLogger.fine("runCollectionsCommand 1");
                    
                    // A create needs collection id 0, which means no collection-id element or an
                    // explicit value of 0. For example, create-collection with id 5 is rejected.
                    if (collectionProcessor.getCollectionId() != 0)
                    {
                        throw new PssInspectRunTimeException("PssPvCollectionsManager:runCollectionsCommand - " +
                                                             "Collection id is not 0 " );
                    }

                    PssOracleFpLoggers.guiLogger.fine("runCollectionsCommand 2");
                    
                    final PssPvCollectionParametersProcessor params = 
                        collectionProcessor.getCollectionParameters();
                    
                    PssOracleFpLoggers.guiLogger.fine("runCollectionsCommand 3");

                    // A create also needs a parameters element. The check throws an
                    // ERR_INTERNAL_ERROR error exception, which the catch below turns into
                    // rowsetErrorElement.
                    if (params == null)
                    {
                        // The retriever for a create is built with id 0, the collection name and
                        // the five parameter values.
                        throw new PssInspectRunTimeErrorException(InspectConstants.ERR_INTERNAL_ERROR,
                            new PssInspectRunTimeException("PssPvCollectionsManager:runCollectionsCommand - " +
                                                           "Collection parameters needed!"));
                    }

                    // create inspect data retriever with create values
                    dataRet =
                        new InspectDataRetriever(hostName,
                                                 sidName,
                                                 commandProcessor.getCollectionsCommand(),
                                                 0,
                                                 collectionProcessor.getCollectionName(),
                                                 params.getCollectionDuration(),
                                                 params.getCollectionFreeFsSpace(),
                                                 params.getCollectionEntitiesOperator(),
                                                 params.getCollectionSchedule(),
                                                 params.getCollectionEntities());

                }
                // We better have a collectionId for all other usages
                else
                {
                    // For every command except create, the checks run in this order and the first
                    // failure throws. The id must be non-zero, and no name or parameters element
                    // may be given, so delete-collection with id 12 and a name is rejected.
                    if (collectionProcessor.getCollectionId() == 0)
                    {
                        throw new PssInspectRunTimeException("PssPvCollectionsManager:runCollectionsCommand - "
                                                             + "Collection id needed!");
                    }
                    
                    else if (collectionProcessor.getCollectionName() != null)
                    {
                        throw new PssInspectRunTimeException("PssPvCollectionsManager:runCollectionsCommand - "
                                                             + "Collection name not needed!");
                    }
                    
                    else if (collectionProcessor.getCollectionParameters() != null)
                    {
                        throw new PssInspectRunTimeException("PssPvCollectionsManager:runCollectionsCommand - "
                                                             + "Collection parameters not needed!");
                    }

                    // create inspect data retriever with the collection id only
                    dataRet =
                        new InspectDataRetriever(hostName,
                                                 sidName,
                                                 commandProcessor.getCollectionsCommand(),
                                                 collectionProcessor.getCollectionId(),
                                                 null,
                                                 0,
                                                 0,
                                                 null,
                                                 null,
                                                 null);
                }

                // The four calls are made in order: execute, read and discard one record, check
                // the error code, then close. If any of them throws, the later ones, including
                // close, are skipped.
                PssOracleFpLoggers.guiLogger.fine("Calling InspectDataRetriever.execute()");
                
                // execute Data Retriever
                dataRet.execute();
     
                // The record that getNextRecord returns is not used.
                PssOracleFpLoggers.guiLogger.fine("Skipping collection command output");

                // skip line output
                dataRet.getNextRecord();
                
                PssOracleFpLoggers.guiLogger.fine("Checking Error Code");

                // check errors
                dataRet.checkErrorCode();
                
                PssOracleFpLoggers.guiLogger.fine("Checking Error Code again");
            
                // close data retriever
                dataRet.close();
      
                // runSuccess becomes true only when all four retriever calls have returned
                // normally.
                runSuccess=true;

                PssOracleFpLoggers.guiLogger.fine("pss_data_retriever was executed succesfully");
            }
            catch (final PssInspectRunTimeErrorException irte)
            {
            	PssOracleFpLoggers.guiLogger.fine("RunTime Exception/Error thrown.", irte);

                SharedUtilities.reportUnexpectedException(
                    PssOracleFpLoggers.guiLogger, irte);

                // A run failure fills rowsetErrorElement and leaves rowsetsErrorElement at its
                // parse-time value.
                errorDetected = true;
                rowsetErrorElement =
                    XmlErrorElement.getErrorElement(irte);
            }
        }
    }
}
