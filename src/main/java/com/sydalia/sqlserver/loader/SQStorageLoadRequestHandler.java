/*
 * Load request handler for storage that reports the product code "ST" and the product folder
 * "storage" to the base LoadRequestHandler.
 */
package com.sydalia.sqlserver.loader;

import com.sydalia.db.loader.LoadRequestHandler;

public class SQStorageLoadRequestHandler extends LoadRequestHandler {
    protected boolean registerSuccess = false;

    public String getProductCode() {
        return "ST";
    }

    public String getProductFolder() {
        return "storage";
    }
}
