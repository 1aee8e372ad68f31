/*
 * Builds a map from chain ID to name and group by calling the RSPC_GET_CHAIN function module once
 * in the constructor, then answers lookups from that map. Chain texts are loaded first, then
 * application components, and each component is resolved to a group text by one table query per
 * row. A chain found only in the attribute table uses its ID as its name.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import com.sydalia.sap.bi.BIBusinessLogic.RecordSet;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.rfc.FunctionModuleHandler;
import com.sydalia.sap.bi.rfc.GetTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProcessChainsData {
  private Map<String, ChainAttributes> m_chains;

  public ProcessChainsData(Parameters p) throws SapBiException {
    m_chains = new HashMap<String, ChainAttributes>();
    FunctionModuleHandler fmHandler = new FunctionModuleHandler(p);
    fmHandler.connect("RSPC_GET_CHAIN");
    fmHandler.send_parm("I_OBJVERS", "A");
    fmHandler.execute();
    String[] fieldNameTextArr = new String[2];
    fieldNameTextArr[0] = "CHAIN_ID";
    fieldNameTextArr[1] = "TXTLG";
    // Column 0 is CHAIN_ID and column 1 is TXTLG, following the order of the field array.
    RecordSet pcNameRs = fmHandler.table_to_record_set("E_T_CHAINT", fieldNameTextArr);

    String[] fieldNameAttrArr = new String[2];
    fieldNameAttrArr[0] = "CHAIN_ID";
    fieldNameAttrArr[1]="APPLNM";
    RecordSet applNameRs = fmHandler.table_to_record_set("E_T_CHAINATTR", fieldNameAttrArr);

    for(int i=0;i<pcNameRs.getRowsNr();i++)
    {
      // If a chain ID repeats, the later text replaces the earlier one. The group stays null until
      // the attribute loop sets it.
      m_chains.put(pcNameRs.getObject(i,0).toString(), new ChainAttributes(pcNameRs.getObject(i,1).toString(), null));
    }

    for(int i=0;i<applNameRs.getRowsNr();i++)
    {
      String chain = applNameRs.getObject(i,0).toString();
      // One RSCOMPTLOGOT query runs per attribute row, unless the component is empty.
      String group = getGroup(p, applNameRs.getObject(i,1).toString());
      ChainAttributes ca = m_chains.get(chain);
      if(ca == null){
        ca = new ChainAttributes(chain, group);
        m_chains.put(chain, ca);
      }else{
        ca.setGroup(group);
      }
    }
  }

  /**
   * Looks up the text of an application component, used as the chain's group name.
   *
   * @param p
   * @param applicationComponent
   * @throws SapBiException
   */
  private String getGroup(Parameters p, String applicationComponent) throws SapBiException {
    if(applicationComponent.length() < 1) { //Don't perform a query if no param set
      return "";
    }
    // A missing language defaults to E and is upper-cased. Single quotes are doubled inside the
    // WHERE text, so O'B becomes O''B.
    String lang = p.getSAPBiLanguage();
    if(lang == null) {
      lang = "E"; //english by default
    }
    lang = lang.toUpperCase();
    String[] selectList = new String[1];
    selectList[0] = "TXTLG";
    String[] wherePredicates = new String[1];
    wherePredicates[0] = "LANGU = '" + lang.replace("'", "''") + "' AND APPLNM = '" + applicationComponent.replace("'", "''") + "'";

    GetTable group = new GetTable(p.getConnectionParams(),
            "RSCOMPTLOGOT",
            selectList,
            wherePredicates);
    // Only the text of the first returned row is used, and an empty result gives an empty string.
    Iterator<String[]> iter =  group.iterator();
    if(!iter.hasNext()) return "";
    return iter.next()[0];
  }

  public ChainAttributes getChainAttibutes(String chain)  {
    return m_chains.get(chain);
  }

  /**
   * Returns distinct group values in HashMap iteration order, which is unspecified. A chain
   * without an attribute row adds null once.
   */
  public ArrayList<String> getGroups(){
    ArrayList<ChainAttributes> chainAttrs = new ArrayList<ChainAttributes>(m_chains.values());
    ArrayList<String> ret = new ArrayList<String>();
    for(ChainAttributes ca : chainAttrs) {
      if(!ret.contains(ca.getGroup())) {
        ret.add(ca.getGroup());
      }
    }
    return ret;
  }

  /**
   * Name and group of one chain. The group is null until an attribute row sets it, and empty when
   * the component or its text is missing.
   */
  public static class ChainAttributes {
    private String name;
    private String group;

    public ChainAttributes(String name, String group) {
      this.name = name;
      this.group = group;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getGroup() {
      return group;
    }

    public void setGroup(String group) {
      this.group = group;
    }
  }
}
