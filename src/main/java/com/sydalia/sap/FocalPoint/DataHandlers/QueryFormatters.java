/*
 * Records which result formatters a query asks for (filter, sort, top-N and hole filling),
 * together with the hole-filling settings and a top-N count. parseFromXML reads them from the
 * formatter children of an element, createCopy duplicates them, and the remaining methods are
 * plain accessors. The flags only ever go from false to true, and only while parsing.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.Dump;
import com.sydalia.sap.FocalPoint.Dumpable;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class QueryFormatters implements Dumpable, InfoObject
{

    private boolean m_ExecFilterFormatter = false;
    private boolean m_ExecSortFormatter = false;
    private boolean m_ExecHolesFillerFormatter = false;
    private boolean m_ExecTopNFormatter = false;
    
    private HolesFillerInfo    m_HolesFillerData;
	/**
	 * Starts at -1 and changes only through setTopN; parseFromXML does not read a count.
	 */
	private int m_TopN = -1;
    
    /**
     * Flags and top-N are copied as values; the hole-filler data goes through
     * Utils.createCopySimple.
     */
    public InfoObject createCopy(){
    	
    	QueryFormatters Cloned = new QueryFormatters(); 
    	
    	Cloned.m_ExecFilterFormatter = m_ExecFilterFormatter;
    	Cloned.m_ExecSortFormatter = m_ExecSortFormatter;
    	Cloned.m_ExecHolesFillerFormatter = m_ExecHolesFillerFormatter;
    	Cloned.m_ExecTopNFormatter = m_ExecTopNFormatter;
    	
    	Cloned.m_HolesFillerData = (HolesFillerInfo)Utils.createCopySimple(m_HolesFillerData);
    	
    	Cloned.m_TopN = m_TopN;
    	
    	return Cloned;
    }
    
    public HolesFillerInfo getHolesFillerData(){
    	return this.m_HolesFillerData;
    }

    public int getTopN(){
    	return this.m_TopN;
    }

    public boolean ExecuteFilterFormatter(){
    	return m_ExecFilterFormatter;
    }
    
    public boolean ExecuteSortFormatter(){
    	return m_ExecSortFormatter;
    }
    
    public boolean ExecuteHolesFillerFormatter(){
        return m_ExecHolesFillerFormatter;
    }

    public boolean ExecuteTopNFormatter(){
    	return m_ExecTopNFormatter;
    }
    
    public void setTopN(int TopN){
    	m_TopN = TopN;
    }    
    
    public String dump(int Indent)
    {
        Dump.getIndentStr(Indent);
        
        String out = new String();
        
        return out;
    }    
    

    /**
     * Walks the formatter children in order and stops at the first invalid one: a missing type
     * attribute, or a holes formatter without a column attribute. Each flag is set when its type
     * matches ignoring case and, once true, is never cleared, so types sort then filter leave both
     * set, and unknown types change nothing. Invalid input is logged at SEVERE with the whole
     * element and ends in FocalPointException 25125.
     */
    public void parseFromXML(Element sourceXML) throws FocalPointException{

        Element currElement;
        Element duplicates;
        List cols;
        
        String[] DupColumn = new String[2];
        
        String FormatterType;
        
        boolean isValid = true;
    
          Iterator FormattersItr = sourceXML.getChildren("formatter").iterator();
          while(isValid && FormattersItr.hasNext()){
              currElement = (Element)FormattersItr.next();
              
              FormatterType = currElement.getAttributeValue("type");              
              if (isValid && (FormatterType != null))
              {
              	if (!m_ExecFilterFormatter )
              		m_ExecFilterFormatter = FormatterType.equalsIgnoreCase("filter");
              	if (!m_ExecSortFormatter )
              		m_ExecSortFormatter = FormatterType.equalsIgnoreCase("sort");
              	if (!m_ExecTopNFormatter ){
              	 	m_ExecTopNFormatter = FormatterType.equalsIgnoreCase("topN");
              	}
              	// Only the first holes formatter is parsed; later ones are skipped because the
              	// flag is already set.
              	if (!m_ExecHolesFillerFormatter ){
             		m_ExecHolesFillerFormatter = FormatterType.equalsIgnoreCase("holes");
            		if (m_ExecHolesFillerFormatter){
                    	m_HolesFillerData = new HolesFillerInfo();
                    	// unit-datatype must be present, as JDOM returns null for a missing
                    	// attribute and equalsIgnoreCase would then throw. T in any case selects
                    	// timestamp units; any other value selects numeric units stepping by 1.
                    	if(currElement.getAttributeValue("unit-datatype").equalsIgnoreCase("T")){
                        	m_HolesFillerData.setDataType(Constants.TIMESTAMP);
                         }else{
                        	m_HolesFillerData.setDataType(Constants.NUMERIC);
                        	m_HolesFillerData.setStepValue(new String("1"));
                        }
                          
                        // A missing column marks the input invalid, but the rest of this element,
                        // duplicates included, is still read before the loop ends.
                        String aixColumn = currElement.getAttributeValue("column");
                        if (aixColumn != null)
                        	m_HolesFillerData.setColumnName(currElement.getAttributeValue("column"));
                        else
                           	isValid = false;   
                        
                        duplicates = currElement.getChild("duplicates");
                        if (duplicates != null){
                        	// Each column child yields a key and fill-value pair stored at the
                        	// HolesFillerInfo index constants.
                        	cols = duplicates.getChildren("column");
                        	if (cols != null){
                        		ArrayList colList = new ArrayList(cols.size());
                        		for (int i=0; i<cols.size(); i++){
                        			// each duplicate column gets its own pair
                        			DupColumn = new String[2];
                        			DupColumn[HolesFillerInfo.COLUMN_NAME] = ((Element)cols.get(i)).getAttributeValue("key");
                        			DupColumn[HolesFillerInfo.COLUMN_FILL_VALUE] = ((Element)cols.get(i)).getAttributeValue("fill-value");
                        			
                        			// The duplicate column element itself is logged, whatever its
                        			// key attribute holds, before the empty-key check below.
                        			ISLogger.writeLogXML(Level.FINEST, (Element)cols.get(i), new StringBuffer().append("Hole filling duplicate method: ").append(DupColumn[HolesFillerInfo.COLUMN_FILL_VALUE]).toString(), true);
                        			
                        			// Pairs with a missing or empty key are dropped; fill-value
                        			// may be null.
                        			if (DupColumn[HolesFillerInfo.COLUMN_NAME] != null && DupColumn[HolesFillerInfo.COLUMN_NAME].length() > 0)
                        				colList.add(DupColumn);
                        		}
                        		
                        		// With no pair kept, setDuplicatedFields is never called.
                        		if(colList.size() > 0)
            				      m_HolesFillerData.setDuplicatedFields(colList);
                        	}
                        }
            		}
            	}
              }
              else
                  isValid = false;
          }
          
          if(!isValid){
          	ISLogger.writeLogString(Level.SEVERE, ISLogger.getLogString(25125L));
          	ISLogger.writeLogXML(Level.SEVERE, sourceXML, null, true);    
              throw new FocalPointException(25125, ISLogger.getLogString(25125L));
          }
    
    }
}
