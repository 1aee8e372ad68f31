/*
 * Collects the queries of one request together with the request id, product id and a map of
 * request parameters. Parameters come from XML child elements or direct calls, and date-flagged
 * values are adjusted before they are stored. Each QueryInfo later merges this map under its own
 * parameters in translateExplicitParameters. dump lists every query, indented three more than the
 * request.
 */
package com.sydalia.api.retriever.query;

import com.sydalia.api.retriever.FocalPoint.Dump;
import com.sydalia.api.retriever.FocalPoint.Dumpable;
import com.sydalia.api.retriever.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;

public class ReqInfo implements Dumpable, InfoObject
{
    private ArrayList<QueryInfo> m_queriesList;
    private int	m_reqId;
    private String m_productId;
    /**
     * When filled by parseRequestParameters, keys are upper-cased tag names; a later entry with
     * the same key replaces the earlier one.
     */
    private HashMap<String,String> m_parametersMap;
    
    public StringBuffer m_performanceStr;

    public ReqInfo() {
        m_queriesList = new ArrayList<QueryInfo>();
        m_parametersMap = new HashMap<String,String>();
    }

    @Override
    public InfoObject createCopy() {
        // The copy starts from the constructor's empty parameter map; only the queries, request id
        // and product id are carried over.
        ReqInfo cloned = new ReqInfo();
        
        Utils.createCopyArrayList(this.m_queriesList, cloned.m_queriesList);
        cloned.m_reqId = m_reqId;
        cloned.m_productId = m_productId;
        
        return cloned;
    }

    public void addQuery(QueryInfo query) {
        m_queriesList.add(query);
    }

    public int getQueriesNumber() {
        return m_queriesList.size();
    }

    public Iterator<QueryInfo> getAllQueriesIterator() {
        return m_queriesList.iterator();
    }

    public int getReqId() {
        return m_reqId;
    }

    public void setReqId(int id) {
        m_reqId = id;
    }

    public HashMap<String, String> getParameters() {
        return m_parametersMap;
    }
    /**
     * Each child element becomes one parameter: its trimmed, upper-cased tag name is the key and
     * its text the value, and its attr attribute picks date handling. For example <from
     * attr="D">x</from> is stored under FROM after adjustDateValue. A null element adds nothing.
     */
    public void parseRequestParameters(Element params){
        if (params != null) {
            for (Iterator<?> iter =  params.getChildren().iterator(); iter.hasNext();) {
                Element param = (Element)iter.next();
                String name = param.getName().trim().toUpperCase();
                String val = param.getText();
                String attr = param.getAttributeValue("attr");
                addParameter(name,val,attr);
            }
        }
        
    }
    public void addParameter(String name, String val, String attr){
        // Only an attr equal to d, ignoring case, triggers the date adjustment; a null attr leaves
        // the value unchanged.
        if (attr!=null && attr.equalsIgnoreCase("d")) {
            val = Utils.adjustDateValue(val); 
        }
        this.m_parametersMap.put(name, val);
    }
    /******** Dump *******/
    @Override
    public String dump(int indent) {
        final String tmp = Dump.getIndentStr(indent);
        StringBuffer outSbf = new StringBuffer();
        outSbf.append(tmp).append("Request Info Data: ")
        .append("(id)=").append(Dump.num(m_reqId));
        outSbf.append("product id: ").append(m_productId).append("\n");
        if (m_queriesList != null) {
            for(int i = 0 ; i < m_queriesList.size(); i ++){
                outSbf.append(m_queriesList.get(i).dump(indent+3));

            }
        }
        return outSbf.toString();
    }
    
    @Override
    public String toString(){
        return dump(0);
    }

    //Getter and setter for the product ID attribute
    public String getProductId() {
        return m_productId;
    }
    public void setProductId(String id) {
        if (id != null) {
            m_productId = id;
        } else {
            //Default to PSAI
            m_productId = "psai";
        }
    }
}
