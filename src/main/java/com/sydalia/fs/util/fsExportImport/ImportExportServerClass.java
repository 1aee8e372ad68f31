/*
 * Runs one import or export request and answers it on the same client data object. parseRequest
 * copies the request type, apptier and report zip name from the incoming XML into instance fields,
 * which ImportUtil or ExportUtil then read, so it must run first. A good run replies with a
 * SUCCESS status, plus the zip file name on export. A PssInternalException becomes an error
 * element instead.
 */
package com.sydalia.fs.util.fsExportImport;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import org.jdom.Document;
import org.jdom.Element;

public class ImportExportServerClass implements ServerClassInterface{
             
             /**
              * Request state filled by parseRequest and read later in the same call; it lives on
              * the instance rather than in locals.
              */
             String apptier;
             String reportZipFileName;
             String requestType;
              /**
               * Static, so every instance shares the logger loaded by the latest call.
               */
              private static Logger m_logger;
              //root keys
             private static final String REQUEST_NAME_ATTRIBUTE = "name";        //displays the type of the function
             private static final String APPTIER_ELEMENT = "apptier";
             private static final String REPORT_NAME = "report-name";
             
             private static final String REQUEST_NAME_IMPORT = "Import";
             private static final String REQUEST_NAME_EXPORT = "Export";
             
             @Override
             public void serverClassFunction(ServerClassDataInterface clientData) throws Exception
             {
                 // Loaded before the try, so a failure here is not turned into an XML error reply.
                 m_logger = LogService.loadLogger("com.sydalia.fp", null, "FS", "FP", null, null, false, null);
                            try{
                                          //Message document with parameters into the function
                                          Document xmlDoc = clientData.getXml();
                                          parseRequest(xmlDoc);
                                          //handles the request
                                          Document responseDoc = buildSuccessDoc();  //can be updated later on in case of export
                                          // requestType is null when the name attribute is absent,
                                          // and equals then throws NullPointerException. A value
                                          // that matches neither constant runs no utility but
                                          // still answers SUCCESS.
                                          if (requestType.equals(REQUEST_NAME_IMPORT)){
                                                        new ImportUtil(apptier, reportZipFileName , System.out).run();
                                          }
                                          else if (requestType.equals(REQUEST_NAME_EXPORT)){
                                                        //updates the document
                                                        String zipFile = new ExportUtil(apptier, reportZipFileName, System.out).run();
                                                        // The reply becomes root, with status SUCCESS
                                                        // followed by zip-name holding the name ExportUtil
                                                        // returned.
                                                        addZipFileNameToDoc(zipFile, responseDoc);
                                          }
                                          // Reached only when nothing was thrown, so a failed run
                                          // never sends the SUCCESS document.
                                          clientData.putXml(responseDoc);  
                            }
                            catch(PssInternalException e){
                                          // Only PssInternalException is caught here; any other
                                          // exception leaves through the throws clause.
                                          Element oneOnly = ExceptionHandler.logAndReturnXmlError(e, m_logger);
                                          clientData.putXml(new Document(oneOnly));
                            }
             }
             
             //adds the zip file name to the document
             
             private void addZipFileNameToDoc(String zipFile, Document rootDoc){
                            Element zipNameE = new Element("zip-name");
                            zipNameE.addContent(zipFile);
                            rootDoc.getRootElement().addContent(zipNameE);
             }
             
             //xml document which returns success, used when no exception occurs
             private Document buildSuccessDoc() {
                            // Builds root with one status child holding SUCCESS;
                            // addZipFileNameToDoc relies on this root existing.
                            Element root=new Element("root");
               Element statusE = new Element("status");
               statusE.addContent("SUCCESS");
               root.addContent(statusE);
               return new Document(root);
              }
             
             //util function to parse the request, parses the input document
             private void parseRequest(Document xmlDoc){
                            Element root = xmlDoc.getRootElement();
                            requestType = root.getAttributeValue(REQUEST_NAME_ATTRIBUTE);
                            // getChildText returns null for a missing child, and that null is
                            // passed on to the utilities.
                            apptier = root.getChildText(APPTIER_ELEMENT);
                            reportZipFileName = root.getChildText(REPORT_NAME);     //this is also used for naming in case the request is an export
             }
}
