/*
 * Copies a distribution file named in the request into the staging folder under GUI_DISTRIBUTION.
 * It first checks the distribution source and validates the file name against the staging folder.
 * It then picks a database proxy: the main infrastructure proxy for new-fw requests, otherwise the
 * proxy of the named environment. The file is fetched through that proxy and copied to the staging
 * path.
 */
package com.sydalia.infra.setup.requests;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Element;

public class RequestCopyStagingToGui implements InterfaceRequestXml {
    public static final String REQUEST_TYPE = "copy-staging-to-gui";
    public static final String GUI_DISTRIBUTION = "products/gui/website/webapps/i3/distribution/";
    @Override
    public void doWork(Element request, Element response) throws Throwable {
        // check that distribution source is OK
        DistributionSource.verifyDistributionSourceOk();

        String fileName = XmlUtility.getChildTextMandatory(request, "file-name");
        boolean newFw   = XmlUtility.getChildTextAsBooleanWithDefault(request, "new-fw", false);
        // Computed before any proxy or file lookup, so a name that escapes the staging folder
        // fails without fetching anything.
        String stagingPath = getStagingPath(fileName);

        DbProxy dbProxy;
        // new-fw defaults to false when absent, and in that case the environment-name element is
        // required.
        if (newFw) {
            // no environment
            dbProxy = RegisteredProductInfrastructure.TYPE_MAIN.getProxy();
        }
        else {
            String environment = XmlUtility.getChildTextMandatory(request, "environment-name");
            dbProxy = DbEnvironment.loadByName(environment, true).getProxy();
        }

        File file = DistributionSource.getInstance().getFile(dbProxy, fileName, null, true);
        EnhancedFile sourceFile = new EnhancedFile(file.getAbsolutePath());
        sourceFile.copyToFile(stagingPath);
    }

    private static String getStagingPath(String fileName) throws IOException, PssInternalException {
        File stagingDir = new File(GUI_DISTRIBUTION + "staging/");
        String base = stagingDir.getCanonicalPath() + File.separator;
        // Canonical paths resolve ".." segments, so "../x.zip" resolves to the distribution folder
        // itself and does not start with base.
        String target = new File(stagingDir, fileName).getCanonicalPath();
        // base ends with a separator, so a sibling folder such as staging2 whose path shares the
        // prefix is still rejected.
        if (!target.startsWith(base)) {
            throw new InfraException(null, "file name outside of staging folder");
        }
        // Returns the relative path, which resolves against the working directory just as the
        // checked path did.
        return GUI_DISTRIBUTION + "staging/" + fileName;
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
