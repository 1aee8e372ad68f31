/*
 * Mutable holder of one statement's what-if outcome. Paired getters and setters cover its number,
 * identifier, text, parsing user, costs, executions, explain time and error message. It also keeps
 * a list of ObjectInterface items that addObject grows. The boxed types let any of these values be
 * null.
 */
package com.sydalia.db.tuner.whatIf;

import java.sql.Timestamp;
import java.util.ArrayList;

public interface ResultsInterface {

    Long getStatementNo();

    String getWhatIfIdentifier();

    Double getCost();

    Timestamp getExplainTime();

    String getStatementText();

    String getParsingUser();

    Long getStatementHV();

    Double getEstimatedCost();

    Double getExecutions();

    String getErrorMsg();

    ArrayList<ObjectInterface> getObjects();

    void setStatementNo(Long statementNo);

    void setWhatIfIdentifier(String whatIfIdentifier);

    void setCost(Double cost);

    void setExplainTime(Timestamp explainTime);

    void setStatementText(String statementText);

    void setParsingUser(String parsingUser);

    void setStatementHV(Long statementHV);

    void setEstimatedCost(Double estimatedCost);

    void setExecutions(Double executions);

    void setErrorMsg(String errorMsg);

    void addObject(ObjectInterface object);

}
