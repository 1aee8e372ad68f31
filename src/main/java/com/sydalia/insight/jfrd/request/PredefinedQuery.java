/*
 * Holds a predefined query's id, name, source file, hash parameters and bind variables, filled in
 * by a subclass, and builds the response formatter for it.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.jfrd.response.BasicResponseFormater;

import java.util.Hashtable;
import java.util.List;

//this class parses the Predefines Querys
//It will also create a response formater
//For the query

public class PredefinedQuery {

  protected String queryId;
  protected String queryName;
  protected String fileName;
  protected Hashtable parameters;
  protected List bindVarList;
  protected String formaterName;

  //getters
  public String getQueryId() {
    return queryId;
  }

  public String getQueryName() {
    return queryName;
  }

  public String getFileName() {
    return fileName;
  }

  public Hashtable getParameters() {
    return parameters;
  }

  public List getBindVarList() {
    return bindVarList;
  }

  /**
   * Without a formatter name a plain BasicResponseFormater is returned. Otherwise the named class
   * is loaded and built with its no-argument constructor and must be a BasicResponseFormater. Any
   * failure, a wrong type included, becomes a 3010024 error without the cause.
   */
  public BasicResponseFormater getFormater() throws InsightException {
    BasicResponseFormater formater = new BasicResponseFormater();
    if (formaterName != null) {
      try {
        formater = (BasicResponseFormater) Class.forName(formaterName).newInstance();
      } catch (Exception e) {
        throw new InsightXMLException(new PsiLogMsg("3010024", new String[]{"formatter"}));
      }
    }
    return formater;
  }

  //checks the predifined query
  public void checkValidity() throws InsightException {

  }
}
