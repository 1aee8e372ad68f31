/*
 * Builds one shared registry of products, keyed by the code string of each product's ProductCode,
 * and merges each product's technology codes, component installation types and setup handler into
 * shared aggregate collections. getInstance builds the registry on first use, forcing the
 * main-thread flag on while it is built. clearCache drops the registry so the next getInstance
 * builds a new one. Construction must register every product before initialize walks the map,
 * because initialize reads only what is already in it. The produce methods then turn strings into
 * product, technology and installation codes using these aggregates, and getProductTechnologies
 * filters the merged technologies by the product each one reports.
 */
package com.sydalia.infra.setup.core.product;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.autodiscovery.setup.components.RegisteredProductAutoDiscovery;
import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.InstallationCodeSdk;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.storage.setup.components.RegisteredProductStorage;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;
import com.sydalia.ui.setup.components.RegisteredProductUi;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class RegisteredProducts
{
   /**
    * Read once into a local by getInstance, so the null check and the return use the same
    * reference. No lock is taken, so concurrent first calls may each construct a registry;
    * whichever assignment runs last is kept.
    */
   private static volatile RegisteredProducts m_instance = null;
   /**
    * Keyed by product.getProductCode().getCode(); a later product with the same code replaces the
    * earlier one. produceProduct upper-cases its input, so it matches only keys stored in upper
    * case.
    */
   private HashMap<String, RegisteredProduct> m_products = new HashMap<String, RegisteredProduct>();
   /**
    * Merged from every product's installation types by initialize(RegisteredProduct);
    * produceInstallation searches only this merged set.
    */
   private ComponentInstallationTypes m_types = new ComponentInstallationTypes();
   private ProductsSetupHandlers m_setupHandlers = new ProductsSetupHandlers();
   /**
    * Union of every product's technologies; produceTechnology and getProductTechnologies search
    * only this merged set.
    */
   private TechnologiesCodes m_technologies = new TechnologiesCodes();

   public static RegisteredProducts getInstance() throws PssInternalException
   {
      RegisteredProducts result = m_instance;
      if (result == null) // no double locking
      {
         // The current flag is saved before it is forced on, so the finally block can put it back
         // even when construction throws.
         boolean isMainThread = MainThread.isMainThread();
         try
         {
            MainThread.setMainThread(true); // force MT run mode!
            // If loadProducts or initialize throws, m_instance stays null and the next call tries
            // to build the registry again.
            result = new RegisteredProducts();
            m_instance = result;
         }
         finally
         {
            MainThread.setMainThread(isMainThread); // restore current MT flag
         }
      }
      return result;
   }

   /**
    * Callers that already hold the old registry keep using it; only later getInstance calls get a
    * rebuilt one.
    */
   public static void clearCache()
   {
      m_instance = null;
   }

   /**
    * Products must all be loaded before initialize runs, because initialize merges only what is
    * already in m_products.
    */
   private RegisteredProducts() throws PssInternalException
   {
      loadProducts();
      initialize();
   }

   /**
    * This is public, so a second call replaces map entries with new product objects that have the
    * same codes. It does not run initialize again, so the merged types, handlers and technologies
    * are not refreshed.
    */
   public void loadProducts() throws PssInternalException
   {
      // any product should appear here!!
      loadProduct(new RegisteredProductAutoDiscovery());
      loadProduct(new RegisteredProductDotNet());
      loadProduct(new RegisteredProductForesight());
      loadProduct(new RegisteredProductInfrastructure());
      loadProduct(new RegisteredProductInsight());
      loadProduct(new RegisteredProductJ2ee());
      loadProduct(new RegisteredProductOracle());
      loadProduct(new RegisteredProductAlertsFocal());
      loadProduct(new RegisteredProductAlertsPoint());
      loadProduct(new RegisteredProductPw());
      loadProduct(new RegisteredProductSap());
      loadProduct(new RegisteredProductSqlServer());
      loadProduct(new RegisteredProductSybase());
      loadProduct(new RegisteredProductDb2());
      loadProduct(new RegisteredProductUi());
      loadProduct(new RegisteredProductWeb());
      loadProduct(new RegisteredProductTpm());
      loadProduct(new RegisteredProductStorage());
   }

   private void loadProduct(RegisteredProduct product)
   {
      // HashMap.put silently replaces any product already registered under the same code string.
      m_products.put(product.getProductCode().getCode(), product);
   }

   private void initialize() throws PssInternalException
   {
      // HashMap iteration order is unspecified, so products are merged in no fixed order, not in
      // the order loadProducts lists them.
      for (RegisteredProduct product : m_products.values()) initialize(product);
   }

   private void initialize(RegisteredProduct product) throws PssInternalException
   {
      // load technologies
      TechnologiesCodes technologies = product.getTechnologies();
      // A product that returns null technologies or types adds nothing to that aggregate. Its
      // setup handler is still passed on, without a null check.
      if (technologies != null) m_technologies.add(technologies);

      // load product installations
      ComponentInstallationTypes types = product.getComponentsInstallationsTypes();
      if (types != null) m_types.addTypes(types);

      // load setup handlers
      m_setupHandlers.addSetupHandler(product.getSetupHandler());
   }

   public ComponentInstallationTypes getTypes()
   {
      return m_types;
   }

   public ProductsSetupHandlers getSetupHandlers()
   {
      return m_setupHandlers;
   }

   public ProductCode produceProduct(String code) throws PssInternalException
   {
      // The input is upper-cased before lookup; for example, "abc" is looked up as "ABC".
      RegisteredProduct product = m_products.get(EnhancedString.upper(code));
      if (product == null)
      {
         // The error lists every registered code, so the caller sees the accepted values next to
         // the code that was rejected.
         String error = "invalid product code (" + code + "). It should be one of " + new EnhancedSet<String>(m_products.keySet()).toNiceString();
         throw new InfraException(null, error);
      }
      return product.getProductCode();
   }

   public TechnologyCode produceTechnology(String code) throws PssInternalException
   {
      // Shorthand that passes mandatory=true to the two-argument overload.
      return produceTechnology(code, true);
   }

   public TechnologyCode produceTechnology(String code, boolean mandatory) throws PssInternalException
   {
      // What mandatory changes when a code is unknown is decided inside
      // TechnologiesCodes.getTechnology.
      return m_technologies.getTechnology(code, mandatory);
   }

   public TechnologyCode produceTechnologyDynamic(String code) throws PssInternalException
   {
      // Shorthand that passes delayLoad=true to the dynamic lookup.
      return produceTechnologyDynamic(code, true);
   }

   public TechnologyCode produceTechnologyDynamic(String code, boolean delayLoad) throws PssInternalException
   {
      return m_technologies.getTechnologyDynamic(code, delayLoad);
   }

   public InstallationCode produceInstallationDynamic(String code) throws PssInternalException
   {
      // A non-mandatory lookup lets an unknown code come back as null instead of failing, so the
      // fallback below can handle it.
      InstallationCode installationCode = produceInstallation(code, false);
      if (installationCode == null)
      {
         // An unknown code is wrapped as-is in an InstallationCodeSdk, so this method returns a
         // non-null code whenever the lookup does not throw.
         installationCode = new InstallationCodeSdk(code);
      }
      return installationCode;
   }

   public InstallationCode produceInstallation(String code) throws PssInternalException
   {
      return produceInstallation(code, true);
   }

   public InstallationCode produceInstallation(String code, boolean mandatory) throws PssInternalException
   {
      return m_types.produceInstallation(code, mandatory);
   }

   public Collection<ProductCode> getProducts()
   {
      // A new list is built on every call, in the map's iteration order, so changing it does not
      // change the registry.
      LinkedList<ProductCode> products = new LinkedList<ProductCode>();
      for (RegisteredProduct product : m_products.values()) products.add(product.getProductCode());
      return products;
   }

   public TechnologiesCodes getProductTechnologies(ProductCode productCode, DbProxy dbProxy) throws PssInternalException
   {
      TechnologiesCodes technologies = new TechnologiesCodes();
      for (TechnologyCode technology : m_technologies.getAll())
      {
         // Each technology resolves its product through the given proxy. A technology that reports
         // no product is left out, and the others are kept only when the result equals
         // productCode.
         ProductCode technologyProduct = technology.getFocalProductCode(dbProxy);
         if (technologyProduct == null) continue;
         if (technologyProduct.equals(productCode)) technologies.add(technology);
      }
      return technologies;
   }
}
