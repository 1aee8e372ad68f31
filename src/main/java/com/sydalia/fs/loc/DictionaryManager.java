/*
 * Loads and holds translation tables for the whole process. A lazily created singleton maps each
 * lower-cased language name to a table of resource keys and texts read from XML files. addLang
 * parses a language's files only on its first request; after that it returns the stored tables and
 * ignores the files passed. setDict walks each XML tree to fill that language's table.
 */
package com.sydalia.fs.loc;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;

public class DictionaryManager {

    private static DictionaryManager theDictionary = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DictionaryManager getTheDictionary()
    {
        if (theDictionary == null)
            theDictionary = new DictionaryManager();
       
        return theDictionary;
    }    	

    protected Hashtable<String, Hashtable<Object, String>> hash = new Hashtable<String, Hashtable<Object, String>>();
    
    public synchronized Hashtable<String, Hashtable<Object, String>> addLang(String lang, String[] fileNameVec) 
    {
        try {
        	String language = EnhancedString.lower(lang);
        	
            if (hash.get(language) == null) {
                Hashtable<Object, String> langHash = null;
                
                // read the XML file and parse it 
                Element root = null;
		        // All files share one table, which is created and registered on the first file;
		        // later files add to it and overwrite any keys they repeat. An empty file list
		        // registers nothing.
		        for (int i=0; i<fileNameVec.length; i++) {
		            root = new XmlBuilder(fileNameVec[i]).getRoot();
		            
		            if (i==0) {
		                langHash = new Hashtable<Object, String>();
		            }
		            langHash = setDict(root, langHash);
		            if (i==0) {
		                hash.put(language, langHash);
		            }
		        }
            }
        }
        catch (PssInternalException exp) {
		    exp.printStackTrace();
		    // On a parse failure the caller gets a fresh empty map instead of the shared one,
		    // while tables that were already registered stay.
		    return new Hashtable<String, Hashtable<Object, String>>();
		}
		return hash;
    }
    
    private Hashtable<Object, String> setDict(Element root, Hashtable<Object, String> langHash)
    {
	    List<Element> list = XmlUtility.getChildren(root);
	    Element child;
		String name;
		String text;
		Integer key;
		for (int i=0; i<list.size(); i++) {
		    child = list.get(i);
		    // Only leaf elements become entries. The first character of the element name is
		    // dropped and the rest is the key: an Integer when it parses as one, else a String.
		    // For example, <t42> gives 42 and <kTitle> gives "Title". A one-character name leaves
		    // an empty key and is skipped.
		    if (child.getChildren().size()==0) {
			    name = child.getName();
			    name = name.substring(1); 
			    text = child.getText();
			    try {
				    if (name.length()>0) {
					    key = new Integer(Integer.parseInt(name));
				        langHash.put(key, text);
				    }		
			    }
			    catch (NumberFormatException exp) {
				    langHash.put(name, text);
			    }
		    } 
		    else {
		        langHash = setDict(child, langHash);
			}
	    }
	    return langHash;
    }


    public Hashtable<String, Hashtable<Object, String>> getHash()
    {
        return hash;
    }


    public static void main(String[] args)
    {
    }
}
