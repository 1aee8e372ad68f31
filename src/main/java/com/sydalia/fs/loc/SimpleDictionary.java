/*
 * Gives an object access to one language's table from a DictionaryManager. The setDict overloads
 * turn a language name plus a file name or suffix into a list of XML paths, addLang loads or
 * reuses that language, and the table returned is kept in langHash for the get methods. Lookups
 * never return null: a missing table or key yields "".
 */
package com.sydalia.fs.loc;

import com.sydalia.shared.util.files.TokFileList;

import java.io.File;
import java.util.Hashtable;

public class SimpleDictionary 
{
    protected static final String defaultLanguageDir = "products" + File.separator + "foresight" + 
                                                       File.separator + "etc" + File.separator + "language";
    protected static final String resourceFilePostfix = "txtResource.xml";
    
    protected Hashtable<Object, String> langHash;
    protected String language = "";

    public void setDict(String lang, DictionaryManager dict)
    {
        String langDir = defaultLanguageDir + File.separator + lang;
    	setDict(lang, getFiles(langDir, resourceFilePostfix), dict);
    }

    public void setDict(String lang, String fileName, DictionaryManager dict)
    {
    	String[] fileVec = new String[1];
    	fileVec[0] = defaultLanguageDir + File.separator + lang + File.separator + fileName;
    	setDict(lang, fileVec, dict);
    }

    /**
     * With isPostFix false, fileName is used as a complete path; with true, it is a suffix matched
     * against files in the language's directory.
     */
    public void setDict(String lang, String fileName, boolean isPostFix, DictionaryManager dict)
    {
    	if (!isPostFix)
    	{
    		String[] fileVec = new String[1];
        	fileVec[0] = fileName;
        	setDict(lang, fileVec, dict);
    	}
    	else
    	{
    		String langDir= defaultLanguageDir + File.separator + lang ;
    		setDict(lang, getFiles(langDir, fileName), dict); 
    	}
    }
    
    public void setDict(String lang, String[] fileNameVec, DictionaryManager dict)
    {
        // check if the languageHashtable already contains this language.
        // if yes retrieve the hashtable if no create a new one.
        Hashtable<String, Hashtable<Object, String>> hash = dict.addLang(lang, fileNameVec);
        
        // If addLang hit a parse error it returns an empty map, which leaves langHash null so
        // every lookup gives "".
        langHash = hash.get(lang);
        language = lang;
    }
    
    public String getLanguage()
    {
        return language;
    }

    /**
     * MultiLevelDictionary overrides this with ${...} expansion.
     */
    public String get(String key)
    {
        if (langHash != null) { 
          String tran = langHash.get(key);
          if (tran==null)
              return "";
          return tran;
        }
        return "";
    }

    public String get(int key)
    {
        if (langHash != null) {
          // Numeric element names are stored under Integer keys, so an entry read from <t12> is
          // found with get(12).
          String tran = langHash.get(new Integer(key));
          if (tran==null)
              return "";
          return tran;
        }
        return "";
    }

    private String[] getFiles(String dir, String filePostfix)
    {
    	TokFileList filesList = new TokFileList(dir, "", filePostfix, true);
    	File[] files = filesList.fileList();
    	String[] stringFiles = new String[files.length];
    	
    	for (int i = 0; i < files.length; i++)
    	{
    		stringFiles[i] = files[i].toString();
    	}
    	
    	return stringFiles;
    }
}
