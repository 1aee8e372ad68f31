/*
 * Upgrades XML configuration files of a dataloader found under a resources directory relative to
 * the working directory, and runs as a standalone program. main deletes several tran data
 * directories, then adds a truncate-strings element to each repository in repositories_conf.xml,
 * reporting failures through a ScriptOutputHandler before it exits. Each update method parses a
 * file with getDocumentFromFile, uses getDescendant or findFieldByName to find elements that are
 * missing, and inserts them with addDescendant. When anything changed, it renames the original
 * file to a backup name and writes the edited tree back to the original path. Element paths are
 * slash-separated child names resolved from the root element, one child per step.
 */
package com.sydalia.ifweb.Shared.utils;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class UpdateDataloaderConf {

    public UpdateDataloaderConf() {
        super();
    }
    
    /**
     * A single backslash: getDescendant and addDescendant rewrite every slash in a path to it
     * before tokenizing, so an element name that contains a backslash would also be split.
     */
    public final static String REG_SEP = "\\";
    public final static String FILE_SEP = File.separator;
    /**
     * Relative path, so the files are found only when the program runs from the directory that
     * contains products.
     */
    public final static String RESOURCES_PATH = "products"+FILE_SEP+"www"+FILE_SEP+"focalpoint"+FILE_SEP+"dataloader"+FILE_SEP+"resources";
    /**
     * Assigned only in main; updateRepositoriesConf logs through it before its try block, so it
     * must run after main has set this field.
     */
    public static AppLogger logger;

    public static void main(String[] args) throws Exception {
        AppLogger.setLoggerDefinitions("WW", "FP", "ww", false, true, true, "web.upgradeFPConfV9", "web.upgradeFPConfV9");
        logger = new AppLogger("web.upgradeFPConfV9");
        ScriptOutputHandler handler = new ScriptOutputHandler();
        try { 
            // All five deletions share one try, so a failure on one skips the directories after it
            // and reports a single error.
            new LocalFilesUtility().deleteFileRecursive("products/www/data/url/tran");
            new LocalFilesUtility().deleteFileRecursive("products/www/data/page/tran");
            new LocalFilesUtility().deleteFileRecursive("products/www/data/network/tran");
            new LocalFilesUtility().deleteFileRecursive("products/www/data/availability/tran");
            new LocalFilesUtility().deleteFileRecursive("products/www/data/instance/tran");
        } catch (PssInternalException e) {
            logger.config("Unable to delete P4web tran directories");
            handler.reportError(new UiMessage("Unable to delete P4web tran directories"));
        }
            
        // Runs even if a deletion failed, since that failure is only reported.
        updateRepositoriesConf(handler);
        handler.setSetupMode(true);
        // An exception from done() is swallowed, and the process still exits with status 0 below.
        try {
            handler.done();
        } catch (PssInternalException e) {
        }
       System.exit(0);
       
    }
    
    /**
     * Builds a field such as createFieldElement("fieldClientIP", "ClientIP"), which gives
     * <field><name>fieldClientIP</name><bind-name>ClientIP</bind-name></field>, the shape
     * findFieldByName later matches on.
     */
    public static Element createFieldElement(String name, String bindName) {
        Element e = new Element("field");
        Element eName = new Element("name");
        eName.setText(name);
        Element eBindName = new Element("bind-name");
        eBindName.setText(bindName);
        e.addContent(eName);
        e.addContent(eBindName);
        
        return e;
    }
    
    /**
     * Returns the first fieldElementName child of the container whose fieldNameName child has
     * exactly the text fieldName. It returns null when the container path is missing or nothing
     * matches. For example, ("url-verifier-step/fields", "field", "name", "fieldClientIP") finds
     * the field built by createFieldElement with that name.
     */
    public static Element findFieldByName(Element root, String pathTofieldsContainer, String fieldElementName, String fieldNameName, String fieldName) {
        Element fieldsContainer = getDescendant(root, pathTofieldsContainer);
        if (fieldsContainer == null) {
            return null;
        }
        List children = fieldsContainer.getChildren(fieldElementName);
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            Element child = (Element) iter.next();
            Element name = child.getChild(fieldNameName);
            // The comparison is exact and case-sensitive, with no trimming of the element's value.
            if (name != null && name.getValue() != null && name.getValue().equals(fieldName)) {
                return child;
            }
        }
        return null;
    }
    
    /**
     * Updates page_steps_conf.xml in two idempotent steps, an insert and a text change, and keeps
     * a _b4_v9 backup only when something changed.
     */
    public static void updatePageStepsConf() {
        File resFile = new File(RESOURCES_PATH, "page_steps_conf.xml");
        File backupFile = new File(RESOURCES_PATH, "page_steps_conf.xml_b4_v9");
        boolean isChanged = false;
        
        // Built before the file check, and attached only if extract-url-parts-step has no
        // drop-url-params yet.
        Element dropUrlParams = new Element("drop-url-params");  
        
        if (!resFile.exists()) {
            System.out.println("file '" + resFile.getAbsolutePath() + "' does not exist");
            return;
        }
        System.out.println("openened file '" + resFile.getAbsolutePath() + "' for update");
        
        try {
            Document doc = getDocumentFromFile(resFile.getAbsolutePath());
            Element root = doc.getRootElement();
            
            
            if (getDescendant(root,"extract-url-parts-step/drop-url-params")==null) {
                System.out.println("adding element 'drop-url-params' to 'extract-url-parts-step'");
                addDescendant(root, "extract-url-parts-step", dropUrlParams);
                isChanged = true;
            }
            

            
            // changeElementText returns true only when the current text differs, so a file already
            // pointing at this class is not rewritten.
            if (changeElementText(root,"location-step/class-name", "com.sydalia.ifweb.dataloader.stepsimp.NewLocationStep")) isChanged = true;

            if (isChanged) {
                // The rename comes first, so the backup holds the file as it was before this run,
                // and the write then creates a fresh file at the original path.
                resFile.renameTo(backupFile);
                System.out.println("saving backup to '" + backupFile.getAbsolutePath() + "'");
                writeDocumentToFile(doc, resFile.getAbsolutePath());
                System.out.println("Successfully updated '" + resFile.getAbsolutePath() + "'");
            } else {
                System.out.println("File '" + resFile.getAbsolutePath() + "' was up to date. no change done");
            }
            
        } catch (Exception ex)  {
            System.out.println("got exception while updating file: " + resFile.getAbsolutePath()); 
            ex.printStackTrace(); 
            // Ends the whole JVM with status 1, so nothing after this method runs.
            System.exit(1);
        }
    }
    
    /**
     * Adds truncate-strings with text true to the data-store-engine of every top-level child of
     * the root. Unlike the other update methods, it reports through the handler and logger instead
     * of standard output and never exits the process.
     */
    public static void updateRepositoriesConf(ScriptOutputHandler handler) {
        
        File resFile = new File(RESOURCES_PATH, "repositories_conf.xml");
        File backupFile = new File(RESOURCES_PATH, "repositories_conf.xml_b4_v9");
        boolean isChanged = false;
        
                
        if (!resFile.exists()) {
            logger.config("file '" + resFile.getAbsolutePath() + "' does not exist");
            return;
        }
        logger.config("openened file '" + resFile.getAbsolutePath() + "' for update");
        
        try {
            Document doc = getDocumentFromFile(resFile.getAbsolutePath());
            Element root = doc.getRootElement();
            
            // Every direct child of the root is treated as a repository. If one lacks a
            // data-store-engine child, getChild returns null and the call below throws, so control
            // goes to the catch block and nothing is written.
            Iterator<Element> repositoriesIter = root.getChildren().iterator();
            while(repositoriesIter.hasNext()) {
                Element repositoryElem = repositoriesIter.next();
                Element dataStoreEngineElem = repositoryElem.getChild("data-store-engine");
                // An existing truncate-strings is left untouched whatever its value, so running
                // the upgrade twice changes nothing the second time.
                if (dataStoreEngineElem.getChild("truncate-strings") == null) {
                    Element truncateStringsElem = new Element("truncate-strings").addContent("true");
                    dataStoreEngineElem.addContent(truncateStringsElem);
                    isChanged = true;
                }
            }
            
            if (isChanged) {
                resFile.renameTo(backupFile);
                logger.config("saving backup to '" + backupFile.getAbsolutePath() + "'");
                writeDocumentToFile(doc, resFile.getAbsolutePath());
                logger.config( "Successfully updated '" + resFile.getAbsolutePath() + "'");
            } else {
                logger.config( "File '" + resFile.getAbsolutePath() + "' was up to date. no change done");
            }
            
        } catch (Exception ex)  {
            // Failure is reported to the handler and logged, and main then goes on to done() and
            // exit.
            handler.reportError(new UiMessage("Unable to update file: " + resFile.getAbsolutePath()));
            logger.config("Unable to update file: " + resFile.getAbsolutePath()); 
        }
    }
    
    /**
     * Adds up to eight missing elements to url_steps_conf.xml and sets the location step class.
     * Each check is independent, so a partly upgraded file gets only what it lacks. The backup
     * here uses the _b4_hf5 suffix.
     */
    public static void updateURLStepsConf() {
        //focalpoint/dataloader/resources/url_steps_conf.xml
        File f = new File(RESOURCES_PATH, "url_steps_conf.xml");
        File backupf = new File(RESOURCES_PATH, "url_steps_conf.xml_b4_hf5");
        boolean bChanged = false;
        
        Element fieldHttpMethod = createFieldElement("fieldHttpMethod","HttpMethodName");
        Element instanceIDField = new Element("instance-id-field");
        instanceIDField.setText("InstanceID");
        Element clientIPField = new Element("client-ip-field");
        clientIPField.setText("ClientIP");
        Element applicationCodeSBL = new Element("override-client-ip-app");
        applicationCodeSBL.setText("SBL");
        Element instanceConf = new Element("instance-conf");
        // The include and ref attributes point this element at the instance-conf element of
        // global_conf.xml, with the path given relative to the working directory.
        instanceConf.setAttribute("include", "products/www/focalpoint/dataloader/resources/global_conf.xml");
        instanceConf.setAttribute("ref", "/instance-conf");
        Element dropUrlParams = new Element("drop-url-params");  
        Element fieldClientIP = createFieldElement("fieldClientIP","ClientIP");
        Element renameURLs = new Element("rename-urls");
        
        if (!f.exists()) {
            System.out.println("file '" + f.getAbsolutePath() + "' does not exist");
            return;
        }
        System.out.println("openened '" + f.getAbsolutePath() + "'");
        
        try {
            Document d = getDocumentFromFile(f.getAbsolutePath());
            Element root = d.getRootElement();
            // Matches on the field's name value rather than on element presence, because the
            // fields container holds many field elements.
            Element e = findFieldByName(root, "url-verifier-step/fields","field","name","fieldHttpMethod");
            if (e==null) {
                System.out.println("adding field 'fieldHttpMethod' to url-verifier-step");
                addDescendant(root, "url-verifier-step/fields", fieldHttpMethod);
                bChanged = true;
            }
            
            // The checks run in a fixed order and each missing element is appended last. When all
            // four are missing, uuid-correlation-handler therefore gains instance-conf,
            // instance-id-field, client-ip-field and override-client-ip-app in that order.
            if (getDescendant(root, "url-page-correlation-step/uuid-correlation-handler/instance-conf") == null) {
                System.out.println("adding element 'instance-conf' to uuid-correlation-handler");
                addDescendant(root, "url-page-correlation-step/uuid-correlation-handler",instanceConf );
                bChanged = true;
            }
            if (getDescendant(root, "url-page-correlation-step/uuid-correlation-handler/instance-id-field") == null) {
                System.out.println("adding element 'instance-id-field' to uuid-correlation-handler");
                addDescendant(root, "url-page-correlation-step/uuid-correlation-handler",instanceIDField );
                bChanged = true;
            }
            
            if (getDescendant(root, "url-page-correlation-step/uuid-correlation-handler/client-ip-field") == null) {
                System.out.println("adding element 'client-ip-field' to uuid-correlation-handler");
                addDescendant(root, "url-page-correlation-step/uuid-correlation-handler",clientIPField );
                bChanged = true;
            }
            if (getDescendant(root, "url-page-correlation-step/uuid-correlation-handler/override-client-ip-app") == null) {
                System.out.println("adding element 'override-client-ip-app' to uuid-correlation-handler");
                addDescendant(root, "url-page-correlation-step/uuid-correlation-handler",applicationCodeSBL );
                bChanged = true;
            }
            
            
            if (getDescendant(root,"extract-url-parts-step/drop-url-params")==null) {
                System.out.println("adding element 'drop-url-params' to 'extract-url-parts-step'");
                addDescendant(root, "extract-url-parts-step", dropUrlParams);
                bChanged = true;
            }
            
            // Same name-based check as above, so an existing fieldClientIP entry is not
            // duplicated.
            if (findFieldByName(root, "url-verifier-step/fields","field","name","fieldClientIP")==null) {
                System.out.println("adding field 'fieldClientIP' to 'url-verifier-step'");
                addDescendant(root, "url-verifier-step/fields", fieldClientIP);
                bChanged = true;
            }
            
            // An empty rename-urls element is added, with no children.
            if (getDescendant(root,"url-verifier-step/rename-urls")==null) {
                System.out.println("adding element 'rename-urls' to 'url-verifier-step'");
                addDescendant(root, "url-verifier-step", renameURLs);
                bChanged = true;
            }
            if (changeElementText(root,"location-step/class-name", "com.sydalia.ifweb.dataloader.stepsimp.NewLocationStep")) bChanged = true;
            
            if (bChanged) {
                f.renameTo(backupf);
                System.out.println("saving backup to '" + backupf.getAbsolutePath() + "'");
                writeDocumentToFile(d, f.getAbsolutePath());
                System.out.println("Successfully updated '" + f.getAbsolutePath() + "'");
            } else {
                System.out.println("File '" + f.getAbsolutePath() + "' was up to date. no change done");
            }
        } catch (Exception e) {
            // Prints only the stack trace, without the file path, before exiting with status 1.
            e.printStackTrace();
            System.exit(1);
        }
    }
    

    /**
     * Parses a file into a JDOM tree. Any parse or I/O error propagates to the update method's
     * catch block.
     */
    public static Document getDocumentFromFile(String sFilePath) throws Exception{
        File file = new File(sFilePath);
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities while parsing
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return builder.build(file);
    }
    
    
    /**
     * Truncates and overwrites the target file with the serialized document encoded as UTF-8
     * bytes.
     */
    public static void writeDocumentToFile(Document doc, String sFilePath) throws Exception {
        FileOutputStream fos = new FileOutputStream(sFilePath);
        fos.write(getDocumentAsString(doc).getBytes("UTF-8"));
        fos.close();
    }

    
    /**
     * Returns false when the element at the path already has exactly newText. Otherwise it
     * replaces the element's content with newText and returns true. For example, "OldStep" against
     * "com...NewLocationStep" returns true, and a second call returns false.
     */
    static boolean changeElementText(Element root, String pathToElement,
                                     String newText) {
        
        Element element = getDescendant(root, pathToElement);
        String elementText = null;
        if (element!= null) elementText = element.getText();
        if (elementText != null &&  elementText.equals(newText)) return false;
        System.out.println("setting new text: '" + newText + "' to element: '" + 
                           pathToElement + "'");
        element.setText(newText);
        return true;
    }
    
    /**
     * TRIM_FULL_WHITE drops text nodes made only of whitespace and leaves other text as it is, so
     * re-indenting with tabs does not pile up blank lines across repeated runs.
     */
    public static String getDocumentAsString(Document doc) throws Exception {
        XMLOutputter xmlOutputter = new XMLOutputter();
        Format format = xmlOutputter.getFormat();
        format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
        format.setIndent("\t");
        xmlOutputter.setFormat(format);
        return xmlOutputter.outputString(doc);
    }

    /**
     * Serializes only the element's content, not its own tags, and expands empty elements to an
     * open and close pair. mergeElements uses it for its log messages.
     */
    public static String getContentAsString(Element e) {
        XMLOutputter xmlOutputter = new XMLOutputter();
        Format format = xmlOutputter.getFormat();
        format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
        format.setExpandEmptyElements(true);
        format.setIndent("\t");
        xmlOutputter.setFormat(format);
        return xmlOutputter.outputString(e.getContent());
    }
    
    

    /**
     * Replaces the content of the first child named sChildName with a copy of eChild's content,
     * creating the child first if it is absent. Attributes of eChild are not copied, and eChild
     * itself stays where it was. Returns the parent, not the child.
     */
    public static Element setChild(Element eParent, String sChildName, Element eChild) {
        Element eOrigChild = eParent.getChild(sChildName);
        if (eOrigChild == null) {
            eOrigChild = new Element(sChildName);
            eParent.addContent(eOrigChild);
        }
        eOrigChild.setContent(eChild.cloneContent());
        return eParent;
    }
    
    /**
     * Recursively copies from into to, matching children by name through getChild, so only the
     * first child of each name in to is considered. A from element with no element children
     * replaces to's content wholesale. For example, with to <a><b>1</b></a> and from
     * <a><b>2</b><c>3</c></a>, b recurses as a leaf and becomes 2, and c is created with 3. The
     * result is <a><b>2</b><c>3</c></a>.
     */
    public static Element mergeElements(Element to, Element from) {
        int i;
        List fromChildren = from.getChildren();
        if (to==null) return null;
        if (fromChildren != null && fromChildren.size() != 0) {
            for (i = 0; i < fromChildren.size(); i++) {
                Element eFromChild = (Element) fromChildren.get(i);
                Element eToChild = to.getChild(eFromChild.getName());
                if (eToChild == null) {
                    String sContentAsString = getContentAsString(eFromChild);
                    System.out.println("setting element '" + eFromChild.getName() + 
                                       "' to '" + sContentAsString + "'");
                    setChild(to, eFromChild.getName(), eFromChild);
                } else {
                    mergeElements(eToChild, eFromChild);
                }
            }
        } else { 
            String sContentAsString = getContentAsString(from);
            System.out.println("setting element '" + from.getName() + "' to '" + 
                               sContentAsString + "'");
            to.setContent(from.cloneContent());
        }
        return to;
    }
    
    /**
     * Removes the element that the path resolves to by removing the first child of that name from
     * its parent, which is the same element because getDescendant also follows the first match.
     * Returns false when the path does not resolve.
     */
    public static boolean removeDescendant(Element mainElement,String path) {
        Element elementToRemove = getDescendant(mainElement, path);
        if (elementToRemove == null) {
            return false;
        }
        String name = elementToRemove.getName();
        elementToRemove.getParentElement().removeChild(name);
        return true;
    }
    
    /**
     * Walks the path from to, creating any missing intermediate element, then appends a copy of
     * elementToAdd at the end. For example, "a/b" on <root/> yields
     * <root><a><b>copy</b></a></root>.
     */
    public static void addDescendant(Element to,String path,Element elementToAdd) {
        path = path.replaceAll("/","\\\\");
        StringTokenizer tokenizer = new StringTokenizer(path,REG_SEP);
        Element current = to;
        // Wrapping elementToAdd in a throwaway parent and cloning that parent's content inserts a
        // detached copy. JDOM rejects adding an element that already has a parent, so elementToAdd
        // must not already be attached elsewhere.
        Element temp = new Element("temp");
        temp.addContent(elementToAdd);
        List contentToAdd = temp.cloneContent();
        // StringTokenizer skips empty tokens, so "a//b" and "/a/b" walk the same two steps as
        // "a/b".
        while (tokenizer.hasMoreTokens()) {
            String currentName = tokenizer.nextToken();
            Element child = current.getChild(currentName);
            if (child == null) {
                child = new Element(currentName);
                current.addContent(child);
            }
            current = child;
        }
        
        // Appended after any existing children, so repeated calls add duplicates; callers check
        // with getDescendant first.
        current.addContent(contentToAdd);
    }

    /**
     * Follows the first child with each name in the path and returns null as soon as one step is
     * missing. An empty path returns mainElement itself, so
     * "extract-url-parts-step/drop-url-params" resolves only when both levels exist.
     */
    public static Element getDescendant(Element mainElement, String descendantPath) {
        descendantPath = descendantPath.replaceAll("/","\\\\");
        StringTokenizer tokenizer = new StringTokenizer(descendantPath,REG_SEP);
        Element currentChild=mainElement;
        while(tokenizer.hasMoreTokens()) {
            String currentToken = tokenizer.nextToken();
            currentChild = currentChild.getChild(currentToken);
            if (currentChild==null) return null;
        }
        return currentChild;
    }
}
