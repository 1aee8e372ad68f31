package com.sydalia.infra.renamemove.core.focal;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * a factory that create the move-focal object
 *
 */
public class FactoryMoveFocal {
	
	// methods
	/**
	 * get the move-focal object
	 * @param userId
	 * @param dbProxy
	 * @param product
	 * @param oldServer - the current server
	 * @param newServer - the new server name
	 * @param userSettings
	 * @param cdPath
	 * @return move focal object
	 * @throws PssInternalException
	 */
	public MoveFocal produce(int userId, DbProxy dbProxy, String product, String oldServer, String newServer,
			Parameters userSettings, String cdPath) throws PssInternalException {
		// Resolves the product name and rejects it when the product has no focal installation type
		// registered, so only products that own a focal can be moved.
		RegisteredProducts products = RegisteredProducts.getInstance();
		ProductCode productCode = products.produceProduct(product);
		if (products.getTypes().getType(productCode, InstallationCode.FOCAL, false) == null) {
			InfraException e = new InfraException(17949, "invalid product code");
			e.setParameter("product", product);
			throw e;
		}
		
		MoveFocal moveFocal;
		// Order matters: the infrastructure product is checked before the framework test, and any
		// product matching neither of the first three tests gets the indepth variant.
		if (RegisteredProductInfrastructure.PRODUCT_CODE.equals(productCode)) {
			moveFocal = new MoveFocalI3fp();
		} else if (SetupProcessFramework.isFrameworkProduct(productCode)) {
			moveFocal = new MoveFocalIncludingSetupFramework();
		} else if (RegisteredProductSap.PRODUCT_CODE.equals(product)) {
			moveFocal = new MoveFocalManualMode();
		} else {
			moveFocal = new MoveFocalIncludingSetupIndepth();
		}
		
		// Every subclass is initialized here before being returned, so callers can invoke move()
		// directly.
		moveFocal.init(dbProxy, productCode, oldServer, newServer, userSettings, userId, cdPath);
		return moveFocal;
	}
}
