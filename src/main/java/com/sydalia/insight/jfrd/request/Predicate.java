package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.jfrd.Jdictionary.FieldClass;
import com.sydalia.insight.jfrd.Jdictionary.Jdictionary;
import com.sydalia.insight.jfrd.analyzer.SqlQuery;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.util.string.EnhancedString;

//this class handles the Predicates (where clause)
public class Predicate {
  public static final boolean BINDVAR_VALUE_FORMAT = true; // get as ? in query
  public static final boolean EMBEDDED_VALUE_FORMAT = false; // get as value in query

  protected String column; // name of column
  protected String column2; // name of column
  protected String operatorType;
  protected String[] value;
  protected String nextCondition;
  protected DataQuery parentDataQuery = null;

  public void checkValidity() throws InsightException {
  }

  public Predicate() {
  }

  /**
   * Gets column.
   *
   * @return name
   */
  public String getColumn() {
    return column;
  }

  /**
   * Gets column.
   *
   * @return name
   */
  public String getColumn2() {
    return column2;
  }

  /**
   * Returns true if the predicate has a value on the right hand side
   * Returns false if the predicate is a column on the right hand side
   *
   * @return true if there is a value, false if it's a column
   */
  public boolean isValueBased() {
    return getColumn2() == null;
  }

  /**
   * Sets column.
   *
   * @param column name
   */
  public void setColumn(String column) {
    this.column = column;
  }

  /**
   * Gets values.
   *
   * @return value
   */
  public String[] getValue() {
    return value;
  }

  /**
   * Returns next condition.
   *
   * @return "AND" or "OR"
   */
  public String getNextCondition() {
    return nextCondition;
  }

  /**
   * Return the data query object if exist. otherwise null.
   *
   * @return parent data query.
   */
  public DataQuery getParentDataQuery() {
    return parentDataQuery;
  }

  public void setParentDataQuery(DataQuery parentDataQuery) {
    this.parentDataQuery = parentDataQuery;
  }

  /**
   * Get the formatted string of query.
   * in this method we are transforming the program-style query to a DB-style
   * query.
   * the changes we make are:
   * 1. change every operator to its database version.
   * 2. change every String/Numeric filed to the database version -
   * ...example. quot the string field.
   * 3. change the fileds name to the database names
   * @return this method returns the formatted String.
   */
  public String getFormatedPredicate(String savvyName, boolean valueFormat, boolean doWeUseCorolation,
                                     String postFix, boolean doKeepAggregateFunction) throws InsightException {

    if (parentDataQuery != null) {
      savvyName = parentDataQuery.getDictSource(savvyName);
    }

    FieldClass currfield = Jdictionary.getInstance().
        getFieldsData(column + postFix, savvyName, doWeUseCorolation); // gets the field data from the dictionary
    if (currfield.value.equals("NOT_EXIST")) {
      return "7=7";
    }

    String strFieldValue = currfield.value; // the name of the field in DB
    if (!doKeepAggregateFunction)
      strFieldValue = SqlQuery.removeAggregateFunction(strFieldValue); // remove the aggregate function so we can use it in predicate
    String outPredicate = strFieldValue + " " + DBUtilities.transformOperator(operatorType) + " ";

    if (column2 != null) { // the 2nd column is a field of the dictionary too
      String strField2Value = Jdictionary.getInstance().getFieldsData(column2 + postFix, savvyName, doWeUseCorolation).value;
      outPredicate += doKeepAggregateFunction ? strField2Value : SqlQuery.removeAggregateFunction(strField2Value);
    } else if (!valueFormat)
      // embedded value format - need to format and quot value out as part of predicate
      outPredicate += getValuesStrings(currfield.isNumeric);
    else
      outPredicate += "?";

    return outPredicate;
  }

  public String getFormatedPredicate(String savvyName, boolean valueFormat, boolean doWeUseCorolation,
                                     boolean doKeepAggregateFunction) throws InsightException {
    return getFormatedPredicate(savvyName, valueFormat, doWeUseCorolation, "", doKeepAggregateFunction);
  }

// returns a list of quoted values. if needed
  public String getValuesStrings(boolean isNumeric) throws NullPointerException {
    String output = "";
    String tmpStr = "";
    int valueLength = 0;
    valueLength = value.length;

    if ((valueLength > 1) || (EnhancedString.upper(operatorType).indexOf("IN") != -1) ||
        (EnhancedString.upper(operatorType).indexOf("NIN") != -1))
      output = "(";

    if (!isNumeric)
      output += "'";
    for (int i = 0; i < valueLength; i++) {
      tmpStr = StringUtils.multipleQuot(value[i]);
      output += tmpStr;
      if (!isNumeric)
        output += "'";
      if (i < valueLength - 1) {
        output += ",";
        if (!isNumeric)
          output += "'";
      }
    } //for
    if ((valueLength > 1) || (EnhancedString.upper(operatorType).indexOf("IN") != -1) ||
        (EnhancedString.upper(operatorType).indexOf("NIN") != -1))
      output += ")";

    return output;
  }
}
