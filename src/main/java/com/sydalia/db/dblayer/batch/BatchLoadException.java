package com.sydalia.db.dblayer.batch;

import com.sydalia.db.dblayer.DBLayerException;

/**
 * Thrown when a SQL batch definition cannot be loaded or is not valid.
 */
public class BatchLoadException extends DBLayerException {

    /**
     * @param batchName name of the batch being loaded.
     * @param message description of the problem.
     */
    public BatchLoadException(String batchName, String message) {
        super("Failed to load SQL batch " + batchName + ": " + message);
    }

    /**
     * @param batchName name of the batch being loaded.
     * @param cause the failure that stopped the loading.
     */
    public BatchLoadException(String batchName, Throwable cause) {
        super("Failed to load SQL batch " + batchName, cause);
    }
}
