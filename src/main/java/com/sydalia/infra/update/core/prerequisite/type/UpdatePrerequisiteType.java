/*
 * Maps a prerequisite type code ("global", "node" or "server") to a strategy that picks the
 * database server a prerequisite is checked on. Three shared constants carry the codes. On its
 * first call, produce builds a table from each code to its class and then asks it for an instance
 * matching the given string. Callers turn a stored code into a type this way and then call
 * getServer on it.
 */
package com.sydalia.infra.update.core.prerequisite.type;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.core.Update;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

abstract public class UpdatePrerequisiteType extends Code {
  
  public static final UpdatePrerequisiteTypeGlobal GLOBAL = new UpdatePrerequisiteTypeGlobal();
  public static final UpdatePrerequisiteTypeNode NODE = new UpdatePrerequisiteTypeNode();
  public static final UpdatePrerequisiteTypeServer SERVER = new UpdatePrerequisiteTypeServer();
  private static ClassesTable<UpdatePrerequisiteType> m_types = null;

  public static UpdatePrerequisiteType produce(String value) throws PssInternalException {
    // The table is filled on the first call only, and later calls reuse it.
    if (m_types == null) {
      ClassesTable<UpdatePrerequisiteType> types = new ClassesTable<UpdatePrerequisiteType>();
      types.addClassHandler(GLOBAL.getCode(), UpdatePrerequisiteTypeGlobal.class);
      types.addClassHandler(NODE.getCode(), UpdatePrerequisiteTypeNode.class);
      types.addClassHandler(SERVER.getCode(), UpdatePrerequisiteTypeServer.class);
      m_types = types;
    }
    return m_types.getClassInstance(value, true, false);
  }

  public UpdatePrerequisiteType(String code) {
    super(code);
  }

  /**
   * Receives the server the update targets and the update itself, and returns the server on which
   * the prerequisite must hold.
   */
  public abstract DbServer getServer(DbServer originalServer, Update update) throws PssInternalException;

}
