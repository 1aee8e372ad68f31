package com.sydalia.autodiscovery.detectors;

import com.sydalia.autodiscovery.topology.Instance;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Wraps the entire XML message.
 */
public class I3XMLDetectorResponse extends AbstractDetectorResponse
{

    // Elements
    private static final String DETECT_RESPONSE = "detectResponse";
    private static final String SERVERS = "servers";
    private static final String INSTANCES = "instances";
    private static final String ERROR = "error";
    private static final String CODE = "code";
    private static final String DESCRIPTION = "description";
    private static final String PARAMETERS = "parameters";
    private static final String PARAMETER = "parameter";

    // Attribs
    private static final String NAME = "name";
    private static final String TECHNOLOGY = "technology";
    private static final String VALUE = "value";

    /**
     * Constructor for the i3 xml message.
     */
    public I3XMLDetectorResponse()
    {

    }

    /**
     * Constructor for the i3 xml message.
     * 
     * @param technology
     *            The technology.
     */
    public I3XMLDetectorResponse(String technology)
    {
        super(technology);
    }

    /**
     * Serializes the response as a detectResponse document: an error element that is always
     * present, followed by a servers element. With no error the code is "0" and the description is
     * "No error".
     */
    public String toString()
    {
        // Create the root element
        Element rootElement = new Element(DETECT_RESPONSE);

        // Create the xml document
        Document doc = new Document(rootElement);

        // Create the error segment of the doc
        Element errorElement = new Element(ERROR);

        // The error code element
        Element codeElement = new Element(CODE);

        // The description element
        Element descriptionElement = new Element(DESCRIPTION);

        // The parameters element
        Element parametersElement = new Element(PARAMETERS);

        I3Error error = getI3Error();
        if (error == null)
        {
            // There is no error.
            codeElement.setText("0");
            descriptionElement.setText("No error");
        }
        else
        {
            // There is an error.
            codeElement.setText(error.getErrorCode());
            descriptionElement.setText(error.getDescription());

            Map<?, ?> errorParams = error.getErrorParams();
            if (errorParams != null)
            {
                // Add all the parameters
                Iterator<?> iter = errorParams.entrySet().iterator();
                while (iter.hasNext())
                {
                    Element parameterElement = new Element(PARAMETER);
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
                    // The casts assume String keys and values; any other type in the map throws
                    // ClassCastException here.
                    Attribute attribute = new Attribute(NAME, (String) entry.getKey());
                    parameterElement.setAttribute(attribute);
                    attribute = new Attribute(VALUE, (String) entry.getValue());
                    parameterElement.setAttribute(attribute);
                    parametersElement.addContent(parameterElement);
                }
            }
        }

        // Build the xml tree for the error element
        errorElement.addContent(codeElement);
        errorElement.addContent(descriptionElement);
        errorElement.addContent(parametersElement);
        rootElement.addContent(errorElement);

        Element serversElement = new Element(SERVERS);

        Map<String, List<Instance>> instances = getInstances();
        if (instances != null)
        {

            /*
             * For every server create a server element then for every list of instances under the server create an instances element then an
             * instance element for every instance.
             */
            Iterator<?> serversIter = instances.entrySet().iterator();
            while (serversIter.hasNext())
            {
                Map.Entry<?, ?> serverEntry = (Map.Entry<?, ?>) serversIter.next();
                // Each server gets its own server element. Its instances element is only added
                // when that server's list is not null.
                String serverName = (String) serverEntry.getKey();
                Element serverElement = new Element("server");
                Attribute attribute = new Attribute(NAME, serverName);
                serverElement.setAttribute(attribute);
                serversElement.addContent(serverElement);

                List<Instance> instancesList = instances.get(serverName);
                if (instancesList != null)
                {
                    /*
                     * Add instances list under the server when the list is not null.
                     */

                    Element instancesElement = new Element(INSTANCES);
                    serverElement.addContent(instancesElement);

                    // add single instance to xml
                    // iterate over ordered collection
                    Collections.sort(instancesList);
                    Iterator<?> instancesIter = instancesList.iterator();
                    while (instancesIter.hasNext())
                    {
                        Instance instance = (Instance) instancesIter.next();
                        Element instanceElement = instance.toElement();
                        // add the technology name as attribute to each instance
                        String technologyName = getTechnology();
                        // With no technology set, the instance elements go out without a
                        // technology attribute.
                        if (technologyName != null)
                        {
                            attribute = new Attribute(TECHNOLOGY, technologyName);
                            instanceElement.setAttribute(attribute);
                        }

                        instancesElement.addContent(instanceElement);
                    }
                }

            }
        }
        
        rootElement.addContent(serversElement);

        // output xml document
        return new XMLOutputter().outputString(doc);
    }

}
