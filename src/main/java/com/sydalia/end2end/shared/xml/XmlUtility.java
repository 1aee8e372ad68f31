/*
 * Adds JDOM helpers that read XML from files or strings with external entities disabled, write
 * documents as tab-indented text, and edit or query element trees addressed by backslash-separated
 * paths of child names. Every parse goes through newSafeBuilder; writeDocumentToFile uses
 * getDocumentAsString; mergeElements recurses and copies through setChild; getElementValueFromFile
 * parses, then delegates to the recursive getElementValueFromElement. All members are static and
 * share no mutable state.
 */
package com.sydalia.end2end.shared.xml;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Precise specific xml utility functions
 */
public class XmlUtility extends com.sydalia.shared.util.xml.XmlUtility
{
    /**
     * Convenience constant for use in 'paths' - it separates the
     * element names of a path.
     **/
    public static final String CURRENT_ELEMENT = "\\";

    
    /**
     * Used both to turn input strings into bytes and to encode written files.
     */
    static final String DEFAULT_ENCODING = "UTF-8";

    // builder that does not resolve external entities
    private static SAXBuilder newSafeBuilder()
    {
        SAXBuilder builder = new SAXBuilder();
        // With both entity features off, the parser does not fetch or inline external entities
        // declared in a DOCTYPE.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return builder;
    }
    
    public static Document getDocumentFromFile(String sFilePath)
            throws Exception
    {
        File    file = new File(sFilePath);
        Document d  = newSafeBuilder().build(file);

        return d;
    }

	public static Element getElementFromString(String str) throws Exception
	{
		// Only the root element is returned; it stays attached to the parsed Document.
		InputStream in = new ByteArrayInputStream(str.getBytes(DEFAULT_ENCODING));
		Document d = newSafeBuilder().build(in);
		return d.getRootElement();
	}

    public static String getDocumentAsString (Document doc)
            throws Exception
    {
        XMLOutputter xmlOutputter = new XMLOutputter();
        Format format = xmlOutputter.getFormat();
        // TRIM_FULL_WHITE drops all-whitespace text nodes, so re-indenting does not pile up old
        // indentation; empty elements are written as open/close tag pairs.
        format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
        format.setExpandEmptyElements(true);
        format.setIndent("\t");
        // A fixed "\n" gives the same output on every platform.
        format.setLineSeparator("\n");
        xmlOutputter.setFormat(format);
	    return xmlOutputter.outputString (doc);
    }

    public static String getContentAsString(Element e)
    {
        XMLOutputter xmlOutputter = new XMLOutputter();
        Format format = xmlOutputter.getFormat();
        format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
        format.setExpandEmptyElements(true);
        format.setIndent("\t");
        xmlOutputter.setFormat(format);
	    // Serializes only the element's children and text, not its own tags, and leaves the
	    // formatter's line separator unset, unlike getDocumentAsString.
	    return xmlOutputter.outputString (e.getContent());
    }

    public static void writeDocumentToFile(Document doc, String sFilePath)
            throws Exception
    {
        FileOutputStream    fos = new FileOutputStream(sFilePath);

        // The whole document is rendered to one string first, then written, replacing any existing
        // file content.
        fos.write (getDocumentAsString(doc).getBytes(DEFAULT_ENCODING));
        fos.close();
    } 


	public static Element setChild(Element eParent, String sChildName,
			Element eChild)
	{
		// Only the first child with this name is used; if none exists, an empty one is appended at
		// the end of eParent.
		Element eOrigChild = eParent.getChild(sChildName);
		if (eOrigChild == null)
		{
			eOrigChild = new Element(sChildName);
			eParent.addContent(eOrigChild);
		}

		// Copies eChild's content, so eChild stays with its own parent and is not moved; any
		// previous content of the target is replaced.
		eOrigChild.setContent(eChild.cloneContent());

		return eParent;
	}  // setChild()


	/**
	 * Copies into "to" only what it lacks: merging from <a><x>2</x><y>3</y></a> into
	 * <a><x>1</x></a> adds <y>3</y> and keeps x as 1.
	 */
	public static Element mergeElements(Element to, Element from, AppLogger logger)
	{
		List fromChildren = from.getChildren();

		// A null "to" yields null; "from" is read above, so it must not be null.
		if (to == null)
		{
			return null;
		}
		else if (fromChildren == null || fromChildren.size() == 0)
		{
			if (logger != null)
			{
				String sContentAsString =
					XmlUtility.getContentAsString(from);
				logger.fine("setting element '" + from.getName()
					+ "' to '" + sContentAsString + "'");
			}

			// we only want to set if we didn't have a child!
			if (to.getChildren().isEmpty())
				to.setContent(from.cloneContent());

			return to;
		}

		// Each child of "from" is matched by name against the first same-named child of "to";
		// missing ones are copied in, existing ones merged recursively.
		for (Iterator iter = fromChildren.iterator(); iter.hasNext();)
		{
			Element eFromChild = (Element) iter.next();
			Element eToChild = to.getChild(eFromChild.getName());
			if (eToChild == null)
			{
				if (logger != null)
				{
					String sContentAsString =
						XmlUtility.getContentAsString(eFromChild);
					logger.fine("setting element '" + eFromChild.getName()
						 + "' to '" + sContentAsString + "'");
				}
				setChild(to, eFromChild.getName(), eFromChild);
			}
			else
			{
				// The result is ignored because eToChild is changed in place.
				mergeElements(eToChild, eFromChild, logger);
			}
		}
		return to;
	} // mergeElements()


	/**
	 * Removes the descendant found at the given path.
	 * Returns false if no such descendant exists.
	 */
	public static boolean
	removeDescendant(Element from, String path)
	{
		// Lookup is done by the inherited getDescendant.
		Element elementToRemove = getDescendant(from, path);
		if (elementToRemove == null)
		{
			return false;
		}

		String name = elementToRemove.getName();
		// Removal is by name, so the parent's first child with that name is the one removed.
		elementToRemove.getParentElement().removeChild(name);
		return true;
	} // removeDescendant()
	
	
	public static void addDescendant(Element to, String path, List contentToAdd)
	{
		// StringTokenizer skips empty segments, so "a\\\\b" walks the same path as "a\\b".
		StringTokenizer tokenizer = new StringTokenizer(path, "\\");

		Element current = to;
		while (tokenizer.hasMoreTokens())
		{
			String currentName = tokenizer.nextToken();

			Element child = current.getChild(currentName);
			if (child == null)
			{
				child = new Element(currentName);
				current.addContent(child);
			}
			
			current = child;
		}
		
		// Replaces all content of the last element; for path "a\\b" on <r/> this yields
		// <r><a><b>content</b></a></r>, and an empty path targets "to" itself.
		current.setContent(contentToAdd);
	}
	
	/**
	 * The path's first segment must name "current" itself, not one of its children.
	 */
	public static String getElementValueFromElement(Element current, String tagPath)
	{
		String rootName;
		String restOfPath;
		
		int ix = tagPath.indexOf(CURRENT_ELEMENT);
		if (ix != -1)
		{
			rootName = tagPath.substring(0, ix);
			// The rest of the path, from the first separator on, goes through E2EUtils.trim with
			// the separator character before it is matched against children.
			restOfPath = E2EUtils.trim(tagPath.substring(ix), CURRENT_ELEMENT.charAt(0));
		}
		else
		{
			rootName = tagPath;
			restOfPath = null;
		}
		
		if (!current.getName().equals(rootName))
			return null;
		
		if (restOfPath == null)
		{
			// Empty text yields null, so an empty element counts as no match.
			return (current.getText().length() > 0 ? current.getText() : null);
		}
		
		List<Element> children = current.getChildren();
		// Depth-first: the first child subtree that returns a value wins, and later matching
		// branches are never checked.
		for (Element child : children)
		{
			String val;
			if ((val = getElementValueFromElement(child, restOfPath)) != null)
				return val;
		}
		
		return null;
	}

	public static String getElementValueFromFile(String sFilePath, String tagPath) throws Exception
	{
        // The file is parsed again on every call, so tagPath must start with the root element's
        // name.
        Document d = getDocumentFromFile(sFilePath);
		Element root = d.getRootElement();
		return getElementValueFromElement(root, tagPath);
	}

}    // class XmlUtility
