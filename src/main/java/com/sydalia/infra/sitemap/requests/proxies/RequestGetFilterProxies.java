package com.sydalia.infra.sitemap.requests.proxies;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.ProxiesCore;
import com.sydalia.infra.sitemap.core.ProxyFieldGetter;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class RequestGetFilterProxies implements InterfaceRequestXml {
    public static final String REQUEST_TYPE = "get-proxies-filter-list";

    @Override
    public void doWork(Element rootRequest, Element rootResponse) throws Throwable {

        int userId = XmlUtility.getChildTextMandatoryAsInt(rootRequest, "login-user-id");
        UiLanguage uiLanguage = new UiLanguage(rootRequest);
        ProxiesCore proxiesCore = new ProxiesCore(userId, uiLanguage, null);
        // Only proxies the user may view feed the filter values.
        DbProxies dbProxies = proxiesCore.getViewProxies();
        String fieldName = XmlUtility.getChildTextMandatory(rootRequest, "column-name");
        // Empty values are always left out of the filter list.
        printFilteredList(fieldName,rootRequest,rootResponse, true,dbProxies);

    }

    /**
     * Filters the proxies by the request and adds the list of values of the
     * given field to the response.
     *
     * @param fieldName   The name of the field to be retrieved.
     * @param request     The xml request.
     * @param response    The xml response.
     * @param removeEmpty If empty values should be left out.
     * @param dbProxies   The proxies to list.
     */
    private void printFilteredList(String fieldName, Element request, Element response,
                                   boolean removeEmpty, List<DbProxy> dbProxies) throws PssInternalException {
        UiLanguage language = new UiLanguage(request);

        // A copy is filtered so the proxies object loaded from ProxiesCore is not changed.
        LinkedList<DbProxy> list = new LinkedList<>();
        list.addAll(dbProxies);

        EnhancedList<DbProxy> results;

        results = new EnhancedList<>(list, new ProxyFieldGetter());
        // Only filtering and sorting are applied here; the list of distinct values for the column
        // is built from what remains.
        results.handleFilterSortAndPaging(request, true, false,false);

        // Returns the values of the requested column only, in the response language.
        Element xml = results.getList(fieldName, language, removeEmpty);

        response.addContent(xml);
    }


    @Override
    public InputStream getReturnedStream() throws Exception {
        // There isn't any stream in the response.
        return null;
    }
}
