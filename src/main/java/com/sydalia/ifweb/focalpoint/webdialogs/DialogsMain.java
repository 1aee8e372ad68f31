package com.sydalia.ifweb.focalpoint.webdialogs;

import com.sydalia.ifweb.focalpoint.webdialogs.url.URLDialog;
import com.sydalia.ifweb.focalpoint.webdialogs.utils.DialogTrackChange;
import com.sydalia.ifweb.focalpoint.webdialogs.utils.DialogsErr;
import com.sydalia.ifweb.focalpoint.webdialogs.utils.DialogsException;
import com.sydalia.ifweb.focalpoint.webdialogs.utils.DialogsUtils;
import com.sydalia.ifweb.focalpoint.webdialogs.utils.TrackChange;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.dbms.HsqldbSequence;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;

/**
 *  -----------------------------------------------------------
 *  This is the root class of all dialogs.
 *  
 *  all dialogs requests (set definitions , delete definition
 *  and get definitions list with rules for each definition)
 *  pass through this class .
 *  the dialogs data is being retrieved by the dialogHierarchy class and 
 * 	the tracking is performed by the dialogTrackChange class
 *  After information has been retrieved and tracked class builds
 *  the request for the Performance-Warehouse package.
 *  -----------------------------------------------------------
 *
 */
public class DialogsMain {

  private static final String FILE_MODE = "-file";

  private String predefQueryName;
  private Hashtable<String, String> params = new Hashtable<String, String>();

  private Document responseDoc = null;// This is the final return document

  protected QueriesBuilder queriesBuilder;

  protected Element responseElm;

  private static Logger logger;


  protected String predefinedFileName, loggerName, connPool;

  protected String[] insertDefPDQ, deleteDefPDQ, updateDefPDQ;

  protected String insertRulePDQ, deleteRuleByDefIdPDQ, deleteRuleByRuleIdPDQ,
      getDefListPDQ, getRulesListPDQ, updateRulePDQ;

  public  String[] getInsertDefPDQ() {
    return insertDefPDQ;
  }

  public  String getInsertRulePDQ() {
    return insertRulePDQ;
  }

  public String[] getDeleteDefPDQ() {
    return deleteDefPDQ;
  }

  public String getdeleteRuleByRuleIdPDQ() {
    return deleteRuleByRuleIdPDQ;
  }

  public String getdeleteRuleByDefIdPDQ() {
    return deleteRuleByDefIdPDQ;
  }

  public String getGetDefListPDQ() {
    return getDefListPDQ;
  }

  public String getGetRulesListPDQ() {
    return getRulesListPDQ;
  }

  public String[] getUpdateDefPDQ() {
    return updateDefPDQ;
  }

  public String getUpdateRulePDQ() {
    return updateRulePDQ;
  }

  /**
   * initializes the queries builder, the response element and the logger needed for each message
   */
  private  void initial() {
    // Initialize QueriesBuilder
    queriesBuilder = new QueriesBuilder(connPool,true);
    responseElm =new Element("dialogs-response");
    logger = LogService.loadLogger(loggerName, null, "IN", "FP", null,null,false,null);
  }


  /**
 * This method is the IFWeb standard method , which can be called by the IFWeb server. 
 * The method gets the message from the IFWeb server
 * sends it to the function that performs the request and geta the 
 * response for the request . the method puts the response to the user  
 * @param systemObj	Data object that can get/put the Document class to communicate with the communication object
 * 			that is given by the server
 *   
 **/
  public void serverClassFunction(ServerClassDataInterface systemObj) throws Exception {

    try {
      // Get Document class object that has been recieved from clients request
      Document requestDoc = systemObj.getXml();
      initial();
      Document responseDoc1 = parseExecDialogsRequest(requestDoc);
      systemObj.putXml(responseDoc1);

    } catch (DialogsException e) {
      logger.log(Level.SEVERE, "1000190", null, null, e);
      responseElm.addContent(new DialogsErr(11090, "An error occurred in the server. Look at the exceptions below.", "Error",null).getErrorElement());
      responseDoc = new Document(responseElm);
      logger.log(Level.CONFIG, "1000191",null,new Object[]{"The consumer request is:\n" + DialogsUtils.printXmlDoc(responseDoc, true)});
      systemObj.putXml(responseDoc);
    }
  }

  /**
   * Command line entry point. With "-file" followed by a file name, the
   * xml-request is read from that file and executed.
   * @param args	the command line arguments
   *   
   **/
  
  public static void main(String[] args) {
    Document requestDoc = null;
    DialogsMain dialogs = new URLDialog();
    try {
      dialogs.initial();
      if (args.length == 0) {
        logger.log(Level.INFO, "1000192",null,new Object[]{});
        System.exit(-1);
      } else if (args[0].equals(DialogsMain.FILE_MODE) && args.length > 1) { // The xml-request is given from a file
        requestDoc = DialogsUtils.getDocumentFromFile(args[1]);
        dialogs.parseExecDialogsRequest(requestDoc);
      }

    } catch (DialogsException e) {
      dialogs.responseElm.addContent(new DialogsErr(11090, "An error occurred in the server. Look at the exceptions below.", "Error",null).getErrorElement());
      Document responseDoc = new Document(dialogs.responseElm);
    }
  }


  // Parse the initial request, and process it (using reflection to call the requested method)
  /**
   * this method finds the type of the request by the root element .
   * an init element requests the Gui constants; otherwise the method named in the
   * meta-data of the queries element is called using reflection
   * @param requestDoc	the request that was recieved from the client 
   *   
   **/
  private Document parseExecDialogsRequest(Document requestDoc) throws DialogsException {
    Element rootElm = requestDoc.getRootElement();
    Document dialogsResponse = null;
    String methodName = null;
    try {
      Class[] params2 = { (Class.forName("org.jdom.Element")) };
      logger.log(Level.FINE, "The consumer request is:\n" + DialogsUtils.printXmlDoc(requestDoc, false));

      if (rootElm.getName().compareTo("dialogs-request") == 0) {
        Element initElm = rootElm.getChild("init");
        if (initElm != null) {

          dialogsResponse = getGuiConstants();

        } else {

          Element queries = rootElm.getChild("queries");
          methodName = queries.getChild("meta-data").getChild("method").getText();
          Object[] paramVal = { queries };
          dialogsResponse = (Document) (new DialogsMain().getClass().getMethod(methodName, params2)).invoke(this, paramVal);
          logger.log(Level.FINE, "The final response document is:\n" + DialogsUtils.printXmlDoc(dialogsResponse, true));
        }

      } else {
        throw new DialogsException("Invalid root element: " + rootElm.getName());
      }
    } catch (NullPointerException e) {
      throw new DialogsException("An error occurred while reading the XML request. Check the XML validation.", e);
    } catch (NoSuchMethodException e) {
      throw new DialogsException("Invalid dialog method: " + methodName, e);
    } catch (Exception e) {
      throw new DialogsException("An error occurred in the server. Look at the exceptions below.", e);
    }
    return dialogsResponse;
  }



  /**
   * gets the Gui constants for the dialogs that uses them.
   *   
   **/
  protected  Document getGuiConstants() throws DialogsException {
    throw new DialogsException("An error occurred on dialog initialization.");
  }


  protected Document sendRequest() throws Exception {
    return queriesBuilder.sendRequestToFocal();
  }

  protected boolean hasRules() {
    return true;
  }


  /**
  * This method sets a request for a predefQueryName  Performance-Warehouse service Get all definitions  of the requested type       
  * @param queries the parameters that were recieved from user these parameters are 
  * be used in the performWarehouse retrieval service
  * @return the response from the performWarehouse retrieval service with all data
  */
  public Document getDefinitionsList(Element queries) throws DialogsException {
    List paramList = new ArrayList();
    Document hierarchyDoc = null;
    Document pwResponse = null;

    try {
      Element predefQuery = queries.getChild("predefined-request");
      paramList = predefQuery.getChild("parameters").getChildren("parameter");
      params = DialogsUtils.getParamsTable(paramList);

      predefQueryName = getGetDefListPDQ();
      queriesBuilder.addPreDefinedRequest(predefQueryName, predefQueryName, null, null, predefinedFileName, null, params, null);

      if (hasRules()) {
        predefQueryName = getGetRulesListPDQ();
        queriesBuilder.addPreDefinedRequest(predefQueryName, predefQueryName, null, null, predefinedFileName, null, params, null);
      }

      logger.log(Level.FINE, "The QueryBuilder content before sending to the database:\n" + DialogsUtils.printXmlDoc(queriesBuilder.toDocument(), true));

      pwResponse = queriesBuilder.sendRequestToFocal();
      logger.log(Level.FINE, "The response from Performance Warehouse is:\n" + DialogsUtils.printXmlDoc(pwResponse, true));

      if (DialogsUtils.checkErrorCodesExistence(pwResponse)) {

        logger.warning("-1", "Failed to retrieve definitions list. Error details: " + DialogsUtils.printXmlDoc(pwResponse, true), null);
        responseElm.addContent(new DialogsErr(11051, "could not get definitions list", "Error", null).getErrorElement());
        return new Document(responseElm);

      } else {

        DialogsHierarchy hierarchy = new DialogsHierarchy();
        hierarchyDoc = hierarchy.getHirarchyDoc(pwResponse, this, hasRules());
        responseElm.addContent(new DialogsErr().getNoError());
        return new Document(responseElm.addContent(hierarchyDoc.getRootElement().detach()));
      }
    } catch (NullPointerException e) {
      throw new DialogsException("An error occurred while reading the XML request. Check the XML validation.", e);
    } catch (RetrieverException e) {
      throw new DialogsException("An error occurred on the Performance Warehouse retrieval module:\n", e);
    } catch (Exception e) {
      throw new DialogsException("An error occurred in the server. Look at the exceptions below.", e);
    }
  }

  /**
  * This method sets a request for a Performance-Warehouse service delete definition of the requested type       
  * @param queries the parameters that were recieved from user these parameters are sent
  * to the performWarehouse retrieval service
  * @return the response that should be  sent back to the user
  */
  public Document deleteDefinition(Element queries) throws DialogsException {
    Document pwResponse = null;
    try {
      Element predefQuery = queries.getChild("predefined-request");
      List<Element> paramList = predefQuery.getChild("parameters").getChildren("parameter");
      params = DialogsUtils.getParamsTable(paramList);

      // delete definition query
      for (int i = 0; i < getDeleteDefPDQ().length; i++) {
        predefQueryName = getDeleteDefPDQ()[i];
        queriesBuilder.addPreDefinedRequest(predefQueryName, predefQueryName, null, null, predefinedFileName, null, params, null);
      }
      // delete rule definition query
      predefQueryName = getdeleteRuleByDefIdPDQ();
      queriesBuilder.addPreDefinedRequest(predefQueryName, predefQueryName, null, null, predefinedFileName, null, params, null);
      logger.log(Level.FINE, "The QueryBuilder content before sending to the database:\n" + DialogsUtils.printXmlDoc(queriesBuilder.toDocument(), true));

      pwResponse = queriesBuilder.sendRequestToFocal();
      logger.log(Level.FINE, "The response from Performance Warehouse is:\n" + DialogsUtils.printXmlDoc(pwResponse, true));

      if (DialogsUtils.checkErrorCodesExistence(pwResponse)) {

        logger.warning("-1", "Failed to delete definition. Error details: " + DialogsUtils.printXmlDoc(pwResponse, true), null);
        responseElm.addContent(new DialogsErr(11053, "could not delete definition", "Error", null).getErrorElement());
      } else if (!DialogsUtils.checkIfActionDone(pwResponse)) {

        responseElm.addContent(new DialogsErr(11053, "could not delete definition", "Error", null).getErrorElement());
      } else {

        responseElm.addContent(new DialogsErr().getNoError());

      }

    } catch (NullPointerException e) {
      throw new DialogsException("An error occurred while reading the XML request. Check the XML validation.", e);
    } catch (RetrieverException e) {
      throw new DialogsException("An error occurred on the Performance Warehouse retrieval module:\n", e);
    } catch (Exception e) {
      throw new DialogsException("An error occurred in the server. Look at the exceptions below.", e);
    }
    return new Document(responseElm);
  }

  /**
  * This method sets a request for a predefQueryName  Performance-Warehouse service set definition of the requested type       
  * @param queries the parameters that were recieved from user these parameters are sent
  * to the performWarehouse retrieval service
  * @return the response that should be  sent back to the user
  */
  public Document setDefinition(Element queries) throws DialogsException {
    logger.log(Level.FINE, DialogsUtils.printXmlDoc(queries.getDocument(), false));

    TrackChange tracker = new DialogTrackChange();
    Element oldElm, newElm;
    try {
      oldElm = queries.getChild("definition").getChild("old");
      newElm = queries.getChild("definition").getChild("new");

      String updateDate = queries.getChild("meta-data").getChildText("last_updated");

      Document updateDoc = tracker.calcDifference(oldElm, newElm);
      logger.log(Level.FINE, DialogsUtils.printXmlDoc(updateDoc, true));
      Element difListElm = updateDoc.getRootElement();
      int defId = 0;
      int id = 0;
      // checks if new parmaters are found
      if (difListElm.getChild("new").getChildren("parameters").size() > 0) {
        id = HsqldbSequence.getCounter();
        for (int i = 0; i < getInsertDefPDQ().length; i++) {
          // Updates function
          defId = updateDef(difListElm.getChild("new").getChildren("parameters"), getInsertDefPDQ()[i], updateDate, "new", id);
        }

      }
      // checks if update parmaters are found
      if (difListElm.getChild("update").getChildren("parameters").size() > 0) {
        for (int i = 0; i < getUpdateDefPDQ().length; i++) {
          defId = updateDef(difListElm.getChild("update").getChildren("parameters"), getUpdateDefPDQ()[i], updateDate, "update", id);
        }
      }
      // checks if delete parmaters are found
      if (difListElm.getChild("delete").getChildren("parameters").size() > 0) {
        for (int i = 0; i < getDeleteDefPDQ().length; i++) {
          defId = updateDef(difListElm.getChild("delete").getChildren("parameters"), getDeleteDefPDQ()[i], updateDate, "update", id);
        }
      }
      // checks if unchanged parmaters are found
      if (difListElm.getChild("unchanged").getChildren("parameters").size() > 0) {
        defId = difListElm.getChild("unchanged").getChild("parameters").getAttribute("id").getIntValue();
      }

      logger.log(Level.FINE, new XmlPrinter(difListElm).toString());
      Element rulesListElm=null;

      if (hasRules()) {
        oldElm = queries.getChild("rules").getChild("old");
        newElm = queries.getChild("rules").getChild("new");
        updateDoc = tracker.calcDifference(oldElm, newElm);
        logger.log(Level.FINE, DialogsUtils.printXmlDoc(updateDoc, true));

        rulesListElm = updateDoc.getRootElement();
        // checks if new parmaters are found
        if (rulesListElm.getChild("new").getChildren("parameters").size() > 0) {
          updateRule(rulesListElm.getChild("new").getChildren("parameters"),
              getInsertRulePDQ(), updateDate, "new", defId);
        }
        // checks if update parmaters are found
        if (rulesListElm.getChild("update").getChildren("parameters").size() > 0) {
          updateRule(rulesListElm.getChild("update").getChildren("parameters"),
              getUpdateRulePDQ(), updateDate, "update", defId);
        }
        // checks if delete parmaters are found
        if (rulesListElm.getChild("delete").getChildren("parameters").size() > 0) {
          updateRule(rulesListElm.getChild("delete").getChildren("parameters"),
              getdeleteRuleByRuleIdPDQ(), updateDate, "update", defId);
        }

        logger.log(Level.FINE, new XmlPrinter(difListElm).toString());
      }

      Document pwResponse = queriesBuilder.sendRequestToFocal();
      logger.log(Level.FINE, "The response from Performance Warehouse is:\n" + DialogsUtils.printXmlDoc(pwResponse, true));

      if (DialogsUtils.checkErrorCodesExistence(pwResponse)) {

        logger.warning("-1", "Failed to set definition. Error details: " + DialogsUtils.printXmlDoc(pwResponse, true), null);
        responseElm.addContent(new DialogsErr(11054, "could not set the definition", "Error", null).getErrorElement());
        return new Document(responseElm);
      }
      if (!DialogsUtils.checkIfActionDone(pwResponse)) {
        responseElm.addContent(new DialogsErr(11054, "could not set the definition", "Error", null).getErrorElement());
        return new Document(responseElm);
      }

      responseElm.addContent(prepareSetResponse(difListElm, rulesListElm));
      responseElm.addContent(new DialogsErr().getNoError());
    } catch (NullPointerException e) {
      throw new DialogsException("An error occurred while reading the XML request. Check the XML validation.", e);
    } catch (RetrieverException e) {
      throw new DialogsException("An error occurred on the Performance Warehouse retrieval module:\n", e);
    } catch (Exception e) {
      throw new DialogsException("An error occurred in the server. Look at the exceptions below.", e);
    }

    return new Document(responseElm);
  }

  /**
  * This method adds a predefQueryName Performance-Warehouse request for each
  * parameters element of the given new/delete/update list.
  * the method updates a specific definition 
  * @param parametersList the parameters that were recieved from user these parameters are 
  * be used in the performWarehouse retrieval service
  * @return the id of the last handled definition
  */
  private int updateDef(List parametersList, String predefQueryName2, String updateDate, String action, int id) throws DialogsException {

    ListIterator paramIterator = parametersList.listIterator();
    List<Element> paramList = null;
    int DefId = 0;
    try {
      // loops until the list of new/delete/update parameters meet end
      while (paramIterator.hasNext()) {
        Element parametersElm = (Element) paramIterator.next();
        if (action.compareTo("new") == 0) {
          DefId = id;
        } else
          DefId = parametersElm.getAttribute("id").getIntValue();
        Element clonedElm = (Element) parametersElm.clone();
        paramList = clonedElm.getChildren("parameter");

        // escape the quotes of the values before sending them to the database
        for (int i = 0; i < paramList.size(); i++) {
          Element paramTmpElm = paramList.get(i);
          paramTmpElm.setAttribute("value", DialogsUtils.multipleQuot(paramTmpElm.getAttributeValue("value")));
        }
        // Add the id for this parameter list
        Element param = new Element("parameter").setAttribute("name", "id");
        param.setAttribute("value", String.valueOf(DefId));
        paramList.add(param);
        params = DialogsUtils.getParamsTable(paramList);

        queriesBuilder.addPreDefinedRequest(predefQueryName2, predefQueryName2, null, null, predefinedFileName, null, params, null);

        logger.log(Level.FINE, "The QueryBuilder content before sending to the database:\n" + DialogsUtils.printXmlDoc(queriesBuilder.toDocument(), true));
        // adds the parameters to the final array that sends back to the user
        paramList = parametersElm.getChildren("parameter");
        param = new Element("parameter").setAttribute("name", "id");
        param.setAttribute("value", String.valueOf(DefId));
        paramList.add(param);
      }
      return DefId;
    } catch (NullPointerException e) {
      throw new DialogsException("An error occurred while reading the XML request. Check the XML validation.", e);
    } catch (DataConversionException e) {
      throw new DialogsException("An error occurred while reading the XML request. Check the XML validation.", e);
    } catch (Exception e) {
      throw new DialogsException("An error occurred in the server. Look at the exceptions below.", e);
    }
  }

  /**
   * This method adds a predefQueryName Performance-Warehouse request for each
   * parameters element of the given new/delete/update list.
   * the method updates a specific Rule 
   * @param parametersList the parameters that were recieved from user these parameters are 
   * be used in the performWarehouse retrieval service
   */
  private void updateRule(List parametersList, String predefQueryName2, String updateDate, String action, int defId) throws DialogsException {

    ListIterator paramIterator = parametersList.listIterator();
    List paramList = null;

    try {
      // loops until the list of new/delete/update parameters meet end
      while (paramIterator.hasNext()) {
        Element parametersElm = (Element) paramIterator.next();
        int id;
        if (action.compareTo("new") == 0) {
          id = HsqldbSequence.getCounter();
        } else
          id = parametersElm.getAttribute("id").getIntValue();

        Element clonedElm = (Element) parametersElm.clone();
        paramList = clonedElm.getChildren("parameter");

        // replace '*' wildcards with '%' and escape the quotes of the values
        for (int i = 0; i < paramList.size(); i++) {
          Element paramTmpElm = (Element) paramList.get(i);
          String tmpStr = paramTmpElm.getAttributeValue("value");
          tmpStr = tmpStr.replace('*', '%');
          paramTmpElm.setAttribute("value", DialogsUtils.multipleQuot(tmpStr));
        }
        // Add the id for this parameter list
        Element param = new Element("parameter").setAttribute("name", "id");
        param.setAttribute("value", String.valueOf(id));
        paramList.add(param);

        // Add the definition id for the parameters
        param = new Element("parameter").setAttribute("name", "def_id");
        param.setAttribute("value", String.valueOf(defId));
        paramList.add(param);

        params = DialogsUtils.getParamsTable(paramList);

        queriesBuilder.addPreDefinedRequest(predefQueryName2, predefQueryName2, null, null, predefinedFileName, null, params, null);

        logger.log(Level.FINE, "The QueryBuilder content before sending to the database:\n" + DialogsUtils.printXmlDoc(queriesBuilder.toDocument(), true));
        paramList = parametersElm.getChildren("parameter");
        param = new Element("parameter").setAttribute("name", "id");
        param.setAttribute("value", String.valueOf(id));
        paramList.add(param);
      }
    } catch (NullPointerException e) {
      throw new DialogsException("An error occurred while reading the XML request. Check the XML validation.", e);
    } catch (DataConversionException e) {
      throw new DialogsException("An error occurred while reading the XML request. Check the XML validation.", e);
    } catch (Exception e) {
      throw new DialogsException("An error occurred in the server. Look at the exceptions below.", e);
    }
  }


  private Element prepareSetResponse(Element difListElm, Element rulesListElm) {
    Element defenition = new Element("definition");
    ArrayList parametersList = prepareOneList(difListElm);

    createDefRuleElement((Element) parametersList.get(0), defenition);
    if (hasRules()) {
      parametersList = prepareOneList(rulesListElm);
      ListIterator parametersIterator = parametersList.listIterator();
      Element rules = new Element("rules");
      List ruleSortList = new ArrayList();

      while (parametersIterator.hasNext()) {
        Element rule = new Element("rule");
        createDefRuleElement((Element) parametersIterator.next(), rule);
        ruleSortList.add(rule);
      }
      DialogsValuesComperator compaerator = new DialogsValuesComperator();
      Collections.sort(ruleSortList, compaerator);
      rules = rules.setContent(ruleSortList);

      defenition.addContent(rules);
    }
    return defenition;
  }

  // collects the new, updated and unchanged parameters elements, detaching them from the given element
  private ArrayList prepareOneList(Element element) {
    ArrayList parametersList = new ArrayList(element.getChild("new").getChildren("parameters"));
    element.getChild("new").removeChildren("parameters");

    ArrayList updatedList = new ArrayList(element.getChild("update").getChildren("parameters"));
    element.getChild("update").removeChildren("parameters");
    parametersList.addAll(updatedList);

    ArrayList unchangedList = new ArrayList(element.getChild("unchanged").getChildren("parameters"));
    element.getChild("unchanged").removeChildren("parameters");
    parametersList.addAll(unchangedList);

    return parametersList;
  }

  private  void createDefRuleElement(Element parameters, Element retElm) {

    ListIterator attrIterator = parameters.getChildren("parameter").listIterator();
    boolean hasID = false;
    while (attrIterator.hasNext()) {
      Element parameterElm = (Element) attrIterator.next();
      String attName = parameterElm.getAttributeValue("name");
      if (attName.compareTo("id") == 0)
        hasID = true;
      if (attName.compareTo("def_id") != 0)
        retElm.setAttribute(attName, parameterElm.getAttributeValue("value"));
    }
    // makes sure that every rule has id attribute
    if (!hasID)
      retElm.setAttribute("id", parameters.getAttributeValue("id"));

  }

  /**
  * This method handle with the regular expression characters that user can enter
  * to the rules and parameters of the dialogs.for each character it adds a 
  * modified parameter 
  * @param queries the request that was recieved from user of the dialog
  */
  protected void handleRulesRegExp(Element queries) throws DialogsException {
    try {
      ListIterator oldParamIterator =queries.getChild("rules").getChild("old").getChildren().listIterator();
      ListIterator newParamIterator = queries.getChild("rules").getChild("new").getChildren().listIterator();
      while (oldParamIterator.hasNext()) {
        DialogsUtils.addRegExpModParameter((Element)oldParamIterator.next());
      }
      while (newParamIterator.hasNext()) {
        DialogsUtils.addRegExpModParameter((Element)newParamIterator.next());

      }
    } catch (NullPointerException e) {
      throw new DialogsException("An error occurred while reading the XML request. Check the XML validation.");

    }
  }
}
