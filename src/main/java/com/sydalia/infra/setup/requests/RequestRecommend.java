/*
 * Handles recommend requests redirected to the main server, one recommendation per recommend child
 * of the request. Each one resolves its source instance, reads the reason, server, name and
 * technology, turns the technology text into a TechnologyCode, and adds a RecommendDynamic built
 * from these and the element's parameters. Recommendations are handled independently: a failure is
 * logged and answered with success false while the rest continue, and the response holds one
 * recommend element per input, carrying its id and success flag.
 */
package com.sydalia.infra.setup.requests;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainRedirectedRequest;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.recommend.RecommendDynamic;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestRecommend extends MainRedirectedRequest {
    public static final String REQUEST_TYPE = "recommend";
    public static final String RECOMMEND = "recommend";
    public static final String SUCCESS = "success";

    /**
     * Holds the instance id as known to the sending proxy; getInstance translates it into the main
     * server's instance.
     */
    public static final String SOURCE_INSTANCE_PROXY_ID = "proxy-instance-id";
    
    public static final String RECOMMEND_SERVER = "recommend-server";
    public static final String RECOMMEND_NAME = "recommend-name";
    public static final String RECOMMEND_TECHNOLOGY = "recommend-tech";
    public static final String RECOMMEND_REASON = "recommend-reason";

    /**
     * @see com.sydalia.infra.main.core.threads.MainRedirectedRequest#getServiceId()
     */
    @Override
    protected String getServiceId() {
        return "in-setup-simple";
    }
    
    @Override
    protected String getRequestType() {
        return REQUEST_TYPE;
    }
    
    /**
     * @see com.sydalia.infra.main.core.threads.MainRedirectedRequest#realDoWork(int, org.jdom.Element, org.jdom.Element)
     */
    @Override
    protected void realDoWork(int sendingProxyId, Element request, Element response) throws PssInternalException {
        // The sending proxy is loaded once and shared by all recommendations in the request.
        DbProxy dbProxy = DbProxy.loadById(sendingProxyId, true);

        for (Element recommendXml : XmlUtility.getChildren(request, RECOMMEND)) {
            handleRecommend(recommendXml, dbProxy, response);
        }
    }
    
    private void handleRecommend(Element xml, DbProxy dbProxy, Element response) throws PssInternalException {
        // Read before the try block, so an exception from it is not caught here and stops the
        // remaining recommendations in realDoWork.
        String id = XmlUtility.getAttributeMandatory(xml, "id");
        String success;
        try {
            handleRecommendWorker(xml, dbProxy);
            success = "true";
        }
        catch (Exception e) {
            ExceptionHandler.logAndReturnXmlError(e, SetupLogger.getLogger());
            success = "false";
        }
        
        // For example, a failed recommendation with id 3 is answered as <recommend id="3"
        // success="false"/>.
        Element recommend = new Element(RECOMMEND);
        recommend.setAttribute("id", id);
        recommend.setAttribute(SUCCESS, success);
        response.addContent(recommend);
    }

    private void handleRecommendWorker(Element xml, DbProxy dbProxy) throws PssInternalException {
        
        // The instance is resolved first, so an unknown instance fails before the other fields are
        // read.
        DbInstance dbInstance = getInstance(xml, dbProxy);
        
        int reason = XmlUtility.getChildTextMandatoryAsInt(xml, RECOMMEND_REASON);
        String server = XmlUtility.getChildTextMandatory(xml, RECOMMEND_SERVER);
        String name = XmlUtility.getChildTextMandatory(xml, RECOMMEND_NAME);
        String technology = XmlUtility.getChildTextMandatory(xml, RECOMMEND_TECHNOLOGY);
        
        Parameters parameters = ParametersXml.produce(xml, true);

        TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(technology);
        
        RecommendDynamic recommend = new RecommendDynamic(reason, dbInstance, technologyCode, server, name, parameters);
        recommend.add();
    }

    /**
     * The element passed here is the single recommend element, not the whole request.
     */
    private DbInstance getInstance(Element request, DbProxy dbProxy) throws PssInternalException {
        // instance original proxy id
        int instanceIdProxy = XmlUtility.getChildTextMandatoryAsInt(request, SOURCE_INSTANCE_PROXY_ID);
        // original instance
        return DbInstance.loadByProxyAndTranslatedId(dbProxy, instanceIdProxy, true);
    }
}
