/*
 * Fills the inherited order-by fields from an XML order element. Without a relative attribute, a
 * "_BL" found after the first character marks the clause relative and is cut off with everything
 * after it, e.g. "sales_BL2" gives column "sales", relative true. Order type and datatype are
 * upper-cased, and datatype keeps its default when absent.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Holds the info about one order clause element.
 */
public class OrderByClauseXml extends OrderByClause {

  public OrderByClauseXml() {
  }

  /**
   * Inits object from XML file.
   *
   * @param columnOrder Element: order element
   */
  public void initial(Element columnOrder) throws InsightException {
    Attribute rel = columnOrder.getAttribute("relative");
    String col = columnOrder.getAttributeValue("name");
    try {
      if (rel == null) {
        int i = col.indexOf("_BL");
        if (i > 0) {
          relative = true;
          column = col.substring(0, i);
        } else {
          relative = false;
          column = col;
        }
      } else {
        relative = rel.getBooleanValue();
        column = col;
      }
      mod = EnhancedString.upper(columnOrder.getAttributeValue("order-type"));
      if (columnOrder.getAttributeValue("order-datatype") != null)
        datatype = EnhancedString.upper(columnOrder.getAttributeValue("order-datatype"));
    }
    catch (DataConversionException e) {
      throw new InsightXMLException(new PsiLogMsg("3010027", "orderby"), e);
    } catch (NullPointerException e) {
      // Reached when the name attribute is missing, since col.indexOf then dereferences null.
      throw new InsightXMLException(new PsiLogMsg("3010028", "orderby"), e);
    }
  }

}
