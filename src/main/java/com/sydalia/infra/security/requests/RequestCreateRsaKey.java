package com.sydalia.infra.security.requests;

import com.sydalia.infra.security.SecurityConsts;
import com.sydalia.infra.security.SecurityLogger;
import com.sydalia.infra.security.core.tomcrypt.TomCryptCommandBlowfishEncryptFile;
import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.File;
import java.io.InputStream;

import org.jdom.Element;

/**
 * Creates the RSA key pair of this server in the crypt folder (SecurityConsts.CRYPT_PATH) with the
 * framework's TomCrypt tool, as the AES keys are created (see KeyDistribution). The response lists
 * the files of the pair.
 */
public class RequestCreateRsaKey implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "create-rsa-key";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		String keyFile = SecurityConsts.CRYPT_PATH + "/" + SecurityConsts.PAIR_IDENTIFIER;
		new EnhancedFile(keyFile).createFoldersForFile();

		Command command = new Command(new String[] { TomCryptCommandBlowfishEncryptFile.TOOL, "-action", "makekey", "-crypt", "rsa",
			"-keyfile", keyFile.replace("/", File.separator) });
		command.run();
		String output = command.getAllResult();

		String publicFile = SecurityConsts.CRYPT_PATH + "/" + SecurityConsts.CRYPT_PUBLIC_RSA_FILE;
		String privateFile = SecurityConsts.CRYPT_PATH + "/" + SecurityConsts.CRYPT_PRIVATE_RSA_FILE;
		if (!new EnhancedFile(publicFile).exists() || !new EnhancedFile(privateFile).exists())
		{
			throw new InfraException(null, "failed creating RSA key pair: " + output);
		}
		SecurityLogger.getLogger().fine("RSA key pair created in " + SecurityConsts.CRYPT_PATH);

		response.addContent(new Element("public-key-file").setText(publicFile));
		response.addContent(new Element("private-key-file").setText(privateFile));
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
