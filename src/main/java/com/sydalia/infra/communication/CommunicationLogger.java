/*
 * Keeps one logger per product string in a static cache, so every instance built for the same
 * product shares it. The constructor turns a null product into "null", then reuses the cached
 * logger or loads a new one through LogService and stores it under that product. Each log method
 * forwards to that logger at a fixed level. The overloads that take a message code and a client
 * address ignore the caller's format and use MSG, filled by getOldParams, which swaps any null
 * argument for "Not defined".
 */
package com.sydalia.infra.communication;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.Hashtable;

public class CommunicationLogger {

    /**
     * Stands in for any null argument in getOldParams, so a formatted line never shows a literal
     * null.
     */
    private static final String N_A = "Not defined";

    /**
     * The four slots are filled in the order code, product, client address, message, which is the
     * order getOldParams returns, not the order of its parameters.
     */
    public static final String MSG = "message code (%s) from product(%s) with client address:(%s)~%s";

    /**
     * Static and shared by all instances, keyed by product. Hashtable locks each call on its own.
     */
    private static Hashtable<String, Logger> m_loggers = new Hashtable<String, Logger>();

    private Logger m_logger = null;

    private String m_product;

    /**
     * A null product becomes the string "null" because Hashtable rejects null keys with a
     * NullPointerException.
     */
    public CommunicationLogger(String theProduct) {
        if (theProduct == null) {
            m_product = "null";
        } else {
            m_product = theProduct;
        }
        initProductLogger(m_product);
    }

    private void initProductLogger(String _product) {
        if (m_loggers.containsKey(_product)) {
            m_logger = m_loggers.get(_product);
        } else {
            String server = null;
            getDefaultLogger(server, _product);
        }
    }

    public Logger getLogger() {
        return m_logger;
    }

    /**
     * The LogService arguments are the same for every product, so products differ only in their
     * cache key and in the product name written into MSG. The method returns nothing: it sets
     * m_logger and records it in the cache.
     */
    private void getDefaultLogger(String server, String product) {
        String id = "INBA";
        String descrip = null;
        m_logger = LogService.loadLogger("com.sydalia.shared.util.communication", server, "IN", id, descrip, descrip, false, null);
        m_loggers.put(product, m_logger);
    }

    public void logInfo(String msgID, String msg, Object[] msgparams) {
        m_logger.log(Level.INFO, msgID, msg, msgparams);
    }

    /**
     * The caller's msg goes into the fourth slot of MSG. For example, logInfo("7", "in-ping",
     * "host1", "ok", null) logs with the parameters {"in-ping", product, "host1", "ok"}.
     */
    public void logInfo(String msgID, String theMsgCode, String clientAddress, String msg, Throwable e) {
        m_logger.log(Level.INFO, msgID, MSG, getOldParams(theMsgCode, clientAddress, m_product, msg), e);
    }

    public void logConfig(String msgID, String msg, Object[] msgparams, Throwable e) {
        m_logger.log(Level.CONFIG, msgID, msg, msgparams, e);
    }

    public void logWarning(String msgID, String msg, Object[] msgparams, Throwable e) {
        m_logger.log(Level.WARNING, msgID, msg, msgparams, e);
    }

    public void logWarning(String msgID, String theMsgCode, String clientAddress, String msg, Throwable e) {
        m_logger.log(Level.WARNING, msgID, MSG, getOldParams(theMsgCode, clientAddress, m_product, msg), e);
    }

    public void logFine(String msg) {
        m_logger.fine(msg);
    }

    /**
     * "-1" is the message id for all the fine, finer and finest variants that take no id from the
     * caller.
     */
    public void logFiner(String msg, Object[] dumpParms) {
        m_logger.log(Level.FINER, "-1", msg, null, dumpParms);
    }

    public void logFine(String msg, Throwable e) {
        m_logger.log(Level.FINE, "-1", msg, null, e);
    }

    public void logFine(String theMsgCode, String clientAddress, String msg) {
        m_logger.fine("-1", MSG, getOldParams(theMsgCode, clientAddress, m_product, msg));
    }

    public void logFine(String theMsgCode, String clientAddress, String msg, Throwable e) {
        m_logger.log(Level.FINE, "-1", MSG, getOldParams(theMsgCode, clientAddress, m_product, msg), e);
    }

    public void logFinest(String msg) {
        m_logger.finest(msg);
    }

    public void logFinest(String theMsgCode, String clientAddress, String msg) {
        m_logger.finest("-1", MSG, getOldParams(theMsgCode, clientAddress, m_product, msg));
    }

    public void logFinest(String theMsgCode, String clientAddress, String msg, Throwable e) {
        m_logger.log(Level.FINEST, "-1", MSG, getOldParams(theMsgCode, clientAddress, m_product, msg), e);
    }

    public void logFiner(String msg) {
        m_logger.finer(msg);
    }

    public void logFiner(String theMsgCode, String clientAddress, String msg) {
        m_logger.finer("-1", MSG, getOldParams(theMsgCode, clientAddress, m_product, msg));
    }

    public void logFiner(String theMsgCode, String clientAddress, String msg, Throwable e) {
        m_logger.log(Level.FINER, "-1", MSG, getOldParams(theMsgCode, clientAddress, m_product, msg), e);
    }

    /**
     * The arguments are reordered to match MSG. The product is still checked for null even though
     * the constructor never stores null.
     */
    private Object[] getOldParams(String theMsgCode, String clientAddress, String _product, String msg) {
        if (theMsgCode == null) {
            theMsgCode = N_A;
        }
        if (clientAddress == null) {
            clientAddress = N_A;
        }
        if (_product == null) {
            _product = N_A;
        }
        if (msg == null) {
            msg = N_A;
        }
        return new Object[] { theMsgCode, _product, clientAddress, msg };
    }

    public void logSevere(String msgID, String msg, Object[] msgparams) {
        m_logger.log(Level.SEVERE, msgID, msg, msgparams);
    }

    public void logSevere(String msgID, String msg, Object[] msgparams, Throwable e) {
        m_logger.log(Level.SEVERE, msgID, msg, msgparams, e);
    }
}
