package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.LockingEngine;
import com.sydalia.shared.util.locking.SafeFile;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.registry.RegistryUtils;
import com.sydalia.shared.util.registry.ReqParameters;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Comment;
import org.jdom.Element;

/**
 * the set partual branch type.
 */
public class RegistrySetPartialBranch extends RegistrySetOperation
{
    
    /**
    * Class's constructor.
    * 
    * @param regReq     the registry request to execute .
    */
    public RegistrySetPartialBranch(RegistryRequest  regReq)
    {
        super(regReq);
    }
    
        
    protected void prepareRegistryProccess() throws PssInternalException
    {
        
          //
          // check that path entered correctly .
          //
          if(m_registryReq.getPath().equals(""))
          {
               InfraException exception = new InfraException(11165, "Registry set request parameter path is empty !");
               exception.setLogData("1000308",null);
               throw exception;
          }
          else
          {
               //
               // change the \ to / in the path attribute .
               //
               m_registryReq.setPath(m_registryReq.getPath().replace('\\', '/'));
          }        
    }
    /**
     * execute the request .
     * 
     * @return result request .
     */
    @Override
    public synchronized Element execute() throws PssInternalException
    {
         try
         {
              // The empty-path check and the backslash-to-slash rewrite must happen before
              // tokenizing, since the tokenizer below splits on "/" only.
              prepareRegistryProccess();

	      m_registryReq.setPath(RegistryUtils.convertToValidRegistryPath(m_registryReq.getPath()));

              // The same tokenizer is consumed twice: RequestChecker reads tokens until it reaches
              // an xml file, and addpartualBranch walks only the tokens left over, which are
              // element names inside that file.
              StringTokenizer strToken = new StringTokenizer(m_registryReq.getPath(),"/",false); // split by the "/" .
               
              //
              // preper the path to component .
              //
              RequestChecker rch = new  RequestChecker(CommunicationRootFolder.getFullPath(ReqParameters.REGISTRY_ROOT_PATH),strToken,((RegistryBranchType)m_registryReq).getBranchData());
              // If no file exists for the path, RequestChecker throws before this line, so
              // addpartualBranch always receives a file that was found.
              return(addpartualBranch(rch,strToken,((RegistryBranchType)m_registryReq).getBranchData()));
         }
         catch(PssInternalException ex)
         {
              // Failures come back as an error element instead of an exception, so the caller
              // always gets an element to wrap in its response.
              return(ReqParameters.getErrorElement(ex,m_logger));
         }
     }

    /**
     * Add  or set partual branch . the set branch failed if one of all the node's path 
     *              to the parsial branch element is invalid , not only the last one .
     * @param rch the checker holding the registry xml file .
     * @param path the full path of the parsial branch . 
     * @param partualBranchElement the parsial branch root.     
     * @return get registry data by entered path .
     */
    private Element addpartualBranch(RequestChecker rch,StringTokenizer path,Element partualBranchElement) throws PssInternalException
    {

        // the path node return value  .
        Element NextElement = null;

        // node's by path .
        Element currentElement ;
        Element rootElement;

        try {
            // set the root's tree .
            rootElement = getRootElement(rch.getFile());
            // Tokens left after RequestChecker are element names relative to this root, so the
            // walk starts here.
            currentElement = rootElement;
        }
        catch(PssInternalException e) {
            InfraException ex=new InfraException(e, "Unable to set the registry "+rch.getFile().getPath());
            ex.setErrorNumber(new Integer(11155));
            ex.setParameter("path",rch.getFile().getPath());
            ex.setLogData("1000315",null);
            throw ex;
        }

        m_logger.fine("The branch is :"+new XmlPrinter(partualBranchElement).toString());
        // run on the path and find/create the parrent branch node.
        while(path.hasMoreTokens()) {
        	
        	String currentElementToken = path.nextToken();
        	
        	// Every intermediate name is checked, not only the last one, so an invalid name
        	// anywhere in the path fails the whole set.
        	if(! isValid(currentElementToken, true)){
        		
            m_logger.fine("Illegal name: cant set registry !! !!");
            InfraException exception = new  InfraException(11152, "Illegal name: "+currentElementToken+" cant set registry "+rch.getFile().getPath());
            exception.setParameter("path", rch.getFile().getPath()); 
            exception.setParameter("name", currentElementToken);
            
            throw exception;
                        
        	}
        	
            //if node not found return null .
            NextElement = currentElement.getChild(currentElementToken);
            // The first missing child ends the walk: buildEmptyNodes drains the rest of the
            // tokenizer, so the loop stops after this pass.
            if(NextElement == null)  {
                NextElement = buildEmptyNodes(currentElement,currentElementToken,path);
                if(NextElement == null) {
                    InfraException ex=new InfraException(new Integer("11180").intValue(),"set partial branch failed "+rch.getFile().getPath());
                    ex.setParameter("path",rch.getFile().getPath());
                    throw ex;
                }
            }
            currentElement =NextElement;

        }

        // FileCondition stays 0 when the path led to a directory and to the file named after the
        // branch root. In that case the branch root itself must be looked up under the file root.
        // When a file was hit mid-path, currentElement is already the target.
        if (rch.isPathComplited()) {
        	String requiredName=partualBranchElement.getName();
        	// Looking up a RegistryElement by its xml-valid name keeps a name not allowed in XML
        	// from being searched under its raw form.
        	if (partualBranchElement instanceof RegistryElement)
        	{
        		RegistryElement element=(RegistryElement)partualBranchElement;
        		requiredName=element.getNameValidForXml();
        	}
        	
            NextElement = currentElement.getChild(requiredName);
            if(NextElement == null)  {
                // With no matching child, the whole branch is attached as new. Otherwise it is
                // merged into the existing node.
                return setBranch(currentElement ,partualBranchElement,rch.getFile(),rootElement);
            }
            currentElement =NextElement;
        }
        return updateBranch(currentElement,partualBranchElement,rch.getFile(),rootElement);
    }

    /**
     * Build the empty nodes tree .
     * @param currentElement the current element for start build the empty elements .
     * @param currentElementToken the current element name  .
     * @param path the path of the nodes .
     * @return the last element in the elements tree .
     */
    private  Element buildEmptyNodes(Element currentElement,String   currentElementToken,StringTokenizer path) throws PssInternalException
    {
        //
        // create the entered node, and return the parrent leaf to it.
        //
        currentElement = pushNewElement(currentElement , currentElementToken);
        //
        // build the all rest of the nodes.
        //
        while(path.hasMoreTokens())
        {
           // set the root's tree .
           if(currentElement != null)
               currentElement = pushNewElement(currentElement,path.nextToken());
        }
        // Returns null if pushNewElement failed at any step. The loop still consumes the remaining
        // tokens but creates nothing more.
        return(currentElement);
    }

    /**
     *  set branch in the file .
     */
    protected Element setBranch(Element currentElement,Element partualBranchElement, SafeFile file,Element rootElement) throws PssInternalException
    {

        // The branch is added under currentElement, which is already part of rootElement's tree,
        // so saving the root writes it.
        if (pushNewElement(currentElement,partualBranchElement)==null) {
            InfraException ex=new InfraException(new Integer("11180").intValue(),"set partial branch failed "+file.getPath());
            ex.setParameter("path",file.getPath());
            throw ex;
        }
        // put the branch in the file by the root element .
        return saveToFile(file,rootElement);

    }

    /**
     * Merge the partual branch into the existing element and save the file .
     * @param currentElement the existing registry element to update .
     * @param partualBranchElement the partual branch root element .
     * @param file the registry file .
     * @param rootElement the root element of the registry file .
     * @return the save result .
     */
    protected Element updateBranch(Element currentElement,Element partualBranchElement, SafeFile file,Element rootElement) throws PssInternalException
    {
        //
        // parsing the two trees (the xmls).
        //

        if(!iterateStep(currentElement, partualBranchElement))
        {
            // iterateStep returns false only when the branch element is null.
            InfraException ex=new InfraException(new Integer("11180").intValue(),"set partial branch failed "+file.getPath());
            ex.setParameter("path",file.getPath());
            throw ex;
        }

        m_logger.fine(new XmlPrinter(rootElement).toString());
        //
        //put the data in the xml file
        //
        return(saveToFile(file, rootElement));

    }

    /**
     * @param currentElement the registry element to update
     * @param partualBranchElement the partual branch root element xml (pure xml , not the leaf of the regis.)
     */
    private boolean iterateStep(Element currentElement, Element partualBranchElement)
    {
        // A null branch means there is nothing to merge, and it is reported as failure.
        if (partualBranchElement!=null) { // end condition .
            //
            //  check for text and update the text in the registry .
            //
            String text = partualBranchElement.getTextTrim();
            // Whitespace-only text leaves the existing text unchanged, so a branch holding only
            // structure does not blank out values.
            if(text != null && !text.equals(""))
                currentElement.setText(text);
            //
            // insert the not found nodes .
            //
            // run on the parsial branch nodes.
            //

            List lst = partualBranchElement.getContent();
            //
            if(lst != null)
            {
                // The explicit iterator is needed so that i.remove() can detach a node from the
                // branch before it is added to the registry. JDOM does not allow a node to have
                // two parents.
                Iterator i = lst.iterator();
                while(i.hasNext())
                {
                    //
                    // get each element.
                    //
                    Object objTmp= i.next();

                    if(objTmp instanceof Element)
                    {
                        Element partualBranchChild = (Element)objTmp;
                        // Matching uses only the first child with that name, so for duplicate
                        // sibling names all branch children merge into the first registry child.
                        Element elTmp = currentElement.getChild(partualBranchChild.getName());

                        if(elTmp == null)
                        {
                            // Detach first; adding a node that still has a parent would be
                            // rejected.
                            i.remove();
                            //
                            // get the element and del it from the parsial branch xml and insert it to the Registry branch .
                            //
                            currentElement.addContent(partualBranchChild);
                            //
                            // continue to the next sibling .
                            //
                            continue;
                        }
                        else
                        {
                            // The recursive result is ignored: both arguments are non-null here,
                            // so it is always true.
                            iterateStep(elTmp,partualBranchChild);
                            continue;
                        }


                    }
                    else if (objTmp instanceof Comment) {

                        Comment partualBranchComment = (Comment)objTmp;
                        // Comments are added only if no comment with identical text exists, so
                        // repeating the same set does not duplicate comments.
                        if (! commentFound ( currentElement, partualBranchComment ))
                        {
                            i.remove();
                            currentElement.addContent(partualBranchComment);
                        }
                        continue;
                    }
                }


            }

            return true;
        }

        return false;
    }

    /**
     * Checks whether the element already holds a comment with the same text.
     */
    private boolean commentFound(Element e, Comment c) {        
       
        // Compares exact text, including whitespace, and looks only at the direct content of e.
        Iterator content = e.getContent().iterator();
        while ( content.hasNext()) {
        	Object o = content.next();
        	if ( o instanceof Comment ) {
        		Comment existing = ( Comment ) o;
        		if ( existing.getText().equals(c.getText()) ) {
        			return true;
        		}
        	}
        }
        
        return false;
    }
    /**
     * Walks the path across the file system, one directory per token, until it reaches an xml
     * file. Tokens left unread belong inside that file.
     */
    class RequestChecker {

        private SafeFile fileTmp=null;
        private int FileCondition=0;

        /**
         * the context is the gateway to the logical requests of the registry .
         * first its check the currect path to the real xml and change the path if its not correct.
         * 
         * 
         */
        RequestChecker(String currentPath,StringTokenizer strToken,Element elTmp) throws PssInternalException
        {


            fileTmp = null;

            while(strToken.hasMoreTokens())
            {
                // Each directory level appends a token followed by "/", so currentPath needs a
                // trailing "/" from the registry root onward.
                currentPath = currentPath.concat(strToken.nextToken());
                fileTmp = LockingEngine.get(currentPath);
                if ( fileTmp.isDirectory() ) {
                    currentPath = currentPath.concat("/");
                }
                else
                {
                    // try to find file which has .xml in its name
                    fileTmp = LockingEngine.get(currentPath.concat(".xml"));
                    // Stops at the first token that names an xml file, leaving the following
                    // tokens for the walk inside the file. FileCondition stays 0 in this case.
                    if(fileTmp.isFile())	{
                        return;
                    }
                    else {
                        // A token that is neither a directory nor an xml file ends the request
                        // with an error.
                        react();
                    }
                }
            }
            
            // Reached only when every token was a directory, so the branch root's own name picks
            // the file, e.g. dirs a/b and a branch <c> give a/b/c.xml.
            String name=new RegistryElement(elTmp).getNameValidForXml();
            // the path we want is already the xml itself
            fileTmp = LockingEngine.get(currentPath.concat(name+".xml"));
            fileTmp.lock();
            boolean isFile=fileTmp.isFile();
            fileTmp.unLock();
            if (isFile) {
            	// Value 1 means the branch root is the file's own root, so addpartualBranch merges
            	// straight into it without a child lookup.
            	FileCondition=1;
            	return;
            }
        	react();
        }
        
        /**
         *    Throws an expecption because such xml file doesn't exist
         */
        private void react() throws PssInternalException {
            InfraException ex=new InfraException(new Integer("11161").intValue(),"File "+fileTmp.getPath()+"doesn't exist in registry");
            ex.setParameter("path",fileTmp.getPath());
            ex.setLogData("1000314",new Object[] {fileTmp.getPath()});
            throw ex;
        }
        
        public SafeFile getFile() {
            return fileTmp;
        }

        public boolean isPathComplited() {
            // 0 means the branch root still has to be found as a child of the current element.
            return (FileCondition==0) ;
        }
    }
    
}
