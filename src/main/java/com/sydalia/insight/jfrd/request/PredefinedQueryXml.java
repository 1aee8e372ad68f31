/*
 * Reads a predefined query from a request element. The name is required, the file defaults to
 * ps_is_predefined_queries.xml and the id defaults to the name. An optional formatter child
 * supplies the formatter class name. parseBind and parseHash then rebuild the bind-variable list
 * and the parameter table, each left empty when its container element is missing.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.shared.retriever.BindVariable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Element;

public class PredefinedQueryXml extends PredefinedQuery {

  //creates the predifined qury from the xml
  //it also reads the response formater name.
  public void initial(Element request) throws InsightException {
    // Looks up the predefined-request child itself; the two-argument form lets a caller pass that
    // element directly.
    initial(request, request.getChild("predefined-request"));
  }

  public void initial(Element request, Element predefinedQuery) throws InsightException {
    if (predefinedQuery == null)
      throw new InsightXMLException(new PsiLogMsg("3010023", "predefined-request"));
    queryName = predefinedQuery.getAttributeValue("name");
    if (queryName == null) {
      throw new InsightXMLException(new PsiLogMsg("3010025", "name"));
    }
    fileName = predefinedQuery.getAttributeValue("file", "ps_is_predefined_queries.xml");
    queryId = request.getAttributeValue("id", queryName);

    Element formaterElm = predefinedQuery.getChild("formatter");
    if (formaterElm != null) {
      formaterName = formaterElm.getAttributeValue("name");
    } else {
      // Cleared explicitly so that initialising the same object again does not keep an earlier
      // formatter.
      formaterName = null;
    }

    //parsing the binded values
    parseBind(predefinedQuery);
    //parsing the predicate value
    parseHash(predefinedQuery);
  }

  //parsing binded values
  private void parseBind(Element predefinedQuery) {
    bindVarList = new ArrayList();
    Element bindListElm = predefinedQuery.getChild("bind-variables");
    if (bindListElm == null)
      return;
    Iterator it = bindListElm.getChildren("bind-variable").iterator();
    while (it.hasNext()) {
      Element bindElm = (Element) it.next();
      // The num attribute must hold integer text; a missing or non-numeric value throws
      // NumberFormatException out of initial.
      int num = Integer.parseInt(bindElm.getAttributeValue("num"));
      bindVarList.add(new BindVariable(num, bindElm.getText(), bindElm.getAttributeValue("type")));
    }
  }

  //parsing predicate values
  private void parseHash(Element predefinedQuery) {
    parameters = new Hashtable();
    Element hashListElm = predefinedQuery.getChild("hash-parameters");
    if (hashListElm == null)
      return;
    // Every child is taken whatever its element name; each needs a token attribute, and a repeated
    // token overwrites the earlier value.
    Iterator it = hashListElm.getChildren().iterator();
    while (it.hasNext()) {
      Element hashElm = (Element) it.next();
      String token = hashElm.getAttributeValue("token");
      String value = manipulateParam(token, hashElm.getText());
      parameters.put(token, value);
    }
  }

  private String manipulateParam(String token, String value) {
    // Only searchString is rewritten: empty text becomes "%", otherwise each '*' becomes '%', e.g.
    // "ab*c*" gives "ab%c%".
    if (token.equals("searchString")) {
      if (value == null || value.equals(""))
        value = "%";
      else
        value = value.replace('*', '%');
    }
    return value;
  }

}
