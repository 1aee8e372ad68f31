/*
 * Registers the product with the setup framework. It holds one shared instance each of the product
 * code, two technology codes, six installation codes and seven component installation types. It
 * reports which types and technologies belong to the product and which handler serves it. Static
 * helpers build registry paths for an instance and for a host entry, either from explicit names or
 * from a setup process that must be a SetupProcessTierWithCollector.
 */
package com.sydalia.oracle.setup.components;

import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.oracle.setup.components.types.ComponentInstallationTypeOa;
import com.sydalia.oracle.setup.components.types.ComponentInstallationTypeOracleCollector;
import com.sydalia.oracle.setup.components.types.ComponentInstallationTypeOracleCrossPoint;
import com.sydalia.oracle.setup.components.types.ComponentInstallationTypeOracleFocal;
import com.sydalia.oracle.setup.components.types.ComponentInstallationTypeOraclePeopleSoft;
import com.sydalia.oracle.setup.components.types.ComponentInstallationTypeOracleSap;
import com.sydalia.oracle.setup.components.types.ComponentInstallationTypeOracleSiebel;
import com.sydalia.oracle.setup.components.types.InstallationCodeOa;
import com.sydalia.oracle.setup.components.types.InstallationCodeOracleCollector;
import com.sydalia.oracle.setup.components.types.InstallationCodeOracleCrossPoint;
import com.sydalia.oracle.setup.components.types.InstallationCodeOraclePeopleSoft;
import com.sydalia.oracle.setup.components.types.InstallationCodeOracleSap;
import com.sydalia.oracle.setup.components.types.InstallationCodeOracleSiebel;
import com.sydalia.oracle.setup.components.types.ProductCodeOracle;
import com.sydalia.oracle.setup.components.types.TechnologyCodeOa;
import com.sydalia.oracle.setup.components.types.TechnologyCodeOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class RegisteredProductOracle extends RegisteredProduct {

  /**
   * These constants are shared objects; ProductSetupHandlerOracle uses TYPE_SIEBEL, TYPE_FOCAL and
   * TECHNOLOGY_ORACLE from here.
   */
  public static final ProductCodeOracle PRODUCT_CODE = new ProductCodeOracle();
  public static final TechnologyCodeOracle TECHNOLOGY_ORACLE = new TechnologyCodeOracle();
  public static final TechnologyCodeOa TECHNOLOGY_OA = new TechnologyCodeOa();

  // installation codes
  public static final InstallationCodeOa INSTALLATION_OA = new InstallationCodeOa();
  public static final InstallationCodeOracleCollector INSTALLATION_COLLECTOR = new InstallationCodeOracleCollector();
  public static final InstallationCodeOracleCrossPoint INSTALLATION_CROSS_POINT = new InstallationCodeOracleCrossPoint();
  public static final InstallationCodeOraclePeopleSoft INSTALLATION_PEOPLESOFT = new InstallationCodeOraclePeopleSoft();
  public static final InstallationCodeOracleSap INSTALLATION_SAP = new InstallationCodeOracleSap();
  public static final InstallationCodeOracleSiebel INSTALLATION_SIEBEL = new InstallationCodeOracleSiebel();

  // installation types
  public static final ComponentInstallationTypeOa TYPE_OA = new ComponentInstallationTypeOa();
  public static final ComponentInstallationTypeOracleCrossPoint TYPE_CROSS_POINT = new ComponentInstallationTypeOracleCrossPoint();
  public static final ComponentInstallationTypeOracleCollector TYPE_COLLECTOR = new ComponentInstallationTypeOracleCollector();
  public static final ComponentInstallationTypeOracleFocal TYPE_FOCAL = new ComponentInstallationTypeOracleFocal();
  public static final ComponentInstallationTypeOracleSap TYPE_SAP = new ComponentInstallationTypeOracleSap();
  public static final ComponentInstallationTypeOracleSiebel TYPE_SIEBEL = new ComponentInstallationTypeOracleSiebel();
  public static final ComponentInstallationTypeOraclePeopleSoft TYPE_PEOPLESOFT = new ComponentInstallationTypeOraclePeopleSoft();

  public ProductCode getProductCode() {
    return PRODUCT_CODE;
  }

  public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException {
    // A new container is built on each call, holding all seven TYPE_ constants, with TYPE_FOCAL
    // added first.
    ComponentInstallationTypes types = new ComponentInstallationTypes();

    types.addType(TYPE_FOCAL);
    types.addType(TYPE_COLLECTOR);
    types.addType(TYPE_CROSS_POINT);
    types.addType(TYPE_SAP);
    types.addType(TYPE_OA);
    types.addType(TYPE_SIEBEL);
    types.addType(TYPE_PEOPLESOFT);
    return types;
  }

  public ProductSetupHandler getSetupHandler() {
    // A fresh handler is created on each call rather than cached.
    return new ProductSetupHandlerOracle();
  }

  // /oracle
  public static String getRegistryInstance(String server, String instance) {
    // Plain concatenation, so server "db01" and instance "ORCL" give
    // "/registry/instances/oracle/db01/ORCL/". A null name becomes the text "null", and a name
    // containing "/" adds extra path levels.
    return ("/registry/instances/oracle/" + server + "/" + instance + "/");
  }

  public static String getRegistryInstance(SetupProcess setupProcess) throws PssInternalException {
    // The process must be a SetupProcessTierWithCollector, or this cast throws ClassCastException;
    // the collector server name and instance name then fill the two path parts.
    SetupProcessTierWithCollector process = (SetupProcessTierWithCollector) setupProcess;
    return getRegistryInstance(process.getCollectorServerName(), process.getInstanceName());
  }

  // /products/indepth-oracle
  public static String getRegistryProduct(String server, String instance) {
    // Same scheme under the products tree, so "db01" and "ORCL" give
    // "/registry/products/indepth-oracle/hosts/db01/oracle/ORCL/".
    return ("/registry/products/indepth-oracle/hosts/" + server + "/oracle/" + instance + "/");
  }

  public static String getRegistryProduct(SetupProcess setupProcess) throws PssInternalException {
    // The same cast precondition as getRegistryInstance(SetupProcess) applies here.
    SetupProcessTierWithCollector process = (SetupProcessTierWithCollector) setupProcess;
    return getRegistryProduct(process.getCollectorServerName(), process.getInstanceName());
  }

  public TechnologiesCodes getTechnologies() throws PssInternalException {
    // Reports two technologies, TECHNOLOGY_OA then TECHNOLOGY_ORACLE, in a new container on each
    // call.
    TechnologiesCodes codes = new TechnologiesCodes();
    codes.add(TECHNOLOGY_OA);
    codes.add(TECHNOLOGY_ORACLE);
    return codes;
  }
}
