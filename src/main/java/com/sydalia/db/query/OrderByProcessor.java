/*
 * Builds the ORDER BY fragments for a query from the request's sort list and stores them as query
 * variables on the request processor. Each sort column must be one of the request's selected
 * columns. Each one is added to the shared "inner-select-list" variable, which is created if it is
 * absent. Two forms are produced, one wrapping names in '#' and one in '!'. Each form is kept both
 * as a bare column list and as a full "order by" clause. The second-phase hook does nothing.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.SortColumnEntity;

import java.util.ListIterator;

/**
 * This Query Parameter Builder is responsible for building the order by variables that can be plugged into the query
 */
final class OrderByProcessor implements QueryParametersBuilder {

    final public static String OREDER_BY_CLAUSE_VAR="order-by-clause";
    final public static String OREDER_BY_NAME_CLAUSE_VAR="order-by-name-clause";
    final public static String OREDER_BY_COLUMNS_VAR="order-by-columns";
    final public static String ORDER_BY_NAME_COLUMNS_VAR="order-by-name-columns";

    /**
     * <code>buildParameters</code> builds the order by clause and column list variables from the requested sort list.
     *
     * @param reqProcessor a <code>QueryRequestProcessor</code> value
     */
    @Override
    public void buildParameters(QueryRequestProcessor reqProcessor){

        // Reuses any inner select list stored earlier, so sort columns are added to the same list
        // rather than replacing it.
        InnerSelectList innerSelectList=(InnerSelectList)reqProcessor.getQueryVariable("inner-select-list");

        if (innerSelectList==null){
            innerSelectList= new InnerSelectList();
            reqProcessor.setQueryVariable("inner-select-list",innerSelectList);
        }

        RequestParser requestParser=reqProcessor.getRequestParser();
        StringBuffer orderBySqlString = new StringBuffer();
        StringBuffer orderByNameSqlString = new StringBuffer();
        StringBuffer orderByColumnsList = new StringBuffer();
        StringBuffer orderByNameColumnsList = new StringBuffer();
        // With an empty sort list, all four variables are still set, each to an empty string.
        if (requestParser.getDisplay().getSortList().size()>0){
            ListIterator sortItr=requestParser.getDisplay().getSortList().listIterator();
            boolean firstColumn=true;
            orderBySqlString.append("order by ");
            orderByNameSqlString.append("order by ");
            while (sortItr.hasNext()){
                SortColumnEntity sortEntity=(SortColumnEntity)sortItr.next();
                // Throws on the first unselected sort column before any variable is set, though
                // earlier columns may already have been added to the inner select list.
                if (!requestParser.getColumnsList().contains(sortEntity.getName())){
                    throw new IllegalArgumentException("PwOrderByProcessor:process sort column "+sortEntity.getName()+ " does not appear in selected column list "+requestParser.getColumnsList());
                }
                // Example: sorting by name ascending then size descending gives "#name# asc,#size#
                // desc", and the clause "order by #name# asc,#size# desc"; a true getOrder means
                // ascending.
                orderByColumnsList.append((firstColumn ? "" : ",") + "#" + sortEntity.getName() + "#" + " " +  ( sortEntity.getOrder() ? "asc" : "desc" ));
                orderByNameColumnsList.append((firstColumn ? "" : ",") + "!" + sortEntity.getName() + "!" + " " +  ( sortEntity.getOrder() ? "asc" : "desc" ));
                innerSelectList.addColumn(sortEntity.getName());
                firstColumn=false;
            }
            orderBySqlString.append(orderByColumnsList);
            orderByNameSqlString.append(orderByNameColumnsList);
        }

        reqProcessor.setQueryVariable(OREDER_BY_CLAUSE_VAR,orderBySqlString.toString());
        reqProcessor.setQueryVariable(OREDER_BY_NAME_CLAUSE_VAR,orderByNameSqlString.toString());
        reqProcessor.setQueryVariable(OREDER_BY_COLUMNS_VAR,orderByColumnsList.toString());
        reqProcessor.setQueryVariable(ORDER_BY_NAME_COLUMNS_VAR,orderByNameColumnsList.toString());

     }

    /**
     * Nothing is left to do here, because buildParameters sets every variable itself.
     */
    @Override
    public void completeParametersSetting(QueryRequestProcessor reqProcessor) {
    }

}
