package com.sydalia.nuf.web;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.main.MainInformation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.acegisecurity.ui.savedrequest.SavedRequest;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Spring Controller for the login page.
 *
 */
@Controller
public class LoginController {

    // members
    private static Log log = LogFactory.getLog(LoginController.class);

    /**
     * Builds the login page model: the swf to load, the application name, the last login error and
     * the main server URL.
     */
    @RequestMapping("/login.do")
    public ModelMap startHandler(HttpServletRequest request) {
        log.debug("[LoginController]::startHandler");

        ModelMap modelMap = new ModelMap();

        // base on request, maybe we want render some particular swf
        modelMap.addAttribute("swf", "nuf/flex/login.swf");

        // getting application name to show in the login
        String preciseApplicationName = getApplicationURL(request);
        // Expects the URI to start with /ux/. The first segment after it picks the name, so
        // /ux/tpm/index.html yields tpm, shown as tpmDashboard. A URI shorter than four characters
        // makes substring throw.
        int beginIndex = "/ux/".length();
        preciseApplicationName = preciseApplicationName.substring(beginIndex);
        preciseApplicationName = preciseApplicationName.split("/")[0];
        // Any other segment, including an empty one, is sent as the literal text NULL.
        if (preciseApplicationName.equals("tpm"))
        	preciseApplicationName = "tpmDashboard";
        else if (preciseApplicationName.equals("sapbw"))
        	preciseApplicationName = "sapBW";
        else if (preciseApplicationName.equals("j2ee"))
        	preciseApplicationName = "J2EE";
        else
        	preciseApplicationName = "NULL";
        
        modelMap.addAttribute("preciseApplicationName", preciseApplicationName);

        // getting login error message to show in the login page
        String loginErrorMsg = "";
        // The message is read only when login_error is present. If no exception is stored, it
        // stays empty.
        if (request.getParameter("login_error") != null) {
            HttpSession session = request.getSession();
            Throwable t = (Throwable)session.getAttribute("ACEGI_SECURITY_LAST_EXCEPTION");
            if (t != null) {
                loginErrorMsg = t.getMessage();
            }
        }
        modelMap.addAttribute("loginErrorMsg", loginErrorMsg);
        
        // getting url of MainServer if exists
        try {
	        // On the main server itself mainUrl stays empty. If the check throws, the attribute is
	        // left out of the model.
	        String mainUrl = "";
	        if (!MainInformation.isMainServer())
	        	mainUrl = getMainUrl(request);
	        modelMap.addAttribute("mainUrl", mainUrl);
        } catch (PssInternalException e) {
        	log.error("Failed to check for MainServer indication", e);
        }

        return modelMap;
    }

    /**
	 * Retrieves the URI of the saved request, or of the current request if none was saved
	 *
	 * @param request Request object reference
	 * @return String where we want to go after login
	 */
    private String getApplicationURL(HttpServletRequest request) {
    	String requestURI = request.getRequestURI();
    	
    	// Prefers the request saved before the login redirect, so the name reflects the page first
    	// asked for rather than /login.do.
    	SavedRequest savedRequest = (SavedRequest) request.getSession().getAttribute("ACEGI_SAVED_REQUEST_KEY");
    	if(savedRequest != null) {
    		requestURI = savedRequest.getRequestURI();
    	}
    	return requestURI;
    }

	/**
	 * Retrieves the URL of the MainServer
	 *
	 * @param request Request object reference
	 * @return String url of the MainServer + the requested application path,
	 *         empty string if requested not to be redirected
	 * @throws PssInternalException
	 */
    private String getMainUrl(HttpServletRequest request) throws PssInternalException {

    	// Values from the saved request override this request's URI and PROXY_GROUP.
    	String requestURI = request.getRequestURI();
    	String groupName = request.getParameter("PROXY_GROUP");

    	SavedRequest savedRequest = (SavedRequest) request.getSession().getAttribute("ACEGI_SAVED_REQUEST_KEY");
    	if (savedRequest != null) {
    		//check if requested to redirect to main server.
    		String[] doRedirect = savedRequest.getParameterValues("redirectToMain");
    		// Only the first redirectToMain value counts, compared ignoring case. Any value other
    		// than false still redirects.
    		if (doRedirect != null && doRedirect.length > 0 && "false".equalsIgnoreCase(doRedirect[0])) {
    			return "";
    		}

    		requestURI = savedRequest.getRequestURI();
    		String[] groupNames = savedRequest.getParameterValues("PROXY_GROUP");
	    	if (groupNames != null && groupNames.length > 0) {
	    		groupName = groupNames[0];
	    	}
    	}

    	// A missing group is passed on as an empty string.
    	if (groupName == null) {
    		groupName = "";
    	}

    	// The result is the main server base for the group plus the URI. getRequestURI carries no
    	// query string.
    	return MainInformation.getMainUrl(groupName) + requestURI;
    }



    
}
