package com.sydalia.infra.sitemap.requests.startpoint;

import com.sydalia.infra.sitemap.core.StartPointRoot;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

/**
 * The environments of the site map. When the GUI shows the environments empty
 * ("gui-empty-environments"), they are listed at environment level only, as a rowset, and the
 * instances of an environment are not listed either (see StartPointRoot.getInstances).
 */
public class RequestApplicationsSiteMap implements InterfaceRequestStreaming {
    public static final String REQUEST_TYPE = "get-env-site-map";
    public static final String GUI_EMPTY_ENVIRONMENTS = "gui-empty-environments";

    @Override
    public void writeStreamingResult(Element request, PrintStream output) throws Throwable {
        if (isGuiEmptyEnvironments(request)) {
            StartPointRoot.load(request).getEnvironments().print(request, output, true, true, "");
        } else {
            StartPointRoot.load(request).getEnvironments().printStandard(request, output);
        }
    }

    public static boolean isGuiEmptyEnvironments(Element request) throws PssInternalException {
        return XmlUtility.getChildTextAsBooleanWithDefault(request, GUI_EMPTY_ENVIRONMENTS, false);
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
