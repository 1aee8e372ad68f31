/*
 * Replaces the response rows with two fixed option rows, optDefault and optSpecific, whose default
 * attributes are always opposite, so exactly one is preselected. In edit mode the instances
 * parameter decides which one; otherwise the first returned row's TECH_DEFAULT value does.
 */
package com.sydalia.insight.jfrd.response.PAConf;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.request.PredefinedQuery;
import com.sydalia.insight.jfrd.response.BasicResponseFormater;

import java.util.Hashtable;

import org.jdom.Element;

public class OptionsFormater extends BasicResponseFormater
{
  public void format() throws InsightException
  {
    super.format();
    boolean isDefaultOn = false;
    
    Hashtable parameters = ((PredefinedQuery)context.transactionQuery.getPredefinedQueries().get(0)).getParameters();
    boolean isEdit = Boolean.valueOf((String)parameters.get("isEdit")).booleanValue();
    if (isEdit){
        String instances = (String)parameters.get("instances");
        // In edit mode optDefault is preselected only when instances is exactly the string
        // {default}.
        isDefaultOn = instances.equals("{default}");
        
    } else {
        // A TECH_DEFAULT of true preselects optSpecific; false, a missing value or no row at all
        // preselects optDefault.
        if (context.pwResponse.getChild("row") == null) {
          //we have no row ?? therefore default
            isDefaultOn  = true;
        } else {
          //cool there is something we take it 
            isDefaultOn  = !Boolean.valueOf((context.pwResponse.getChild("row").getChildText("TECH_DEFAULT"))).booleanValue();    
        }
    }
    
    // All incoming rows are removed first, so only the two option rows built below are returned.
    context.pwResponse.removeChildren("row");
    
    //create thae row for default instance
    Element rowElm = new Element("row");
    rowElm.setAttribute("default", (new Boolean(isDefaultOn)).toString());

    Element idElm = new Element("id");
    idElm.setText("optDefault");
    Element captionElm = new Element("caption");
    //default
    captionElm.setText("3115");
    rowElm.addContent(idElm);
    rowElm.addContent(captionElm);
    
    context.pwResponse.addContent(rowElm);
    
    //create thae row for specific instance instance
    rowElm = new Element("row");
    rowElm.setAttribute("default", (new Boolean(!isDefaultOn)).toString());
    idElm = new Element("id");
    idElm.setText("optSpecific");
    captionElm = new Element("caption");
    //specific
    captionElm.setText("3116");
    rowElm.addContent(idElm);
    rowElm.addContent(captionElm);
    
    context.pwResponse.addContent(rowElm);
            
  }
  
}
