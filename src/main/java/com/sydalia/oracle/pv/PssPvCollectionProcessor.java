/*
 * Reads an optional collection description from a JDOM element, in which the children name,
 * collection-id and parameters may each be absent and each one present is checked before its value
 * is taken. The constructor fills local variables first and assigns the final fields only at the
 * end, so a validation failure throws before any field is set. A missing name gives null, a
 * missing id gives 0 and missing parameters give null. The manager in this package reads these
 * defaults to tell which fields a request supplied.
 */
package com.sydalia.oracle.pv;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.XmlUtilities;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Process Collection XML Request
 */
final class PssPvCollectionProcessor
{
    /**
     * The tag array and the flag array below are parallel: flag i says whether tag i must appear,
     * so both must keep the same length and order.
     */
    private static final String[] collectionElementsTags = new String[]
        {
            "name",
            "collection-id",
            "parameters"
        };
    private static final boolean[] collectionElementsMandatoryFlags = new boolean[]
        {
            false,
            false,
            false
        }; 

    /**
     * The name and collection-id elements are each checked against a single allowed attribute,
     * value.
     */
    private static final String[] collectionNameAttributes =
        new String[]{"value"};
    private static final String[] collectionIdAttributes =
        new String[]{"value"};

    //
    // Collections Fields
    //
    private final String collectionName;
    private final int collectionId;
    private final PssPvCollectionParametersProcessor collectionParameters;

    //
    // Constructors
    //
    
    public PssPvCollectionProcessor(final Element collectionElement)
    {
        PssOracleFpLoggers.guiLogger.fine("Starting...");

        String newCollectionName = null;
        int newCollectionId = 0;
        PssPvCollectionParametersProcessor newCollectionParameters = null;

        // The children are checked against the supported tags and flags before any of them is
        // read.
        XmlUtilities.validateElements(collectionElementsTags,
        							  collectionElementsMandatoryFlags,
        							  collectionElement.getChildren());

        final Element collectionNameElement =
            collectionElement.getChild("name");

        if (collectionNameElement != null)
        {
            XmlUtilities.validateAllAttributes(collectionNameAttributes,
                                               collectionNameElement
                                               .getAttributes());

            newCollectionName =
                collectionNameElement.getAttributeValue("value");
        }

        final Element collectionIdElement =
            collectionElement.getChild("collection-id");

        if (collectionIdElement != null)
        {
            XmlUtilities.validateAllAttributes(collectionIdAttributes,
                                               collectionIdElement
                                               .getAttributes());

            final Attribute valueAttr = collectionIdElement
                                        .getAttribute("value");

            try
            {
                // getIntValue throws DataConversionException for text such as "abc", which is
                // rethrown as the unchecked PssInspectRunTimeException. An explicit value of 0
                // can't be told apart from an absent collection-id, since 0 is also the default.
                newCollectionId = valueAttr.getIntValue();
            }
            catch (final DataConversionException dce)
            {
                throw new PssInspectRunTimeException(
                	"PssPvCollectionProcessor:PssPvCollectionProcessor - " +
                	"Illegal collection id",
                    dce);
            }
        }

        final Element collectionParametersElement =
            collectionElement.getChild("parameters");

        if (collectionParametersElement != null)
        {
            // The parameters element is parsed by its own processor, and any exception it throws
            // leaves this constructor unhandled.
            newCollectionParameters =
                new PssPvCollectionParametersProcessor(
                        collectionParametersElement);
        }

        // The final fields are assigned only here, after every check above has passed.
        collectionName = newCollectionName;
        collectionId = newCollectionId;
        collectionParameters = newCollectionParameters;
    }

    //
    // Getters
    //
    
    public String getCollectionName()
    {
        return collectionName;
    }

    public int getCollectionId()
    {
        return collectionId;
    }

    public PssPvCollectionParametersProcessor getCollectionParameters()
    {
        return collectionParameters;
    }
}
