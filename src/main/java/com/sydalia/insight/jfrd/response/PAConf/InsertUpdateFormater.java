package com.sydalia.insight.jfrd.response.PAConf;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.jfrd.request.PredefinedQuery;
import com.sydalia.insight.jfrd.response.BasicResponseFormater;
import com.sydalia.insight.jfrd.response.ErrorXml;
import com.sydalia.insight.shared.ErrorCode;
import com.sydalia.shared.dbms.utils.SequenceGenerator;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Formater class used to analyze the response document and to complete the data
 * of the business layer.
 * Specific XML nodes are created having relationship with PW server.
 */

public class InsertUpdateFormater extends BasicResponseFormater
{
  /**
   * Set by every method that adds a request to the builder; format() runs the batch only when it
   * is true, so an edit that changes nothing sends no request to the warehouse.
   */
  private boolean queryAdded;
  /**
   * Stored as ISPC_INCE_ID in place of a real instance id to mark the technology-wide default row;
   * no real instance may use this value.
   */
  private final static String DEFAULT_ISPC_INCE_ID = "-1";      // this value is reserved for the default instance 

  /**
   * Shared by all instances and created lazily in insertPA; format() is synchronized on the
   * instance, not the class, so two formaters could both see it as null at once.
   */
  private static SequenceGenerator sg = null;
  
  public InsertUpdateFormater()
  {
    this.queryAdded = false;
  }

  
  /**
   * Builds one batch of insert, update and delete requests from the first predefined query's
   * parameters and runs them together. On success the response rows are replaced by a no-error
   * element; any failure becomes error 1309 and an InsightException.
   */
  public synchronized void format() throws InsightException
  {
    super.format();

    QueryUtil.authenticatePool();
    
    QueriesBuilder queryBuilder = new QueriesBuilder("IS", true);
    // Every step reads this table and expects the "~...~" keys to be present; a missing key such
    // as "~ispc-tech-default~" throws NullPointerException, which the catch turns into error 1309.
    Hashtable parameters = ((PredefinedQuery)context.transactionQuery.getPredefinedQueries().get(0)).getParameters();

    //we first check whether the override was already confirmed
    boolean finalOk = Boolean.valueOf((String)parameters.get("~final-ok~")).booleanValue();
    try
    {
        //here we either insert/update the tech default globally or a specific instance
        //so in case the tech ~ispc-tech-default~ is optDefault and some
        //previous instance was defined, we must not over -ride it without a warning
        if (!finalOk && ((String)parameters.get("~ispc-tech-default~")).equals("optDefault") && (getOldTechDefault(parameters)!=null) ){
            // The warning goes back in place of the rows. Nothing is written, and the client must
            // resend with "~final-ok~" set to "true" to go ahead with the override.
            context.pwResponse.removeChildren("row");
            context.pwResponse.removeChild("error");
            // Code 2600 with severity WARNING is the confirmation prompt. It appears only when the
            // default option is chosen and a default definition already exists.
            ErrorXml errorXml = new ErrorXml(ErrorCode.PAConf_OVERRIDE_DEFAULT,
                                             "You are about to override an existing default definition for this technology. Overriding means implicitly moving all instance associations from the existing to the new definition.  Are you sure you want to override the existing default definition?",
                                             "WARNING", null);
            context.pwResponse.addContent(errorXml.getErrorElement());           
            return;                            
        }
        
        boolean isEdit =  Boolean.valueOf((String)parameters.get("~is-edit~")).booleanValue();
        if (isEdit) {
            // The current rows in pwResponse are passed as the rowset, so updateIspd can compare
            // the stored name with the new one.
            updatePA(queryBuilder, parameters, context.pwResponse);
            
        } else {
            insertPA(queryBuilder, parameters);
        }
        
        // execute our query
        PsiLog.printXmlDoc(PsiConstants.PSI_SQL_DBG, queryBuilder.toDocument(), true);
        // All requests go in one run, so the three update steps take effect together and none is
        // written alone.
        if (queryAdded) {
            Document dbResponse = queryBuilder.runRequestInFocal();
            XmlAnswer.checkNoErrorAllLevels(dbResponse.getRootElement());
            PsiLog.printXmlDoc(PsiConstants.PSI_SQL_DBG, dbResponse, true);
        }
        // The incoming rows and any error are removed so the client sees only the no-error
        // element.
        context.pwResponse.removeChildren("row");
        context.pwResponse.removeChild("error");
        context.pwResponse.addContent(ErrorXml.getNoError());

    } catch (Exception e) {
      context.insightRequest.getResponseError().setGeneralError(ErrorCode.FAILD_TO_RETRIEVE_PW_DATA, "Failed to retrieve data from Performance Warehouse.  Verify Insight FocalPoint and Performance Warehouse FocalPoint in AdminPoint.", "ERROR", null);
      throw new InsightException(new PsiLogMsg("3010051"), e);
    }
  }

  
  /**
   * Returns the ISPC_ISPD_ID of the first row of "PAConf-select-old-default", or null when that
   * query returns no row. Only the first row is read.
   */
  private String getOldTechDefault(Hashtable parameters) throws InsightException, XMLAnswerException, PssInternalException
  {
    String fileName = ((PredefinedQuery)context.transactionQuery.getPredefinedQueries().get(0)).getFileName();
    
    //first we retrieve exisiting options 
    Document dbResponse = QueryUtil.execPredefinedQuery("PAConf-select-old-default", fileName, "IS", parameters, true);
    XmlAnswer.checkNoErrorAllLevels(dbResponse.getRootElement());
    
    //if we hav no old options retyurn null;
    if(dbResponse.getRootElement().getChild("rowset").getChild("row") != null) 
      return dbResponse.getRootElement().getChild("rowset").getChild("row").getChildText("ISPC_ISPD_ID");
    else
      return null;
  }
  
  /**
   * Inserts a new policy (subpolicy element) into Insight PWH tables. The association with already saves instances is also done.
   * 
   */
  private void insertPA(QueriesBuilder queryBuilder, Hashtable parameters) throws InsightException, XMLAnswerException
  {
    // Every request in this class uses the file name of the first predefined query.
    String fileName = ((PredefinedQuery)context.transactionQuery.getPredefinedQueries().get(0)).getFileName();
    //first we extract the subpolicy id
    // determine the adequate sub policy neumeric id
    // this is needed as ispd_id is the PK
    long ispd_id = 0;
     try {
      // The generator is registered once and then cached. Ids are unique only through the
      // generator, and a failure at this point aborts the insert before any request is added.
      if( sg == null ) { 
        // we create or retrieve the sequence generator
        SequenceGenerator.create("ISPD_ID", 1000L, 1, 100);
        sg = SequenceGenerator.getGenerator("ISPD_ID");
      }
      ispd_id = sg.next();
    } catch( Exception e ) {
      throw new InsightException( new PsiLogMsg("3010051"), e );
    }
    
    //the first element is just for the name and code
    List bindVarList = new ArrayList();
    // The same generated id is the key for the ispd row and for every ispr and ispc row added
    // below, which ties them together in one batch.
    bindVarList.add(new BindVariable(1, String.valueOf(ispd_id), "integer"));
    bindVarList.add(new BindVariable(2, (String)parameters.get("~ispd-name~"), "string"));
    bindVarList.add(new BindVariable(3, (String)parameters.get("~inte-code~"), "string"));
    queryBuilder.addPreDefinedRequest("PAConf-insert-ispd", "PAConf-insert-ispd", fileName, null, null, bindVarList);
    queryAdded = true;                  

    //now we process the list of rules
    String[] rules = ((String)parameters.get("~ispr-rules~")).split(",");
    for (int i = 0; i < rules.length; i++)
    {
      bindVarList = new ArrayList();
      bindVarList.add(new BindVariable(1, String.valueOf(ispd_id), "integer"));
      bindVarList.add(new BindVariable(2, (String)parameters.get("~ispr-user~"), "string"));
      bindVarList.add(new BindVariable(3, rules[i], "string"));
      queryBuilder.addPreDefinedRequest("PAConf-insert-ispr", "PAConf-insert-ispr", fileName, null, null, bindVarList);
      queryAdded = true;            
    }
    
    //now we process the optins
    boolean isDefault = ((String)parameters.get("~ispc-tech-default~")).equals("optDefault");
    // Default mode adds a single ispc row with the reserved instance id and marker "T", then
    // queues removal of the old default; the instance list is ignored.
    if (isDefault) {
      //one rule for the tech as default
      bindVarList = new ArrayList();
      bindVarList.add(new BindVariable(1, String.valueOf(ispd_id), "integer"));
      bindVarList.add(new BindVariable(2, (String)parameters.get("~inte-code~"), "string"));
      bindVarList.add(new BindVariable(3, "T", "string"));
      bindVarList.add(new BindVariable(4, DEFAULT_ISPC_INCE_ID, "integer"));
      queryBuilder.addPreDefinedRequest("PAConf-insert-ispc", "PAConf-insert-ispc", fileName, null, null, bindVarList);
      queryAdded = true;      
      //we need to delete teh old default from the ispd table he's id as param
      bindVarList = new ArrayList();
      bindVarList.add(new BindVariable(1, String.valueOf(ispd_id), "integer"));

      // Here the parameters table is passed as well as the bind list, so the query can also use
      // the request parameters.
      queryBuilder.addPreDefinedRequest("PAConf-delete-old-default", "PAConf-delete-old-default", fileName, null, parameters, bindVarList);
      queryAdded = true;      
    } else {
        //now we extract the list of instances
      if (!((String)parameters.get("~ispc-instances~")).equals("")) {
          String[] instances = ((String)parameters.get("~ispc-instances~")).split(",");
          for(int i = 0; i<instances.length;i++) {
              bindVarList = new ArrayList();
              bindVarList.add(new BindVariable(1, String.valueOf(ispd_id), "integer"));
              bindVarList.add(new BindVariable(2, (String)parameters.get("~inte-code~"), "string"));
              bindVarList.add(new BindVariable(3, "F", "string"));
              bindVarList.add(new BindVariable(4, instances[i], "integer"));
              queryBuilder.addPreDefinedRequest("PAConf-insert-ispc", "PAConf-insert-ispc", fileName, null, null, bindVarList);
              queryAdded = true;      

              //we need to delete the old conenction for the instance selected from the PA table
              bindVarList = new ArrayList();
              bindVarList.add(new BindVariable(1, String.valueOf(ispd_id), "integer"));
              bindVarList.add(new BindVariable(2, instances[i], "integer"));
              // Each instance is taken off the definition that held it before, so it ends up
              // linked only to the new id.
              queryBuilder.addPreDefinedRequest("PAConf-update-ispc-delete-old-conn", "PAConf-update-ispc-delete-old-conn", fileName, null, null, bindVarList);
              queryAdded = true;      
          }
      }
    }
    
  }
  
  /**
   * Updates a subpolicy element of Insight PWH tables. The association with instances is also done.
   */
  private void updatePA(QueriesBuilder queryBuilder, Hashtable parameters, Element rowset) throws InsightException, XMLAnswerException, PssInternalException
  {
    //everyghing is broken in 3 methods to have more readability
    // but acually these cannot be tested separately as they must work atomicly 
    // to ensure the integrity of the data !
    
    //first we update the subpolicy name
    updateIspd(queryBuilder, parameters, rowset);

    //then updates its rules
    updateIspr(queryBuilder, parameters, rowset);
    
    //then all instances association must be redone
    updateIspc(queryBuilder, parameters, rowset);
    
  }

  /**
   * Queues an update only when the stored ISPD_NAME differs from "~ispd-name~". Row values come
   * straight from the parameters, and the request has no bind variables.
   */
  private void updateIspd(QueriesBuilder queryBuilder, Hashtable parameters, Element rowset) throws InsightException, XMLAnswerException
  {
    String fileName = ((PredefinedQuery)context.transactionQuery.getPredefinedQueries().get(0)).getFileName();

    String currentValue = rowset.getChild("row").getChildText("ISPD_NAME");
    //verify if name and caption is to be updated
    if (!currentValue.equals((String)parameters.get("~ispd-name~"))){
        queryBuilder.addPreDefinedRequest("PAConf-update-ispd", "PAConf-update-ispd", fileName, null, parameters, null);
        queryAdded = true;      
    }
   
  }
  
  private void updateIspr(QueriesBuilder queryBuilder, Hashtable parameters, Element rowset) throws InsightException, XMLAnswerException, PssInternalException
  {
      //this method for all existing rules/users must always edit first the user then the deleted 
      //otherwise (the other way) a problem might occur if so a rule for a user is the simple
      //edit of a deleted rule for another user because of PK clashes (ex: ISPD_ID-œADMIN-œHOST-œ rule)
      //(de)activating and modifing a the same time a rule will raise a PKviolation
      
      //the method implements the folowing PA
      // first detect rules in table or modified : if the rule exists and has change the user, 
      // update the user and deleted (whatever it was) 
      // if the user did not change but it was deleted make active : update deleted (make active)
      // for rules not in ISPR table : do insert
      
    String fileName = ((PredefinedQuery)context.transactionQuery.getPredefinedQueries().get(0)).getFileName();
    
    // lets now work with rules first we need to get the old ones
    Document dbResponse = QueryUtil.execPredefinedQuery("PAConf-select-ispr-for-update", fileName, "IS", parameters, true);
    XmlAnswer.checkNoErrorAllLevels(dbResponse.getRootElement());
    
    // Reads the user from the first row only, so all stored rules are taken to share one user.
    // With no rows, getChild returns null and this line throws.
    String currUser = dbResponse.getRootElement().getChild("rowset").getChild("row").getChildText("ISPR_USER_NAME");
    String newUser =  (String)parameters.get("~ispr-user~");
    
    // The two arrays are parallel: index i of the status array holds the deleted flag, "T" or "F",
    // of rule i.
    String[] currRules = rowsToArray(dbResponse, "ISPR_RULE");
    String[] currStatus = rowsToArray(dbResponse, "ISPR_DELETED");
    String[] newRules = ((String)parameters.get("~ispr-rules~")).split(",");
    
    List bindVarList = null;
        // handle current rules/status
    for(int i = 0;i<currRules.length;i++) {
        // A kept rule is rewritten only when the user changed or the rule was marked deleted. A
        // rule that is already active with the same user is left alone.
        if (existsInArray(newRules, currRules[i])) {
            // edit at all times
            if (!currUser.equals(newUser) || currStatus[i].equals("T")){
                //update the user and set rule elthough deleted
                bindVarList = new ArrayList();
                bindVarList.add(new BindVariable(1, newUser, "string"));
                bindVarList.add(new BindVariable(2, "F", "string"));
                bindVarList.add(new BindVariable(3, currRules[i], "string"));
                queryBuilder.addPreDefinedRequest("PAConf-update-ispr", "PAConf-update-ispr", fileName, null, parameters, bindVarList);
                queryAdded = true;                                                  

            }                      
        } else {
            //make sure delete is set
            if (currStatus[i].equals("F")) {
                //set rule to deleted, user is the same  
                bindVarList = new ArrayList();
                bindVarList.add(new BindVariable(1, currUser, "string"));
                bindVarList.add(new BindVariable(2, "T", "string"));
                bindVarList.add(new BindVariable(3, currRules[i], "string"));
                queryBuilder.addPreDefinedRequest("PAConf-update-ispr", "PAConf-update-ispr", fileName, null, parameters, bindVarList);
                queryAdded = true;                                                  
                
            } 
        }
    }
    
    // Rules in neither stored state are inserted. Because updates are queued before inserts, an
    // insert cannot clash with a row that has just been edited.
    for(int i = 0;i<newRules.length;i++) {
        if(!existsInArray(currRules, newRules[i])) {
            //create it
            bindVarList = new ArrayList();
            bindVarList.add(new BindVariable(1, (String)parameters.get("~ispd-id~"), "integer"));
            bindVarList.add(new BindVariable(2, newUser, "string"));
            bindVarList.add(new BindVariable(3, newRules[i], "string"));
            queryBuilder.addPreDefinedRequest("PAConf-insert-ispr", "PAConf-insert-ispr", fileName, null, null, bindVarList);
            queryAdded = true;                  
            
        }
    }
   
  }

  /**
   * Works out the instance associations: what is stored against what is requested. Rows are
   * undeleted, marked deleted, or inserted. Existing rows are never removed.
   */
  private void updateIspc(QueriesBuilder queryBuilder, Hashtable parameters, Element rowset) throws InsightException, XMLAnswerException, PssInternalException
  {
    String fileName = ((PredefinedQuery)context.transactionQuery.getPredefinedQueries().get(0)).getFileName();
    
    String[] currInstances = new String[0];
    String[] currStatus = new String[0];
    
    // lets now work with options, first old ones
    Document dbResponse = QueryUtil.execPredefinedQuery("PAConf-select-ispc-for-update", fileName, "IS", parameters, true);
    XmlAnswer.checkNoErrorAllLevels(dbResponse.getRootElement());
    // Stored ids and status flags are parallel arrays. Both stay empty when there is no row, so
    // the loops below do nothing for them.
    if (dbResponse.getRootElement().getChild("rowset").getChild("row") != null) {
        currInstances = rowsToArray(dbResponse, "ISPC_INCE_ID");
        currStatus = rowsToArray(dbResponse, "ISPC_DELETED");
    }
    
    //first we check if the ispd was tech default
    boolean currIsDefault = false;
    // The definition counts as the current default only if its reserved row exists and is not
    // deleted.
    if (existsInArray(currInstances, DEFAULT_ISPC_INCE_ID) && 
            currStatus[indexInArray(currInstances, DEFAULT_ISPC_INCE_ID)].equals("F") ){
        currIsDefault = true;
    }
    boolean newIsDefault = ((String)parameters.get("~ispc-tech-default~")).equals("optDefault");

    String[] newInstances = new String[0];
    if (!((String)parameters.get("~ispc-instances~")).equals("")) {
      newInstances = ((String)parameters.get("~ispc-instances~")).split(",");
    }
    
    //if trivial skip update
    if(currIsDefault && newIsDefault)
        return ;
    
    //we need to delete teh old default from the ispd table he's id as param
    if(newIsDefault) {
      // In default mode the requested list becomes just the reserved id, so every specific
      // instance association is marked deleted below.
      newInstances = new String[1];
      newInstances[0] = DEFAULT_ISPC_INCE_ID;
      List bindVarList = new ArrayList();
      bindVarList.add(new BindVariable(1, (String)parameters.get("~ispd-id~"), "integer"));
      queryBuilder.addPreDefinedRequest("PAConf-delete-old-default", "PAConf-delete-old-default", fileName, null, parameters, bindVarList);
      queryAdded = true;      
    }
    
    //then we write the rules 
    //in case of tech default of course we just update it as there shall be only one
    
    //first we edit the old ones
    List bindVarList = null;
    for(int i = 0;i<currInstances.length;i++) {
        // A kept instance that was marked deleted is reactivated, then removed from any other
        // definition that may have taken it in the meantime.
        if (existsInArray(newInstances, currInstances[i]) && currStatus[i].equals("T")) {
            //make sure they are undeleted
            bindVarList = new ArrayList();
            bindVarList.add(new BindVariable(1, "F", "string"));
            bindVarList.add(new BindVariable(2, currInstances[i], "integer"));
            queryBuilder.addPreDefinedRequest("PAConf-update-ispc", "PAConf-update-ispc", fileName, null, parameters, bindVarList);
            queryAdded = true;                                                  
            //they have to be deleted from ISPC connextion table (they might not be in)
            bindVarList = new ArrayList();
            bindVarList.add(new BindVariable(1, (String)parameters.get("~ispd-id~"), "integer"));
            bindVarList.add(new BindVariable(2, currInstances[i], "integer"));
            queryBuilder.addPreDefinedRequest("PAConf-update-ispc-delete-old-conn", "PAConf-update-ispc-delete-old-conn", fileName, null, null, bindVarList);
            queryAdded = true;      
        }
        // An instance left out of the request is marked deleted only if it is active now, so
        // repeating a delete adds no request.
        if (!existsInArray(newInstances, currInstances[i]) && currStatus[i].equals("F")) {
            //make sure they are deleted
            bindVarList = new ArrayList();
            bindVarList.add(new BindVariable(1, "T", "string"));
            bindVarList.add(new BindVariable(2, currInstances[i], "integer"));
            queryBuilder.addPreDefinedRequest("PAConf-update-ispc", "PAConf-update-ispc", fileName, null, parameters, bindVarList);
            queryAdded = true;                                       
        }
    }
    
    //now new ones (not in the set of old ones)

    for(int i = 0;i<newInstances.length;i++) {
        if(!existsInArray(currInstances, newInstances[i])) {
            //create it
            bindVarList = new ArrayList();
            bindVarList.add(new BindVariable(1, (String)parameters.get("~ispd-id~"), "integer"));
            bindVarList.add(new BindVariable(2, (String)parameters.get("~inte-code~"), "string"));                            
            // Inserted rows get "T" only in default mode. In that case the only new instance is
            // the reserved id.
            bindVarList.add(new BindVariable(3, newIsDefault ? "T" : "F", "string"));
            bindVarList.add(new BindVariable(4, newInstances[i], "integer"));
            queryBuilder.addPreDefinedRequest("PAConf-insert-ispc", "PAConf-insert-ispc", fileName, null, null, bindVarList);
            queryAdded = true;      
            //we need to delete thenew instances in the connection table 
            // as they might be connected to an other sub policy 
            // (connection is by PK ISPC_INCE_ID and they are unique)
            bindVarList = new ArrayList();
            bindVarList.add(new BindVariable(1, (String)parameters.get("~ispd-id~"), "integer"));
            bindVarList.add(new BindVariable(2, newInstances[i], "integer"));
            queryBuilder.addPreDefinedRequest("PAConf-update-ispc-delete-old-conn", "PAConf-update-ispc-delete-old-conn", fileName, null, null, bindVarList);
            queryAdded = true;      
        }
    }
   
  }
  
  /**
   * Returns the text of colName for every row, in document order. A missing column gives a null
   * entry, and a missing rowset throws.
   */
  private String[] rowsToArray(Document dbResponse, String colName) {
      List rows = dbResponse.getRootElement().getChild("rowset").getChildren("row");
      if (rows == null)
          return new String[0];
      
      String[] result = new String[rows.size()];
      Iterator it = rows.iterator();
      Element rowElm;
      int i = 0;
      while (it.hasNext()) {
          rowElm = (org.jdom.Element) it.next();
          result[i] = rowElm.getChildText(colName);
          i++;
      }
      return result;

  }
  
  private boolean existsInArray(String [] arr, String searchStr) {
      return (indexInArray(arr, searchStr) != -1); 
  }

  /**
   * Compares with equals, so matches are exact and case-sensitive. Returns the first match or -1.
   * A null element in arr throws.
   */
  private int indexInArray(String [] arr, String searchStr) {
      int i = 0;
      for (; i < arr.length; i++) {
          if (arr[i].equals(searchStr)) {
              break;
          }
          
      }
      return (i < arr.length) ? i : -1;
  }

}
