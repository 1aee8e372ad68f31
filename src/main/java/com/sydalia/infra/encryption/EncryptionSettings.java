/*
 * Reads and writes an XML settings file that maps key names, stored as element names, to key text.
 * Each getter reloads the whole file first. The current encryption is the name of the last child
 * element. createNewEntry appends a new element to the end of the file, so after the next load
 * that entry becomes the current one.
 */
package com.sydalia.infra.encryption;

import com.sydalia.infra.encryption.handlers.EncryptionHandler;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Element;

public class EncryptionSettings
{

    /**
     * Resolved once, when the class loads, against the communication root folder.
     */
    private static final String SETTINGS_FILE;

    static
    {
        SETTINGS_FILE = CommunicationRootFolder.getFullPath(
                "./infra/passwords/settings.xml");
    }

    /**
     * Key cache filled by loadSettings. Entries are only added or overwritten, never removed, so a
     * key dropped from the file stays here for the life of this instance.
     */
    private Hashtable<String, String> m_keys;

    private String m_currentEncryption;

    public EncryptionSettings()
    {
        m_keys = new Hashtable<String, String>();
    }

    private Element loadSettingsXml() throws PssInternalException
    {
        try
        {
            return new XmlBuilder(SETTINGS_FILE).getRoot();
        }
        catch (Exception e)
        {
            throw new InfraException(e, "failed getting encryption settings");
        }
    }

    private void saveSettingsXml(Element settings) throws PssInternalException
    {
        try
        {
            new XmlPrinter(settings).print(SETTINGS_FILE);
        }
        catch (Exception e)
        {
            throw new InfraException(e, "failed updating encryption settings");
        }
    }

    private void loadSettings() throws PssInternalException
    {
        Element root = loadSettingsXml();

        Element encryption = null;
        // When element names repeat, the later entry wins in m_keys. An empty root leaves
        // m_currentEncryption unchanged, which is null on a new instance.
        for (Iterator<?> encryptions = root.getChildren().iterator(); encryptions
                .hasNext();)
        {
            encryption = (Element) encryptions.next();
            m_keys.put(encryption.getName(), encryption.getText());
            m_currentEncryption = encryption.getName();

        }
    }

    public String getCurrentEncryption() throws PssInternalException
    {
        loadSettings();
        return m_currentEncryption;
    }

    public String getEncryptionKey(String name) throws PssInternalException
    {
        loadSettings();
        return m_keys.get(name);
    }

    public void createNewEntry(EncryptionHandler handler)
            throws PssInternalException
    {
        String keyName = handler.generateKeyName();
        String key = handler.generateKey();

        // Appends to the file's current content, not to m_keys, which this method does not update.
        Element settings = loadSettingsXml();

        settings.addContent(new Element(keyName).setText(key));

        saveSettingsXml(settings);
    }
}
