/*
 * Maps the request type `pw-add-normalizations-values` to `CommunicationAddNormalizationsValues`
 * when the base handler fills its request table.
 */
package com.sydalia.shared.dbms.normalize;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class  NormailizationSimpleRequestHandler extends Handler
{

    public NormailizationSimpleRequestHandler() throws
    PssInternalException
    {
        super();

    }


    protected void fillRequestsTable () throws PssInternalException
    {
		addRequestType("pw-add-normalizations-values", CommunicationAddNormalizationsValues.class);
    }


}
