/*
 * Keeps a set of file actions keyed by file name, parsed from or written to the client's XML, with
 * an optional error from the reply. Subclasses fix the element tag, the ActionFile subclass to
 * create by reflection and which part of a UserResponse holds the matching set. Output and
 * traversal go through a copy sorted by file name, so the order does not depend on the hash map.
 * Sets can be merged, subtracted and moved into one another by name.
 */
package com.sydalia.shared.util.requests.progress.user.notify.actions.files;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageXml;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * Set of file actions exchanged with the client, with an
 * optional error. Each child element (<file>) holds the
 * data of one file.
 */
public abstract class ActionsFiles
{
    /**
     * Keyed by file name; adding a file whose name is already present replaces the earlier entry.
     */
    private HashMap<String, ActionFile> m_files;
    private UiMessage m_error;
    /**
     * Set only when parsing XML, so it stays null for sets built in code.
     */
    private String m_lastFileName;


    protected abstract  String getActionName();
    protected abstract Class<? extends ActionFile> getFileClass();
    public abstract ActionsFiles getFromResponse(UserResponse response);


    public ActionsFiles()
    {
        m_files = new HashMap();
    }


    public ActionsFiles(Element request) throws PssInternalException
    {
        m_files = new HashMap();

        // getActionName is called from this base constructor, before subclass fields are
        // initialised, so overrides must not rely on them; the ones here return literals.
        Element files = request.getChild(getActionName());
        if (files == null)
        {
            return;
        }

        m_error = UiMessageXml.getUiMessage(files, true, "error");

        // Every child element becomes a file of getFileClass(), in document order, so
        // m_lastFileName ends as the name of the last child.
        for (Iterator<?> filesIterator = files.getChildren().iterator(); filesIterator.hasNext();)
        {
            Element fileElement = (Element) filesIterator.next();
            addFile(fileElement);
        }
    }


    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void addFile(Element fileElement) throws PssInternalException
    {
        Class<? extends ActionFile> fileClass = getFileClass();

        Object fileObject;

        try
        {
            Class[] constructorParameters = {fileElement.getClass()};
            // getConstructor matches parameter types exactly, so each ActionFile subclass needs a
            // public constructor taking Element.
            Constructor<? extends ActionFile> constructor = fileClass.getConstructor(constructorParameters);

            Object[] constructorsAgruments = {fileElement};
            fileObject = constructor.newInstance(constructorsAgruments);
        }
        catch (Throwable e)
        {
            throw new InfraException(e, "error creating file object");
        }

        ActionFile file = (ActionFile) fileObject;
        addFile(file);
        m_lastFileName = file.getFileName();
    }


    public void addFile(String name,
                        String subFolderInSource,
                        boolean getFromCdInsteadOfUpdate,
                        String cdVersion,
                        String clientCd) throws PssInternalException
    {
        Class<? extends ActionFile> fileClass = getFileClass();
        Object fileObject;

        try
        {
            // Boolean.class rather than boolean.class: the subclass constructors declare a boxed
            // Boolean, and the boolean argument below is autoboxed to match.
            Class[] constructorParameters = {String.class, Boolean.class, String.class, String.class};
            Constructor<? extends ActionFile> constructor = fileClass.getConstructor(constructorParameters);

            Object[] constructorsAgruments = {name, getFromCdInsteadOfUpdate, cdVersion, clientCd};
            fileObject = constructor.newInstance(constructorsAgruments);
        }
        catch (Throwable e)
        {
            throw new InfraException(e, "error creating file object");
        }

        ActionFile file = (ActionFile) fileObject;

        addFile(file);
    }


    public void addFile(ActionFile file)
    {
        m_files.put(file.getFileName(), file);
    }


    public void addFiles(ActionsFiles files)
    {
        // Entries from files win over same-name entries here, and the same ActionFile objects end
        // up shared by both sets.
        m_files.putAll(files.m_files);
    }


    public void removeFiles(ActionsFiles files)
    {
        // Removal goes by name only, so an entry is removed even if its object differs from the
        // one in files.
        for (Iterator<?> names = files.m_files.keySet().iterator(); names.hasNext();)
        {
            String name = (String) names.next();
            m_files.remove(name);
        }
    }


    public void moveSuccessActions(ActionsFiles moveTo)
    {
        for (Iterator<?> files = m_files.values().iterator(); files.hasNext();)
        {
            ActionFile file = (ActionFile)files.next();

            moveTo.addFile(file);
            // Removing through the iterator lets the map be emptied while it is walked; afterwards
            // this set is empty and every entry lives in moveTo.
            files.remove();
        }
    }


    public void removeFileByName(String fileName)
    {
        m_files.remove(fileName);
    }


    public HashMap<String, ? extends ActionFile> getFiles()
    {
        // The live map is returned, so changes made by the caller change this set.
        return m_files;
    }


    public ActionFile getFile(String name)
    {
        return m_files.get(name);
    }


    private LinkedList<?> getSortedList()
    {
        // The values are copied and sorted by ActionFile.compareTo, that is by file name.
        LinkedList<ActionFile> sorted = new LinkedList();
        sorted.addAll(m_files.values());

        Collections.sort(sorted);

        return sorted;
    }


    public Element toXml() throws PssInternalException
    {
        // The error read from a reply is not written; only the sorted file elements are.
        Element result = new Element(getActionName());

        for (Iterator<?> files = getSortedList().iterator(); files.hasNext();)
        {
            ActionFile file = (ActionFile) files.next();
            result.addContent(file.toXml());
        }

        return result;
    }


    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();

        for (Iterator<?> files = getSortedList().iterator(); files.hasNext();)
        {
            ActionFile file = (ActionFile) files.next();
            result.append(file.toString() + "\n");
        }

        return result.toString();
    }


    public UiMessage getResult()
    {
        // Null when no error was parsed, including for sets built in code.
        return m_error;
    }


    public String getLastFile()
    {
        return m_lastFileName;
    }


    /**
     * Walks the sorted list: a null name yields the first file, and a found name yields the one
     * after it. With files a, b, c: null gives a, "a" gives b, and "c" gives null; an unknown name
     * or an empty set also gives null.
     */
    public ActionFile getFileAfter(String fileName) throws PssInternalException
    {
        boolean returnNext = false;
        if (fileName == null)
        {
            returnNext = true;
        }

        for (Iterator<?> files = getSortedList().iterator(); files.hasNext();)
        {
            ActionFile file = (ActionFile) files.next();
            if (returnNext)
            {
                return file;
            }

            if (file.getFileName().equals(fileName))
            {
                returnNext = true;
            }
        }

        return null;
    }
}
