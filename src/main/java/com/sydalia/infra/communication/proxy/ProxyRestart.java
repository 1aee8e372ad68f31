/*
 * A BasicAgent built from a DbServer whose restart message code, returned through the protected
 * getRestartMsgCode hook, is in-restart-proxy.
 */
package com.sydalia.infra.communication.proxy;

import com.sydalia.infra.communication.ba.BasicAgent;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProxyRestart extends BasicAgent {


  public final static String RESTART  = "in-restart-proxy";

  public ProxyRestart(DbServer dbServer) throws PssInternalException
  {
    super(dbServer);
  }

  protected String getRestartMsgCode()
  {
    return RESTART;
  }

}
