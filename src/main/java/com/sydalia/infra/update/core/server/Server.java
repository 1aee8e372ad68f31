/*
 * Holds one database server's state within an update selection: its status, whether it is checked
 * or disabled, and whether its last apply failed. A Server is built either from a status, which
 * writes its own flags onto it, or from an XML element whose children carry the same fields by
 * name. getParameters turns this state into named parameters; toXml wraps them as a row element,
 * and print writes that element out. Equality and hashing depend on the database server alone.
 * update merges another entry for the same server by keeping the higher-priority status and the
 * stricter blocked state.
 */
package com.sydalia.infra.update.core.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;

import java.io.PrintStream;

import org.jdom.Element;

public class Server implements InterfaceObjectWithParameters {
  public static final String NAME = "name";
  public static final String CHECKED = "checked";
  public static final String FAILED = "failed";
  private static final String DISABLED = "disabled";
  public static final String ID = "id";
  public static final String STATUS_CODE = "status-code";
  public static final String STATUS_DESCRIPTION = "status-text";
  public static final String STATUS_TOOLTIP = "status-tooltip";
  public static final String PROXY_ALIAS = "proxy";
  private DbServer m_dbServer;
  private boolean m_isChecked;
  private boolean m_isDisabled;
  private ServerStatus m_status;
  private boolean m_isLastApplyFailed;

  public Server(DbServer dbServer, ServerStatus status) throws PssInternalException {
    m_dbServer = dbServer;
    m_status = status;
    // Both flags start false, so the new server is not blocked and the status always applies its
    // status, checked and disabled values here.
    m_status.updateServer(this);
  }

  public Server(Element xml) throws PssInternalException {
    int serverId = XmlUtility.getChildTextMandatoryAsInt(xml, ID);
    m_dbServer = DbServer.loadById(serverId, true);
    String status = XmlUtility.getChildTextMandatory(xml, STATUS_CODE);
    m_status = ServerStatus.produce(status);
    // The flags are read straight from XML rather than through updateServer, so the stored values
    // win over the flags the status constant would give.
    m_isChecked = XmlUtility.getChildTextMandatoryAsBoolean(xml, CHECKED);
    m_isLastApplyFailed = XmlUtility.getChildTextMandatoryAsBoolean(xml, FAILED);
    m_isDisabled = XmlUtility.getChildTextMandatoryAsBoolean(xml, DISABLED);
  }

  public Element toXml(UiLanguage language) throws PssInternalException {
    Parameters parameters = getParameters(language);
    return ParametersXml.toXml(parameters, "row", XmlSyntax.ROWSET);
  }

  public Parameters getParameters(Object language) throws PssInternalException {
    // The argument must be a UiLanguage, because it is cast without a check.
    UiLanguage uiLanguage = (UiLanguage)language;
    Parameters parameters = new Parameters();
    parameters.setParameter(ID, m_dbServer.getId());
    parameters.setParameter(NAME, m_dbServer.getName());
    parameters.setParameter(PROXY_ALIAS, m_dbServer.getProxy().getAlias());
    parameters.setParameter(CHECKED, m_isChecked);
    parameters.setParameter(DISABLED, m_isDisabled);
    parameters.setParameter(STATUS_CODE, m_status);
    parameters.setParameter(STATUS_DESCRIPTION, m_status.getResourceText(uiLanguage));
    parameters.setParameter(STATUS_TOOLTIP, m_status.getTooltipText(uiLanguage));
    // The failed value is three-valued: "true" after a failed apply, "false" when the status is up
    // to date, and empty otherwise. For example, a REQUIRED server that has not failed gets an
    // empty string.
    String failed = "";
    if (m_isLastApplyFailed)
      failed = "true";
    else if (m_status.isUpToDate())
      failed = "false";
    parameters.setParameter(FAILED, failed);
    return parameters;
  }

  public void setChecked(boolean checked) {
    m_isChecked = checked;
  }

  public void setDisabled(boolean disabledVersionUpdated) {
    m_isDisabled = disabledVersionUpdated;
  }

  public void setFailed(boolean failed) {
    m_isLastApplyFailed = failed;
  }

  /**
   * Unlike ServerStatus.updateServer, this sets the status even on a blocked server and overwrites
   * both flags from the status.
   */
  public void setStatus(ServerStatus status) {
    m_status = status;
    setChecked(status.isChecked());
    setDisabled(status.isDisabled());
  }

  public ServerStatus getStatus() {
    return m_status;
  }

  public DbServer getServer() {
    return m_dbServer;
  }

  public boolean isFailed() {
    return m_isLastApplyFailed;
  }

  /**
   * Anything that is not a Server (including null) is not equal.
   */
  public boolean equals(Object object) {
    return object instanceof Server && equals((Server)object);
  }

  public boolean equals(Server server) {
    // Compares only the database servers and ignores status and flags, which matches hashCode.
    return m_dbServer.equals(server.m_dbServer);
  }

  public int hashCode() {
    return m_dbServer.hashCode();
  }

  public boolean isBlocked() {
    // A server that is disabled but also checked does not count as blocked.
    return (m_isDisabled && !m_isChecked);
  }

  public boolean isDisabled() {
    return m_isDisabled;
  }

  /**
   * Example: this entry is REQUIRED (priority 5) and the added one is UP_TO_DATE_EXPLICIT (3), so
   * REQUIRED stays. Only the status object is replaced here, and the flags are merged separately
   * below.
   */
  public void update(Server addedServer) {
    if (addedServer.getStatus().getPriority() > m_status.getPriority())
      m_status = addedServer.getStatus();
    // If either side is blocked, the result is disabled and unchecked and therefore blocked.
    // Otherwise each flag set on the added side stays set, so flags are never cleared by a merge.
    if (addedServer.isBlocked() || (isBlocked())) {
      m_isDisabled = true;
      m_isChecked = false;
    } else {
      if (addedServer.m_isDisabled)
        m_isDisabled = true;
      if (addedServer.m_isChecked)
        m_isChecked = true;
    }
  }

  public boolean isChecked() {
    return m_isChecked;
  }

  public void print(UiLanguage language, PrintStream printStream) throws PssInternalException {
    Element serverXml = toXml(language);
    XmlPrinter xmlPrinter = new XmlPrinter(serverXml);
    xmlPrinter.print(printStream);
  }

  public String toString() {
    try {
      // The name is padded to 40 columns, each flag to 5 and the status to 15, so printed rows
      // line up.
      return EnhancedString.getPadded(m_dbServer.getName(), 40, true) + //
      " checked(" + EnhancedString.getPadded(m_isChecked, 5, true) + ")" + //
      " disabled(" + EnhancedString.getPadded(m_isDisabled, 5, true) + ")" + //
      " status(" + EnhancedString.getPadded(m_status, 15, true) + ")";
    } catch (Exception exception) {
      // If padding or formatting throws, the bare server id is returned instead.
      return Integer.toString(m_dbServer.getId());
    }
  }
}
