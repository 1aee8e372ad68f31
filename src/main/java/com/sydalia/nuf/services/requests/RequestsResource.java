package com.sydalia.nuf.services.requests;

import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.InputStream;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * RequestsResource - loads request templates from the class path and fills in their parameters.
 */
public class RequestsResource {
    /**
     * Looks for a request against the class path.
     *
     * @param requestName The name of the request including the path.
     * @return The contents of the XML request.
     * @throws RequestResourceException Request resource special exception.
     */
    public String getRequest(String requestName) throws RequestResourceException {
        try {
            String filePath = requestName;
            // The name is resolved from the class path root, so it takes no leading slash. A
            // missing resource gives a null stream.
            InputStream inStream = getClass().getClassLoader().getResourceAsStream(filePath);
            return new EnhancedInputStream(inStream).loadToString();
        } catch (Exception e) {
            throw new RequestResourceException("Unable to read data from the request file", e);
        }
    }

    /**
     * Loads a request from the class path and fills its content with the passed in parameters.
     *
     * @param requestName The name of the request including the path.
     * @param parameters  The map of parameters and their values.
     * @return The contents of the XML request.
     * @throws RequestResourceException Request resource special exception.
     */
    public String getRequest(String requestName, Map<String, String> parameters) throws RequestResourceException {
        String request = getRequest(requestName);
        // Placeholders look like !~name!~, and every occurrence is replaced. The key is used as a
        // regular expression, so keys must hold no regex metacharacters. Placeholders with no map
        // entry stay in the text unchanged.
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            String k = parameter.getKey();
            // A null value blanks the placeholder.
            String v = parameter.getValue() != null ? parameter.getValue() : "";
            v = Matcher.quoteReplacement(v); // escapes $ and \ so they are taken literally by replaceAll
            request = request.replaceAll("!~" + k + "!~", v);
        }

        return request;
    }
}
