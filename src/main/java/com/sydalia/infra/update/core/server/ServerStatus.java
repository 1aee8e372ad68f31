/*
 * A fixed set of server statuses for an update, each with checked, disabled and up-to-date flags
 * and a priority. produce builds a table of all nine constants on its first call and returns the
 * constant whose code matches. updateServer copies a status and its flags onto a server unless
 * that server is blocked. Server.update compares priorities to keep the stronger of two statuses.
 * Tooltip text is looked up as a UI constant whose name is built from a prefix, the code and a
 * suffix.
 */
package com.sydalia.infra.update.core.server;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

public class ServerStatus extends Code {
  /**
   * The higher priority wins when Server.update merges two entries. For example, MANDATORY (7)
   * replaces REQUIRED (5). Every status of priority 8 or more is disabled and unchecked, hence
   * blocked, so it outranks every apply status.
   */
  public static final ServerStatus UP_TO_DATE_STAGING = new ServerStatus("UP_TO_DATE_STAGING", false, false, 1, true);
  public static final ServerStatus UP_TO_DATE_IMPLICIT = new ServerStatus("UP_TO_DATE_IMPLICIT", false, false, 2, true);
  public static final ServerStatus UP_TO_DATE_EXPLICIT = new ServerStatus("UP_TO_DATE_EXPLICIT", false, false, 3, true);
  public static final ServerStatus APPLY_REQUIRED = new ServerStatus("REQUIRED", true, false, 5, false);
  public static final ServerStatus APPLY_MADATORY = new ServerStatus("MANDATORY", true, false, 7, false);
  public static final ServerStatus BLOCKED_DUE_TO_PREREQUIREMENTS = new ServerStatus("BLOCKED_PREREQUISITES", false, true, 8, false);
  public static final ServerStatus BLOCKED_DUE_TO_VERSION_UP_TO_DATE = new ServerStatus("BLOCKED_VERSION_UPDATED", false, true, 10, true);
  public static final ServerStatus BLOCKED_DUE_TO_VERSION_NOT_UP_TO_DATE = new ServerStatus("BLOCKED_VERSION_NOT_UPDATED", false, true, 12, false);
  public static final ServerStatus UP_TO_DATE_VERSION = new ServerStatus("UP_TO_DATE_VERSION", false, true, 13, true);

  private static ObjectsTable<ServerStatus> m_types = null;
  private boolean m_upToDate;
  private boolean m_checked;
  private boolean m_disabled;
  private int m_priority;

  /**
   * Arguments come in the order code, checked, disabled, priority, upToDate. For example,
   * BLOCKED_DUE_TO_VERSION_UP_TO_DATE is unchecked, disabled, has priority 10 and counts as up to
   * date.
   */
  private ServerStatus(String code, boolean checked, boolean disabled, int priority, boolean upToDate) {
    super(code);
    m_checked = checked;
    m_disabled = disabled;
    m_upToDate = upToDate;
    m_priority = priority;
  }

  public static ServerStatus produce(String code) throws PssInternalException {
    if (m_types == null) {
      ObjectsTable<ServerStatus> types = new ObjectsTable<ServerStatus>();
      types.addType(UP_TO_DATE_STAGING);
      types.addType(UP_TO_DATE_IMPLICIT);
      types.addType(UP_TO_DATE_EXPLICIT);
      types.addType(APPLY_REQUIRED);
      types.addType(APPLY_MADATORY);
      types.addType(BLOCKED_DUE_TO_PREREQUIREMENTS);
      types.addType(BLOCKED_DUE_TO_VERSION_UP_TO_DATE);
      types.addType(BLOCKED_DUE_TO_VERSION_NOT_UP_TO_DATE);
      types.addType(UP_TO_DATE_VERSION);
      m_types = types;
    }
    // The lookup is by code string, so the key is "REQUIRED" rather than the constant name
    // APPLY_REQUIRED.
    return m_types.get(code);
  }

  public int getPriority() {
    return m_priority;
  }

  public void updateServer(Server server) {
    // A blocked server keeps its status and flags, so this method cannot unblock it.
    if (server.isBlocked())
      return;
    server.setStatus(this);
    server.setChecked(m_checked);
    server.setDisabled(m_disabled);
  }

  public void updateServers(ServerUpdatePairList serversWithUpdates) {
    for (ServerUpdatePair serverUpdatePair : serversWithUpdates) {
      updateServer(serverUpdatePair);
    }
  }

  public boolean isBlocked() {
    // Exactly four constants are blocked: those of priority 8, 10, 12 and 13.
    return (m_disabled && !m_checked);
  }

  public boolean isChecked() {
    return m_checked;
  }

  public boolean isDisabled() {
    return m_disabled;
  }

  public boolean isUpToDate() {
    return m_upToDate;
  }

  protected String getResourceTextPrefix() {
    return "IN_UPDATE_SERVER_STATUS_";
  }

  public String getTooltipText(UiLanguage language) throws PssInternalException {
    // The key is the prefix, then the translation code, then "_DESC", so changing
    // getResourceTextPrefix changes this key too.
    String resourceText = getResourceTextPrefix() + getCodeForTranslation() + "_DESC";
    return new UiMessageConstants(language).getConstant(resourceText);
  }
}
