/*
 * Answers the setup framework's per-process and per-installation callbacks for this product. Most
 * of its work targets SetupProcessTierSiebel processes. getComponents and loadParameters act on
 * them only when the process proxy's ProxyConfiguration reports isOracleEnvironment().
 * getCollectionEntries adds that tier's entries with no such check, and it makes the path and
 * instance-name entries depend on a system-details entry. reportSetupProcesses names three setup
 * processes, and getFilesHandler picks a package specifier from the installation type.
 */
package com.sydalia.oracle.setup.components;

import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalInstalled;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalUp;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.oracle.setup.components.entries.apptier.siebel.EntryOracleSiebelGetDatabases;
import com.sydalia.oracle.setup.components.entries.apptier.siebel.EntryOracleSiebelGetServers;
import com.sydalia.oracle.setup.components.entries.apptier.siebel.EntryOracleSiebelGetSystemDetails;
import com.sydalia.oracle.setup.components.entries.apptier.siebel.EntryOracleSiebelVerifyDbInstanceInstalled;
import com.sydalia.oracle.setup.components.entries.apptier.siebel.EntryOracleSiebelVerifyInstance;
import com.sydalia.oracle.setup.components.files.PackagesSpecifierOracleForBa;
import com.sydalia.oracle.setup.components.files.PackagesSpecifierOracleForI3fp;
import com.sydalia.oracle.setup.components.installers.InstallerInstanceOracleSiebel;
import com.sydalia.oracle.setup.components.processes.SetupProcessFocalOracle;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.entries.EntrySiebelGetInstanceName;
import com.sydalia.siebel.setup.components.entries.EntrySiebelGetPath;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

public class ProductSetupHandlerOracle extends ProductSetupHandler {

  /**
   * Other processes, or a non-matching environment, get an empty ComponentsInstallations rather
   * than null.
   */
  public ComponentsInstallations getComponents(SetupProcess process) throws PssInternalException {
    ComponentsInstallations installations = new ComponentsInstallations();

    if (process instanceof SetupProcessTierSiebel) {
      // The environment is judged from the process's own proxy, so two processes may get different
      // answers.
      ProxyConfiguration proxyConfiguration = new ProxyConfiguration(process.getProxy());
      if (proxyConfiguration.isOracleEnvironment()) {
        ComponentInstallation installation;

        // The mandatory collector component is produced for this product's TYPE_SIEBEL
        // installation type.
        installation = (new FactoryComponentInstallation()).produceMandatoryCollector(process, RegisteredProductOracle.TYPE_SIEBEL);
        installations.addComponentInstallation(installation);
      }
    }

    return installations;
  }

  public PackagesSpecifier getFilesHandler(ComponentInstallation installation) throws PssInternalException {
    // The comparison is against RegisteredProductInfrastructure's types, not this product's own
    // TYPE_FOCAL. TYPE_BA maps to PackagesSpecifierOracleForBa, TYPE_FOCAL to
    // PackagesSpecifierOracleForI3fp, and any other type to null.
    if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_BA)) {
      return new PackagesSpecifierOracleForBa();
    } else if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL)) {
      return new PackagesSpecifierOracleForI3fp();
    } else {
      return null;
    }
  }

  public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException {
    // Returns null for every process and installation instead of an empty Installers.
    return null;
  }

  public SetupProcesses reportSetupProcesses() throws PssInternalException {
    // Three setup processes are reported, in the order they are added.
    SetupProcesses processes = new SetupProcesses();

    processes.addSetupProcess(new SetupProcessFocalOracle());
    processes.addSetupProcess(new SetupProcessTierOracle());
    processes.addSetupProcess(new SetupProcessTierOa());

    return processes;
  }

  public void loadParameters(SetupProcess process, LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException {

    // Registry values are loaded only when the process is SetupProcessTierSiebel and this
    // environment flag is true; the loadPasswords argument is passed on and blockByServerVersion
    // is not read here.
    boolean oracleEnvironment = new ProxyConfiguration(process.getProxy()).isOracleEnvironment();

    if (process instanceof SetupProcessTierSiebel && oracleEnvironment) {
      (new InstallerInstanceOracleSiebel(process)).registryLoad(loadPasswords);
    }
  }

  public CollectionEntries getCollectionEntries(SetupProcess process) throws PssInternalException {
    CollectionEntries entries = new CollectionEntries();

    // Unlike getComponents and loadParameters, this branch does not check the environment flag, so
    // every SetupProcessTierSiebel process gets these entries.
    if (process instanceof SetupProcessTierSiebel) {
      entries.addEntry(new EntryOracleSiebelGetDatabases(process));
      entries.addEntry(new EntryOracleSiebelGetServers(process));
      entries.addEntry(new EntryOracleSiebelVerifyInstance(process));
      entries.addEntry(new EntryOracleSiebelVerifyDbInstanceInstalled(process));

      // One system-details instance is shared, so both dependents below point at the same entry
      // that is added to the collection.
      EntryOracleSiebelGetSystemDetails entrySystemDetails = new EntryOracleSiebelGetSystemDetails(process);
      EntrySiebelGetPath siebelPath = new EntrySiebelGetPath(process, true);
      EntrySiebelGetInstanceName siebelInstanceName = new EntrySiebelGetInstanceName(process, true);

      // Both dependencies are set before any of the three entries are added, and the
      // system-details entry is added ahead of the two entries that depend on it.
      siebelPath.addDependency(entrySystemDetails);
      siebelInstanceName.addDependency(entrySystemDetails);

      entries.addEntry(entrySystemDetails);
      entries.addEntry(siebelPath);
      entries.addEntry(siebelInstanceName);

      // Checks the install under this product's TYPE_FOCAL and TECHNOLOGY_ORACLE, while the next
      // entry checks the same type without a technology.
      entries.addEntry(new EntryVerifyFocalInstalled(process, RegisteredProductOracle.TYPE_FOCAL, RegisteredProductOracle.TECHNOLOGY_ORACLE, null, true));

      entries.addEntry(new EntryVerifyFocalUp(process, RegisteredProductOracle.TYPE_FOCAL, null, true));

    }

    // Empty for any process that is not SetupProcessTierSiebel.
    return entries;
  }

}
