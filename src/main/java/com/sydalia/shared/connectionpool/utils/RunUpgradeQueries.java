/*
 * Setup script that upgrades PW schema defaults by passing a "pw" pool connection, a logger and
 * that pool's DBMS type to PwSchemaDefaults. The handler is put in setup mode first. On success it
 * calls done and exits with status 0. On any exception it logs the error with code 2000901,
 * reports message 8558 and exits with status -1.
 */
package com.sydalia.shared.connectionpool.utils;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.install.PwSchemaDefaults;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.ui.UiMessage;

import java.sql.Connection;

/**
 * This class is responsible for running the PW schema upgrade queries.
 */
public class RunUpgradeQueries
{

  public static void main(String[] args)
  {
    Logger logger = LogService.loadLogger("com.sydalia.shared.connectionpool.utils", null, "PW", "FP", null, null, false, null, InstanceServersController.getInstance());
    ScriptOutputHandler handler = new ScriptOutputHandler();
    handler.setSetupMode(true);
    Connection con = null;
    ConnectionManager cm = null;
    try {
      cm = ConnectionManager.getInstance();
      con = cm.getConnection("pw");
      // The DBMS type is read from the same "pw" pool the connection came from, so both describe
      // one database.
      String dbmsType = cm.getPoolType("pw");
      PwSchemaDefaults sd = new PwSchemaDefaults();
      sd.upgradeSchemaDefaultsForV98(con, logger, dbmsType);
      handler.done();
      System.exit(0);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "2000901", null, null, e);
      UiMessage message = new UiMessage(8558, "Error updating PW schema. Please review pw log file");
      handler.reportError(message);
      System.exit(-1);
    } finally {
      // Both checks are needed: cm is null if getInstance threw, and con is null if getConnection
      // threw.
      if(cm != null && con != null) {
        cm.freeConnection(con);
      }
    }
  }

}
