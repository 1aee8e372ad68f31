/*
 * Merges a service-init XML file on upgrade. The delivered file at m_newFile is read together with
 * the installed file at m_oldFile. Entries the installed file has beyond a baseline
 * (m_previousClassPath, m_previousJvmOptions) are carried into the new tree, and the new file is
 * then rewritten in place. Class-path entries are semicolon-separated text, and JVM options are
 * option children of jvm-options. In both cases the added entries are found by removing the
 * baseline entries from the installed list; each added entry is then inserted at its installed
 * index when that index still fits, or appended otherwise.
 */
package com.sydalia.infra.update.core.api;

import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.jdom.Element;

public class UpdateServiceInit
{
	public static final String OPTION_ELEMENT = "option";
	public static final String CLASS_PATH_ELEMENT = "class-path";
	public static final String JVM_OPTIONS_ELEMENT = "jvm-options";
    private Element m_previousClassPath;
    private Element m_previousJvmOptions;
    private String m_oldFile;
    private String m_newFile;

    /**
     * Both baseline arguments are XML text; each is parsed and only its root element is kept
     * before delegating.
     */
    public UpdateServiceInit(String oldFile, String newFile, String previousClassPath, String previousJvmOptions) throws PssInternalException
	{
		this(oldFile, newFile, XmlBuilder.loadString(previousClassPath).getRoot(), XmlBuilder.loadString(previousJvmOptions).getRoot());
    }

    public UpdateServiceInit(String oldFile, String newFile, Element previousClassPath, Element previousJvmOptions)
	{
        m_previousClassPath = previousClassPath;
        m_previousJvmOptions = previousJvmOptions;
        m_oldFile = oldFile;
        m_newFile = newFile;
    }

	public void update() throws PssInternalException
	{
		update(true, true);
	}

    /**
     * Both files are loaded before anything changes, only the tree read from m_newFile is
     * modified, and it is printed back over m_newFile, while m_oldFile is only read. With both
     * flags false the new file is still reprinted from its parsed tree.
     */
    public void update(boolean updateClasspath, boolean updateOptions) throws PssInternalException
    {
        Element newServiceInit = new XmlBuilder(m_newFile).getRoot();
        Element currentServiceInit = new XmlBuilder(m_oldFile).getRoot();

		if (updateClasspath)
		{
			updateClassPath(newServiceInit, currentServiceInit);
		}
		if (updateOptions)
		{
			updateJvmOptions(newServiceInit, currentServiceInit);
		}
        new XmlPrinter(newServiceInit).print(m_newFile);
    }

    private void updateJvmOptions(Element newServiceInit, Element currentServiceInit)
    {
        LinkedList<String> previousOptions = getOptionsList(m_previousJvmOptions);
		LinkedList<String> currentAddedOptions = getOptionsList(currentServiceInit.getChild(JVM_OPTIONS_ELEMENT));
		LinkedList<String> newOptions = getOptionsList(newServiceInit.getChild(JVM_OPTIONS_ELEMENT));

        // removeAll drops every occurrence of each baseline option, leaving only what the
        // installed file added on top of the baseline; newOptions is then edited in place and
        // finally rebuilt as XML.
        currentAddedOptions.removeAll(previousOptions);
        addOptions(newOptions, currentAddedOptions, currentServiceInit);
        updateJvmOptionsElement(newServiceInit, newOptions);
	}

    private void updateJvmOptionsElement(Element newServiceInit, LinkedList<String> newOptions)
    {
        // The old jvm-options element is detached and a fresh one is appended, so jvm-options ends
        // up as the last child of the root, listing the options in newOptions order.
        Element jvmOptions = newServiceInit.getChild(JVM_OPTIONS_ELEMENT);
        jvmOptions.detach();
        jvmOptions = new Element(JVM_OPTIONS_ELEMENT);
        for (String option : newOptions)
        {
            jvmOptions.addContent(new Element(OPTION_ELEMENT).setText(option));
        }
        newServiceInit.addContent(jvmOptions);
    }

    private void addOptions(LinkedList<String> newOptions, LinkedList<String> currentAddedOptions, Element currentServiceInit)
	{
		LinkedList<String> currentOptions = getOptionsList(currentServiceInit.getChild(JVM_OPTIONS_ELEMENT));
		for (String option : currentAddedOptions) // customers added options
		{
			if (!shouldAddOption(newOptions, option))
			{
				continue;
			}
			// The position comes from the full installed list, not the added-only list. Example:
			// installed [-a, -b, -Xc] gives -Xc index 2; with newOptions [-a, -d] (size 2) it is
			// inserted at 2, the end, and with size 1 it is appended.
			int index = currentOptions.indexOf(option);
			if (index >= 0 && index <= newOptions.size())
			{
				newOptions.add(index, option);
			}
            else
            {
				newOptions.add(option);
			}
		}
	}

	private boolean shouldAddOption(LinkedList<String> newOptions, String option)
	{
		// Exact duplicates are skipped. An option with '=' or a -D prefix, or an -X option, may
		// instead overwrite a matching new option in place, and then false keeps it from being
		// added a second time.
		if (newOptions.contains(option))
		{
			return false;
		}
		if (option.indexOf("=") != -1 || option.startsWith("-D"))
		{
			return handleDOption(newOptions, option);
		}
		if (option.startsWith("-X"))
		{
			return handleXOption(newOptions, option);
		}
		return true;
	}

	private boolean handleXOption(LinkedList<String> newOptions, String option)
	{
		// Options shorter than four characters are added without looking for a prefix match.
		if (option.length() < 4)
		{
			return true;
		}
		// The prefix is the text before the first digit: -Xmx512m splits into [-Xmx, 12m], so the
		// prefix is -Xmx and a new -Xmx256m is replaced by -Xmx512m. With no digit the split
		// yields the whole option, so only a new option starting with the entire text is replaced.
		Pattern pattern = Pattern.compile("[0-9]");
		int matchIndex = option.length();
		String[] matches = pattern.split(option, 2);
		if (matches.length > 0)
		{
			matchIndex = matches[0].length();
		}
		String prefix = option.substring(0, matchIndex);
		int index = getIndexByPrefix(newOptions, prefix);
		if (index == -1)
		{
			return true;
		}
		newOptions.set(index, option);
		return false;
	}

	private int getIndexByPrefix(LinkedList<String> newOptions, String prefix)
	{
		for (String newOption : newOptions)
		{
			if (newOption.startsWith(prefix))
			{
				return newOptions.indexOf(newOption);
			}
		}
		return -1;
	}

	private boolean handleDOption(LinkedList<String> newOptions, String option)
	{
		// An option without '=', such as -Dflag, has no name to match on and is simply added.
		int equalIndex = option.indexOf("=");
		if (equalIndex == -1)
		{
			return true;
		}
		// The name is everything before the first '=', and the search appends '=', so -Dfoo=1
		// replaces -Dfoo=2 but not -Dfoobar=2.
		String optionName = option.substring(0, equalIndex);
		int index = getIndexByPrefix(newOptions, optionName + "=");
		if (index == -1)
		{
			return true;
		}
		newOptions.set(index, option);
		return false;
	}

	/**
	 * Collects the text of each direct option child in document order; it is used for the
	 * baseline, installed and new jvm-options elements alike.
	 */
	private LinkedList<String> getOptionsList(Element previousClassPath)
    {
        LinkedList<String> options = new LinkedList<String>();
		for (Object child : previousClassPath.getChildren(UpdateServiceInit.OPTION_ELEMENT))
		{
			Element option = (Element) child;
			options.add(option.getText());
		}
		return options;
	}

    private void updateClassPath(Element newServiceInit, Element currentServiceInit)
    {
        LinkedList<String> previousJars = getJarsList(m_previousClassPath.getText());
        LinkedList<String> currentAddedJars = getJarsList(currentServiceInit.getChildText(CLASS_PATH_ELEMENT));
        LinkedList<String> newJars = getJarsList(newServiceInit.getChildText(CLASS_PATH_ELEMENT));

        // Same scheme as for JVM options, but an added jar is skipped only on an exact match; jars
        // get no prefix replacement.
        currentAddedJars.removeAll(previousJars);
        addJars(newJars, currentAddedJars, currentServiceInit);
        // The merged list is written back with ';', the same separator getJarsList splits on.
        newServiceInit.getChild(CLASS_PATH_ELEMENT).setText(new EnhancedList<String>(newJars).toNiceString(";"));
	}

    private void addJars(LinkedList<String> newJars, LinkedList<String> currentAddedJars, Element currentServiceInit)
	{
		LinkedList<String> currentJars = getJarsList(currentServiceInit.getChildText(CLASS_PATH_ELEMENT));
		for (String jar : currentAddedJars)
		{
			if (newJars.contains(jar))
			{
				continue;
			}
			int index = currentJars.indexOf(jar);
			if (index >= 0 && index <= newJars.size())
			{
				newJars.add(index, jar);
			}
            else
            {
				newJars.add(jar);
			}
		}
	}

	private LinkedList<String> getJarsList(String classPath)
    {
        // StringTokenizer skips empty tokens, so an empty class path gives an empty list and a
        // ';;' between jars is ignored.
        StringTokenizer tokenizer = new StringTokenizer(classPath, ";");
        LinkedList<String> jars = new LinkedList<String>();
		while (tokenizer.hasMoreTokens())
		{
			jars.add(tokenizer.nextToken());
		}
		return jars;
	}
}
