/*
 * Writes default registry settings for one server, loading bundled XML files into the registry
 * under a per-host path and sending them to the server's proxy. Both public entry points first
 * write the global defaults. These create the host directory, load the OS-specific general file,
 * then the general ipc file and the collector file. Each entry point then adds the files for its
 * technology. Registry paths always use "/", while file paths use the platform separator.
 */
package com.sydalia.insight.setup.components;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.io.File;

public class InsightRegistryDefaults {

  private DbServer m_server;

  /**
   * The prefix is built from the server name. For example, a server named "db01" gives
   * "/registry/products/insight/hosts/db01".
   */
  private String m_registryPathPrefix;

  public InsightRegistryDefaults(DbServer server) throws PssInternalException {
    m_server = server;
    m_registryPathPrefix = "/registry/products/insight/hosts/" + m_server.getName();
  }

  public void setTechnologyDefaultsForNetwork() throws PssInternalException {
    globalDefaults();
    // This targets the same /ipc path that globalDefaults has just written from general/ipc.xml,
    // so the network file is applied after the general one.
    new RegistryDefaultFile("network" + File.separator + "ipc.xml").setToRegistry(m_registryPathPrefix + "/ipc", m_server.getProxy());
    new RegistryDefaultFile("network" + File.separator + "poll.xml").setToRegistry(m_registryPathPrefix + "/poll", m_server.getProxy());
    new RegistryDefaultFile("network" + File.separator + "ccs.xml").setToRegistry(m_registryPathPrefix + "/ccs", m_server.getProxy());
  }

  /**
   * At most one branch matches. A technology code matching no branch gets only the global
   * defaults.
   */
  public void setTechnologyDefaults(TechnologyCode technologyCode) throws PssInternalException {
    globalDefaults();
    if (technologyCode.equals(RegisteredProductOracle.TECHNOLOGY_ORACLE)) {
      new RegistryDefaultFile("oracle" + File.separator + "oracle.xml").setToRegistry(m_registryPathPrefix + "/oracle", m_server
          .getProxy());
    } else if (technologyCode.equals(RegisteredProductSqlServer.TECHNOLOGY_SQL)) {
      new RegistryDefaultFile("sql-server" + File.separator + "issql.xml").setToRegistry(m_registryPathPrefix + "/sql-server", m_server
          .getProxy());
    } else if (technologyCode.equals(RegisteredProductWeb.TECHNOLOGY_WEB)) {
      new RegistryDefaultFile("web" + File.separator + "isweb.xml").setToRegistry(m_registryPathPrefix + "/web", m_server.getProxy());
    } else if (technologyCode.equals(RegisteredProductInsight.TECHNOLOGY_TUXEDO)) {
      new RegistryDefaultFile("tuxedo" + File.separator + "tuxedo.xml").setToRegistry(m_registryPathPrefix + "/tuxedo", m_server
          .getProxy());
    } else if (technologyCode.equals(RegisteredProductInsight.TECHNOLOGY_OS)) {
      new RegistryDefaultFile("os" + File.separator + "os.xml").setToRegistry(m_registryPathPrefix + "/os", m_server.getProxy());
    } else if (technologyCode.equals(RegisteredProductInsight.TECHNOLOGY_MQ)) {
      // MQ also writes its own ipc file to /ipc, after the general one from globalDefaults.
      new RegistryDefaultFile("mq" + File.separator + "ipc.xml").setToRegistry(m_registryPathPrefix + "/ipc", m_server.getProxy());
      new RegistryDefaultFile("mq" + File.separator + "mq.xml").setToRegistry(m_registryPathPrefix + "/mq", m_server.getProxy());
    } else if (technologyCode.equals(RegisteredProductInsight.TECHNOLOGY_OTHER)) {
      // TECHNOLOGY_OTHER takes its ccs settings from the citrix folder.
      new RegistryDefaultFile("citrix" + File.separator + "ccs.xml").setToRegistry(m_registryPathPrefix + "/ccs", m_server.getProxy());
    } else if (technologyCode.equals(RegisteredProductOracle.TECHNOLOGY_OA)) {
      new RegistryDefaultFile("oa" + File.separator + "oa.xml").setToRegistry(m_registryPathPrefix + "/oa", m_server.getProxy());
    } else if (technologyCode.equals(RegisteredProductInsight.TECHNOLOGY_VC)) {
      new RegistryDefaultFile("vcenter-server" + File.separator + "vcenter-server.xml").setToRegistry(
          m_registryPathPrefix + "/vcenter-server", m_server.getProxy());
    } else if (technologyCode.equals(RegisteredProductInsight.TECHNOLOGY_VM)) {
      new RegistryDefaultFile("virtual-machine" + File.separator + "virtual-machine.xml").setToRegistry(m_registryPathPrefix +
                                                                                                        "/virtual-machine", m_server
          .getProxy());
    }
  }

  private void globalDefaults() throws PssInternalException {
    // The host directory is created before any file is written beneath it.
    RegistryWrapper.createDir(m_registryPathPrefix, m_server.getProxy());
    // Only the Unix flavor gets the unix general file. Every other flavor falls through to the nt
    // file.
    if (m_server.getOsFlavor().equals(new OsFlavorUnix())) {
      new RegistryDefaultFile("general" + File.separator + "unix" + File.separator + "general.xml").setToRegistry(m_registryPathPrefix +
                                                                                                                  "/general", m_server
          .getProxy());
    } else {
      new RegistryDefaultFile("general" + File.separator + "nt" + File.separator + "general.xml").setToRegistry(m_registryPathPrefix +
                                                                                                                "/general", m_server
          .getProxy());
    }
    new RegistryDefaultFile("general" + File.separator + "ipc.xml").setToRegistry(m_registryPathPrefix + "/ipc", m_server.getProxy());
    new RegistryDefaultFile("insight" + File.separator + "collector.xml").setToRegistry(m_registryPathPrefix + "/collector", m_server
        .getProxy());
  }

}
