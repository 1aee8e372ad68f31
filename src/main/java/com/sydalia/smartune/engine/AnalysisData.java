package com.sydalia.smartune.engine;

/**
 * Holds one result row as an id pair plus ten string columns. The column getters never return
 * null: an unset or cleared column reads as an empty string. The ID getters return null as stored.
 */
public class AnalysisData {
  private String resultID;

  private String analysisID;

  private String column1;

  private String column2;

  private String column3;

  private String column4;

  private String column5;

  private String column6;

  private String column7;

  private String column8;

  private String column9;

  private String column10;

  /**
   * @return Returns the resultID.
   */
  public String getResultID() {
    return resultID;
  }

  /**
   * @param resultID
   *          The resultID to set.
   */
  public void setResultID(String resultID) {
    this.resultID = resultID;
  }

  /**
   * @return Returns the analysisID.
   */
  public String getAnalysisID() {
    return analysisID;
  }

  /**
   * @param analysisID
   *          The analysisID to set.
   */
  public void setAnalysisID(String analysisID) {
    this.analysisID = analysisID;
  }

  /**
   * @return Returns the column1.
   */
  public String getColumn1() {
    // A null column is reported as an empty string, so callers can concatenate or compare without
    // a null check. The same rule holds for every columnN getter.
    if (column1 == null)
      return "";
    return column1;
  }

  /**
   * @param column1
   *          The column1 to set.
   */
  public void setColumn1(String column1) {
    this.column1 = column1;
  }

  /**
   * @return Returns the column10.
   */
  public String getColumn10() {
    if (column10 == null)
      return "";
    return column10;
  }

  /**
   * @param column10
   *          The column10 to set.
   */
  public void setColumn10(String column10) {
    this.column10 = column10;
  }

  /**
   * @return Returns the column2.
   */
  public String getColumn2() {
    if (column2 == null)
      return "";
    return column2;
  }

  /**
   * @param column2
   *          The column2 to set.
   */
  public void setColumn2(String column2) {
    this.column2 = column2;
  }

  /**
   * @return Returns the column3.
   */
  public String getColumn3() {
    if (column3 == null)
      return "";
    return column3;
  }

  /**
   * @param column3
   *          The column3 to set.
   */
  public void setColumn3(String column3) {
    this.column3 = column3;
  }

  /**
   * @return Returns the column4.
   */
  public String getColumn4() {
    if (column4 == null)
      return "";
    return column4;
  }

  /**
   * @param column4
   *          The column4 to set.
   */
  public void setColumn4(String column4) {
    this.column4 = column4;
  }

  /**
   * @return Returns the column5.
   */
  public String getColumn5() {
    if (column5 == null)
      return "";
    return column5;
  }

  /**
   * @param column5
   *          The column5 to set.
   */
  public void setColumn5(String column5) {
    this.column5 = column5;
  }

  /**
   * @return Returns the column6.
   */
  public String getColumn6() {
    if (column6 == null)
      return "";
    return column6;
  }

  /**
   * @param column6
   *          The column6 to set.
   */
  public void setColumn6(String column6) {
    this.column6 = column6;
  }

  /**
   * @return Returns the column7.
   */
  public String getColumn7() {
    if (column7 == null)
      return "";
    return column7;
  }

  /**
   * @param column7
   *          The column7 to set.
   */
  public void setColumn7(String column7) {
    this.column7 = column7;
  }

  /**
   * @return Returns the column8.
   */
  public String getColumn8() {
    if (column8 == null)
      return "";
    return column8;
  }

  /**
   * @param column8
   *          The column8 to set.
   */
  public void setColumn8(String column8) {
    this.column8 = column8;
  }

  /**
   * @return Returns the column9.
   */
  public String getColumn9() {
    if (column9 == null)
      return "";
    return column9;
  }

  /**
   * @param column9
   *          The column9 to set.
   */
  public void setColumn9(String column9) {
    this.column9 = column9;
  }

  /**
   * Reads the fields directly rather than through the getters, so unset columns print as "null"
   * here while getColumnN returns "".
   */
  public String toString() {
    return "resultID: " + this.resultID + " Analysis id: " + this.analysisID + " Col 1: "
        + this.column1 + " 2: " + this.column2 + " 3: " + this.column3 + " 4: " + this.column4
        + " 5: " + this.column5 + " 6: " + this.column6 + " 7: " + this.column7 + " 8: "
        + this.column8 + " 9: " + this.column9 + " 10: " + this.column10;

  }

  /**
   * Resets every field to null so one instance can be reused for the next row. Afterwards all
   * column getters return "" and both ID getters return null.
   */
  public void clean() {
    this.resultID = null;
    this.analysisID = null;
    this.column1 = null;
    this.column2 = null;
    this.column3 = null;
    this.column4 = null;
    this.column5 = null;
    this.column6 = null;
    this.column7 = null;
    this.column8 = null;
    this.column9 = null;
    this.column10 = null;

  }

}
