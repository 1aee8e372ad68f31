package com.sydalia.javaperf.services.password;

import com.sydalia.javaperf.services.ServiceException;

/**
 * Passwords are looked up by a service key such as DB_KEY, METRICS_KEY or AES_ENCRYPT_KEY. The
 * four- and three-argument forms also narrow the entry by user and IP.
 */
public interface PasswordService
{
    /**
     * The DB credentials key when looking up a password.
     */
    public static final String DB_KEY = "db";

    /**
     * The metrics-db key when looking up a password for a metric suite.
     */
    public static final String METRICS_KEY = "measurements";

    /**
     * The AES encryption key when looking up a key.
     */
    public static final String AES_ENCRYPT_KEY = "aes";

    /**
     * Gets password specified.
     */
    public String getPassword(String service)
        throws ServiceException
    ;

    /**
     * Gets password specified.
     */
    public String getPassword(String service, String user, String ip)
        throws ServiceException
    ;

    /**
     * Sets password specified.
     */
    public void setPassword(String service, String password)
        throws ServiceException
    ;

    /**
     * Sets password specified.
     */
    public void setPassword(String service, String user, String ip, String password)
        throws ServiceException
    ;
}
