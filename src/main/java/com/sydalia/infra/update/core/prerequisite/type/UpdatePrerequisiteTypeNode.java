/*
 * Resolves a node prerequisite to the first server of the update's filtered list that has the same
 * proxy as the target, so servers behind one proxy share a check.
 */
package com.sydalia.infra.update.core.prerequisite.type;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.core.Update;
import com.sydalia.shared.util.exception.PssInternalException;

public class UpdatePrerequisiteTypeNode extends UpdatePrerequisiteType {

  public UpdatePrerequisiteTypeNode() {
    super("node");
  }

  public DbServer getServer(DbServer originalServer, Update update) throws PssInternalException {
    return update.getServersByFilter(false, true).filterByProxy(originalServer.getProxy()).getFirst();
  }
}
