/*
 * Resolves a server prerequisite to the target server itself, so each server is checked on its own
 * without consulting the update's server list.
 */
package com.sydalia.infra.update.core.prerequisite.type;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.core.Update;
import com.sydalia.shared.util.exception.PssInternalException;

public class UpdatePrerequisiteTypeServer extends UpdatePrerequisiteType {

  public UpdatePrerequisiteTypeServer() {
    super("server");
  }

  public DbServer getServer(DbServer originalServer, Update update) throws PssInternalException {
    return originalServer;
  }
}
