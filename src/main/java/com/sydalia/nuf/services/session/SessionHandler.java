package com.sydalia.nuf.services.session;

import com.sydalia.nuf.services.communication.i3.CommunicationServiceException;
import com.sydalia.nuf.services.communication.i3.I3CommunicationService;
import com.sydalia.nuf.services.requests.RequestResourceException;
import com.sydalia.nuf.services.requests.RequestsResource;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;

/**
 * SessionHandler - this class is responsible for starting and ending a session against the server
 */
public class SessionHandler {
    // request parameter names
    private static final String USER_ID = "user-id";
    /**
     * These names must match the !~name!~ placeholders in the request templates.
     */
    public static final String SESSION_ID = "session-id";
    public static final String SERVICE_ID = "service-id";

    /**
     * Null until startSession has read a response.
     */
    private String m_sessionId;
    private String m_userId;
    private String m_serviceId;

    /**
     * The constructor of the SessionHandler.
     *
     * @param userId    The user id.
     * @param serviceId The service id to start the session against.
     */
    public SessionHandler(String userId, String serviceId) {
        m_userId = userId;
        m_serviceId = serviceId;
    }

    /**
     * Starts a new session.
     *
     * @throws CommunicationServiceException The communication exception.
     * @throws RequestResourceException      The request resource special exception.
     */
    public void startSession() throws CommunicationServiceException, RequestResourceException {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(USER_ID, m_userId);
        parameters.put(SERVICE_ID, m_serviceId);

        // The response must hold response/session-id under its root. With no response element,
        // getChild returns null and the next line throws NullPointerException. With no session-id
        // child, the id stays null.
        Document responseStartSession =
                I3CommunicationService.sendAndReciveXml(new RequestsResource().getRequest("requests/StartSessionRequest.xml",
                        parameters));

        // set the session id that we got
        m_sessionId = responseStartSession.getRootElement().getChild("response").getChildText("session-id");
    }

    /**
     * Ends a session.
     *
     * @throws CommunicationServiceException The communication exception.
     * @throws RequestResourceException      The request resource special exception.
     */
    public void endSession() throws CommunicationServiceException, RequestResourceException {
        // If startSession never ran, the session id is null and its placeholder is sent empty. The
        // response is not examined.
        Map<String, String> parameters = new HashMap<String, String>();

        parameters.put(USER_ID, m_userId);
        parameters.put(SERVICE_ID, m_serviceId);
        parameters.put(SESSION_ID, m_sessionId);

        I3CommunicationService.sendAndReciveXml(new RequestsResource().getRequest("requests/EndSessionRequest.xml",
                parameters));
    }

    /**
     * Get the session id.
     *
     * @return The session id.
     */
    public String getSessionId() {
        // Null before startSession, or if the response carried no session-id.
        return m_sessionId;
    }
}
