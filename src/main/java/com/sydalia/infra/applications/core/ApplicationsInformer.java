/*
 * Builds informer requests about environment, instance and app-tier changes and sends them through
 * one InformerRequestor that the object holds for its lifetime. Each public method fills an
 * InformerParameters with a product code, the FOCAL installation code, an optional technology
 * code, the owning proxy's id as registration code and an event-type string. It then adds free
 * parameters that identify the changed object, queues the request and calls send. The instance
 * variant queues one request per instance and sends only once, after its loop.
 */
package com.sydalia.infra.applications.core;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.types.ProductCodeInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;

import java.util.List;

/**
 * Informer sender and builder for application and application's components related informer.
 */
public class ApplicationsInformer
{
    /** ID xml param */
    public static final String ID = "id";

    /** Informer requestor */
    private InformerRequestor m_informerRequestor = new InformerRequestor();


    /**
     * Send informer (to registration agent) that informs of environment update.
     * @param dbEnvironment dbEnvironment
     * @throws PssInternalException
     */
    public void informEnvironmentUpdate(DbEnvironment dbEnvironment) throws PssInternalException
    {
        String registeredProductCode = RegisteredProductInfrastructure.PRODUCT_CODE.getCode();
        String installationCode = InstallationCode.FOCAL.getCode();
        // Environment-level events carry no technology code, so null is passed.
        String technologyCode = null;
        // The proxy id is the registration code, so each event is tied to the proxy that owns the
        // environment.
        int registrationCode = dbEnvironment.getProxy().getId();
        String eventType = "ENVIRONMENT_UPDATE";

        InformerParameters informerParameters = new InformerParameters(registeredProductCode, installationCode, technologyCode, registrationCode, eventType);
        // Under the shared ID key, environments are identified by their translated id, not their
        // raw id.
        informerParameters.addFreeParameter(ID, dbEnvironment.getTranslatedId());
        informerParameters.addFreeParameter("name", dbEnvironment.getName());

        m_informerRequestor.addRequest(informerParameters);
        m_informerRequestor.send();
    }

    /**
     * Send informer (to registration agent) that informs of environment settings (may) have been update.
     * @param dbInstances dbInstances
     * @throws PssInternalException
     */
    public void informInstanceApptierUpdate(List<DbInstance> dbInstances) throws PssInternalException
    {
        // An empty list queues no request, but send is still called after the loop.
        for (DbInstance dbInstance: dbInstances)
        {
            DbProxy dbProxy = dbInstance.getProxy();

            String registeredProductCode = new ProductCodeInfrastructure().getCode();
            String installationCode = InstallationCode.FOCAL.getCode();
            // Unlike the environment and app-tier events, each request here carries the instance's
            // own technology code.
            String technologyCode = dbInstance.getTechnologyCode().getCode();
            int registrationCode = dbProxy.getId();
            String eventType = "ENVIRONMENT_SETTINGS";

            InformerParameters informerParameters = new InformerParameters(registeredProductCode, installationCode, technologyCode, registrationCode, eventType);
            // The instance is keyed as "instance-id" with its translated id, rather than under the
            // ID key.
            informerParameters.addFreeParameter("instance-id", dbInstance.getTranslatedId());

            m_informerRequestor.addRequest(informerParameters);
        }

        // send is called once, only after every instance's request has been added to the
        // requestor.
        m_informerRequestor.send();
    }

    /**
     * Send informer (to registration agent) that informs of apptier update.
     * @param dbAppTier dbAppTier
     * @throws PssInternalException
     */
    public void informApptierUpdate(DbAppTier dbAppTier) throws PssInternalException
    {
        DbProxy dbProxy = dbAppTier.getProxy();
        int proxyId = dbProxy.getId();

        String productCode = new ProductCodeInfrastructure().getCode();
        String pssCode = InstallationCode.FOCAL.getCode();
        String technologyCode = null;
        Integer crn = Integer.valueOf(proxyId);
        String informerCode = "APPTIER_UPDATE";

		InformerParameters parameters = new InformerParameters(productCode, pssCode, technologyCode, crn, informerCode);
		// The app tier is identified by its raw getId value under the same ID key that
		// environments fill with a translated id.
		parameters.addFreeParameter(ID, dbAppTier.getId());
		parameters.addFreeParameter("name", dbAppTier.getName());
        m_informerRequestor.addRequest(parameters);
        m_informerRequestor.send();
    }
}
