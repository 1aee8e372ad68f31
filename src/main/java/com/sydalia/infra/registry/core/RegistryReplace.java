/*
 * Renames a host name or IP address throughout the registry tree on disk. It walks the registry
 * directory recursively, renames files and directories whose names hold the old name as a whole
 * token, and rewrites matching element names and leaf texts inside every XML file it reaches.
 * perform sets IS_IP and then starts the walk from the registry root, so it must run before
 * replaceParamName is used. checkReqPattern is a separate guard that rejects mixing an IP with a
 * host name. Names starting with a digit are kept with a '__' prefix, since XML element names
 * cannot begin with a digit.
 */
package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.files.I3Paths;
import com.sydalia.shared.util.locking.LockingEngine;
import com.sydalia.shared.util.registry.ReqParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

/**
 * Replace name in all registry
 * This class works on i3 file systm (am aware to xml, and nodes (dirs,leafs)) 
 */
public class RegistryReplace{

	/**
	 * Both names must be non-empty: perform, checkReqPattern and the rename steps read charAt(0),
	 * which throws StringIndexOutOfBoundsException on an empty string.
	 */
	private String oldName="";
    private String newName="";
    
    /*this variable is true if the olg/new value match with ip pattern*/
    private boolean IS_IP = false;

    /**
     * Resolved relative to the working directory and ending with a separator; perform passes it as
     * the root of the walk.
     */
    private static final String DEFAULT_REGISTRY_SOURCE_PATH = I3Paths.toOsFormat("./products/i3fp/registry") + File.separatorChar;
   
    public RegistryReplace(String _oldName,String _newName){
    	oldName = _oldName;
    	newName  = _newName;
    }
    
    public void perform()throws Exception
    {
    	// A name counts as an IP when its first character is a digit. Either name being an IP sets
    	// IS_IP, which changes how '__'-prefixed names match in isCompitable.
    	if(((newName.charAt(0) >= '0')  && (newName.charAt(0) <= '9')) || (oldName.charAt(0) >= '0' && oldName.charAt(0) <= '9')) IS_IP=true;
    	replaceParamName(new File(DEFAULT_REGISTRY_SOURCE_PATH));
    }
    
    public void checkReqPattern()throws Exception{
    
         if((oldName.charAt(0) >= '0') && (oldName.charAt(0) <= '9') && ((newName.charAt(0) < '0') || (newName.charAt(0) > '9')) )
         {
         	throw new Exception("Illegal option !! stdin parameters pattern must be IP address --> IP address or host name --> host name");
         }
         
         if(!((oldName.charAt(0) >= '0') && (oldName.charAt(0) <= '9')) && ((newName.charAt(0) >= '0') && (newName.charAt(0) <= '9')) )
         {
          	throw new Exception("Illegal option !! stdin parameters pattern must be IP address --> IP address or host name  --> host name");
         }
    }
    
    /**
     * Returns true on every normal exit. Children are renamed before the descent, so the recursion
     * and file parsing use the renamed path. An entry with no children (an empty directory or a
     * plain file) only has its own name checked.
     */
    public boolean replaceParamName(File dir) throws Exception{
        
        File[] ChildrenFileList = null;
        File child = null;
        ChildrenFileList=dir.listFiles();
        int numOfChildren=0;
        if (ChildrenFileList!=null)
            numOfChildren = ChildrenFileList.length;

        //recursion over all files
        if(numOfChildren == 0){
        	if(isCompitable(getName(dir.getName()),oldName))
        	{
        		if(dir.isFile() && isXml(dir.getName()))
        		{
        			if(IS_IP)
             		{
        				// When the new name is an IP, the renamed entry gets the '__' prefix, e.g.
        				// "__10.0.0.2.xml". The whole entry name becomes newName, not just the
        				// part that matched.
        				if((newName.charAt(0) >= '0') && (newName.charAt(0) <= '9'))
        					dir.renameTo(new File(dir.getParent() + ReqParameters.getSystemSeparator() + "__"+newName +".xml"));
        				else
        					dir.renameTo(new File(dir.getParent() + ReqParameters.getSystemSeparator() + newName +".xml"));
		      		}
		     		else 
		      		{
		      			dir.renameTo(new File(dir.getParent() + ReqParameters.getSystemSeparator() + newName+".xml"));
		      		} 
        		}
        		else if(dir.isDirectory())
        	    {
        			if(IS_IP)
        			{
        				if((newName.charAt(0) >= '0') && (newName.charAt(0) <= '9'))
        					dir.renameTo(new File(dir.getParent() + ReqParameters.getSystemSeparator() + "__"+newName));
        				else 
        					dir.renameTo(new File(dir.getParent() + ReqParameters.getSystemSeparator() + newName));
        			}
       				else
       				{
       					dir.renameTo(new File(dir.getParent() + ReqParameters.getSystemSeparator() + newName));
       				}
        	    }
        	}
        	return true;
        }
        	
        if(ChildrenFileList == null)
            throw new Exception("Failed to replace new name "+ newName +". directory name : " + dir.getAbsolutePath() +" doesn't exist or failed to get directory files");
        
        for (int i=0; i<numOfChildren;i++){
            child=ChildrenFileList[i];
            if(isCompitable(getName(child.getName()),oldName))
             	{
             		if(child.isFile() && isXml(child.getName()))
             		{
             			if(IS_IP)
            			{
            				if((newName.charAt(0) >= '0') && (newName.charAt(0) <= '9'))
            					child = renameFile(child,child.getParent() + ReqParameters.getSystemSeparator() + "__" + newName +".xml");
            				else
            					child=renameFile(child,child.getParent() + ReqParameters.getSystemSeparator() + newName +".xml");
            			}
             			else 
             			{
             				child=renameFile(child,child.getParent() + ReqParameters.getSystemSeparator() + newName +".xml");
             			}
             		}
             		else if(child.isDirectory())
             		{
             			if(IS_IP)
            			{
            				if((newName.charAt(0) >= '0') && (newName.charAt(0) <= '9'))
            					child = renameFile(child,child.getParent() + ReqParameters.getSystemSeparator() + "__" + newName);
            				else
            					child=renameFile(child,child.getParent() + ReqParameters.getSystemSeparator() + newName);
            			}
             			else 
             			{
             				child=renameFile(child,child.getParent() + ReqParameters.getSystemSeparator() + newName);
             			}
             		}
             	}
            if(child.isDirectory()) replaceParamName(child); 
            else if(child.isFile() && isXml(child.getName()))
            {
            	// Every XML file under the tree is parsed and written back through the lock for
            	// its path, whether or not it was renamed or holds the old name.
            	Element fileRootNode =  replaceParamNameInFile(Utils.parseFile(child.getAbsolutePath()),newName);
            	Utils.writeFile(LockingEngine.get(child.getAbsolutePath()),fileRootNode, true);
            }
        }
        return true;
    } 
    
    /**
     * Returns a File for the target path, so the caller's later isDirectory and parse calls follow
     * the renamed entry.
     */
    private File renameFile(File file2rename,String _newName){
    	file2rename.renameTo(new File(_newName));
    	file2rename = new File(_newName);
    	return file2rename;
    }
    
    /**
     * Return true if we need to replace name in this string (node).
     */
    private boolean isCompitable(String oldStr,String newStr){
    	//handling for multiple ip in one name 
    	if(IS_IP)
    	{
    		if(oldStr.startsWith("__"))
			{
    			if(oldStr.equals("__" + newStr)||(oldStr.startsWith("__" + newStr) && isWholeName(oldStr, 2, newStr.length() + 2)))
    				return true;
    			else 
    				return false;
			}
    		else if(oldStr.equals(newStr)) return true;
    		else if(isStrContain(oldStr)) return true;
    		else return false;
    	}
    	
    	if(oldStr.equals(newStr)) return true;
    	else if(isStrContain(oldStr)) return true;
    	else return false;
    }
    
    private boolean isStrContain(String str2check){
    	
    	// Checks each occurrence, stepping one character on. For old "host1" in "host10,host1",
    	// index 0 fails because '0' follows it; index 7 is bounded by ',' and the end, so the
    	// result is true.
    	int index = str2check.indexOf(oldName);
		while(index!=-1)
		{
			if(isWholeName(str2check, index, index + oldName.length())) return true;
			index = str2check.indexOf(oldName, index + 1);
		}
		return false;
    }
    
    private boolean isWholeName(String str, int start, int end){
    	// A bound is either a string end or a character that is not a letter, digit or '-'; so
    	// '.', '_' and ',' all act as separators.
    	return (start == 0 || !isNameChar(str.charAt(start - 1))) && (end == str.length() || !isNameChar(str.charAt(end)));
    }
    
    private boolean isNameChar(char c){
    	return Character.isLetterOrDigit(c) || c == '-';
    }
    
    /**
     * Return only the name of the node
     */
    private String getName(String fullName){
    	
    	String name=null;
    	
    	if(isXml(fullName))
    	{
    		int lastIndex = fullName.indexOf("xml");
    		name = fullName.substring(0,lastIndex-1);
    		return name;
    	}
    	return fullName;
    }
    
    private boolean isXml(String fileName){
    	return (fileName.indexOf(".xml")!=-1)?true:false;
    } 
    
    /**
     * Recursive function for replace a name value in the registry
     * 
     * @return xml file already updated with the new name
     */
    private Element replaceParamNameInFile(Element rootNode,String str2set)
    {
        List<?> nodeChildrenList = new ArrayList<Object>();
        String _str2set = str2set;
        nodeChildrenList = rootNode.getChildren();
       
        // A leaf may have both its text and its name replaced. A branch only has its name
        // replaced, and then each child element is processed recursively.
        if((nodeChildrenList.isEmpty()))
        {
        	//Set request to leaf, we need to change the the leaf (node text value or node name)
        	if(isCompitable(rootNode.getText(),oldName)) setNewName(rootNode,true);
        	if(isCompitable(rootNode.getName(),oldName)) setNewName(rootNode,false);
        	return rootNode;
        }
        else
        {			 
        	//Set request to branch
        	if(isCompitable(rootNode.getName(),oldName)) setNewName(rootNode,false);
        	ListIterator<?> childsIter = nodeChildrenList.listIterator();
        	while (childsIter.hasNext())
        	{
                Element child = (Element) childsIter.next();
                replaceParamNameInFile(child,_str2set);
            }
            return rootNode;
        }
    }
    
    /**
     * Change the leaf (node value or node name)- for IP case, i need to build the string {__+New_value}
     */
    private void setNewName(Element node,boolean IS_TEXT_NODE)
    {
    	if (IS_TEXT_NODE)//node text replace
    	{
    		replace(node,true);
    	}
    	else//node name replace
    	{
    		replace(node,false);
    	}
    }
    
    /**
     * Replace OLD name with NEW name, according to the dirs pattern (ip/hostname rvesa versa)
     * Correctness: we assume that the old str exists in the node text or node name for change. 
     */
    private void replace(Element node, boolean IS_TEXT_NODE) {
	     int s = 0;
	     int e = 0;
	     String str = "";
	     String finishStr = "";
	     String str2replace = oldName;
	     String str2insert = newName;
		 StringBuffer result = new StringBuffer();
		    
	     if(IS_TEXT_NODE)//text node- __str
		     {
		    	 // Text starting with '__' is matched with the prefix included. The prefix is
		    	 // written back only when newName is an IP, so IP values keep the '__' form.
		    	 if(node.getText().startsWith("__"))//case: this text value start with __
    			 {
		    		 str2replace = "__"+oldName;
		    		 if((newName.charAt(0) >= '0') && (newName.charAt(0) <= '9')) str2insert = "__"+newName;
    			 }
	    		 str = node.getText();
			 }else{
		   		if(node.getName().startsWith("__"))//case: this name start with __
				{
		   			str2replace = "__"+oldName;
				}
		   		str = node.getName();
	    	}
	    	
	    	while((e = str.indexOf(str2replace, s)) >= 0) {
		        result.append(str.substring(s, e));
		        if(isWholeName(str, e, e + str2replace.length()))
		        {
		        	result.append(str2insert);
		        	s = e+str2replace.length();
		        }
		        else
		        {
		        	result.append(str.charAt(e));
		        	s = e+1;
		        }
	    	}
	    	result.append(str.substring(s));
	    	
	    	if(IS_TEXT_NODE)
	    	{
	    		node.setText(result.toString());
	    	}
	    	else
	    	{
	    		if((result.charAt(0) >= '0') && (result.charAt(0) <= '9'))//str start with ip, we need to add __
	    		{
	    			finishStr = "__" + result.toString();
	    		}
	    		else
	    		{
	    			finishStr = result.toString();
	    		}	
	    		node.setName(finishStr);
	    	}
	}
    
}
