/*
 * Fills a column from an XML element: the name attribute becomes the column name, and an id
 * attribute equal to true, in any case, marks the column as normalized.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;

import org.jdom.Element;

/**
 * This class represent a column xml element.
 */

public class ColumnXml extends Column  {

      public ColumnXml(){
      }

      public void initial(Element col) throws InsightException{
            columnName = col.getAttributeValue("name");
            String idStr = col.getAttributeValue("id");
            if (idStr != null && idStr.equalsIgnoreCase("true"))
                  isNormalized = true;
        }

 }
