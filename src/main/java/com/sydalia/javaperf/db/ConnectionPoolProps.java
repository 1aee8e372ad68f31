package com.sydalia.javaperf.db;

/**
 * Holds the retry, pool size and wait settings of a connection pool.
 */
public class ConnectionPoolProps {

    /**
     * The maximum number of times reads to retry.
     */
    public int maxRetries;

    /**
     * The maximum size of the connection pool.
     */
    public int maxPoolSize;

    /**
     * The number of wait for a connection that are attempted before the connection is obtained.
     */
    public int wait;

    /**
     * Whether the connection is allowed to retry.
     */
    public boolean retry = true;


    /**
     * The ConnectionPoolProps constructor.
     * @param  retries           The number of times reads to retry.
     * @param  poolsize          The maximum size of the connection pool.
     * @param  wt                The number of wait for a connection that are attempted before the connection is obtained.
     */
    public ConnectionPoolProps(int retries, int poolsize, int wt) {
        // No value is range-checked here; zero or negative counts are stored as given.
        maxRetries = retries;
        maxPoolSize = poolsize ;
        wait = wt;
    }

    /**
     * Set the maximum number of times a read is allowed to retry.
     * @param retries The maximum number of times a read is allowed to retry.
     */
    public void setMaxRetries(int retries) {
        // Changes take effect only for code that reads the field after this call; the public
        // fields can also be written directly.
        this.maxRetries = retries;
    }

    /**
     * Set the number of wait for a connection that are attempted before the connection is obtained.
     * @param wt The number of wait for a connection that are attempted before the connection is obtained.
     */
    public void setWait(int wt) {
        wait = wt;
    }

    /**
     * Set the connection pool size.
     * @param size The connection pool size.
     */
    public void setMaxPoolSize(int size) {
        maxPoolSize = size;
    }

    /**
     * Get the maximum number of times reads to retry.
     * @return The maximum number of times reads to retry.
     */
    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * Get the maximum size of the connection pool.
     * @return The maximum size of the connection pool.
     */
    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    /**
     * Get the number of wait for a connection that are attempted before the connection is obtained
     * @return The number of wait for a connection that are attempted before the connection is obtained
     */
    public int getWait() {
        return wait;
    }

    /**
     *  If the connection is allowed to retry.
     * @return True if the connection is allowed to retry. Otherwise, returns false.
     */
    public boolean isRetryEnabled() {
        // Defaults to true, independent of maxRetries, so a zero retry count does not by itself
        // disable retry.
        return retry;
    }

    /**
     * Set whether connection is allowed to retry.
     * @param flag True indicates that the connection is allowed to retry.
     */
    public void setRetry(boolean flag) {
        retry = flag;
    }

}
