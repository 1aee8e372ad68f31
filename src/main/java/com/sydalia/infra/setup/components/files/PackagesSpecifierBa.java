/*
 * Chooses the package files to transfer when installing the ba component on a server. The main
 * method adds one installation package, zipped per platform or self-extracting depending on the
 * packages-as-zip parameter. It appends JRE files when the server is set to use a relay or a JRE,
 * either through process parameters or through the server's own flags. The subtype variant returns
 * only JRE files, or JRE files plus the self-extracting package for the server CLI. getJrePackage
 * maps the server's OS type, bit width and hardware model to a per-platform JRE package name.
 */
package com.sydalia.infra.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.ServerCliFiles;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.files.core.transferred.TransferredFileSelfExtract;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierBa extends PackagesSpecifier
{
	public static final String JAVALIB = "javalib";
	public static final String PREFIX = "psin_ba_";
	public static final String BA_WIN_EXE = PREFIX + "WIN.exe";

	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer server) throws PssInternalException
	{
		TransferredFiles files = new TransferredFiles();
		// Without a process the self-extracting package is used, and the JRE check below relies
		// on the server's flags only.
		boolean getAsZip = false;
		if (process != null)
			getAsZip = process.getParameters().getParameterValueAsBooleanWithDefault("packages-as-zip", false);
		TransferredFile installationFile;
		if (getAsZip)
			installationFile = new TransferredFileZipPerPlatform(server, RegisteredProductInfrastructure.PRODUCT_CODE, "ba");
		else
			installationFile = new TransferredFileSelfExtract(server, RegisteredProductInfrastructure.PRODUCT_CODE, "ba");
		// Whichever of the two package forms was picked, it is marked not to be extracted.
		installationFile.setExtract(false);
		files.addFile(installationFile);
		if (isServerUsingJre(process, server))
			files.addFiles(new JreFiles(process, server));
		return files;
	}

	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer server, String subType) throws PssInternalException
	{
		// subType must be non-null, since equals is called on it, and an unrecognised subtype
		// yields null rather than an empty file set.
		if (subType.equals(JreFiles.JRE))
			return getJreFiles(server);
		if (subType.equals(ServerCliFiles.SERVER_CLI))
		{
			TransferredFiles files = getJreFiles(server);
			files.addFile(new TransferredFileSelfExtract(server, RegisteredProductInfrastructure.PRODUCT_CODE, "ba"));
			return files;
		}
		return null;
	}

	/**
	 * Checks in order the relay parameter, the server relay flag, the JRE parameter and the server
	 * JRE flag, and the first true wins. Parameter names end with the server name, so a server
	 * named db1 reads server-machine-use-jre-db1.
	 */
	private boolean isServerUsingJre(SetupProcess process, DbServer dbServer) throws PssInternalException
	{
		Boolean relay;
		// A null or false parameter falls through to the server flag, so a parameter of false
		// cannot override a server flag of true.
		relay = (process == null) ? null : process.getParameters().getParameterValueAsBoolean("server-machine-use-communication-relay-" + dbServer.getName(), false);
		if ((relay != null) && relay)
			return true;
		if (dbServer.getRelay())
			return true;
		Boolean jre = (process == null) ? null : process.getParameters().getParameterValueAsBoolean("server-machine-use-jre-" + dbServer.getName(), false);
		if ((jre != null) && jre)
			return true;
		if (dbServer.getJre())
			return true;
		return false;
	}

	/**
	 * Pairs the platform-specific JRE package with the javalib zip that is shared across
	 * platforms.
	 */
	public TransferredFiles getJreFiles(DbServer server) throws PssInternalException
	{
		TransferredFiles result = new TransferredFiles();
		result.addFile(getJrePackage(server));
		result.addFile(new TransferredFileZipForAll(server, RegisteredProductInfrastructure.PRODUCT_CODE, JAVALIB));
		return result;
	}

	public TransferredFile getJrePackage(DbServer server) throws PssInternalException
	{
		// On AIX the bit width is part of the name, so a 64-bit AIX server gets jre_64.
		if (server.getOsType().equals(FactoryOsType.AIX))
			return new TransferredFileZipPerPlatform(server, null, "jre_" + server.getBits());
		if (server.getOsType().equals(FactoryOsType.WIN))
		{
			// A 32-bit Windows server gets jre_32 whatever its hardware model. On 64-bit Windows
			// only AMD64 maps to jre_AMD64, and any other model gets jre_IA64.
			if (server.getBits() == 32)
				return new TransferredFileZipPerPlatform(server, null, "jre_32");
			if (server.getOsHardwareModel().equals("AMD64"))
				return new TransferredFileZipPerPlatform(server, null, "jre_AMD64");
			else
				return new TransferredFileZipPerPlatform(server, null, "jre_IA64");
		} else if (server.getOsType().equals(FactoryOsType.LINUX))
		{
			if (server.getBits() == 32)
				return new TransferredFileZipPerPlatform(server, null, "jre_32");
			// Linux reports x86_64 where Windows reports AMD64, and both map to the same jre_AMD64
			// package.
			if (server.getOsHardwareModel().equals("x86_64"))
				return new TransferredFileZipPerPlatform(server, null, "jre_AMD64");
			else
				return new TransferredFileZipPerPlatform(server, null, "jre_IA64");
		} else if (server.getOsType().equals(FactoryOsType.HP))
		{
			// HP ignores bit width: models starting with ia64 get jre_IA64, and all others get
			// jre_PA-RISC.
			if (server.getOsHardwareModel().startsWith("ia64"))
				return new TransferredFileZipPerPlatform(server, null, "jre_IA64");
			else
				return new TransferredFileZipPerPlatform(server, null, "jre_PA-RISC");
		}
		// Any other OS type gets the generic jre package.
		return new TransferredFileZipPerPlatform(server, null, "jre");
	}
}
