/*
 * Loads the definition XML files once per process, merges them into one tree, and flattens the
 * tree for each supported language into lists of "row" elements (level, name, parent, id, type,
 * icon, tool tip, format). instance() merges the def files, registers dependencies and the table
 * mapping, then hands the tree files to the constructor. The constructor calls the recursive
 * buildGuiElement on each top-level subtree. getEnvironmentTree filters the app-tier lists for one
 * environment through isIncluded, which loads per-environment sets from the database. Both the
 * sets and the assembled trees stay cached until reset() clears them.
 */
package com.sydalia.fs.repgen.udr;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.SimpleDictionary;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.fs.util.ReportLangUtil;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.TokFileList;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ObjectTree extends ContainerNode
{
  /**
   * Cache of assembled trees keyed by envId + "-" + language, for example "10-en". Each value maps
   * "general", "user" and "apptiers" to row lists.
   */
  private HashMap<String,HashMap<String,ArrayList<?>>>envTrees = new HashMap<String,HashMap<String,ArrayList<?>>>();
  /**
   * Filled together with envInstalls and envApps the first time isIncluded checks a dependent node
   * for an environment. All three are cleared by reset.
   */
  private HashMap<String,HashSet<String>>envApptiers = new HashMap<String,HashSet<String>>();
  private HashMap<String,HashSet<String>>envInstalls = new HashMap<String,HashSet<String>>();
  private HashMap<String,HashSet<String>>envApps = new HashMap<String,HashSet<String>>();
  /**
   * Maps a node id to its {tech, installCode, installApp, includeQ} attribute values. An entry is
   * recorded only when at least one of them is present, and isIncluded treats ids absent here as
   * always included.
   */
  private HashMap<String,String[]>dependentNodes = new HashMap<String,String[]>();
  private static final String treeDefinitionFile = "tree.xml";
  private static final String defDefinitionFile = "def.xml";
  private static final String userDefinedFile = "user-defined.xml";
  private static final String treeDefinitionDir = "products/foresight/etc/reports/udr/treeDef";
  private static final String defDefinitionDir = "products/foresight/etc/reports/udr/defDef";
  private static ObjectTree theTree = null;
  /**
   * Static counter that supplies NODE_ID for every node that is not an object or objref, so the
   * first such node gets 200001. It is never reset, so the numbers keep rising across every
   * language pass.
   */
  private static int groupId = 200000;
  private HashMap<String,ArrayList<Element>> genericSubTreesMap = 
          new HashMap<String,ArrayList<Element>>();
  /**
   * For each language, one separate row list per app-tier subtree, in subtree order.
   */
  private HashMap<String,ArrayList<ArrayList<?>>>apptierSubTreesMap =
          new HashMap<String,ArrayList<ArrayList<?>>>();
  /**
   * Rows for the user_defined element, built once with no dictionary and shared by every language
   * and environment.
   */
  private ArrayList<Element>userDefinedSubTrees = new ArrayList<Element>();
  /**
   * Maps an object id to its {name, desc} as recorded when an object tag is flattened. An objref
   * can only resolve an object that was processed before it.
   */
  private HashMap<String,String[]>objRefHash = new HashMap<String,String[]>();
  /**
   * Maps the untranslated node name to its xls_format, for time nodes only.
   */
  private HashMap<String,String>generalDateFormatHash = 
          new HashMap<String,String>();
  
  public static synchronized ObjectTree instance() throws PssInternalException
  {
    if (theTree == null)
    {
      // The extra -def.xml files are placed between the main def file, which comes first, and the
      // user-defined file, which comes last.
      TokFileList filesList = new TokFileList(defDefinitionDir,"",
              "-def.xml",true);
      File[] files = filesList.fileList();
      File[] fullFiles = new File[files.length + 2];
      fullFiles[0] = new File(defDefinitionDir + "/" + defDefinitionFile);
      for (int i = 0;i < files.length;++i)
        fullFiles[i + 1] = files[i];

      fullFiles[files.length + 1] = new File(defDefinitionDir + "/" +
              userDefinedFile);

      try
      {
        // The first file's root receives clones of the top-level children of every later file, so
        // later files add to the main definitions.
        Document doc = new SAXBuilder().build(fullFiles[0]);
        Element root = doc.getRootElement();

        for (int i = 1;i < fullFiles.length;++i)
        {
          Document docToAdd = new SAXBuilder().build(fullFiles[i]);
          Iterator<?> childIterator =
            docToAdd.getRootElement().getChildren().iterator();

          while (childIterator.hasNext())
          {
            Element newChild =
              (Element)((Element)childIterator.next()).clone();
            // JDOM's addContent rejects an element that still has a parent, so the clone must be
            // parentless before it is attached.
            newChild.detach();
            root.addContent(newChild);
          }
        }

        // Dependencies are read from the fully merged root, so entries from every def file are
        // seen.
        Dependency.addDependencies(root);
      }
      catch (Exception exp)
      {
        throw new InfraException(exp,"Unable to init DEF mapping");
      }
      
      Table.initDBMapping();

      // The tree files use the same first/extra/last layout, and the constructor handles the last
      // (user-defined) entry separately.
      filesList = new TokFileList(treeDefinitionDir,"","-tree.xml",true);
      files = filesList.fileList();
      fullFiles = new File[files.length + 2];
      fullFiles[0] = new File(treeDefinitionDir + "/" + treeDefinitionFile);

      for (int i = 0;i < files.length;++i)
        fullFiles[i + 1] = files[i];

      fullFiles[files.length + 1] =
        new File(treeDefinitionDir + "/" + 
        userDefinedFile);
      theTree = new ObjectTree(fullFiles);
    }

    return theTree;
  }

  @SuppressWarnings("static-access")
  public ObjectTree(File[] treeDefFileVec) throws PssInternalException
  {
    try
    {
      // Every file except the first and the last is attached whole under the first root before
      // init. The user-defined file is added only after the language loop, so it takes no part in
      // those passes.
      Element root = new XmlBuilder(treeDefFileVec[0]).getRoot();

      for (int i = 1;i < treeDefFileVec.length - 1;++i)
      {
        Element rootToAdd = new XmlBuilder(treeDefFileVec[i]).getRoot();
        root.addContent(rootToAdd);
      }

      super.init(root,null,false);
      DictionaryManager udrDictionaryMgr = new DictionaryManager();
      Iterator<?> allLanguages =
        ReportLangUtil.getSupportedLanguages().iterator();

      // Each language gets its own dictionary and its own lists. App-tier subnodes each get a
      // separate row list, while all other subnodes append to one shared generic list.
      while (allLanguages.hasNext())
      {
        String language = (String)allLanguages.next();
        SimpleDictionary dict = new SimpleDictionary();
        dict.setDict(language,"udrTxtResource.xml",true,udrDictionaryMgr);
        ArrayList<ArrayList<?>>apptierSubTrees =
          new ArrayList<ArrayList<?>>();
        apptierSubTreesMap.put(language,apptierSubTrees);
        ArrayList<Element>genericSubTrees = new ArrayList<Element>();
        genericSubTreesMap.put(language,genericSubTrees);
        ArrayList<Element>apptierList = new ArrayList<Element>();
        Iterator<?> it = subtree.iterator();

        while (it.hasNext())
        {
          ContainerNode subNode = (ContainerNode)it.next();

          if (subNode.isApptier())
          {
            buildGuiElement(subNode.asElement(),apptierList,0,0,dict,null);
            apptierSubTrees.add(apptierList);
            // A fresh list is needed after each app tier because the list just added is kept by
            // reference in apptierSubTrees.
            apptierList = new ArrayList<Element>();
          }
          else
          {
            buildGuiElement(subNode.asElement(),genericSubTrees,0,0,dict,
                    null);
          }
        }
      }

      Element rootToAdd =
        new XmlBuilder(treeDefFileVec[treeDefFileVec.length - 1]).getRoot();
      root.addContent(rootToAdd);

      Element userDefined = root.getChild("user_defined");
      // A null dictionary means the user-defined rows keep their raw names and desc text, with no
      // numeric desc lookup.
      buildGuiElement(userDefined,userDefinedSubTrees,0, 0, null, null);
    }
    catch (PssInternalException e)
    {
      System.out.println("Exception in parsing object tree." + e);
      throw e;
    }
  }

  @SuppressWarnings("unchecked")
  private void buildGuiElement(Element subNode,ArrayList<Element>rowlist,int parent,
          int level,SimpleDictionary dict,String parentToolTip)
  {
    Element row = new Element("row");
    String nodeId = subNode.getAttributeValue("id");
    String nodeName = subNode.getAttributeValue("name");
    String type = subNode.getAttributeValue("type");
    String datatype = subNode.getAttributeValue("data_type");
    String desc = subNode.getAttributeValue("desc");
    String format = subNode.getAttributeValue("xls_format");
    // A missing format becomes an empty string. Only time nodes that have a format are recorded,
    // keyed by the name before translation.
    if (format == null)
        format = "";
    else
        if (type.equals("time"))
            generalDateFormatHash.put(nodeName,format);
    // With a dictionary, the name is translated as a key and desc must parse as an integer key; a
    // non-numeric desc throws NumberFormatException.
    if (dict != null && nodeName != null)
    {
      nodeName = dict.get(nodeName);
      int d = Integer.parseInt(desc);
      desc = dict.get(d);
    }

    String tagName = subNode.getName();
    row.addContent(new Element("TREE_LEVEL").setText(Integer.toString(
            level)));

    // An objref takes its display name from the object recorded earlier, user_defined gets a fixed
    // label, and an object records its translated name and desc for later objrefs.
    if (tagName.equals("objref"))
      nodeName = objRefHash.get(nodeId)[0];
    else if (tagName.equals("user_defined"))
      nodeName = "User Defined";
    else if (tagName.equals("object"))
      objRefHash.put(nodeId,new String[]
              { nodeName,desc });

    row.addContent(new Element("NODE_NAME").setText(nodeName));
    row.addContent(new Element("PARENT_ID").setText(Integer.toString(parent)));

    // Object and objref rows keep their declared id, while any other tag gets a fresh counter
    // value; with groupId at 200000, the first group row gets "200001".
    if (tagName.equals("object") || tagName.equals("objref"))
    {
      row.addContent(new Element("NODE_ID").setText(nodeId));
    }
    else
    {
      // force unique objectId for group nodes
      nodeId = Integer.toString(++groupId);
      row.addContent(new Element("NODE_ID").setText(nodeId));
    }

    if (tagName.equals("objref"))
    {
      desc = objRefHash.get(nodeId)[1];

      // for those objref nodes that are missing types in the tree.xml
      if (type == null)
        type = "id";
    }

    // A missing type becomes "group" (an objref without a type has already been set to "id"), and
    // "instance_id" is reported as "id".
    if (type == null)
      type = "group";
    else if (type.equals("instance_id"))
      type = "id";

    String nodeToolTip;
    String childToolTip;
    // A node's own tool tip ends with its desc, while the path passed to its children ends with
    // its name. Example: a top group named "Host" with desc "All hosts" gets the tip "All hosts",
    // and a child with desc "CPU use" gets "Host > CPU use".
    if (parentToolTip != null)
    {
      nodeToolTip = parentToolTip + " > " + desc;
      childToolTip = parentToolTip + " > " + nodeName;
    }
    else
    {
      nodeToolTip = desc;
      childToolTip = nodeName;
    }

    if (datatype == null && type.equals("cnt"))
      datatype = "float";

    row.addContent(new Element("TYPE").setText(type));
    row.addContent(new Element("DATATYPE").setText(datatype));
    row.addContent(new Element("DESC").setText(desc));
    row.addContent(new Element("TOOL_TIP").setText(nodeToolTip));
    row.addContent(new Element("FORMAT").setText(format));

    // Icon codes are 1 for group, 2 for id, 3 for time and 4 for cnt; any other type gets no ICON
    // element.
    if (type.equals("group"))
      row.addContent(new Element("ICON").setText("1"));
    else if (type.equals("id"))
      row.addContent(new Element("ICON").setText("2"));
    else if (type.equals("time"))
      row.addContent(new Element("ICON").setText("3"));
    else if (type.equals("cnt"))
      row.addContent(new Element("ICON").setText("4"));

    rowlist.add(row);

    // The array positions are fixed: isIncluded reads 0 against app-tier codes, 1 against
    // installs, 2 against apps, and 3 as a query.
    String[] depend = new String[4];
    boolean dependent = false;
    depend[0] = subNode.getAttributeValue("tech");
    if (depend[0] != null)
      dependent = true;

    depend[1] = subNode.getAttributeValue("installCode");
    if (depend[1] != null)
      dependent = true;

    depend[2] = subNode.getAttributeValue("installApp");
    if (depend[2] != null)
      dependent = true;

    depend[3] = subNode.getAttributeValue("includeQ");
    if (depend[3] != null)
      dependent = true;

    if (dependent)
      dependentNodes.put(nodeId,depend);

    if (subNode.getName().equals("group") ||
        subNode.getName().equals("user_defined"))
    {
      // The parent id is captured before recursing because each nested group increments groupId.
      // Reading it after the loop would give a descendant's id.
      int newParent = groupId;
      List<?> list = subNode.getChildren();
      for (int i = 0; i < list.size(); i++)
      {
        Element subNodeChild = (Element)list.get(i);
        buildGuiElement(subNodeChild, rowlist, newParent, level + 1,
                dict, childToolTip);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public synchronized HashMap<String,ArrayList<?> > getEnvironmentTree(
          String envId,String language) throws Exception
  {
    if (envTrees.containsKey(envId + "-" + language))
      return envTrees.get(envId + "-" + language);

    HashMap<String, ArrayList<?>> envSubTreesRows =    new HashMap<String, ArrayList<?>>();
    envTrees.put(envId + "-" + language,envSubTreesRows);
    envSubTreesRows.put("general", genericSubTreesMap.get(language));
    envSubTreesRows.put("user", userDefinedSubTrees);

    ArrayList<ArrayList<?>> appList = new ArrayList<ArrayList<?>>();
    HashMap<String,ArrayList<?> > appMap =
            new HashMap<String,ArrayList<?> >();
    for (ArrayList<?> appSubTree : apptierSubTreesMap.get(language))
    {
        ArrayList<Element> realAppSubTree = new ArrayList<Element>();
        int j = 0;
        int level = 0;

        // The first row of each list is the app tier itself; if it is excluded, its whole list is
        // skipped.
        Element apptierRow = (Element)appSubTree.get(j);
        String id = apptierRow.getChild("NODE_ID").getText();

        if (isIncluded(id,envId))
        {
          realAppSubTree.add(apptierRow);
          // Filtered app tiers are keyed by display name, so a later app tier with the same name
          // replaces an earlier one.
          appMap.put(apptierRow.getChild("NODE_NAME").getText(),realAppSubTree);
        }
        else
            continue;
        for (j = 1;j < appSubTree.size();++j)
        {
            apptierRow = (Element)appSubTree.get(j);
            id = apptierRow.getChild("NODE_ID").getText();

            int currentLevel =
                Integer.parseInt(apptierRow.getChild("TREE_LEVEL").getText());

            // When a row is excluded, its level is remembered and every following deeper row is
            // dropped until a row at the same or a shallower level appears. Example: an excluded
            // row at level 2 drops the rows at level 3 and 3 that follow, then the next level-2
            // row is tested again.
            if (level > 0)
            {
                if (currentLevel > level)
                    continue;
                level = 0;
            }

            if (isIncluded(id,envId))
                realAppSubTree.add(apptierRow);
            else
                level = currentLevel;
        }
    }

    Object [] apptrsNames = appMap.keySet().toArray();
    // Sorting the names makes the "apptiers" list appear in alphabetical order of app-tier name.
    Arrays.sort(apptrsNames);
    for (int i = 0; i < apptrsNames.length; i++)
        appList.add(appMap.get(apptrsNames[i]));
    envSubTreesRows.put("apptiers",appList);
    return envSubTreesRows;
 }

public String getFormatString(String objectName)
{
    // Returns an empty string for unknown names or non-time nodes. The key is the untranslated
    // node name.
    String format = generalDateFormatHash.get(objectName);

    return (format != null) ? format : "";
}

  public synchronized void reset() throws Exception
  {
    // Only the per-environment caches are cleared; the flattened rows, dependencies and counter
    // remain, so the next request queries the database again.
    envTrees.clear();
    envApptiers.clear();
    envInstalls.clear();
    envApps.clear();
  }

  @SuppressWarnings("deprecation")
public static void main(String[] args)
  {
    try
    {
      // Builds the tree and requests environment "10" in "en" twice with a reset in between, so
      // the second request reloads from the database.
      ObjectTree tree = ObjectTree.instance();
      tree.getEnvironmentTree("10","en");
      tree.reset();
      tree.getEnvironmentTree("10","en");
    }
    catch (JDOMException e)
    {
      System.out.println("Exception in parsing XML." + e);
      e.printStackTrace();
    }
    catch (IllegalArgumentException e)
    {
      System.out.println("IllegalArgumentException " + e);
      e.printStackTrace();
    }
    catch (Exception e)
    {
      System.out.println("Exception " + e);
      e.printStackTrace();
    }
  }
  /**
   * Nodes with no dependency attributes are included without any database access. For dependent
   * nodes, envId must parse as an integer.
   */
  public boolean isIncluded(String nodeId, String envId) throws Exception
  {
    if (!dependentNodes.containsKey(nodeId))
      return true;
    int envIdInt = Integer.parseInt(envId);
    String[] depend = dependentNodes.get(nodeId);
    Connection con = null;
    Statement stmt = null;
    PreparedStatement pstmt = null;
    ResultSet res = null;
    // The first check for an environment runs three queries on one connection and caches their
    // results; the connection is returned in the finally block.
    if (!envApptiers.containsKey(envId))
    {
      try
      {
        con = PWUtil.getPWConnection();
        String sql = "SELECT DISTINCT INAP_INTE_CODE FROM PS_INAP_APP_TIER, PS_INII_INSTANCE_APPTIER WHERE INAP_INEN_ID = ? AND INII_INAP_ID = INAP_ID AND INII_DELETED = 'F' ORDER BY INAP_INTE_CODE";
        pstmt = con.prepareStatement(sql);
        pstmt.setInt(1,envIdInt);
        res = pstmt.executeQuery();
        HashSet<String> techs = new HashSet<String>();
        while (res.next())
          techs.add(res.getString(1));
        envApptiers.put(envId,techs);
        pstmt.close();
        sql = "SELECT DISTINCT INLL_INPR_CODE, INLL_INIT_CODE FROM PS_INLL_INSTALLATION, PS_INIC_INST_CONNECTION, PS_INAP_APP_TIER, PS_INCE_INSTANCE, PS_INII_INSTANCE_APPTIER WHERE INAP_INEN_ID = ? AND INII_INAP_ID = INAP_ID AND INII_INCE_ID = INCE_ID AND INCE_DELETED = 'F' AND INII_DELETED = 'F' AND INCE_ID = INIC_INCE_ID AND INIC_ENABLED = 'T' AND INIC_DELETED = 'F' AND INLL_ID = INIC_INLL_ID AND INLL_DELETED = 'F' AND INLL_STATUS = 'I'";
        pstmt = con.prepareStatement(sql);
        pstmt.setInt(1,envIdInt);
        res = pstmt.executeQuery();
        HashSet<String> installs = new HashSet<String>();
        // Installs are stored as "first-second" code pairs, and installCode must match that whole
        // string.
        while (res.next())
          installs.add(res.getString(1) + "-" + res.getString(2));
        envInstalls.put(envId,installs);
        pstmt.close();
        sql = "SELECT DISTINCT INCE_INAN_CODE FROM PS_INAP_APP_TIER, PS_INII_INSTANCE_APPTIER, PS_INCE_INSTANCE WHERE INAP_INEN_ID = ? AND INII_INAP_ID = INAP_ID AND INII_INCE_ID = INCE_ID AND INCE_DELETED = 'F' AND INII_DELETED = 'F'";
        pstmt = con.prepareStatement(sql);
        pstmt.setInt(1,envIdInt);
        res = pstmt.executeQuery();
        HashSet<String> appls = new HashSet<String>();
        while (res.next())
          appls.add(res.getString(1));
        envApps.put(envId,appls);
      } 
      finally
      {
       try
       {
         if (pstmt != null)
           pstmt.close();
         pstmt = null;
       }
       catch (Exception e) {}
       
       if (con != null)
         PWUtil.freePWConnection(con);
       con = null;
      }
    }
    // Each attribute that is present must be found in its set; any miss excludes the node.
    if (depend[0] != null && !(envApptiers.get(envId)).contains(depend[0]))
      return false;
    if (depend[1] != null && !(envInstalls.get(envId)).contains(depend[1]))
      return false;
    if (depend[2] != null && !(envApps.get(envId)).contains(depend[2]))
      return false;
    // includeQ is run as SQL. If it contains '?', the environment id is bound as a string to the
    // first parameter. The node is included only if the query returns a row, and this check is not
    // cached, so it runs on every call.
    if (depend[3] != null)
    {
      try
      {
        con = PWUtil.getPWConnection();
        if (depend[3].indexOf('?') != -1)
        {
          pstmt = con.prepareStatement(depend[3]);
          pstmt.setString(1,envId);
          res = pstmt.executeQuery();
        }
        else
        {
          stmt = con.createStatement();
          res = stmt.executeQuery(depend[3]);
        }
        if (!res.next())
          return false;
      } 
      finally
      {
       if (stmt != null)
         stmt.close();
       
       if (pstmt != null)
         pstmt.close();
       if (con != null)
         PWUtil.freePWConnection(con);
      }
    }
    return true;
  }
}
