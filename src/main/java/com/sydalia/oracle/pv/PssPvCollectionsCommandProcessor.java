/*
 * Checks a command element and keeps its value attribute as the command string. The attribute is
 * mandatory, and its value must be exactly one of four lowercase tags. The match uses a Vector
 * built once from the tag array, so it is case-sensitive, and a value such as "Create-Collection"
 * or "create-collection " makes the constructor throw PssInspectRunTimeException.
 */
package com.sydalia.oracle.pv;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.XmlUtilities;

import java.util.Arrays;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

final class PssPvCollectionsCommandProcessor
{
    /**
     * Parallel arrays: the single value attribute is flagged as mandatory.
     */
    private static final String[] collectionsCommandAttributesTags = new String[]
        {
            "value"
        };
    private static final boolean[] collectionsCommandAttributesMandatoryFlags = new boolean[]
        {
            true
        };

    private static final String[] collectionsCommandTags = new String[]
        {
            "create-collection",
            "delete-collection",
            "stop-collection",
            "update-collection"
        };
    //
    // Special set of collection command Tags
    //
    private static final Vector collectionCommandTagsVector =
        new Vector(Arrays.asList(collectionsCommandTags));

    //
    // CollectionsCommand Fields
    //
    private final String collectionsCommand;

    //
    // Constructors
    //
    
    //
    // command is defined as:
    //     <command value="cmd">
    // where valid command is one word among (being the "cmd"):
    //     * create-collection
    //     * update-collection
    //     * delete-collection
    //     * stop-collection
    //
    // case is relevant; all commands are lowercase.
    //
    public PssPvCollectionsCommandProcessor(final Element collectionsCommandElement)
    {
        PssOracleFpLoggers.guiLogger.fine("Starting...");
        
        XmlUtilities.validateAttributes(collectionsCommandAttributesTags,
                                        collectionsCommandAttributesMandatoryFlags,
                                        collectionsCommandElement
                                        .getAttributes());

        final Attribute valueAttr = collectionsCommandElement.getAttribute("value");
        // The value is logged before it is checked, so rejected commands also appear in the log.
        PssOracleFpLoggers.guiLogger.fine("Attribute value is " + valueAttr.getValue());
        
        String newCollectionsCommand = valueAttr.getValue();

        // This check runs after attribute validation, so valueAttr is read only once the mandatory
        // value attribute has been checked.
        if (!collectionCommandTagsVector.contains(newCollectionsCommand))
        {
            throw new PssInspectRunTimeException(
            	"PssPvCollectionsCommandProcessor:PssPvCollectionsCommandProcessor - " +
            	"Invalid collection command " + newCollectionsCommand);
        }
        
        collectionsCommand = newCollectionsCommand;
    }

    //
    // Getters
    //
    public String getCollectionsCommand()
    {
        return collectionsCommand;
    }
}
