/*
 * Describes a query-rewrite recommendation, which has no owner, table, object or index columns.
 * Its script is the inherited message text.
 */
package com.sydalia.oracle.tuner.advisor;

public class RewriteQueryAction extends AdvisorAction {

    public String get_commandForDisplay() {
        return "Rewrite Query";
    }

    public String get_indexColumns() {
        return "";
    }

    public String get_owner() {
        return "";
    }

    public String get_table() {
        return "";
    }

    public String get_object() {
        return "";
    }

    /**
     * A null or empty message gives "Not available".
     */
    public String get_commandScript() {
      String msg = get_message();
      if (msg != null && msg.length()>0){
      return msg;
      }
      else return "Not available";
    }


    public RewriteQueryAction() {
        super();
    }
}
