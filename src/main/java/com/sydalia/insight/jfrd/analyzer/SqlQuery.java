/*
 * Assembles a SQL SELECT statement from separate clause lists that callers fill through the addTo*
 * and addQueryField* methods, then renders it with formatSqlQuery. QueryField objects supply
 * tables, conditions, having terms and snapshot names in one step, and inline views are rendered
 * from nested SqlQuery or UnionQuery objects and placed in the FROM list. Bind variables form a
 * numbered list that has to stay in step with the order of ? placeholders in the text. Variables
 * from inline views sit at the front of that list, counted by inLineViewBindVarIdx, and the remove
 * and clear methods renumber what is left. Rendering may first swap a fact table for a snapshot
 * chosen by SnapshotDictionary, add an Oracle hint, and substitute literal values for the
 * placeholders.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.globalParams.GlobalParams;
import com.sydalia.insight.jfrd.Jdictionary.QueryField;
import com.sydalia.insight.jfrd.snapshot.SnapshotDictionary;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Every clause holds plain strings. Most add methods drop exact duplicates, so the same text added
 * twice appears once; ORDER BY entries are not deduplicated.
 */
public class SqlQuery implements Cloneable {

    /**
     * Entries are "expression alias" strings split at the first space, which is how getSelectField
     * and getSelectFieldAlias take them apart.
     */
    private ArrayList selectList;

    /**
     * Holds table names, inline views as "(sql) name", and outer-join strings built by
     * OuterJoinPresFormatter; they are joined with commas after FROM.
     */
    private ArrayList fromList;

    /**
     * Rendered after WHERE as (c1) AND (c2).
     */
    private ArrayList whereList;

    /**
     * Rendered as one OR group that is attached to the WHERE part with AND.
     */
    private ArrayList orWhereList;

    private ArrayList orderByList;

    private ArrayList groupByList;

    private ArrayList havingList;

    /**
     * BindVariable entries numbered 1..bindVarNo in list order; bindVarSwitcher consumes them by
     * position against the ? placeholders, so list order must match placeholder order.
     */
    private ArrayList bindVarList;

    /**
     * Holds at most one string, because addToSpecialParams stops once the list is non-empty;
     * replaceSpecialStr reads it.
     */
    private ArrayList specialParamList;

    /**
     * Field names and aliases handed to findOptimalSnapshot; as a HashSet, repeated names collapse
     * to one, and clone shares this same set object.
     */
    private Set snapshotList;

    /**
     * Snapshot lookup is skipped while this is null.
     */
    private String sourceSavvy;

    /**
     * Only its first character goes to the snapshot lookup, so it must be non-empty whenever
     * sourceSavvy is set and snapshot names exist.
     */
    private String summaryLevel;

    private String columnPrefix;

    /**
     * Count of bind variables and the number of the newest one; the add, remove and clear methods
     * keep it equal to bindVarList.size().
     */
    int bindVarNo;

    /**
     * Number of variables at the front of bindVarList that came from inline views; the next inline
     * view's variables are inserted at this position, ahead of any appended by addToBindVars.
     */
    int inLineViewBindVarIdx;
    
    /**
     * Passed unchanged to the snapshot lookup.
     */
    boolean doWeUseCorolation = false;

    /**
     * Set by chooseSnapshot when the chosen name starts with NOT_AVAILABLE_; formatSqlQuery then
     * returns that name instead of SQL. Not copied by clone.
     */
    boolean isNotAvailableQuery = false;
    
    /**
     * Text placed right after SELECT; on Oracle, formatSqlQuery fills it from the hints dictionary
     * while it is null, and later calls reuse that value.
     */
    private String prefixHint;

    /**
     * Text appended after the ORDER BY part.
     */
    private String postfixHint;

    /**
     * Second underscore-separated token of the chosen snapshot name, substituted for ~table-id~ in
     * every clause list. Not copied by clone.
     */
    private String tableId;
    
    /**
     * Key for the hints dictionary lookup; while it is null no hint is chosen.
     */
    private String queryType;

    /**
     * Switches aliases and ORDER BY names to double-quoted form and enables the nulls first/last
     * suffix on Oracle.
     */
    private boolean isV8 = false;
    
    /**
     * Starts with empty lists, no hints and bind numbering at 0, so the first addToBindVars call
     * gets number 1.
     */
    public SqlQuery(boolean isV8) {

        selectList = new ArrayList();
        fromList = new ArrayList();
        whereList = new ArrayList();
        orWhereList = new ArrayList();
        orderByList = new ArrayList();
        groupByList = new ArrayList();
        havingList = new ArrayList();
        bindVarList = new ArrayList();
        snapshotList = new HashSet();
        specialParamList = new ArrayList();

        bindVarNo = 0;
        inLineViewBindVarIdx = 0;

        prefixHint = null;
        postfixHint = null;

        this.isV8 = isV8;
    }

    /**
     * Each list is copied with ArrayList.clone, so the copy can gain or lose entries on its own,
     * but the snapshot set is the same object in both. tableId and isNotAvailableQuery keep their
     * initial values and are set only when the copy itself is formatted.
     */
    public Object clone() {

        SqlQuery newSqlQuery = new SqlQuery(isV8);

        newSqlQuery.selectList = (ArrayList) this.selectList.clone();
        newSqlQuery.fromList = (ArrayList) this.fromList.clone();
        newSqlQuery.whereList = (ArrayList) this.whereList.clone();
        newSqlQuery.orWhereList = (ArrayList) this.orWhereList.clone();
        newSqlQuery.orderByList = (ArrayList) this.orderByList.clone();
        newSqlQuery.groupByList = (ArrayList) this.groupByList.clone();
        newSqlQuery.havingList = (ArrayList) this.havingList.clone();
        newSqlQuery.bindVarList = (ArrayList) this.bindVarList.clone();
        newSqlQuery.snapshotList = this.snapshotList;
        newSqlQuery.specialParamList = (ArrayList) this.specialParamList.clone();

        newSqlQuery.bindVarNo = this.bindVarNo;
        newSqlQuery.prefixHint = this.prefixHint;
        newSqlQuery.postfixHint = this.postfixHint;
        newSqlQuery.inLineViewBindVarIdx = this.inLineViewBindVarIdx;
        newSqlQuery.sourceSavvy = this.sourceSavvy;
        newSqlQuery.summaryLevel = this.summaryLevel;
        newSqlQuery.columnPrefix = this.columnPrefix;
        newSqlQuery.doWeUseCorolation = this.doWeUseCorolation;
        newSqlQuery.queryType = this.queryType;

        return newSqlQuery;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }
    
    public String getQueryType() {
    	return this.queryType;
    }
    
    public void setSourceSavvy(String sourceSavvy) {
        this.sourceSavvy = sourceSavvy;
    }

    public void setSummaryLevel(String summaryLevel) {
        this.summaryLevel = summaryLevel;
    }

    public void setCorolation(boolean doWeUseCorolation) {
        this.doWeUseCorolation = doWeUseCorolation;
    }

    /**
     * The loop also requires the list to be empty, so at most one value is taken: the first
     * special parameter of the first field that has any. Later calls add nothing.
     */
    public void addToSpecialParams(QueryField queryFieldToAdd) {

        Iterator it = queryFieldToAdd.getSpecialParamsList().iterator();
        while (it.hasNext() && specialParamList.isEmpty()){
            specialParamList.add(it.next().toString());
        }

    }

    public List getSpecialParams() {
        return specialParamList;
    }

    /**
     * The pre-increment numbers the first variable 1, and the variable goes to the end of the
     * list, after any inline-view variables. FieldType picks the literal form getBindVarValue
     * uses: integer, string, timestamp or raw.
     */
    public void addToBindVars(String value, String FieldType) {
        bindVarList.add(new BindVariable(++bindVarNo, value, FieldType));
    }

    /**
     * Index is 0-based. Strings become quoted literals with embedded quotes doubled, e.g. O'Neil
     * gives 'O''Neil'. Timestamps are wrapped in a {pss to_date(...)} escape with the fixed
     * YYYY-MM-DD HH24:MI:SS format, and integer and unknown types go in raw. An empty list throws
     * InsightException, and an index past the end throws from ArrayList.get; bindVarSwitcher turns
     * either into its own error.
     */
    private String getBindVarValue(int index, ArrayList bindVarList) throws InsightException {
        if (bindVarList.size() > 0) {
            BindVariable bv = (BindVariable) bindVarList.get(index);
            if (bv.getVarType().equals("integer")) {
                return bv.getVarValue();
            } else if (bv.getVarType().equals("string")) {
                return "'" + quoteLiteralValue(bv.getVarValue()) + "'";
            } else if (bv.getVarType().equals("timestamp")) {
                return "{pss to_date('" + quoteLiteralValue(bv.getVarValue()) + "','" + "YYYY-MM-DD HH24:MI:SS"
                        + "')}";
            } else {
                return bv.getVarValue();
            }
        } else {
            throw new InsightException("Can't get Bind Var from empty list");
        }
    }

    /**
     * Doubling each single quote keeps the value inside one SQL string literal; null is returned
     * as null.
     */
    private static String quoteLiteralValue(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    public List getBindVars() {
        return bindVarList;
    }

    protected int getBindVarsNo() {
        return bindVarNo;
    }

    /**
     * Returns everything after the first space of the matching entry, e.g. "t.cpu CPU" gives CPU;
     * in V8 mode the alias keeps its double quotes. Returns null when nothing matches or the entry
     * has no alias.
     */
    public String getSelectFieldAlias(String selectField) {
        String foundString = getFullSelectField(selectField);
        if ((foundString != null) && foundString.indexOf(" ") != -1) {
            return foundString.substring(foundString.indexOf(" ") + 1);
        } else {
            return null;
        }
    }

    /**
     * Returns the part before the first space, or the whole entry when there is no alias, e.g.
     * "t.cpu CPU" gives t.cpu.
     */
    public String getSelectField(String selectField) {
        String foundString = getFullSelectField(selectField);
        if (foundString != null) {
            int aliasIndex = foundString.indexOf(" ");
            if (aliasIndex != -1) {
                return foundString.substring(0, aliasIndex);
            } else {
                return foundString;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the first entry in insertion order that equals the name or contains a dot followed
     * by the name. Because this is a containment test, "t.cpu_idle X" also matches cpu. Returns
     * null when nothing matches.
     */
    public String getFullSelectField(String selectField) {
        String currField;
        String foundField = null;
        for (Iterator it = selectList.iterator(); it.hasNext();) {
            currField = (String) it.next();
            if (currField.equals(selectField) || currField.indexOf("." + selectField) != -1) {
                foundField = currField;
                break;
            }
        }
        return foundField;
    }

    public ArrayList getSelectList() {
        return selectList;
    }

    /**
     * In V8 mode the alias is double-quoted, which keeps its case; otherwise it passes through
     * EnhancedString.upper. The duplicate check compares the finished string, so one expression
     * with two different aliases gives two entries. The alias joins the snapshot list only when
     * the entry is new and the alias is non-null, even if it is empty.
     */
    public void addToSelect(String selectField, String selectFieldAlias) {

        String selectFieldStr;
        if (selectFieldAlias != null && selectFieldAlias.length() > 0) {
            if (isV8) {
                selectFieldStr = selectField + " \"" + selectFieldAlias + '"';
            } else {
                selectFieldStr = selectField + " "
                        + EnhancedString.upper(selectFieldAlias);
            }
        } else {
            selectFieldStr = selectField;
        }

        if (!selectList.contains(selectFieldStr)) {
            selectList.add(selectFieldStr);
            if (selectFieldAlias != null) {
                addQueryFieldToSnapshotList(selectFieldAlias);
            }
        }
    }

    public void addToFrom(String fromField) {
        addToFrom(fromField, null, null);
    }

    public void addToFrom(String fromField, String outerTableField, String outerCond) {

        boolean contain = false;
        String tmpFromStr = null;

        if (fromField != null && !fromField.equals("")) {

            int subFromStrIdx = fromField.indexOf("/*");
            if (subFromStrIdx != -1) {
                tmpFromStr = fromField.substring(0, subFromStrIdx);
            } else {
                tmpFromStr = fromField;
            }

            if (outerTableField != null && !outerTableField.equals("")) {

                int idx = 0;
                String curr = null;
                OuterJoinPresFormatter pf = null;

                // Finds the first entry that mentions the outer table or is contained in the new
                // table text; idx and curr then point at that entry. When nothing matches, curr is
                // left at the last entry.
                for (Iterator it = fromList.listIterator(); it.hasNext();) {
                    curr = (String) it.next();

                    if (curr.indexOf(outerTableField) != -1 || fromField.indexOf(curr) != -1) {
                        contain = true;
                        break;
                    }
                    idx++;
                }

                pf = new OuterJoinPresFormatter(fromField, outerTableField, outerCond);

                // With no related entry, the formatted outer join is appended without any
                // duplicate check.
                if (!contain) {
                    fromList.add(pf.getOuterPresStr());
                    return;
                } else if (contain) {
                    // An entry containing {pss is already an outer join. Unless the new table
                    // already appears in the list, that entry is rebuilt in place with the whole
                    // old entry as its outer side, which nests the joins.
                    if (curr.indexOf("{pss") != -1) // this is the outer part
                    { // case

                        if (!isIndexOfClause(tmpFromStr, fromList)) {
                            pf = new OuterJoinPresFormatter(fromField, curr, outerCond);
                            curr = pf.getOuterPresStr();
                            fromList.set(idx, curr);
                        }
                        return;
                    } else {
                        // A plain table entry is replaced by the outer join that covers it, so the
                        // table is not listed twice.
                        fromList.set(idx, pf.getOuterPresStr());
                    }
                    return;
                }
            } else {
                if (!isIndexOfClause(tmpFromStr, fromList)) {
                    fromList.add(fromField);
                }
            }
        }
    }

    /**
     * Inline views match only by exact equality, so a table name that merely occurs inside a
     * view's SQL does not count as present. Other entries match by substring, e.g. ps_fact matches
     * "ps_fact f".
     */
    private boolean isIndexOfClause(String fieldName, List clauseList) {
        String curr;
        for (Iterator tmpIterator = clauseList.listIterator(); tmpIterator.hasNext();) {
            curr = (String) tmpIterator.next();
            if (isInlineQuery(curr)) {
                if (curr.equals(fieldName)) {
                    return true;
                }
                continue;
            } else if (curr.indexOf(fieldName) > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the lowercased, trimmed text starts with ( and contains select after the first
     * character. Text ending in os_average is excluded and falls back to the substring match.
     */
    private boolean isInlineQuery(String tableName) {
        String trimTableName = EnhancedString.lower(tableName.trim());
        boolean isInlineQuery = trimTableName.startsWith("(") && trimTableName.indexOf("select") > 0;
        boolean isOsAvarageQuery = trimTableName.endsWith("os_average");
        return isInlineQuery && !isOsAvarageQuery;
    }

    public boolean existInGroupBy(String groupByField) {
        return groupByList.contains(groupByField);
    }

    public boolean existInWhere(String whereField) {
        return whereList.contains(whereField);
    }

    /**
     * Conditions wrapped in max( or sum( are unwrapped, and (+) outer-join markers are rewritten
     * by OuterJoinPresFormatter. A rewrite that yields null or empty is dropped. Duplicates are
     * compared after both steps.
     */
    public void addToWhere(String whereField) {

        if (whereField == null || whereField.length() == 0 ) {
            return;
        }

        whereField = removeAggregateFunction(whereField);

        if (whereField.indexOf("(+)") != -1) {
            whereField = OuterJoinPresFormatter.getNonPlusConditionStr(whereField);
        }

        if (whereField != null && whereField.length() != 0 && !whereList.contains(whereField)) {

            whereList.add(whereField);
        }

    }

    /**
     * Unlike addToWhere, this does no unwrapping and no (+) rewrite; it skips only null, empty and
     * exact duplicates.
     */
    public void addToOrWhere(String whereField) {
        if (whereField != null && !whereField.equals("")
                && !orWhereList.contains(whereField)) {
            orWhereList.add(whereField);
        }
    }

    /**
     * Deduplicates by exact text; null is not filtered out.
     */
    public void addToHaving(String havingField) {
        if (!havingList.contains(havingField)) {
            havingList.add(havingField);
        }
    }

    /**
     * There is no duplicate check. In V8 mode the name is quoted, and on Oracle nulls first is
     * added for ASC and nulls last otherwise, e.g. (cpu, DESC) gives "cpu" DESC nulls last. If the
     * database type lookup throws, the entry is kept without that suffix. Outside V8 mode the name
     * is uppercased.
     */
    public void addToOrderBy(String orderByField, String mod) {
        if (isV8) {
            String orderByText = '"' + orderByField + '"' + " " + mod;
            try {
                if (QueryUtil.getDBType().equalsIgnoreCase("oracle")) {
                    String orderByPostFix = " nulls last ";
                    if (mod.equalsIgnoreCase("ASC")) {
                        orderByPostFix = " nulls first ";
                    }
                    orderByText += orderByPostFix;
                }
                orderByList.add(orderByText);
            } catch (InsightException e) {
                orderByList.add(orderByText);
            }
        } else {
            orderByList.add(orderByField.toUpperCase() + " " + mod);
        }
    }



    /**
     * The field is unwrapped before the duplicate check, so sum(t.x) and t.x end up as one entry.
     */
    public void addToGroupBy(String groupByField) {

        groupByField = removeAggregateFunction(groupByField);

        if (!existInGroupBy(groupByField)) {
            groupByList.add(groupByField);
        }

    }

    /**
     * Drops the 4-character prefix and the last character, which for a whole wrapped call is its
     * closing parenthesis, e.g. sum(t.x) gives t.x. Only all-lowercase or all-uppercase max and
     * sum are recognised.
     */
    public static String removeAggregateFunction(String field) {
        if (field.startsWith("max(") || field.startsWith("MAX(") || field.startsWith("sum(") || field.startsWith("SUM(")) {
            field = field.substring(4, field.length() - 1);
        }
        return field;
    }
    
    /**
     * HAVING entries are cleared along with the grouping; SELECT, FROM and WHERE are untouched.
     */
    public void cleanGroupBy() {
        groupByList.clear();
        havingList.clear();
    }

    public void addQueryFieldToSelect(QueryField queryFieldToAdd) {
        addToSelect(queryFieldToAdd.getWhatToRetrive(), queryFieldToAdd.getName());
        addQueryFieldToQuery(queryFieldToAdd);

        Iterator it = queryFieldToAdd.getHavingList().iterator();
        while (it.hasNext()) {
            addToHaving("/*hv*/" + it.next().toString());
        }

        if (queryFieldToAdd.getDictionaryField().isIdentifier) {
            addToGroupBy(queryFieldToAdd.getWhatToRetrive());
        }
    }

    /**
     * Orders by the field name, which is the alias addQueryFieldToSelect gives the same field.
     */
    public void addQueryFieldToOrderBy(QueryField queryFieldToAdd, String mod) {
        addToOrderBy(queryFieldToAdd.getName(), mod);
        addQueryFieldToQuery(queryFieldToAdd);
    }

    public void addQueryFieldToGroupBy(QueryField queryFieldToAdd) {
        addToGroupBy(queryFieldToAdd.getWhatToRetrive());
        addQueryFieldToQuery(queryFieldToAdd);
    }

    /**
     * Adds the dictionary field's whereCond, then the field's own where list through
     * addQueryFieldToQuery.
     */
    public void addQueryFieldToWhere(QueryField queryFieldToAdd) {
        addToWhere(queryFieldToAdd.getDictionaryField().whereCond);
        addQueryFieldToQuery(queryFieldToAdd);
    }

    public void addQueryFieldToSnapshotList(String name) {
        snapshotList.add(name);
    }

    /**
     * Only the first outer table and the first where condition are used, and only when both lists
     * are non-empty. Every table of the field is then passed to addToFrom with that same pair, so
     * each one may become part of an outer join. All where conditions are added afterwards, and
     * the field name joins the snapshot list.
     */
    private void addQueryFieldToQuery(QueryField queryFieldToAdd) {

        String outerTbl = null;
        String whereCond = null;

        if (!queryFieldToAdd.getOuterTablesList().isEmpty()
                && !queryFieldToAdd.getWhereList().isEmpty()) {
            outerTbl = queryFieldToAdd.getOuterTablesList().get(0).toString();
            whereCond = queryFieldToAdd.getWhereList().get(0).toString();
        }

        Iterator it = queryFieldToAdd.getTablesList().iterator();
        while (it.hasNext()) {
            addToFrom(it.next().toString(), outerTbl, whereCond);
        }

        for (it = queryFieldToAdd.getWhereList().iterator(); it.hasNext();) {
            addToWhere(it.next().toString());
        }

        addQueryFieldToSnapshotList(queryFieldToAdd.getName());

    }

    /**
     * bn is a 1-based number. Entries from that position on are replaced by copies numbered one
     * lower, which keeps the numbers 1..bindVarNo contiguous, e.g. removing 2 from 1,2,3 leaves
     * 1,2, where the new 2 holds the old third value.
     */
    private void removeBindVar(int bn)
    {
        bindVarList.remove(bn - 1);
        this.bindVarNo--;

        for (int i = bn - 1; i < bindVarNo; i++) {
            BindVariable bindVar = (BindVariable) bindVarList.get(i);
            bindVarList.set(i, new BindVariable(i + 1, bindVar.getVarValue(),bindVar.getVarType()));
        }

    }

    /**
     * Inserts the given variables at 0-based position index and rebuilds every entry with its new
     * number, e.g. existing a,b with x inserted at 1 gives a=1, x=2, b=3. When this query has no
     * variables, the given list object itself becomes bindVarList, with its numbers unchanged.
     */
    private void addBindVars(ArrayList addBindVarList, int index) {

        BindVariable bindVar;
        ArrayList newBindVarList;

        if (bindVarNo > 0) {
            newBindVarList = new ArrayList();

            for (int i = 0; i < index; i++) {
                bindVar = (BindVariable) bindVarList.get(i);
                newBindVarList.add(new BindVariable(i + 1, bindVar.getVarValue(),bindVar.getVarType()));
            }

            // add(i, ...) in this loop and the next lands at the end of the new list, since every
            // earlier position is already filled.
            for (int i = index; i < addBindVarList.size() + index; i++) {
                bindVar = (BindVariable) addBindVarList.get(i - index);
                newBindVarList.add(i, new BindVariable(i + 1, bindVar.getVarValue(),bindVar.getVarType()));
            }

            for (int i = index + addBindVarList.size(); i < addBindVarList.size() + bindVarList.size(); i++) {

                bindVar = (BindVariable) bindVarList.get(i - addBindVarList.size());
                newBindVarList.add(i, new BindVariable(i + 1, bindVar.getVarValue(),bindVar.getVarType()));
            }

            bindVarList = newBindVarList;
        } else {
            bindVarList = addBindVarList;
        }

        bindVarNo += addBindVarList.size();

    }

    /**
     * The nested query is formatted first, which runs its own snapshot choice. If
     * inline-view-bind-variable-per-dbms is not "true" (Boolean.valueOf gives false for null), the
     * view's ? placeholders are replaced by literal values. Otherwise its variables are inserted
     * after earlier inline-view variables and before this query's own. The view then goes into
     * FROM as "(sql) name".
     */
    public void addInlineView(SqlQuery inLineViewQuery, String inLineViewName)
            throws InsightException {

        String sqlQueryString = inLineViewQuery.formatSqlQuery();
        
        if (!Boolean.valueOf(GlobalParams.getInstance().getParam("inline-view-bind-variable-per-dbms"))) {
            sqlQueryString = bindVarSwitcher(sqlQueryString, (ArrayList) inLineViewQuery
                .getBindVars());
        } else {
            addBindVars((ArrayList) inLineViewQuery.getBindVars(), inLineViewBindVarIdx);
            inLineViewBindVarIdx += inLineViewQuery.getBindVars().size();
        }
        
        addToFrom("(" + sqlQueryString + ") " + inLineViewName);

    }

    /**
     * Works like the SqlQuery form, but takes its text from formatUnionQuery(false).
     */
    public void addInlineView(UnionQuery inLineViewQuery, String inLineViewName)
            throws InsightException {

        String sqlQueryString = inLineViewQuery.formatUnionQuery(false);

        if (!Boolean
                .valueOf(GlobalParams.getInstance().getParam("inline-view-bind-variable-per-dbms"))) {
            sqlQueryString = bindVarSwitcher(sqlQueryString, (ArrayList) inLineViewQuery
                    .getBindVars());
        } else {
            addBindVars((ArrayList) inLineViewQuery.getBindVars(), inLineViewBindVarIdx);
            inLineViewBindVarIdx += inLineViewQuery.getBindVars().size();
        }

        addToFrom("(" + sqlQueryString + ") " + inLineViewName);
    }

    /**
     * The right view's variables are placed before the left view's. Each view is wrapped as
     * "(sql)name" in double quotes, OuterJoinPresFormatter joins the two, and the single result is
     * added to FROM.
     */
    public void addInlineViewWithOuterJoin(SqlQuery rightInLineViewQuery, String rightInLineViewName, SqlQuery leftInLineViewQuery, String leftInLineViewName, String outerJoinCondition)
        throws InsightException {

        String rightSqlQueryString = rightInLineViewQuery.formatSqlQuery();
        String leftSqlQueryString = leftInLineViewQuery.formatSqlQuery();

        if (!Boolean.valueOf(GlobalParams.getInstance().getParam("inline-view-bind-variable-per-dbms"))) {
            rightSqlQueryString = bindVarSwitcher(rightSqlQueryString, (ArrayList) rightInLineViewQuery.getBindVars());
            leftSqlQueryString = bindVarSwitcher(leftSqlQueryString, (ArrayList) leftInLineViewQuery.getBindVars());
        } else {
            addBindVars((ArrayList) rightInLineViewQuery.getBindVars(), inLineViewBindVarIdx);
            inLineViewBindVarIdx += rightInLineViewQuery.getBindVars().size();
            addBindVars((ArrayList) leftInLineViewQuery.getBindVars(), inLineViewBindVarIdx);
            inLineViewBindVarIdx += leftInLineViewQuery.getBindVars().size();
        }

        OuterJoinPresFormatter fp = new OuterJoinPresFormatter("\"(" + rightSqlQueryString + ")" + rightInLineViewName + "\"", "\"(" + leftSqlQueryString + ")" + leftInLineViewName + "\"", outerJoinCondition);

        addToFrom(fp.getOuterPresStr());
    }

    public String formatSqlQuery() throws InsightException {
        return formatSqlQuery(false);
    }

    /**
     * The steps run in a fixed order: validation, snapshot choice (skipped for baseline),
     * ~table-id~ replacement using the tableId that choice sets, hint choice, then the clauses. A
     * NOT_AVAILABLE_ snapshot ends early: the name in FROM is returned and every bind variable is
     * discarded. Literal substitution at the end happens only for baseline queries with the
     * per-DBMS parameter off.
     */
    public String formatSqlQuery(boolean isBaselineQuery) throws InsightException {
        String sqlQueryString = "SELECT ";

        validateSqlQuery();

        if (!isBaselineQuery) {
            chooseSnapshot();
        }

        if (isNotAvailableQuery) {
            bindVarList.clear();
            bindVarNo = 0;
            return (String) fromList.get(0);
        }

        if (tableId != null) {
            replaceQueryPattern("~table-id~", tableId);
        }

        // QueryUtil.getDBType may throw InsightException here, and that exception propagates to
        // the caller.
        if (QueryUtil.getDBType().equalsIgnoreCase("oracle") && prefixHint == null) {
            String strHint = chooseHint();
            if (strHint != null && strHint.length() > 0) {
                prefixHint = strHint;
            }
        }
        if (prefixHint != null) {
            sqlQueryString += prefixHint + " ";
        }

        // Example: WHERE entries a,b and OR entries x,y render as WHERE (a) AND (b)  AND ((x) OR
        // (y)), so the OR group is attached with AND to whatever comes before it.
        sqlQueryString += formatSqlQuerySection(selectList, "", "", ", ", "");
        sqlQueryString += formatSqlQuerySection(fromList, "FROM ", "", ", ", "");
        sqlQueryString += formatSqlQuerySection(whereList, "WHERE ", "(", ") AND ", ")");
        sqlQueryString += formatSqlQuerySection(orWhereList, " AND (", "(", ") OR ", "))");
        sqlQueryString += formatSqlQuerySection(groupByList, "GROUP BY ", "", ", ", "");
        sqlQueryString += formatSqlQuerySection(havingList, "HAVING ", "(", ") AND ", ")");
        sqlQueryString += formatSqlQuerySection(orderByList, "ORDER BY ", "", ", ", "");

        if (postfixHint != null) {
            sqlQueryString += postfixHint + " ";
        }

        if (!Boolean.valueOf(GlobalParams.getInstance().getParam("inline-view-bind-variable-per-dbms")) && isBaselineQuery) {
            sqlQueryString = bindVarSwitcher(sqlQueryString);
        }

        return sqlQueryString;
    }

    /**
     * Needs at least one SELECT entry and one FROM entry; the SELECT check comes first.
     */
    private void validateSqlQuery() throws InsightException {
        if (selectList.size() == 0) {
            throw new InsightException("Invalid SQL query, no select fields");
        } else if (fromList.size() == 0) {
            throw new InsightException("Invalid SQL query, no tables");
        }
    }

    /**
     * Returns null when there is no query type, no FROM entry, or the dictionary lookup throws, so
     * a failed lookup leaves the query without a hint.
     */
    private String chooseHint() {
        String hints = null;
        if (queryType == null || fromList.size() == 0)
        {
            return null;
        }
        try
        {
            hints = HintsDictionarySingleton.getInstance().getAllHintsForQuery(queryType, fromList);
        }
        catch (InsightException e)
        {
        	return null;
        }

        return hints;
    }

    /**
     * Needs sourceSavvy and a non-empty snapshot list. When StringUtils.existsInList finds fact in
     * FROM, it is replaced there by the snapshot name; otherwise the snapshot is added as a table.
     * tableId becomes the name's second underscore-separated token, e.g. SNAP_12_X gives 12. A
     * name with fewer than two tokens makes StringTokenizer throw.
     */
    private void chooseSnapshot() throws InsightException {

        if (sourceSavvy == null || snapshotList.isEmpty()) {
            return;
        }

        String snapshotName = SnapshotDictionary.getInstance().findOptimalSnapshot(
                sourceSavvy, QueryUtil.getDBType(), summaryLevel.charAt(0), snapshotList,
                doWeUseCorolation);

        if (snapshotName != null) {
            if (snapshotName.startsWith("NOT_AVAILABLE_")) {
                isNotAvailableQuery = true;
                fromList.clear();
                fromList.add(snapshotName);
                return;
            }

            if (StringUtils.existsInList(fromList, "fact")) {
                StringUtils.replaeArrayParams(fromList, "fact", snapshotName);
            } else {
                addToFrom(snapshotName);
            }

            StringTokenizer token = new StringTokenizer(snapshotName, "_");
            token.nextToken();
            tableId = token.nextToken();

        }
    }

    /**
     * Substitutes this query's own bind variables.
     */
    private String bindVarSwitcher(String sqlQueryStr) throws InsightException {
        return bindVarSwitcher(sqlQueryStr, bindVarList);
    }

    /**
     * Repeatedly finds the first " ?" and replaces the ? with the literal of the next variable in
     * list order, until none is left, e.g. a = ? AND b = ? with integer 5 and string x gives a = 5
     * AND b = 'x'. A ? without a space before it is not replaced. Too few variables, or none,
     * becomes an InsightException with log code 3010140.
     */
    private String bindVarSwitcher(String sqlQueryStr, ArrayList bindVarList)
            throws InsightException {

        int currIndex = 0;
        int bindVarIdx = 0;
        String searchStr = " ?";
        StringBuffer sb = new StringBuffer(sqlQueryStr);

        try {
            while (currIndex != -1) {
                currIndex = sb.toString().indexOf(searchStr);
                if (currIndex != -1) {
                    sb.replace(currIndex + 1, currIndex + 2, getBindVarValue(bindVarIdx,
                            bindVarList));
                }
                bindVarIdx++;
            }
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010140"));
        }
        return sb.toString();
    }

    /**
     * Runs StringUtils.replaeArrayParams over every clause list; hints and special params are not
     * touched.
     */
    public void replaceQueryPattern(String patternStr, String replaceStr) {
        StringUtils.replaeArrayParams(selectList, patternStr, replaceStr);
        StringUtils.replaeArrayParams(fromList, patternStr, replaceStr);
        StringUtils.replaeArrayParams(whereList, patternStr, replaceStr);
        StringUtils.replaeArrayParams(orWhereList, patternStr, replaceStr);
        StringUtils.replaeArrayParams(orderByList, patternStr, replaceStr);
        StringUtils.replaeArrayParams(groupByList, patternStr, replaceStr);
        StringUtils.replaeArrayParams(havingList, patternStr, replaceStr);
    }

    /**
     * An empty list gives an empty string. Otherwise each item is wrapped with beforeEach and
     * separated by afterEach, and the section ends with after plus one space, e.g. a,b with "WHERE
     * ", "(", ") AND ", ")" gives WHERE (a) AND (b).
     */
    private String formatSqlQuerySection(List sectionList, String before, String beforeEach,
            String afterEach, String after) {
        String sectionString = "";

        if (sectionList.size() > 0) {
            sectionString = before;
            Iterator it = sectionList.iterator();
            while (it.hasNext()) {
                sectionString += beforeEach + (String) it.next() + (it.hasNext() ? afterEach : "");
            }
            sectionString += after + " ";
        }

        return sectionString;
    }

    public void setPrefixHint(String prefixHint) {
        this.prefixHint = prefixHint;
    }

    public void setPostfixHint(String postfixHint) {
        this.postfixHint = postfixHint;
    }

    /**
     * Reads the single special-param string. For i = 1, 2, ... it finds [special<i>], takes the
     * text from two characters after that marker up to the next ], and replaces ~special<i>~ with
     * it, stopping at the first missing i. For example, [special1]=[abc] replaces ~special1~ with
     * abc, then stops because [special2] is absent.
     */
    public void replaceSpecialStr() throws InsightException {

        String specialStr = null;
        int currIndex = 0;
        int i = 1;

        if (!this.getSpecialParams().isEmpty()) {
            specialStr = (String) this.getSpecialParams().get(0);

            while (currIndex != -1) {

                String searchStr = "[special" + i + "]";
                currIndex = specialStr.indexOf(searchStr);

                if (currIndex != -1) {
                    String myStr = specialStr.substring(currIndex + searchStr.length() + 2,
                            specialStr.indexOf("]", currIndex + searchStr.length() + 2));

                    replaceQueryPattern("~special" + i + "~",
                            myStr);
                    i++;
                }

            }
        }

    }

    /**
     * In one pass, an entry containing PS_ISBT_BLTEMP_TABLE is swapped into position 1 and an
     * entry containing PS_ISCE_INSTANCE into position 0, with the displaced entry taking its
     * place. A list with fewer than two entries is left unchanged.
     */
    public void setFromClauseOrder() {

        String tmpStr;

        if (fromList.size() > 1) {
            for (int i = 0; i < fromList.size(); i++) {
                if (((String) fromList.get(i)).indexOf("PS_ISBT_BLTEMP_TABLE") != -1) {

                    tmpStr = (String) fromList.get(i);
                    fromList.set(i, fromList.get(1));
                    fromList.set(1, tmpStr);
                }

                if (((String) fromList.get(i)).indexOf("PS_ISCE_INSTANCE") != -1) {

                    tmpStr = (String) fromList.get(i);
                    fromList.set(i, fromList.get(0));
                    fromList.set(0, tmpStr);
                }
            }
        }

    }

    /**
     * Bind variables, FROM and WHERE are kept, so the placeholders and their values stay together.
     */
    public void clearSelectGroupByOrderBy() {
        selectList.clear();
        groupByList.clear();
        orderByList.clear();
        havingList.clear();
    }

    /**
     * When inline views contributed variables, FROM is scanned from the end. Each entry containing
     * ? removes one variable at the top of the inline-view range and shrinks that range, and
     * variables after it are renumbered down. Exactly one variable is removed per matching entry,
     * whatever its number of ?.
     */
    public void clearFrom() {

        int bindVarNum = inLineViewBindVarIdx;

        if (inLineViewBindVarIdx > 0)
        {
            for (int i = fromList.size(); i > 0; i--)
            {
                if (((String) fromList.get(i-1)).indexOf("?") != -1)
                {
                    removeBindVar(bindVarNum);
                    bindVarNum--;
                    inLineViewBindVarIdx--;
                }
            }
        }

        fromList.clear();
    }
    /**
     * When inline views contributed variables, OR-conditions are merged into the WHERE list and
     * one variable is removed, starting from the highest number, for each condition that has a
     * "?". With no inline view variables, the whole bind list is cleared and bindVarNo is
     * reset to 0.
     */
    public void clearWhere() {

        int bindVarNum = bindVarNo;

        if (bindVarNo > 0)
        {
            if (inLineViewBindVarIdx != 0)
            {
                // OR conditions are merged in first so their placeholders are counted as well;
                // both lists are emptied at the end anyway.
                whereList.addAll(orWhereList);
                for (int i = whereList.size(); i > 0; i--)
                {
                    if (((String) whereList.get(i-1)).indexOf("?") != -1)
                    {
                        // Removal starts at bindVarNo, the end of the list where addToBindVars
                        // appends, so WHERE variables are taken before the inline-view ones at the
                        // front.
                        removeBindVar(bindVarNum);
                        bindVarNum--;
                    }
                }
            }
            else
            {
                bindVarList.clear();
                bindVarNo = 0;
            }
        }

        whereList.clear();
        orWhereList.clear();
    }
}
