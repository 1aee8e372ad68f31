/*
 * Moves a focal installation without running any setup. After the shared sanity checks, which here
 * require the focal installation to exist, it marks each package as already extracted on the new
 * server. Then it points the installation's database record at the new server and refreshes the
 * main cache.
 */
package com.sydalia.infra.renamemove.core.focal;

import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.renamemove.core.files.InstallationConfigurationFilesSettings;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.files.LocalFilesUtility;

import java.io.File;
import java.util.Random;

public class MoveFocalManualMode extends MoveFocal
{
	@Override
	public void move() throws PssInternalException
	{
		MoveFocalIncludingSetup.sanityCheck(this,true);

		createExtractedIndications();
		
		updateDb();
		
		CacheUpdate.updateMainStandard();
	}

	/**
	 * Builds the marker files in a local folder with a random numeric name, one for each package
	 * whose marker the new server lacks. Nothing is sent when no marker is needed; otherwise the
	 * folder is pushed to the new server and the local copy is deleted.
	 */
	private void createExtractedIndications() throws PssInternalException
	{
		String folder = "./products/i3fp/local_configuration/" + new Random().nextLong();
		
		boolean created = false;

		for(TransferredFile file : getPackages().getAll())
		{
			if(createExtractedIndication(folder,file.getFileName()))
			{
				created = true;
			}
		}

		if(!created)
		{
			return;
		}
		
		DbServer newServer = DbServer.loadByProxyAndName(getProxy(),getNewServer(),false,true);
		
		InstallationConfigurationFilesSettings.sendPushRequest(newServer, folder);
		
		new LocalFilesUtility().deleteFileRecursive(folder);
	}

	/**
	 * Returns false when the new server already has the marker; for a package file named
	 * "core.zip" the marker is distribution/core.zip_extracted, containing "moved-focal".
	 */
	private boolean createExtractedIndication(String folder, String fileName) throws PssInternalException
	{
		String indicationFile = "distribution" + "/" + fileName + "_extracted";

		DbServer newServer = DbServer.loadByProxyAndName(getProxy(),getNewServer(),false,true);

		if(new FilesHandler(newServer).fileExists(indicationFile))
		{
			return false;
		}
		
		new File(folder + "/" + "distribution" + "/").mkdirs();
		new EnhancedFile(folder + "/" + indicationFile).createWithData("moved-focal");
		
		return true;
	}

	private TransferredFiles getPackages() throws PssInternalException
	{
		TransferredFiles files = new TransferredFiles();
		
		files.addFiles(getPackages(getProductCode(),InstallationCode.FOCAL));
		
		return files;
	}

	/**
	 * Lists the files a focal component installation of this type would transfer to the new
	 * server, using a dummy setup process that carries only the detected proxy id.
	 */
	private TransferredFiles getPackages(ProductCode productCode, InstallationCode installationCode) throws PssInternalException
	{
		ComponentInstallationType type = RegisteredProducts.getInstance().getTypes().getType(productCode,installationCode,true);

		DbServer newServer = DbServer.loadByProxyAndName(getProxy(),getNewServer(),false,true);
		ComponentInstallation installation = new ComponentInstallation(type,newServer);
		
		SetupProcess process = new SetupProcessDummy(null);
		process.getParameters().setParameter("detected-proxy-id",getProxy().getId());

		return installation.getTransferredFiles(process);
	}

	/**
	 * For SAP the collector installation is moved along with the focal one.
	 */
	private void updateDb() throws PssInternalException
	{
		updateDb(getProductCode(),InstallationCode.FOCAL);

		if(RegisteredProductSap.PRODUCT_CODE.equals(getProductCode()))
		{
			updateDb(RegisteredProductSap.PRODUCT_CODE,RegisteredProductSap.INSTALLATION_COLLECTOR);
		}
	}

	/**
	 * Loads the installation, reassigns it to the new server record and saves the change.
	 */
	private void updateDb(ProductCode productCode,InstallationCode installationCode) throws PssInternalException
	{
		DbInstallation dbInstallation = DbInstallation.loadByProductAndType(getProxy(),productCode,installationCode,true,true);
		DbServer newServer = DbServer.loadByProxyAndName(getProxy(),getNewServer(),false,true);
		
		dbInstallation.setServer(newServer);
		
		dbInstallation.update();
	}
}
