/*
 * Backs a page for configuring a generated chart portlet through resource calls that return XML
 * strings to the client. A client first asks for data sources, then for the generator files of one
 * source, then for the SDK element of a chosen file. Preferences hold the state between these
 * calls: the file list cached under portletList, the built SDK XML under sdkObject, and the marker
 * under generated that processAction sets. Each resource handler reads or writes those preferences
 * and stores them before writing its reply.
 */
package com.sydalia.portal.portlets;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.exceptions.I3ServerResponseException;
import com.sydalia.portal.portlets.portletGenerator.GraphTypeNotSupport;
import com.sydalia.portal.portlets.portletGenerator.PortletFile;
import com.sydalia.portal.portlets.portletGenerator.SDKBuilder;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.shared.communication.EnvContainer;
import com.sydalia.portal.shared.communication.EnvUtil;
import com.sydalia.portal.shared.communication.UserLoginUtil;
import com.sydalia.portal.shared.sdk.SDKObject;
import com.sydalia.portal.wsinterface.WSResponse;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PortletMaker extends MainPortlet {

    protected final static Logger m_loggerPortletMaker = Logger
            .getLogger(PortletMaker.class.getName());
    public static final String SDKOBJECT = "sdkObject";
    public static final String GENERATED = "generated";
    public static final String RESULT = "result";
    public static final String FILES = "files";
    public static final String PORTLETLIST = "portletList";
    /**
     * Registry path of the generator-file folder; the query in getListPortletFiles uses the full
     * path, and the last segment is the element name under which the reply lists the files.
     */
    public static final String ASDREGISTRYFOLDER = "registry/products/gui/ASD";
    public static final String PORTLETSFILESFOLDERNAME = "portlet_generator_files";
    public static final String PORTLETSFILESFOLDER = ASDREGISTRYFOLDER + "/"
            + PORTLETSFILESFOLDERNAME;
    public static final String I3URL = "I3URL";

    /**
     * Rebuilds the SDK object from the XML kept under sdkObject. It returns null when that value
     * is absent, empty or cannot be parsed, and callers read null as "no SDK built yet".
     */
    @Override
    protected SDKObject getSdkObject(PortletPreferences pf) {
        String sdkObjectStr = pf.getValue(SDKOBJECT, null);
        if (sdkObjectStr != null && !"".equals(sdkObjectStr)) {

            try {

                Document sdkObjectXml = new SAXBuilder()
                        .build(new StringReader(sdkObjectStr));

                // The root is detached from its parsed Document because a JDOM element that still
                // has a parent cannot be attached elsewhere.
                Element root = (Element) sdkObjectXml.getRootElement().detach();
                return new SDKObject(root);
            } catch (Exception e) {
                // A parse failure is only logged at debug level and falls through to null, the
                // same result as a missing value.
                m_loggerPortletMaker.debug(
                        Util.getLoggerMessages("maker.failed.create.sdkObject"),
                        e);
            }
        }
        return null;
    }

    /**
     * Runs on the first display: it clears the generated marker so an earlier run leaves no trace,
     * then shows the edit page.
     */
    @Override
    protected void defualtFirstTimeOnScreen(RenderRequest renderRequest,
                                            RenderResponse renderResponse, PortletPreferences pf) throws IOException,
            PortletException {


        pf.setValue(GENERATED, null);
        pf.store();
        PortletRequestDispatcher prd = getPortletContext()
                .getRequestDispatcher("/jsp/PortletMakerEdit.jsp");
        prd.include(renderRequest, renderResponse);

    }

    /**
     * Saves all request parameters
     */
    @SuppressWarnings("unchecked")
    @Override
    public void processAction(ActionRequest req, ActionResponse res) throws IOException,
            PortletException {

        // Copies every submitted parameter into a preference under the same name, keeping only the
        // first value; for a=["x","y"] the preference a becomes "x".
        PortletPreferences pf = req.getPreferences();
        HashMap<String, String[]> map = new HashMap<String, String[]>();
        map.putAll(req.getParameterMap());
        Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String paramName = iter.next();
            String paramVal = map.get(paramName)[0];
            pf.setValue(paramName, paramVal);
        }

        // The marker is derived from sdkObject after the copy, so an sdkObject parameter sent in
        // this same request counts.
        String generated = pf.getValue(SDKOBJECT, null);


        // With an SDK object present the marker becomes "&generated=true", a ready-made
        // query-string fragment; without one it is the empty string.
        if (generated == null)
            generated = "";
        else
            generated = "&" + GENERATED + "=true";

        pf.setValue(GENERATED, generated);
        pf.store();
    }

    /**
     * Dispatches on the resourceId parameter; an id that matches none of the four names writes
     * nothing.
     */
    public void serveResource(ResourceRequest request, ResourceResponse response)
            throws PortletException, IOException {

        PortletPreferences pf = request.getPreferences();
        String resourceId = request.getParameter("resourceId");
        try {
            if ("getPrefProperties".equals(resourceId)) {
                getPrefProperties(pf, response);
            }
            if ("getDataSources".equals(resourceId)) {
                getDataSources(response);
            }
            if ("getPortletsList".equals(resourceId)) {
                getPortletsList(pf, request, response);
            }
            if ("getSDKElement".equals(resourceId)) {
                getSDKElement(pf, request, response);
            }

        } catch (GraphTypeNotSupport e) {
            // An unsupported graph type gets its own message; any other failure from a handler is
            // logged and answered with the general error text.
            m_loggerPortletMaker.error(Util.getLoggerMessages("maker.error.graph.not.support", new Object[]{resourceId}), e);
            writeErrorResponse(response, Util.getAnyResource("maker.error.graph.not.support", _resWebApp, _res));
        } catch (Exception e) {
            m_loggerPortletMaker.error(Util.getLoggerMessages("maker.error.serveResource", new Object[]{resourceId}), e);
            writeErrorResponse(response, Util.getAnyResource("maker.error.general", _resWebApp, _res));
        }

    }

    /**
     * build the sdk (sdkOjbect) and return the generated sdk
     *
     * @param pf
     * @param request
     * @param response
     * @throws Exception
     */
    private void getSDKElement(PortletPreferences pf,
                               ResourceRequest request, ResourceResponse response) throws Exception {
        // On a first call the SDK is built from the chosen generator file and its settings are
        // saved; on a later call the stored SDK is returned, merged with the user's field
        // settings.
        Element result = new Element(RESULT);
        SDKObject sdkObject = getSdkObject(pf);
        if (sdkObject != null) {
            //in case we got sdk object alredy eg. getting back to the page
            Element init = (Element) sdkObject.getInitXML().clone();
            // The cached init XML is cloned so removing and adding fields edits a copy and not the
            // SDK object's own element.
            String fileds = pf.getValue("fields", null);
            if (fileds != null) {
                //union the default field define for the dimension with selected dimension, caption, and width from user
                //note : we could not use the fields element from users at it might be old one from the previous dimension
                Element defaultFields = init.getChild("fields");
                init.removeChild("fields");
                // The merge keeps the default fields of the current dimension and copies onto them
                // only the user's choices whose ids match; see getUnionFileds.
                Element filedsElement = getUnionFileds(defaultFields, Util.getElementFromString(fileds));
                init.addContent(filedsElement.detach());
                // The merged init XML replaces the stored SDK object, so the next getSdkObject
                // call already sees the user's fields.
                pf.setValue(SDKOBJECT, Util.getStringFromElement(init));
                pf.store();
            }
            result.addContent(init);
            String resultXml = Util.getStringFromElement(result);
            response.getWriter().write(resultXml);
        } else {
            String dataSourceName = request.getParameter("dataSourceName");
            String wsName = request.getParameter("_wsName");
            String portletFileId = request.getParameter("portletFileName");
            // Looks the chosen file up in the list that getPortletsList cached, so that call must
            // come first; the file is read at the path portletFileId/portletFileId inside that
            // list.
            Element portletEntry = Util.getElementFromString(pf
                    .getValue(PORTLETLIST, ""))

                    .getChild(portletFileId);
            Element fileXML = portletEntry != null ? portletEntry.getChild(portletFileId) : null;

            if (fileXML != null) {
                String portletName = fileXML.getAttributeValue("name");
                if (portletName != null) {
                    // The title key takes the request locale, so for en_US it becomes
                    // portlet-setup-title-en_US, and the custom-title flag turns it on.
                    pf.setValue("portlet-setup-title" + "-"
                                    + request.getLocale().getLanguage() + "_"
                                    + request.getLocale().getCountry(),
                            portletName);
                    pf.setValue("portlet-setup-use-custom-title", "true");
                    pf.store();
                }


                SDKBuilder builder = new SDKBuilder(fileXML);
                try {

                    // The environment is resolved through the builder's env id; when none is
                    // found, envId and proxyId keep their previous values.
                    EnvUtil envUtil = new EnvUtil(dataSourceName, wsName, "*");
                    EnvContainer envContainer = envUtil
                            .getEnvById(builder.getEnvId());
                    if (envContainer != null) {
                        pf.setValue("envId", envContainer.getEnvId());
                        pf.setValue("proxyId", envContainer.getProxyId());
                    }
                    pf.setValue("loginUserId", UserLoginUtil
                            .getLoginUserId(dataSourceName, wsName));
                    pf.setValue(I3URL, fileXML.getChildText("i3_URL"));
                    // All values set in this block are written by one store, so none of them is
                    // saved if any step before the store throws.
                    pf.setValue(SDKOBJECT, builder.toString());
                    pf.store();
                    result.addContent(builder.getSDK());

                } catch (Exception e) {
                    // clear the stored sdk object
                    pf.setValue(SDKOBJECT, "");
                    // Emptying sdkObject makes getSdkObject return null next time, so a later call
                    // builds the SDK again instead of reusing a broken one.
                    pf.store();
                    // create error element
                    result = Util.createErrorElement("1000",
                            "xml File not found");
                }
            } else {

                // clear the stored sdk object
                pf.setValue(SDKOBJECT, "");
                // A file id absent from the cached list gets the same reset and the same error
                // code 1000 as a failed build.
                pf.store();
                // create error element
                result = Util.createErrorElement("1000", "xml File not found");
            }
            String resultXml = Util.getStringFromElement(result);
            response.getWriter().write(resultXml);

        }
    }

    /**
     * Marks each default field is-default="false", then for every user field with the same id sets
     * it to "true" and copies caption and width. Defaults A, B, C and a user field B with caption
     * Sales and width 120 give A and C false and B true with Sales and 120. User fields whose ids
     * are not among the defaults are dropped, and the defaults element itself is changed and
     * returned.
     */
    @SuppressWarnings("unchecked")
    private Element getUnionFileds(Element defaultFields,
                                   Element newFields) {
        List<Element> dfileds = defaultFields.getChildren();
        for (Element dfield : dfileds) {
            dfield.setAttribute("is-default", "false");
        }

        List<Element> nfileds = newFields.getChildren();
        for (Element nfield : nfileds) {
            for (Element dfield : dfileds) {
                if (dfield.getAttributeValue("id").equals(nfield.getAttributeValue("id"))) {
                    dfield.setAttribute("is-default", "true");
                    String caption = nfield.getAttributeValue("caption");
                    dfield.setAttribute("caption", caption);
                    String width = nfield.getAttributeValue("width");
                    dfield.setAttribute("width", width);
                }
            }
        }
        return defaultFields;
    }

    /**
     * write the list of portlet generator files to the client and store the full list in the preferences
     *
     * @param pf
     * @param request
     * @param response
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private void getPortletsList(PortletPreferences pf,
                                 ResourceRequest request, ResourceResponse response) throws Exception {

        String dataSourceName = request.getParameter("dataSourceName");
        String wsName = request.getParameter("_wsName");

        List<PortletFile> portletFilesList = getListPortletFiles(request,
                dataSourceName, wsName);

        Element files = new Element(FILES);
        // Each file is given in two forms: a short element sent to the client and a full element
        // kept in preferences for getSDKElement.
        Element filesToSave = new Element(FILES);
        for (PortletFile portletFile : portletFilesList) {
            files.addContent(portletFile.getPortletFileElement());
            filesToSave.addContent(portletFile.getPortletFileElementFull());
        }
        Element result = new Element(RESULT);
        result.addContent(files);

        String resultXml = Util.getStringFromElement(result);

        //write the files list back to preference, so we could use it later
        pf.setValue(PORTLETLIST, Util.getStringFromElement(filesToSave));
        // The full list is stored before the reply is written, so a later getSDKElement call can
        // find any file the client was shown.
        pf.store();
        response.getWriter().write(resultXml);
    }

    /**
     * return all datasources and adaptars to write back to the client
     *
     * @param response
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    private void getDataSources(ResourceResponse response) throws IOException {
        Element dataSources = new Element("data-sources");

        // Adapters named i3v85, i3v8 or DBAdapter are skipped, so their data sources never reach
        // the client.
        for (Element adapter : AdaptersUtil.getAdaptersList()) {
            if (adapter.getName().equals("i3v85") || adapter.getName().equals("i3v8") || adapter.getName().equals("DBAdapter"))
                continue;

            List<Element> adapterList = AdaptersUtil
                    .getDataSourcesForAdapter(adapter.getName());
            for (Element datasource : adapterList) {
                // Each data source is cloned because it still belongs to the adapter list and
                // cannot be moved under data-sources; the clone also carries the adapter name as
                // _wsName, which the client sends back with later requests.
                Element clone = (Element) datasource.clone();
                clone.setAttribute("_wsName", adapter.getName());
                dataSources.addContent(clone);
            }
        }
        Element result = new Element(RESULT);
        result.addContent(dataSources);
        String resultXml = Util.getStringFromElement(result);
        response.getWriter().write(resultXml);
    }

    /**
     * Write the view, comment, legend position, size and fields properties from the preference
     *
     * @param pf
     * @param response
     * @throws IOException
     */
    private void getPrefProperties(PortletPreferences pf,
                                   ResourceResponse response) throws IOException {

        Element result = new Element(RESULT);
        Element prefProperties = new Element("prefProperties");
        Element view = new Element("_view");
        view.setText(pf.getValue("_view", ""));
        Element comment = new Element("_comment");
        comment.setText(pf.getValue("_comment", ""));
        Element legendPosition = new Element("_legendPosition");
        legendPosition.setText(pf.getValue("_legendPosition", ""));
        Element objectWidth = new Element("_objectWidth");
        objectWidth.setText(pf.getValue("_objectWidth", ""));
        Element objectHeight = new Element("_objectHeight");
        objectHeight.setText(pf.getValue("_objectHeight", ""));
        // Stored fields XML is sent first when present; the five fixed elements follow and are
        // empty when their preference is unset.
        String fields = pf.getValue("fields", "");
        if (fields != null && !"".equals(fields)) {
            Element fieldsElement = (Element) Util.getElementFromString(fields).detach();
            if (fieldsElement != null)
                prefProperties.addContent(fieldsElement);
        }
        prefProperties.addContent(view);
        prefProperties.addContent(comment);
        prefProperties.addContent(legendPosition);
        prefProperties.addContent(objectWidth);
        prefProperties.addContent(objectHeight);
        result.addContent(prefProperties);
        String resultXml = Util.getStringFromElement(result);
        response.getWriter().write(resultXml);

    }

    /**
     * Loads the registry query template from the classpath, points it at the generator folder and
     * sends it to the adapter. The file URL is decoded because its path may contain escapes such
     * as %20.
     */
    private List<PortletFile> getListPortletFiles(ResourceRequest request,
                                                  String dataSourceName, String wsName) throws Exception {
        try {
            String registryQuery = Util.getStringFromElement(Util
                    .getXmlElementFromFile(URLDecoder.decode(Util
                            .getResourceURLFromClassLoader(
                                    "I3RegistryQuery.xml").getFile(), "UTF-8")));
            // The marker !~path!~ in the template is where the folder path goes.
            registryQuery = registryQuery.replace("!~path!~", PORTLETSFILESFOLDER);

            PortletPreferences pf = request.getPreferences();
            // _wsName is stored before the call because getWSResponse reads the adapter name from
            // the preferences and passes their whole map on.
            pf.setValue("_wsName", wsName);
            pf.setValue("dataSource", dataSourceName);
            pf.store();
            WSResponse wsResponse = getWSResponse(pf, registryQuery);

            Element res = Util.getElementFromString(wsResponse.getResponse());
            // The reply lists each file as an element named by its id with a child of the same
            // name that holds the name and date attributes.
            List<Element> listFiles = res
                    .getChild("get")
                    .getChild(PORTLETSFILESFOLDERNAME)
                    .getChildren();
            List<PortletFile> list = new ArrayList<PortletFile>();
            for (Element file : listFiles) {
                // The date attribute is parsed as a long; a non-numeric value throws
                // NumberFormatException, which the catch below does not handle, so serveResource
                // answers with the general error.
                PortletFile portletFile = new PortletFile(
                        file.getName(),
                        file.getChild(file.getName()).getAttributeValue("name"),
                        Long.valueOf(file.getChild(file.getName())
                                .getAttributeValue("date")), file.getChild(file
                        .getName()));
                list.add(portletFile);
            }
            // The order comes from PortletFile's natural ordering.
            Collections.sort(list);
            return list;
        } catch (I3ServerResponseException e) {
            // A registry error gives an empty list, so the client sees no files instead of an
            // error.
            m_loggerPortletMaker.debug(Util
                    .getLoggerMessages("maker.error.regisrty"), e);
            return new ArrayList<PortletFile>();
        }
    }

    /**
     * @return Response response from WS; an I3ServerResponseException is thrown if an error occurs
     */
    @SuppressWarnings("unchecked")
    protected WSResponse getWSResponse(PortletPreferences pf, String adapterParam)
            throws I3ServerResponseException, DataSourceNotFoundException,
            AdapterNotFoundException {
        // Calls the adapter at its default address and checks three failure cases in turn: no
        // reply, a non-zero adapter error code, and an error element inside the server's get
        // result. Each one throws I3ServerResponseException with a message looked up from the
        // resources.
        WSResponse resData = null;

        String wsName = pf.getValue("_wsName", null);
        String wsAddress = AdaptersUtil
                .getAdapterDefaultAddress(wsName);
        // request the data from the WS
        resData = Util.getDataFromWS(wsName, wsAddress, pf.getMap(),
                adapterParam);

        // make sure we got response from the server
        if (resData == null) {
            String errorMessage = _res.get("error.request.general");
            throw new I3ServerResponseException(errorMessage);
        }

        // check for adapter error
        String errorCode = resData.getErrorCode();
        // An error code of "0" means success, so only other codes raise an error.
        if (errorCode != null && !errorCode.equals("0")) {


            String errorMessage = Util.getAnyResource(errorCode, _resWebApp, _res);
            // The lookup returns the code itself when no message is defined for it, and then the
            // general request error is used instead.
            if (errorCode.equals(errorMessage))
                errorMessage = _res.get("error.request.general");

            throw new I3ServerResponseException(errorMessage);
        }

        // in some cases the adapter might not return error, but the server might
        // so lets go thru the result and see if we can get the
        // error code and message
        Element res = Util.getElementFromString(resData.getResponse());

        //check if error come from thw server, if yes throw exception with the error description
        if (res.getChild("get") != null && res.getChild("get").getChild("error") != null) {
            // This second check covers errors the server reports in its XML while the adapter
            // returned code 0.
            errorCode = Util.getElementFromString(resData.getResponse()).getChild("get").getChild("error").getChildText("code");
            if (errorCode != null && !errorCode.equals("0")) {


                String errorMessage = Util.getAnyResource(errorCode, _resWebApp, _res);


                throw new I3ServerResponseException(errorMessage);
            }
        }

        return resData;
    }

}
