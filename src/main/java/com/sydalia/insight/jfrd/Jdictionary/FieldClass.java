/*
 * Holds one field's query pieces and flags as parsed from a dictionary line. The *Orig copies keep
 * the text from before substitution, so toString can show the original and loaded values together.
 * Null attributes are simply left out of the printout.
 */
package com.sydalia.insight.jfrd.Jdictionary;

import com.sydalia.insight.commonutils.StringUtils;

public class FieldClass extends BaseEntityClass {

  public String value;
  /**
   * Stays null unless saveOrigAttrs has run.
   */
  public String valueOrig = null;
  public String table;
  public String tableOrig = null;
  public String outerJoinTable;
  public String outerJoinTableOrig = null;
  public String whereCond;
  public String whereCondOrig = null;
  public String havingCond;
  public String havingCondOrig = null;
  public boolean isNumeric;
  public boolean isBindVar;
  public boolean isIdentifier;
  public boolean isI3OtherFiltered;
  public String specialParams;

  int entityType() {
    return 2;
  }

  /**
   * Must run before substitution rewrites the attributes. The flags and specialParams are not
   * copied.
   */
  void saveOrigAttrs() {
    valueOrig = value;
    tableOrig = table;
    outerJoinTableOrig = outerJoinTable;
    whereCondOrig = whereCond;
    havingCondOrig = havingCond;
  }

  public String toString() {
    String result = "Field: " + getId() + StringUtils.newLine();
    result += attrToString("Select", value, valueOrig);
    result += attrToString("Table ", table, tableOrig);
    result += attrToString("Outer join table", outerJoinTable, outerJoinTableOrig);
    result += attrToString("Where ", whereCond, whereCondOrig);
    result += attrToString("Having", havingCond, havingCondOrig);
    result += "  Flags : " + (isNumeric ? "numeric " : "character ")
            + (isIdentifier ? "identifier " : "counter ");
    result += (isBindVar ? "bind-var " : "") + (isI3OtherFiltered ? "I3Other-filtered" : "")
            + StringUtils.newLine();
    // Passing specialParams twice makes it always print as a single line.
    result += attrToString("Special", specialParams, specialParams);
    return result;
  }

  /**
   * Returns "" for a null attribute. When the two values are equal it prints one line; otherwise
   * it prints an "Original value" line and a "Loaded value" line.
   */
  private String attrToString(String attrName, String attr, String attrOrig) {
    if (attr == null)
      return "";
    String result = "  " + attrName + ": ";
    // For "Table ", the prefix "  Table : " is 10 characters, so the second line is padded by 10
    // spaces to align under the first value.
    int indent = result.length();
    if (attrOrig.equals(attr)) {
      result += attr.replace('~', '^');
    } else {
      result += "Original value: " + attrOrig.replace('~', '^') + StringUtils.newLine();
      for (int i = 0; i < indent; i++) {
        result += " ";
      }
      result += "Loaded value:   " + attr.replace('~', '^');
    }
    result += StringUtils.newLine();
    return result;
  }

}
