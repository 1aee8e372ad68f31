package com.sydalia.shared.pw;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * Server class for execution of slice size functionality in the PW. The
 * implementing classes should implement the handleSliceSize method (see
 * method for details).
 */
public abstract class AbstractSliceSizeRequestHandler implements ServerClassInterface {

    /**
     * The list is an instance field never cleared, so a second call on the same handler appends to
     * the previous environments.
     */
    private ArrayList<Integer> m_envList = new ArrayList<Integer>(20); // arbitrary
                                                                       // size
    public static final String UPDATED_ENV_LIST = "updated-env-list";
    protected SliceSizeDataManager m_sliceSizeDataManager;

    /*
     * (non-Javadoc)
     * @see com.sydalia.shared.util.communication.ServerClassInterface#serverClassFunction(com.sydalia.shared.util.communication.ServerClassDataInterface)
     */
    public void serverClassFunction(ServerClassDataInterface myData)
            throws Exception {
        // prepares an error element structure
        Element rowsetElement = new Element("rowsets");
        // The error elements are built but never written to the output stream.
        Element errorElement = new Element("error");
        rowsetElement.addContent(errorElement);
        Element codeElement = new Element("code");
        errorElement.addContent(codeElement);

        Element rootElement = myData.getXml().getRootElement();
        // A request without free-parameters or updated-env-list throws a NullPointerException
        // below.
        Element freeParamsElement = rootElement.getChild("free-parameters");

        // retrieving list of environments
        String envListParameter = freeParamsElement
                .getChildText(UPDATED_ENV_LIST);
        // Each comma separated token must parse as an integer; blank tokens or spaces throw
        // NumberFormatException and abort the request.
        for (String envIdStr : envListParameter.split(",")) {
            m_envList.add(new Integer(envIdStr));
        }

        m_sliceSizeDataManager = SliceSizeDataManager.getInstance();
        // The shared data manager is refreshed before the subclass runs, so handleSliceSize sees
        // current data.
        m_sliceSizeDataManager.refresh();

        String response = handleSliceSize(m_envList);

        // A null answer is replaced by a 100 percent progress message so the client always gets a
        // progress reply.
        if (response == null) {
            // if user did not submit any progress message we have to do it...
            response = "+PROGRESS\n+100 100\n";
        }

        // The response is always written as UTF-8 bytes; the stream is not closed here.
        myData.getOutputStream().write(response.getBytes("UTF-8"));
    }

    /**
     * Method that is called to handle a slice size request.
     * 
     * @param envList
     *            - list of updated environments
     * @return - response message in the following format:
     *         +PROGRESS
     *         +<percentage> <avgSliceSize>
     *         
     *         if no progress is returned, the super class will return 100%
     *         progress. 
     */
    protected abstract String handleSliceSize(ArrayList<Integer> envList);

}
