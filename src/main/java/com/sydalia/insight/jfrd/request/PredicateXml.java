/*
 * Fills a predicate from an XML element with operator, first-arg, second-arg and optional
 * next-condition children. The left side is a column name. The right side is one value, a list of
 * values or a second column, chosen by the arg-type attribute. Missing pieces surface as
 * InsightXMLException.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.StringUtils;

import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

//this class handles the Predicates (where clause)
public class PredicateXml extends Predicate {


  public void initial(Element predicate) throws InsightException {
    operatorType = predicate.getChildText("operator");
    Element firstArg = predicate.getChild("first-arg");
    Element secondArg = predicate.getChild("second-arg");
    Element nextCond = predicate.getChild("next-condition");

    try {

      if (firstArg != null) {
        // A first-arg with child elements takes the name attribute of its column child; otherwise
        // its own text is the column.
        if (firstArg.getChildren().size() > 0)
          column = firstArg.getChild("column").getAttributeValue("name");
        else
          column = firstArg.getText();

      } else
        throw new InsightXMLException(StringUtils.replaceParam("3010024", new String[]{"predicate"}));

      if (secondArg != null) {
        // A second-arg without arg-type throws NullPointerException here, reported as 3010028; an
        // unrecognised arg-type sets nothing and fails the final check.
        if (secondArg.getAttributeValue("arg-type").compareTo("value") == 0) {
          Element dataValue = secondArg.getChild("data");
          // A value argument without a data child leaves value null, which the final check
          // rejects.
          if (dataValue != null) {
            value = new String[1];
            value[0] = dataValue.getText();
          }
        } else if (secondArg.getAttributeValue("arg-type").compareTo("list") == 0) {
          List dataValues = secondArg.getChildren("data");
          value = new String[dataValues.size()];
          ListIterator xmlIterator = dataValues.listIterator();
          int i = 0;
          if (dataValues.size() != 0) {
            while (xmlIterator.hasNext()) {
              value[i++] = ((Element) xmlIterator.next()).getText();
            }
          } else
            throw new InsightXMLException(StringUtils.replaceParam("3010024",
                new String[]{"predicate"}));
        } else if (secondArg.getAttributeValue("arg-type").compareTo("column") == 0) {
          column2 = secondArg.getChild("column").getAttributeValue("name");
        }
      } else
        throw new InsightXMLException(StringUtils.replaceParam("3010024", new String[]{"predicate"}));

      if (nextCond != null)
        nextCondition = nextCond.getText();

    } catch (NullPointerException e1) {
      throw new InsightXMLException(StringUtils.replaceParam("3010028", new String[]{"predicate"}),
          e1);
    }

    // Needs an operator, a column and either values or a second column, e.g. a predicate with
    // operator "=" and first-arg "price" but no right side is rejected here.
    if (column == null || operatorType == null || (value == null && column2 == null))
      throw new InsightXMLException(StringUtils.replaceParam("3010024", new String[]{"predicate"}));

  }
}
