/*
 * Answers the file-location request with the local path of a distribution file for the given
 * proxy. When the first lookup does not find the file, copyFileToI3fp transfers it from the DVD
 * path named in the request. The file is then looked up again and its path is returned in the path
 * element.
 */
package com.sydalia.infra.setup.requests;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.InputStream;

import org.jdom.Element;

public class RequestFileLocation implements InterfaceRequestXml {
    public static final String REQUEST_TYPE = "file-location";
    public static final String FILE = "file";
    public static final String PROXY = "proxy";
    public static final String PATH = "path";
    public static final String DVD = "dvd";

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }

    @Override
    public void doWork(Element request, Element response) throws Throwable {

        // Optional: getChildText returns null when the dvd element is absent, which selects the
        // branch in copyFileToI3fp that transfers nothing.
        String dvd = request.getChildText(DVD);

        String fileName = XmlUtility.getChildTextMandatory(request, FILE);
        int proxyId = XmlUtility.getChildTextMandatoryAsInt(request, PROXY);
        DbProxy dbProxy = DbProxy.loadById(proxyId, true);

        // The first lookup may return null; only then is a transfer attempted, and the second
        // lookup passes true as its last argument.
        File file = DistributionSource.getInstance().getFile(dbProxy, fileName, null, false);
        if (file == null) {
            copyFileToI3fp(fileName, dvd, dbProxy);
            file = DistributionSource.getInstance().getFile(dbProxy, fileName, null, true);
        }
        response.addContent(new Element(PATH).setText(file.getPath()));
    }

    /**
     * Makes the file available for the proxy, transferring it from the DVD path when one is given.
     *
     * @param fileName
     * @param dvd
     * @param proxy
     * @throws PssInternalException
     */
    public static void copyFileToI3fp(String fileName, String dvd, DbProxy proxy) throws PssInternalException {
        // Without a DVD path nothing can be copied, so availability is only checked again and
        // error 11331 is thrown, naming the file, when it is still missing. Called from doWork,
        // this repeats the lookup that just failed, so it throws unless the file appeared in
        // between.
        if (dvd == null) {
            File file = DistributionSource.getInstance().getFile(proxy, fileName, null, false);
            if (file == null) {
                InfraException e = new InfraException(11331, "add -installation-cd-path agrument");
                e.setParameter("file", fileName);
                throw e;
            }
        }
        else {
            // The file is described against the main server and sent to the target proxy with
            // extraction turned off, so it arrives as a single file, using the DVD path as the
            // transfer source.
            DbServer main = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();

            TransferredFile file = new TransferredFile(main, null, fileName);
            file.setExtract(false);
            TransferredFiles files = new TransferredFiles();
            files.addFile(file);

            files.prepareAndTransfer(null, 0, FileExtractEventType.INSTALL, dvd, null, proxy);
        }
    }
}
