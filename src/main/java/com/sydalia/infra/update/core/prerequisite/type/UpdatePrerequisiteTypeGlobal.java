/*
 * Resolves a global prerequisite to the first server of the update's filtered server list,
 * ignoring the target server, so all targets share one check.
 */
package com.sydalia.infra.update.core.prerequisite.type;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.core.Update;
import com.sydalia.shared.util.exception.PssInternalException;

public class UpdatePrerequisiteTypeGlobal extends UpdatePrerequisiteType {

  public UpdatePrerequisiteTypeGlobal() {
    super("global");
  }

  public DbServer getServer(DbServer originalServer, Update update) throws PssInternalException {
    return update.getServersByFilter(false, true).getFirst();
  }
}
