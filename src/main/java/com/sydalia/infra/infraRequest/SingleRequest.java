package com.sydalia.infra.infraRequest;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.performance.Timer;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

/**
* SingleRequest.
*/
public class SingleRequest extends AbsRequestBuilder {
    private AbsRequestHolder m_requestHolder;
    private UserRequest theUser;
    private GlobalRequest m_global;

    /**
    * Constructor
    */
    public SingleRequest(UserRequest user) {
        theUser = user;
    }

    /**
     * set the global for the requests request.
     *
     * @param globalRequest to set.
     */
    public void setGlobalRequest(GlobalRequest globalRequest) {
        m_global = globalRequest;
    }

    /**
     * get the global for the requests request.
     *
     * @return global Request;
     */
    public GlobalRequest getGlobalRequest() {
        return m_global;
    }

    /**
     * prepare the request: store it and build its request holder by the request factory.
     *
     * @param requestElement a reqSingle request Element.
     */
    public void prepare(Element requestElement) throws Exception {
        // mark the main thread bypass according to the request
        MainThread.setMainThreadBypass(requestElement);

        setRequest(requestElement);

        // Throws ClassNotFoundException when the request's first child names no known holder.
        m_requestHolder = new RequestFactory().build(requestElement, theUser);
    }

    /**
     * insert the received element inside response element
     *
     * @param el element to wrap
     *
     * @return element respnse
     */
    private Element wrapResponse(Element el) throws PssInternalException {
        Element response = new Element("response");
        prepareResponse(response);
        return response.addContent(el);
    }

    /**
     * Perform the request by its request holder.
     *
     * @return the holder's response, wrapped in a response element unless singleNoWrap is set,
     * or an error element when the holder requires an admin user and the user is not one.
     */
    public Element perform() throws PssInternalException {
        super.perform();
       AbsRequestHolder holder = m_requestHolder;
  
        holder.setGlobalRequest(m_global);
        // Only holders that implement Access and return true from checkAccess are limited to admin
        // users; for other users, error 11355 is returned and the holder is never run.
        if ((m_requestHolder instanceof Access)){
          if (((Access)m_requestHolder).checkAccess() && (!theUser.checkIfUserIsAdmin())) {
            return wrapResponse(DBUtils.getErrorElement("11355"));
        }
        }
        
        Timer timer = new Timer("infra request: " + m_requestHolder.getClass().getName());
        Element el = m_requestHolder.perform();
        timer.logTime();
        // When singleNoWrap is set, the holder's element is returned as is, without the response
        // wrapper from prepareResponse.
        if (singleNoWrap) {
            return el;
        } else {
            return wrapResponse(el);
        }
    }

}
