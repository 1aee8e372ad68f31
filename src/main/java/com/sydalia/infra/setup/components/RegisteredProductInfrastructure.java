/*
 * Registers the infrastructure product: its product code, three technologies, three component
 * installation types, and the handler that runs its setups. The static constants are single shared
 * instances that other code compares against, as containsInstallation does with PRODUCT_CODE. The
 * static helpers scan a server's installations to tell whether it has the infrastructure
 * installation or another product's installation, or to fetch the infrastructure installation
 * itself.
 */
package com.sydalia.infra.setup.components;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.types.ComponentInstallationTypeBa;
import com.sydalia.infra.setup.components.types.ComponentInstallationTypeI3fp;
import com.sydalia.infra.setup.components.types.ComponentInstallationTypeMain;
import com.sydalia.infra.setup.components.types.InstallationCodeBa;
import com.sydalia.infra.setup.components.types.InstallationCodeMain;
import com.sydalia.infra.setup.components.types.ProductCodeInfrastructure;
import com.sydalia.infra.setup.components.types.TechnologyCodePeopleSoft;
import com.sydalia.infra.setup.components.types.TechnologyCodeSapInterPoint;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.types.TechnologyCodeSiebel;

public class RegisteredProductInfrastructure extends RegisteredProduct {

    /**
     * Compared with equals against each installation's product code to separate infrastructure
     * installations from other products' installations.
     */
    public static final ProductCodeInfrastructure PRODUCT_CODE = new ProductCodeInfrastructure();

    public static final TechnologyCodeSiebel TECHNOLOGY_SIEBEL = new TechnologyCodeSiebel();
    public static final TechnologyCodePeopleSoft TECHNOLOGY_PEOPLESOFT = new TechnologyCodePeopleSoft();
    public static final TechnologyCodeSapInterPoint TECHNOLOGY_SAP_INTERPOINT = new TechnologyCodeSapInterPoint();

    public static final InstallationCodeBa INSTALLATION_BA = new InstallationCodeBa();
    public static final InstallationCodeMain INSTALLATION_MAIN = new InstallationCodeMain();

    public static final ComponentInstallationTypeMain TYPE_MAIN = new ComponentInstallationTypeMain();
    public static final ComponentInstallationTypeI3fp TYPE_FOCAL = new ComponentInstallationTypeI3fp();
    public static final ComponentInstallationTypeBa TYPE_BA = new ComponentInstallationTypeBa();

    @Override
    public ProductCode getProductCode() {
        return PRODUCT_CODE;
    }

    @Override
    public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException {

        // A new collection on each call, filled in the order BA, focal, main.
        ComponentInstallationTypes types = new ComponentInstallationTypes();

        types.addType(TYPE_BA);
        types.addType(TYPE_FOCAL);
        types.addType(TYPE_MAIN);

        return types;
    }

    @Override
    public ProductSetupHandler getSetupHandler() {
        // Returns a new handler instance on each call.
        return new ProductSetupHandlerInfrastructure();
    }

    /**
     * Passes infra=false, so the result is true when the server has at least one installation
     * whose product code is not the infrastructure code.
     */
    public static boolean containsProductInstallation(DbServer server, boolean includeUnmonitored) throws PssInternalException {
        return containsInstallation(server, false, includeUnmonitored);
    }

    /**
     * Looks the server up by proxy and name first. An unknown server name counts as having no
     * listener and returns false without scanning anything.
     */
    public static boolean containsListener(DbProxy dbProxy, String serverName, boolean includeUnmonitored) throws PssInternalException {

        DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverName, false, false);

        if(dbServer == null) {
            return false;
        } else {
            return containsListener(dbServer, includeUnmonitored);
        }
    }

    /**
     * Passes infra=true, so the result is true when the server has an infrastructure installation.
     */
    public static boolean containsListener(DbServer server, boolean includeUnmonitored) throws PssInternalException {
        return containsInstallation(server, true, includeUnmonitored);
    }

    /**
     * Returns true on the first installation on the requested side, and false if none is found.
     * Example: a server with only an infrastructure installation gives true for infra=true and
     * false for infra=false. With an infrastructure installation plus one other, both give true;
     * with no installations, both give false. includeUnmonitored is passed straight to
     * getInstallations and decides which installations are scanned.
     */
    private static boolean containsInstallation(DbServer server, boolean infra, boolean includeUnmonitored) throws PssInternalException {

        for(DbInstallation dbInstallation : server.getInstallations(includeUnmonitored)) {

            if(dbInstallation.getProduct().getProductCode().equals(PRODUCT_CODE)) {

                if(infra) {
                    return true;
                }

            } else {

                if(!infra) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first infrastructure installation found. When there is none, mandatory decides
     * between returning null and throwing an InfraException that names the server.
     */
    public static DbInstallation getInfraInstallation(DbServer server, boolean includeUnmonitored, boolean mandatory) throws PssInternalException {

        for(DbInstallation dbInstallation : server.getInstallations(includeUnmonitored)) {

            if(dbInstallation.getProduct().getProductCode().equals(PRODUCT_CODE)) {
                return dbInstallation;
            }
        }

        if(!mandatory) {
            return null;
        }

        throw new InfraException(null, "missing infra installation on server "+server.getName());
    }

    @Override
    public TechnologiesCodes getTechnologies() throws PssInternalException {

        // A new collection per call, in the order PeopleSoft, SAP InterPoint, Siebel.
        TechnologiesCodes codes = new TechnologiesCodes();

        codes.add(TECHNOLOGY_PEOPLESOFT);
        codes.add(TECHNOLOGY_SAP_INTERPOINT);
        codes.add(TECHNOLOGY_SIEBEL);

        return codes;
    }
}
