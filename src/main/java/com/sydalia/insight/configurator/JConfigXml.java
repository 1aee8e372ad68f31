/*
 * Holds one JDOM document, either built from a file or handed in already parsed, and answers
 * lookups on it. getElement walks a slash-separated path of child names starting below the root
 * element. It throws InsightXMLException when a step is missing or no document is loaded. The two
 * list helpers turn element content into "name=value" lines: one for the direct children of an
 * element, and one that groups database-style rows into bracketed PA- sections. One of the initXML
 * methods must be called before getElement.
 */
package com.sydalia.insight.configurator;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.XmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

public class JConfigXml {

	
	/**
	 * Stays null until initXML runs; getElement then fails with the null-pointer case turned into
	 * InsightXMLException.
	 */
	private Document xmlDocument = null;	//xml document
	
	public void initXML(File xmlFile) throws InsightException {
		try {
			xmlDocument = XmlUtil.buildDoc(xmlFile);
		} catch (Exception e) {
			throw new InsightXMLException(StringUtils.replaceParam("3010022", xmlFile.getPath()), e);
		}
	}
	
	public void initXML(Document inDoc) throws InsightException {
		xmlDocument = inDoc;
	}

    public Document getxmlDocument() {
        return xmlDocument;
    }

    /*
     * get all child elements with non-empty text, as name=text
     */
    public List getAllChildrenWithText(Element element) throws InsightXMLException {
        List l = new ArrayList();
        ListIterator li = element.getChildren().listIterator();
        Element currElem = null;
        
        while (li.hasNext()) {
            currElem = (Element) li.next();
            // Only direct children are read, and those with empty trimmed text are skipped; <a> x
            // </a> gives "a=x".
            if (currElem.getTextTrim().length() != 0) 
                l.add(currElem.getName() + "=" + currElem.getTextTrim());
            }
        return l;
    }
    
public List getAllPASettings(Element root_element) throws InsightXMLException
{
	Element row = null;
	String pa_name = "";
	String pa_user_name = "";
	String pa_process_names = "";
	String pa_id = "";
	String pa_tech_code = "";
	int prev_pa_id = 0;
	List output_list = new ArrayList();
	// Rows must arrive grouped by ISPV_ISPD_ID; rows that share an id are merged into one section.
	List rows = root_element.getChild("rowset").getChildren("row");					
	
	for (Iterator rowsIterator = rows.iterator(); rowsIterator.hasNext();)
	{
		row = (Element)rowsIterator.next();
		pa_id = row.getChildText("ISPV_ISPD_ID");
		
		// A change of id emits the section for the rows collected so far. For rows
		// (1,p1),(1,p2),(2,p3), the third row emits processes=p1,p2 for id 1.
		if (prev_pa_id != 0 && prev_pa_id != Integer.parseInt(pa_id))
		{
			String paSectionName = "PA-" + pa_name;
			output_list.add("#");
			output_list.add("[" + paSectionName + "]");
			output_list.add("processes" + "=" + pa_process_names);
			output_list.add("user" + "=" + pa_user_name);
			output_list.add("tech_code" + "=" + pa_tech_code);
		}			

		if (prev_pa_id != Integer.parseInt(pa_id))
		{
			pa_process_names = row.getChildText("ISPR_RULE");
			pa_name = row.getChildText("ISPV_ISPD_NAME");
			pa_name = pa_name.replace(' ', '_');	
			pa_user_name = row.getChildText("ISPR_USER_NAME");
			// An empty user name is written as N/A.
			if (pa_user_name.equalsIgnoreCase(""))
				pa_user_name = "N/A";
			prev_pa_id =  Integer.parseInt(pa_id);
			pa_tech_code = row.getChildText("ISPV_INTE_CODE");
		}
		else 		
			pa_process_names = pa_process_names + "," + row.getChildText("ISPR_RULE");
		
		if (prev_pa_id == 0)
			prev_pa_id = Integer.parseInt(pa_id);
	}

	// Emits the last group, which the loop never writes because no later id change follows it.
	if (!pa_process_names.equals("")) {
		output_list.add("#");
		String paSectionName = "PA-" + pa_name;
		output_list.add("[" + paSectionName + "]");
		output_list.add("processes" + "=" + pa_process_names);
		output_list.add("user" + "=" + pa_user_name);
		output_list.add("tech_code" + "=" + pa_tech_code);
	}
	
	return output_list;
}


    public Element getElement(String xmlPath) throws InsightXMLException
    {
        
        try {
            Element targetElement = xmlDocument.getRootElement();
            if (targetElement == null)
                throw new InsightXMLException(StringUtils.replaceParam("3010028", "XML Root Element"));
            
            // The path is relative to the root, whose name is not part of it; empty segments are
            // skipped, so "get//x" and "/get/x" both mean root/get/x.
            StringTokenizer st = new StringTokenizer(xmlPath, "/");
            
            String currToken = null;
            while (st.hasMoreTokens()) {
                currToken = st.nextToken();
                targetElement = targetElement.getChild(currToken);
                if (targetElement == null)
                    throw new InsightXMLException(StringUtils.replaceParam("3010358", currToken,  xmlDocument.getRootElement().getName()+"/"+xmlPath));                
            }
            
            return targetElement;
        } catch (NullPointerException e) {
            throw new InsightXMLException(StringUtils.replaceParam("3010028",xmlPath), e);
        }
    }
}
