/*
 * Builds the WHERE fragment for one data query on one data source. setContext merges the request
 * header's condition groups with the current query's groups and keeps only the groups whose source
 * matches currSource. For each accepted filter, lookup and tree condition, it registers the
 * dictionary table and join on the SqlQuery and appends the formatted predicate, with AND between
 * predicates. A condition is either applied to all rows or scoped to its own apptier. The first
 * usable service id found replaces the ~apptier-id~ pattern in the query.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.Jdictionary.Jdictionary;
import com.sydalia.insight.jfrd.Jdictionary.QueryField;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.Predicate;
import com.sydalia.insight.jfrd.request.SavvyCondition;
import com.sydalia.insight.jfrd.request.SavvyConditions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible to generate the where clause of a query,
 * according to given InsightRequest, SqlQuery, current dataSource,
 * and sequence number (current plan step).
 */

public class ContextAnalyzer {
    /**
     * The scope flags match the boolean that getConditionScope returns. The three type codes pick
     * the condition list, but getOperator ignores them.
     */
    public final boolean CONDITION_SCOPE_ALL_APPTIERS = true;
    public final boolean CONDITION_SCOPE_COND_APPTIER = false;
    public final int CONDITION_TYPE_DRILL = 0;
    public final int CONDITION_TYPE_FILTER = 1;
    public final int CONDITION_TYPE_LOOKUP = 2;

    /** Insight request passed from User.
     */
    protected InsightRequest insightRequest;
    /** The data source, whose condition relates to.
     */
    protected String currSource = null;
    /** The users query, to get the condition for, out of InsightRequest.
     */
    protected DataQuery currQuery = null;
    /** The current plan step.
     */
    protected int sequenceNumber = 0;

    /**
     * Creates an analyzer for the given request, query and data source.
     *
     * @param insightRequest - Which we will take contexts out of
     * @param sequenceNumber - What drilling/dataExtraction should we generate the context for
     * @param currQuery - What query we generate the context for
     * @param currSource - What data source we genereate the conditions for
     * @throws com.sydalia.insight.commonutils.InsightException - On unexpected Exception generate this Error
     */
    public ContextAnalyzer(InsightRequest insightRequest, int sequenceNumber, DataQuery currQuery, String currSource) throws InsightException {
        this.insightRequest = insightRequest;
        this.sequenceNumber = sequenceNumber;
        this.currQuery = currQuery;
        this.currSource = currSource;
    }

    /**
     * To make a condition string from passed conditions and append it to the passed sqlQuery
     * @param paramSqlQuery - To be updated with context info
     * @throws com.sydalia.insight.commonutils.InsightException - On unexpected Exception generate this Error
     */
    public void setContext(SqlQuery paramSqlQuery) throws InsightException {
        // header conditions first, then the current query's conditions
        List conditionList = new ArrayList(insightRequest.getHeader().getSavvyConditionsList());
        // The current query's conditions are added only when a current query is set.
        if (currQuery!=null) {
            conditionList.addAll(currQuery.getQuery().getSavvyConditionsList());
        }

        String formattedContext = "";
        String apptier_id = "" ;
        Iterator condsIt = conditionList.iterator();
        while (condsIt.hasNext()) {
            SavvyConditions conds = (SavvyConditions)condsIt.next();

            String condSource = setCondSource(conds);

            // A group whose source differs from currSource is skipped entirely, including its
            // lookup and tree lists.
            if(toAddSource(condSource)) {
                if (conds.getFilterConditions() != null) {
                    Iterator condIt = conds.getFilterConditions().iterator();
                    while (condIt.hasNext()) {
                        SavvyCondition cond = (SavvyCondition)condIt.next();

                        if (toAddCondition(cond)) {
                            // This keeps the first condition whose service id is other than 0 or
                            // -1. Until one is found, each accepted condition tries again.
                            if (apptier_id == "") {
                                apptier_id = getCurrentApptierID(cond);
                            }

                            // The separator is added only after the first fragment, so the text
                            // never starts with an operator.
                            if (formattedContext.length() > 0) {
                                formattedContext += getOperator(CONDITION_TYPE_FILTER);
                            }
                            formattedContext += addCondition(CONDITION_TYPE_FILTER, condSource, cond, paramSqlQuery);
                        }
                    }
                }

                if (conds.getLookupConditions() != null) {
                    Iterator condIt = conds.getLookupConditions().iterator();
                    while (condIt.hasNext()) {
                        SavvyCondition cond = (SavvyCondition)condIt.next();

                        if (toAddCondition(cond)) {
                            if (apptier_id == "") {
                                apptier_id = getCurrentApptierID(cond);
                            }

                            if (formattedContext.length() > 0) {
                                formattedContext += getOperator(CONDITION_TYPE_LOOKUP);
                            }
                            formattedContext += addCondition(CONDITION_TYPE_LOOKUP, condSource, cond, paramSqlQuery);
                        }
                    }
                }

                if (conds.getTreeConditions() != null) {
                    Iterator condIt = conds.getTreeConditions().iterator();
                    while (condIt.hasNext()) {
                        SavvyCondition cond = (SavvyCondition)condIt.next();

                        if (toAddCondition(cond)) {
                            if (apptier_id == "") {
                                apptier_id = getCurrentApptierID(cond);
                            }

                            if (formattedContext.length() > 0) {
                                formattedContext += getOperator(CONDITION_TYPE_DRILL);
                            }
                            formattedContext += addCondition(CONDITION_TYPE_DRILL, condSource, cond, paramSqlQuery);
                        }
                    }
                }
            }
        }

        // Nothing is added when no condition was accepted. The apptier pattern is replaced only
        // when some condition supplied an id.
        if (formattedContext.length() > 0) {
            paramSqlQuery.addToWhere(formattedContext);
            if (apptier_id != "") {
                paramSqlQuery.replaceQueryPattern("~apptier-id~", apptier_id);
            }
        }
    } // end method

    /**
     * Service ids 0 and -1 both mean no apptier and give an empty string. For example, 17 gives
     * "17".
     */
    protected String getCurrentApptierID(SavvyCondition cond) {
        String apptier_id = "";

        if ((cond.getServiceId() != 0) && (cond.getServiceId() != -1)) {
            apptier_id = String.valueOf(cond.getServiceId());
        }

        return apptier_id;
    }


    /**
     * WWWEB_WWINS conditions count as WWWEB. For a Citrix query, every group is treated as OS,
     * whatever its name.
     */
    protected String setCondSource(SavvyConditions savvyConditions) throws InsightException {
            String condSource = savvyConditions.getSavvyName();
            if (condSource.equals("WWWEB_WWINS")) {
                condSource = "WWWEB";
            }

            if (currQuery != null && currQuery.isCitrix()) {
                return "OS";
            }
            return condSource;
    }

    protected boolean toAddSource(String condSource) throws InsightException {
            if (condSource.equals(currSource)) {
                return true;
            }
            return false;
    }

    /**
     * A condition for another apptier is rejected: with a query apptier of "5", a service id of 7
     * is dropped, while a service id of 0 passes for any apptier. On Overview queries, OT columns
     * starting with pub_app, app_user or client are dropped, so client_name is removed but
     * client_ip is kept.
     */
    protected boolean toAddCondition(SavvyCondition cond) throws InsightException {
        String queryApptier = currQuery.getApptierId();
        if (queryApptier != null && 
            cond.getServiceId() != 0 &&
            !queryApptier.equals(String.valueOf(cond.getServiceId())) 
        ) {
            return false;
        }
        
        
        //filtering out 'OT' pub_app, app_user and client (except client_ip) conditions for Overview queries.
        String fieldName = cond.getPredicate().getColumn();
        if ( currQuery.isOverview() && cond.getSavvyName().equals("OT") &&
            (fieldName.startsWith("pub_app") || fieldName.startsWith("app_user") || (fieldName.startsWith("client") && !fieldName.startsWith("client_ip")))) {
            return false;
        }

        return true;
    }


    /**
     * Before formatting, this registers the field's table and outer-join table in FROM, adds the
     * field's own join condition to WHERE and records the field for snapshots. The predicate text
     * is returned for setContext to join, not added here.
     */
    protected String addCondition(int condType, String condSource, SavvyCondition cond, SqlQuery paramSqlQuery) throws InsightException {

        QueryField queryField = getConditionField(condSource, cond);

        paramSqlQuery.addToFrom(queryField.getDictionaryField().table,
                queryField.getDictionaryField().outerJoinTable,
                queryField.getDictionaryField().whereCond);

        paramSqlQuery.addToWhere(queryField.getDictionaryField().whereCond);

        paramSqlQuery.addQueryFieldToSnapshotList(queryField.getName());

        String formattedCond = "";

        if (! getConditionScope(condType, condSource, cond)) {
            formattedCond += addConditionApptierScope(condSource, cond);
        } else {
            formattedCond += addConditionAllApptiersScope(condSource, cond);
        }

        return formattedCond;
    }


    /**
     * The apptier field lookup honours the request's correlation flag, while getConditionField
     * always passes false.
     */
    protected QueryField getApptierField(String condSource) throws InsightException {
        return Jdictionary.getInstance().getPatern(
                "apptier_id",
                currQuery.getDictSource(condSource),
                insightRequest.doWeUseCorolation()
                );
    }

    protected QueryField getConditionField(String condSource, SavvyCondition cond) throws InsightException {
        return Jdictionary.getInstance().getPatern(
                cond.getPredicate().getColumn(),
                currQuery.getDictSource(condSource),
                false
                );
    }

    protected boolean getConditionScope(int condType, String condSource, SavvyCondition cond) throws InsightException {
        // Because && binds tighter than ||, lookup conditions are always apptier-scoped. Other
        // conditions are scoped only when the query has no apptier and the condition names one.
        if ((condType == CONDITION_TYPE_LOOKUP) || (currQuery.getApptierId() == null) && (cond.getServiceId() != 0)) {
            return false;
        }

        return true;
    }


    /**
     * The result has the form "(F = 7 AND pred OR F <> 7)". Given SQL precedence, rows of apptier
     * 7 must satisfy the predicate and rows of other apptiers pass unchanged.
     */
    protected String addConditionApptierScope(String condSource, SavvyCondition cond) throws InsightException {

        Predicate predicate = cond.getPredicate();
        // This sets the parent query on the shared predicate object only when none is set, so the
        // first query to format it keeps that link.
        if (predicate.getParentDataQuery() == null) {
            predicate.setParentDataQuery(currQuery);
        }

        QueryField apptierField = getApptierField(condSource);

        String scopeCond =
                "(" +
                apptierField.getDictionaryField().value +
                " = " + cond.getServiceId();    // apptierID;

        scopeCond += " AND " + predicate.getFormatedPredicate(condSource, false,
                insightRequest.doWeUseCorolation(), "", false);

        scopeCond += " OR " +
                apptierField.getDictionaryField().value +
                " <> " + cond.getServiceId() +    //apptierID
                ")";

        return scopeCond;
    }

    protected String addConditionAllApptiersScope(String condSource, SavvyCondition cond) throws InsightException {
        Predicate predicate = cond.getPredicate();
        if (predicate.getParentDataQuery() == null) {
            predicate.setParentDataQuery(currQuery);
        }

        return predicate.getFormatedPredicate(condSource, false,
                insightRequest.doWeUseCorolation(), "", false);
    }

    /**
     * This is protected, so a subclass can return a different joiner per condition type. Here
     * every type gets AND.
     */
    protected String getOperator(int condType) {
        return " AND ";
    }

}
