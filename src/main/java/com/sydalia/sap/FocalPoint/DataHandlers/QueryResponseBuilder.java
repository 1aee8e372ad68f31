/*
 * Marks a query as failed and stores a response element carrying the error code as its result set,
 * so RequestExecuter skips it.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.ResponseBuilder;

import org.jdom.Element;

public class QueryResponseBuilder
{
    public static void generateErroneousQueryResponse(QueryInfo query,int errCode)
    {
        Element error_elem = ResponseBuilder.createResponse();
        error_elem = ResponseBuilder.setResponseError(error_elem,errCode);
        query.setIsError(true);
        query.setResultSet(error_elem);
    }
}
