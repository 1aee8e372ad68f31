/*
 * Lists the PW files sent to a server for the BA component. The two-argument overload returns the
 * product-wide and per-flavor "ba" zips. The subset overload serves only the JRE and server-CLI
 * subsets: it returns the "shared_db" zips plus, on Windows, an authentication DLL package. Any
 * other subset gets null. PackagesSpecifierPwForI3fp extends the two-argument result.
 */
package com.sydalia.pw.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.ServerCliFiles;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierPwForBa extends PackagesSpecifier {

	// ATTRIBUTES

	public static final String PW_AUTHENTICATION_DLL_PACKAGE_PREFIX = "pspw_dll_";

	// OVERRIDDEN METHODS
	@Override
	public TransferredFiles getFilesForInstallationComponent(
																													final SetupProcess setupProcess,
																													final DbServer dbServer)
																																				throws PssInternalException {

		// A new collection is built on each call, and PackagesSpecifierPwForI3fp relies on this
		// because it appends to the returned object.
		final TransferredFiles allFiles = new TransferredFiles();

		allFiles.addFile(new TransferredFileZipForAll(dbServer,
																			RegisteredProductPw.PRODUCT_CODE, "ba"));

		allFiles.addFile(new TransferredFileZipPerFlavor(dbServer,
																											RegisteredProductPw.PRODUCT_CODE,
																											"ba"));

		return allFiles;
	}

	@Override
	public TransferredFiles getFilesForInstallationComponent(
																													final SetupProcess setupProcess,
																													final DbServer dbServer,
																													final String subSet)
																																				throws PssInternalException {
		// subSet must not be null, because calling equals on it would throw NullPointerException.
		// The JRE and server-CLI subsets receive the same files.
		if (subSet.equals(JreFiles.JRE)
				|| subSet.equals(ServerCliFiles.SERVER_CLI)) {
			return addJreFiles(dbServer);
		}

		// Callers must handle null for every other subset name.
		return null;

	}

	/**
	 * Builds the "shared_db" product-wide and per-flavor zips. It adds an authentication DLL
	 * package only when the server runs Windows.
	 */
	private TransferredFiles addJreFiles(final DbServer dbServer)
																															throws PssInternalException {
		final TransferredFiles transFiles = new TransferredFiles();

		transFiles.addFile(new TransferredFileZipForAll(dbServer,
																										RegisteredProductPw.PRODUCT_CODE,
																										"shared_db"));

		transFiles.addFile(new TransferredFileZipPerFlavor(
																												dbServer,
																												RegisteredProductPw.PRODUCT_CODE,
																												"shared_db"));

		// On any operating system other than Windows, only the two "shared_db" zips are returned.
		if (dbServer.getOsType().equals(FactoryOsType.WIN)) {
			// The int 32 is concatenated as text, which gives "pspw_dll_32".
			if (dbServer.getBits() == 32) {
				transFiles.addFile(new TransferredFileZipPerPlatform(dbServer,
																														null,
																														PW_AUTHENTICATION_DLL_PACKAGE_PREFIX
																																+ 32));
			} else {
				// Only the exact string "AMD64" selects the AMD64 package, and every other 64-bit
				// model falls through to "IA64". A null hardware model would throw
				// NullPointerException here.
				if (dbServer.getOsHardwareModel().equals("AMD64")) {
					transFiles.addFile(new TransferredFileZipPerPlatform(
																															dbServer,
																															null,
																															PW_AUTHENTICATION_DLL_PACKAGE_PREFIX
																																	+ "AMD64"));
				} else {
					transFiles.addFile(new TransferredFileZipPerPlatform(
																															dbServer,
																															null,
																															PW_AUTHENTICATION_DLL_PACKAGE_PREFIX
																																	+ "IA64"));
				}
			}
		}

		return transFiles;
	}

}
