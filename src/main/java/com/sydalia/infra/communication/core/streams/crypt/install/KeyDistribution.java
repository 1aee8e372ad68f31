/*
 * Rewrites the crypt configuration file at CryptStreamFactory.CONFIG_FILE in a single write. The
 * file holds a reload header, a new crypt entry of the requested type, and the CryptStreamFactory
 * singleton's current crypt moved under an expiry timestamp. For the aes type, createAESKey runs
 * an external tool that makes a key file named after that timestamp and returns the XML fragment
 * pointing to it. Any other type gets an empty crypt element.
 */
package com.sydalia.infra.communication.core.streams.crypt.install;

import com.sydalia.infra.communication.core.streams.crypt.CryptStreamFactory;
import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;

import org.jdom.Element;

/**
 * This class hold the logic for creating (or updating) cryption files
 * The physical location of files is based on cryption module definition.
 */
public class KeyDistribution {

  static public void updateLocalCryptFolder(String cryptType, boolean i3fpStartup) throws PssInternalException
  {
    String newValid;
    String data;
    // security -- allow twenty years (this is the 'old expires')
    long delayExpirationTime = 1000L * 60L * 60L * 24L; // after waiting a day
    long counter = 1000L * 60L * 60L * 24L * 365L * 20L;
    // At startup the old crypt's expiry is set twenty years in the past (now plus reload time
    // minus 630,720,000,000 ms), so it is already expired. Otherwise it expires one day after the
    // next reload.
    long oldExpires = System.currentTimeMillis() + CryptStreamFactory.getInstance().getReloadTime() - counter;
    if (!i3fpStartup)
    {
      oldExpires= System.currentTimeMillis() + CryptStreamFactory.getInstance().getReloadTime() + delayExpirationTime;
    }
    // The same millisecond value names the new key file and becomes the old crypt's expires
    // attribute.
    newValid = new Long(oldExpires).toString();
    data = "<crypts reload=\"" + CryptStreamFactory.getInstance().getReloadTime() + "\" >\n<!-- WARNING: do not change this file manually -->\n";
    data = data + "<install-crypt type=\"simple\" />\n";
    data = data + "<crypt type=\"" + cryptType + "\">\n";
    if (cryptType.equalsIgnoreCase("aes"))
    {
      data = data + createAESKey(newValid);
    }
    data = data + " </crypt>\n";
    // Take the previous crypt and attach it in the 'for future use' place
    Element currentCrypt = XmlBuilder.loadString("<crypt type=\"" + CryptStreamFactory.getInstance().getType() + "\" />").getRoot();
    Element currentCryptData = CryptStreamFactory.getInstance().getCryptConfiguration();
    if (currentCryptData != null)
    {
      // A JDOM element can have only one parent, so it must be detached from the factory's tree
      // before addContent accepts it.
      currentCryptData.detach();
      currentCrypt.addContent(currentCryptData);
    }
    currentCrypt.setAttribute("expires",new Long(newValid).toString());
    currentCrypt.setAttribute("expires-nice-gmt",PsDateFormat.formatGMT(oldExpires));
    data = data + new XmlPrinter(currentCrypt).toString() + "\n";
    data = data + "</crypts>\n";
    EnhancedFile st = new EnhancedFile(CryptStreamFactory.CONFIG_FILE);
    st.createWithData(data);
  }

  static private String createAESKey(String name) throws PssInternalException
  {
    String keyName = name + ".aes";
    String cmd = "." + File.separator + "infra" + File.separator + "bin" + File.separator +
                       "psin_tomcrypt_test -action makekey -crypt aes -keyfile " +
                       "infra" + File.separator + "listener" + File.separator + "etc" + File.separator + "crypt" + File.separator +keyName;
    try
    {
      Command command = new Command(cmd);
      command.run();
      // A command failure is rethrown as an unchecked SecurityException, not as
      // PssInternalException.
      command.getAllResult();
    }
    catch (PssInternalException e)
    {
      throw new SecurityException("error running cmd to create key", e);
    }
    String result = "<aes>\n";
    // The key-file path uses forward slashes here, while the command above used File.separator.
    result = result + "\t<key-file>infra/listener/etc/crypt/" + keyName + "</key-file>\n";
    result = result + "</aes>\n";
    return result;
  }
}
