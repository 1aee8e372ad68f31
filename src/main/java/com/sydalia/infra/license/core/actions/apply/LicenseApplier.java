/*
 * Applies a license given either inline in a request or as a file on disk, which may be plain XML
 * or a zip archive. Every path ends in loadLicense, which reads the operation attribute, decrypts
 * the body when it is flagged encrypted and hands the element to the chosen LicenseOperation. File
 * and parse problems are reported as InfraException with numbered errors.
 */
package com.sydalia.infra.license.core.actions.apply;

import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jdom.Element;

public class LicenseApplier
{
    /**
     * This attribute on the license root marks its text as encrypted; when it is absent, the text
     * is treated as not encrypted.
     */
    public static final String ENCRYPTED = "encrypted";
    public final static int ERROR_INVALID_LICENSE_FILE = 11260;

    public void applyLicenseFromRequest(Element request) throws PssInternalException
    {
        // Inline content takes precedence, and the file element is looked at only when
        // license-content is absent.
        Element licenseContent = request.getChild("license-content");
        if (licenseContent == null)
        {
            String licenseFileName = getLicenseFileName(request);
            applyLicenseFile(licenseFileName);
        }
        else
        {
            loadLicense(licenseContent);
        }
    }

    private String getLicenseFileName(Element request) throws PssInternalException
    {
        if (request != null)
        {
            Element file = request.getChild("file");
            if (file != null)
            {
                String fileName = file.getAttributeValue("name");
                // A non-empty name attribute on a file child is required; any missing piece falls
                // through to the single error below.
                if ((fileName != null) && (!fileName.equals("")))
                {
                    return fileName.trim();
                }
            }
        }
        throw new InfraException(null, "license file name missing in request");
    }

    public void applyLicenseFile(String licenseFileName) throws PssInternalException
    {
        File licenseFile = new File(licenseFileName);
        if (!licenseFile.exists())
        {
            InfraException e = new InfraException(11256, "license file not found");
            e.setParameter("file-name", licenseFileName);
            throw e;
        }
        Element license = getLicenseFromFile(licenseFile);
        loadLicense(license);
    }

    private Element getLicenseFromFile(File licenseFile) throws PssInternalException
    {
        try
        {
            // The suffix check is case-sensitive, and any other name is parsed directly as XML.
            if (licenseFile.getPath().endsWith(".zlc"))
            {
                return new XmlBuilder(getZippedInputStream(licenseFile)).getRoot();
            }
            else
            {
                return new XmlBuilder(licenseFile).getRoot();
            }
        }
        catch (Exception e)
        {
            // This catches every exception, including the numbered errors from
            // getZippedInputStream, so all read failures surface as error 11257 with the original
            // as cause.
            InfraException infraException = new InfraException(e, "load license failed");
            infraException.setErrorNumber(11257);
            infraException.setParameter("file-name", licenseFile.getName());
            throw infraException;
        }
    }

    private InputStream getZippedInputStream(File zippedFile) throws PssInternalException
    {
        try
        {
            ZipFile zipFile = new ZipFile(zippedFile);
            Enumeration<?> enumeration = zipFile.entries();
            // Only the first entry of the archive is read; an archive with no entries falls
            // through to error 11259.
            if (enumeration.hasMoreElements())
            {
                ZipEntry entry = (ZipEntry) enumeration.nextElement();
                return new BufferedInputStream(zipFile.getInputStream(entry));
            }
        }
        catch (IOException e)
        {
            InfraException licensesException = new InfraException(e, "Failed retrieving license from zip file : " + zippedFile.getName());
            licensesException.setErrorNumber(11258);
            licensesException.setParameter("file-name", zippedFile.getName());
            throw licensesException;
        }
        UiMessage message = new UiMessage(11259);
        message.setParameter("file-name", zippedFile.getName());
        throw new InfraException(message);
    }


    private void loadLicense(Element license) throws PssInternalException
    {
        // The operation is read from the outer element before decryption, so that attribute has to
        // sit outside the encrypted text.
        LicenseOperation operation = LicenseOperation.getOperation(license);
        boolean encrypted = XmlUtility.getAttributeAsBooleanWithDefault(license, ENCRYPTED, false);
        if (encrypted)
        {
            String text = license.getText().trim();
            // Wrapping the text in a root element lets decrypted text with several top-level
            // elements parse as one document.
            text = "<root>" + new I3Encrypt().decrypt(text) + "</root>";
            Element content = XmlBuilder.loadString(text).getRoot();
            // The encrypted text is replaced by the decrypted children. removeContent detaches
            // them from the temporary root, which JDOM requires before they can be added to
            // another parent.
            license.removeContent();
            license.addContent(content.removeContent());

        }
        operation.handle(license);
    }
}
