/*
 * Registers the requests the files service accepts, mapping each request-type name to the class
 * that handles it. The Handler base calls fillRequestsTable() to build that table, so a new
 * request type needs one more addRequestType line here.
 */
package com.sydalia.infra.files;

import com.sydalia.infra.files.requests.RequestDeleteTempFile;
import com.sydalia.infra.files.requests.RequestFilesList;
import com.sydalia.infra.files.requests.RequestGetServers;
import com.sydalia.infra.files.requests.RequestViewFile;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class FilesRequestsHandler extends Handler
{
    public static final String  SERVICE_ID = "in-files-handler";

    public FilesRequestsHandler() throws PssInternalException
    {
    }

    @Override
    protected void fillRequestsTable() throws PssInternalException
    {
        addRequestType("delete-temp-file", RequestDeleteTempFile.class);
        addRequestType("view-file", RequestViewFile.class);
        addRequestType("files-list", RequestFilesList.class);
        addRequestType("get-servers", RequestGetServers.class);
    }
}
