/*
 * Serves action item listings through a handler that reports streaming mode. Five request names
 * are mapped to their request classes: table, HTML, lines, filter status and column list. Because
 * isStreamingMode returns true for this whole handler, none of these requests runs in
 * non-streaming mode.
 */
package com.sydalia.infra.actionitem;

import com.sydalia.infra.actionitem.requests.RequestGetActionItemsFilterStatus;
import com.sydalia.infra.actionitem.requests.RequestGetActionItemsHtml;
import com.sydalia.infra.actionitem.requests.RequestGetActionItemsLines;
import com.sydalia.infra.actionitem.requests.RequestGetActionItemsTable;
import com.sydalia.infra.actionitem.requests.RequestGetColumnList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * Handler to get action items information.
 *
 */
public class HandlerActionItemStreaming extends Handler {
    public static final String SERVICE_ID = "in-action-item-streaming";

    /**
     * Create handler
     *
     * @throws PssInternalException
     *             in case of a general failure
     */
    public HandlerActionItemStreaming() throws PssInternalException {
    }

    /**
     * The result does not depend on which request is being served, so every request registered
     * below shares this mode.
     */
    @Override
    public boolean isStreamingMode() {
        return true;
    }

    @Override
    protected void fillRequestsTable() throws PssInternalException {
        // Each name is the key a caller sends. Adding a request here makes it streaming too,
        // because the mode is set for the handler as a whole.
        addRequestType("get-table", RequestGetActionItemsTable.class);
        addRequestType("get-html", RequestGetActionItemsHtml.class);
        addRequestType("get-lines", RequestGetActionItemsLines.class);
        addRequestType("get-filter-status", RequestGetActionItemsFilterStatus.class);
        addRequestType("get-column-list", RequestGetColumnList.class);
    }
}
