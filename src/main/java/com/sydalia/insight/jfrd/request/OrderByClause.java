package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.shared.util.string.EnhancedString;

/**
 * Holds the info about one order clause element.
 */
public class OrderByClause {

  /**
   * Default used when no order-datatype is given.
   */
  protected String datatype = "ALPHANUMERIC"; // order datatype: ALPHANUMERIC or NUMERIC

  protected String column; // name of column
  protected String mod; // ASC or DESC
  protected boolean relative;

  /**
   * Must be called before using the clause!
   */
  public void checkValidity() throws InsightException {
    // Rules: column must be non-empty, mod exactly ASC or DESC, datatype exactly ALPHANUMERIC or
    // NUMERIC. The comparisons are case-sensitive, so values must already be uppercase.
    if (column == null || column.equals(""))
      throw new InsightXMLException(StringUtils.replaceParam("3010024", "orderby"));
    if (mod == null || mod.equals("") || !(mod.equals("ASC") || mod.equals("DESC")))
      throw new InsightException(StringUtils.replaceParam("3010118", mod));
    if (datatype == null || datatype.equals("") || !(datatype.equals("ALPHANUMERIC") || datatype.equals("NUMERIC")))
      throw new InsightException(StringUtils.replaceParam("3010118", datatype));
  }

  /**
   * Returns column.
   *
   * @return name
   */
  public String getColumn() {
    return column;
  }

  /**
   * Returns mod of order (ASC, DESC).
   *
   * @return mod
   */
  public String getMod() {
    return mod;
  }

  /**
   * Returns relative
   *
   * @return true for relative
   */
  public boolean getRelative() {
    return relative;
  }

  /**
   * Returns true if this order by clause (sorting) is alphanumeric
   * Returns false if this order by clause (sorting) is numeric
   *
   * @return true if Alphanumeric, false if Numeric
   */
  public boolean isAlphanumericOrder() {
    // Compares the uppercased datatype, so it matches regardless of case. Only ALPHANUMERIC or
    // NUMERIC makes either method true.
    return EnhancedString.upper(datatype).equals("ALPHANUMERIC");
  }

  /**
   * Returns true if this order by clause (sorting) is numeric
   * Returns false if this order by clause (sorting) is Alphanumeric
   *
   * @return true if Numeric, false if Alphanumeric
   */
  public boolean isNumericOrder() {
    return EnhancedString.upper(datatype).equals("NUMERIC");
  }

}
