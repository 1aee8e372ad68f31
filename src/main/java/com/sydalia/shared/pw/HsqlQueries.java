/*
 * Loads, once per process, the product codes returned by the "get_installation_processes" query
 * and keeps them as numbered string bind variables. getInstance builds the single instance under
 * the class lock, and getInstallations hands out that same list.
 */
package com.sydalia.shared.pw;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class HsqlQueries{
	
	
	private static final String PRODUCT_COL = "INLL_INPR_CODE";
	private static HsqlQueries instance = null;
    /**
     * Read without the lock on the fast path; because it is volatile, a reader that sees true also
     * sees the instance written before it.
     */
    private static volatile boolean isSet = false;

    private ArrayList<BindVariable> inst = new ArrayList<BindVariable>();
    
    private HsqlQueries()throws RetrieverException{
     
    	getProcessesInstallations();
    }

    public static HsqlQueries getInstance()throws RetrieverException{
        if(!isSet){
            synchronized(HsqlQueries.class){
                if(!isSet){
                    // If the constructor throws, isSet stays false and a later call tries again.
                    instance = new HsqlQueries();
                    if(null != instance){
                        isSet = true;
                    }
                }
            }
        }
        return instance;
    }
    

    public List<BindVariable> getInstallations(){
        // Returns the internal list, not a copy, so callers see the cached entries and can change
        // them.
        return this.inst;
    }
    
    private void getProcessesInstallations()throws RetrieverException{

        QueriesBuilder qb1 = new QueriesBuilder("hsql", true);
        qb1.addPreDefinedRequest("11","get_installation_processes", "ps_pw_predefined_queries.xml", null, null, null);
        Document doc = qb1.sendRequestToFocal();
        Element rowset = doc.getRootElement().getChild("rowset");
        int i=0;

        // With no rowset the list stays empty; positions start at 1, so the third row becomes bind
        // variable 3.
        if (rowset != null) {
            List<Element> rows = XmlUtility.getChildren(rowset, "row");
            for(i=0;i<rows.size();i++){
                inst.add(new BindVariable(i+1,rows.get(i).getChildText(PRODUCT_COL),"STRING"));
            }
        }
    }
}
