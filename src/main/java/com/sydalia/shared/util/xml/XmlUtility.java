/*
 * Helper routines over JDOM trees for request and response XML. They read child text and
 * attributes as mandatory or defaulted values with typed parsing, walk backslash-separated paths,
 * and filter, sort, compare and delete rows. They also rename tags and attributes or rewrite text
 * recursively, and convert the five XML entities to and from their characters. Nearly all methods
 * are static. The two instance methods detach a rowset's rows and hand them to EnhancedList with
 * an XmlRowFieldGetter, using the numeric field names set through setNumericFields. Path handling
 * in getDescendant, getDescendants, filterListBySubElementText and addFlatContent shares one
 * StringTokenizer split on SEPARATOR. Many methods change the passed elements in place through
 * JDOM's live child and attribute lists.
 */
package com.sydalia.shared.util.xml;

import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.streams.DynamicBufferOutputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;
import com.sydalia.shared.util.xml.syntax.XmlSyntaxRowset;
import com.sydalia.shared.util.xml.syntax.XmlSyntaxRowsetRemovePerfix;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;

/**
 * Static helpers plus one piece of instance state, m_numericFields, which only handleSortAndFilter
 * and getFilter read.
 */
public class XmlUtility {
  /**
   * Passing this to replaceControlWithString turns entities back into characters, as xmlDecoder
   * does; any other value, such as TO_CONTROL, encodes.
   */
  public static final int TO_STRING = 0;
  public static final int TO_CONTROL = 1;
  /**
   * A single backslash used as the StringTokenizer delimiter. The tokenizer skips empty tokens, so
   * "\a\\b" and "a\b" both walk a then b.
   */
  public static final String SEPARATOR = "\\";
  
  /**
   * Pairs of {entity, character}. Column 0 is the escaped form and column 1 the raw one;
   * replaceControlWithString picks its direction by column. "&amp;" comes first, so when encoding,
   * the "&" chars added by later rows are not escaped again.
   */
  private static final String[][] values = {
    { "&amp;",  "&" },
    { "&gt;",   ">" },
    { "&lt;",   "<" },
    { "&apos;", "`" },
    { "&quot;", "\"" }
    };

    /**
     * Null until setNumericFields is called. It is passed to each EnhancedList built by the two
     * instance methods, so it must be set before calling them when numeric handling is needed.
     */
    private LinkedList<String> m_numericFields = null;
    public void setNumericFields(LinkedList<String> numericFields)
    {
        m_numericFields = numericFields;
    }

    /**
     * Server side - in <rowset> tag will be set all the data,
     * filtered, sorted and paged.
     * 
     * In <rowset-info> will be all attribute of the rowset.
     */
    public void handleSortAndFilter(Element rowset, Element request, boolean addRowsetInfo) throws PssInternalException
    {
    // The old info element is removed first so it is not detached below and treated as a data row.
    rowset.removeChildren("rowset-info");
    
    LinkedList<Element> detachedChildren = new LinkedList<Element>();
    // JDOM's child list is live, so removing through the iterator detaches each row from rowset. A
    // JDOM element can have only one parent, so this is needed before the rows can be added back.
    Iterator<?> children = rowset.getChildren().iterator();
    
    while (children.hasNext()) {
        Element child = (Element) children.next();
        
        children.remove();
        detachedChildren.add(child);
      }
    EnhancedList<Element> list = new EnhancedList<Element>(detachedChildren, new XmlRowFieldGetter());
    list.setNumericFields(m_numericFields);
    // The request drives filtering, sorting and paging. The returned rowset-info element is built
    // here whether or not it is added below.
    Element rowsetInfo = list.handleFilterSortAndPaging(request, true, true, true);

    // Whatever detachedChildren holds after EnhancedList has worked on it is put back under
    // rowset.
    rowset.addContent(detachedChildren);
    if (addRowsetInfo) {
      rowset.addContent(rowsetInfo);
      }
    }
  /**
   * Unchecked cast of a raw list to a list of elements.
   * 
   * @param children
   * @return
   */
  public static List<Element> getList(List<?> children) {
    // Same list object, only viewed with a typed element; nothing is checked, so a non-Element
    // item fails later at its use site.
    return (List<Element>) children;
    }
  public static List<Attribute> getAttributeList(List<?> children) {
    return (List<Attribute>) children;
    }
  
  public static List<Attribute> getAttributeList(Element current) {
    // JDOM's live attribute list of current, so changes to it change the element.
    return current.getAttributes();
    }
  /**
   * Server side - builds the filter values list of a single column.
   * 
   * @param rowset
   * @param request
   * @return
   * @throws PssInternalException
   */
    public Element getFilter(Element rowset, Element request) throws PssInternalException {
    // The rows are detached as in handleSortAndFilter but are not re-added, so rowset has no
    // element children when this returns.
    LinkedList<Element> detachedChildren = new LinkedList<Element>();
    Iterator<?> children = rowset.getChildren().iterator();
    
    while (children.hasNext()) {
        Element child = (Element) children.next();
        
        children.remove();
        detachedChildren.add(child);
      }
    
    DynamicBufferOutputStream out = new DynamicBufferOutputStream();

    // Read after the detach, so a missing column-name throws after rowset has already been
    // emptied.
    String fieldName = getChildTextMandatory(request, "column-name");

    UiLanguage lang = new UiLanguage(request); 
    
    EnhancedList<Element> list = new EnhancedList<Element>(detachedChildren, new XmlRowFieldGetter());
    list.setNumericFields(m_numericFields);
    // EnhancedList writes the value list for fieldName as XML into out, using the request's
    // UiLanguage.
    list.printList(out, fieldName, lang, true);
    
    // The written bytes are parsed back so the caller gets the result as a JDOM root element.
    XmlBuilder xb = new XmlBuilder(out.getResultInputStream());
    Element result = xb.getRoot();
    
    return result;
  }


  /**
   * swap bewteen control letters and text
   * @param in
   * @return by want
   */

  /*
  
  Control letter      Name              String
  
              &    ampersand            &amp;
              >    greater-than sign     &gt;
              <    less-than sign        &lt;
              '    apostrophe            &apos;
              "    quotation mark        &quot;      
  */
  public static String replaceControlWithString(String in, int way) {
    // The loop runs over the 5 entity pairs in order, in reverse order when decoding so "&amp;"
    // is decoded last. Each one is replaced everywhere before
    // moving on to the next. When encoding "a<b&c", "&" gives "a<b&amp;c" and then "<" gives
    // "a&lt;b&amp;c".
    String result = in;

    // counter counts finished entity pairs, 5 in all; from is where the next indexOf starts within
    // the current pair.
    int counter = 0;
    int index = -1;
    String comp = null;
    String charValue = null;
    String newText = null;
    int charLength = 0;
    int from = 0;
    int source = -1;
    int target = -1;
    
    // Decoding searches column 0 (entities) and writes column 1 (characters); encoding is the
    // reverse.
    if ( TO_STRING == way ) {
      source = 0;
      target = 1;
      }
    else {
      source = 1;
      target = 0;
      }
        
    // Decoding "&amp;lt;": the rows are tried from "&quot;" down, so "&lt;" is looked for first
    // and not found, since the text has "&amp;" there. Then "&amp;" becomes "&", giving "&lt;". It
    // is decoded once, not twice.
    while (counter < 5) {
      int row = (TO_STRING == way) ? values.length - 1 - counter : counter;
      comp = values[row][source];
      index = -1;
        
      index = result.indexOf(comp, from);
      if (-1 < index) {
        charValue = values[row][target];
       
        charLength = comp.length();
 
        newText = result.substring(0, index) +
          charValue + 
          result.substring(index + charLength);
      
        // continue searching right after the inserted text
        from = index + charValue.length();    
        result = newText;
        }
      else {
        // A pair is finished only when no match remains after from; from is reset so the next pair
        // scans from the start.
        counter = counter + 1;
        from = 0;
        }
    }

    return result;
    }

  public static String xmlEncoder(String in) {
    return replaceControlWithString(in, XmlUtility.TO_CONTROL);
    }
    
  public static String xmlDecoder(String in) {
    return replaceControlWithString(in, XmlUtility.TO_STRING);
    }
      
  /**
   * this method will break this kind of path to list of elements.
   * 
   * the syntax will be 
   * path\toElement
   * you also have the option to pass final element name,
   * then only the children with this name are returned.
   * 
   * @param mainElement
   * @param path
   * @return
   * @throws PssInternalException 
   */
  
  public static List<?> getDescendants(Element mainElement, String path) throws PssInternalException {
    return getDescendants(mainElement, path, null);
    
    }

  public static List<?> getDescendants(Element mainElement, String path, String childName) throws PssInternalException {
    return getDescendants(mainElement, path, childName, true);
    
    }

  public static List<?> getDescendants(Element mainElement, String path, String childName, boolean mandatory) throws PssInternalException {
    // Example: path "a\b" with childName "row" returns the row children of mainElement/a/b. An
    // empty path returns mainElement's own children.
    StringTokenizer tokens = new StringTokenizer(path, SEPARATOR);
    Element currentChild = mainElement;
    String currentToken = null;
    
    // Stops at the first missing step, so currentToken then holds the name that was not found and
    // is used in the message.
    while (tokens.hasMoreTokens() && currentChild != null) {
          
      currentToken = tokens.nextToken();
      currentChild = currentChild.getChild(currentToken);
      }

    if (currentChild == null) {
            
          if (mandatory) {
            throw new InfraException(null, "element " + currentToken + " not found in path " + path );
            }
          else {
            // A child list of a new, unattached element, used to return an empty list when the
            // path is not mandatory.
            return new Element("a").getChildren();
            }
      }
        
      List<?> result = null;
      
      if ( null != childName )
          result = currentChild.getChildren(childName);
      else
          result = currentChild.getChildren();
          
      return result;    
    }
      
  /**
   * Keeps, in order, the elements whose descendant at the path has text exactly equal to
   * subElementText.
   */
  public static List<?> filterListBySubElementText(List<?> listElement, String pathFromListToSubElement, String subElementText) throws PssInternalException {
    return filterListBySubElementText(listElement, pathFromListToSubElement, subElementText, true, false);
    } 

  public static List<?> filterListBySubElementTextIgnoreCase(List<?> listElement, String pathFromListToSubElement, String subElementText) throws PssInternalException {
    return filterListBySubElementText(listElement, pathFromListToSubElement, subElementText, true, true);
    } 

  /**
   * Builds a new list and leaves the input list and its elements' parents untouched. Every item
   * must be an Element. Elements lacking the path are dropped in both positive and negative mode,
   * and an empty input gives an empty result with no error.
   */
  private static List<Serializable> filterListBySubElementText(List<?> listElement, String pathFromListToSubElement,
                                                               String subElementText, boolean positiveFilter,
                                                               boolean ignoreCase) throws PssInternalException {
    boolean wasPathFound = false;
    LinkedList<Serializable> returnedList = new LinkedList<Serializable>();
    Iterator<?> listIterator = listElement.iterator();
    Element current = null;
    Element desendant = null;
    boolean identicalValues;
    
    while (listIterator.hasNext()) {
      current = (Element)listIterator.next();
      desendant = getDescendant(current, pathFromListToSubElement);
      
      if (desendant != null) {
        wasPathFound = true;
        if(ignoreCase)
            identicalValues = desendant.getText().equalsIgnoreCase(subElementText);
        else
            identicalValues = desendant.getText().equals(subElementText);
        
        // In negative mode an element is kept only when it has the path and its text differs.
        if ((positiveFilter && identicalValues) || (!positiveFilter && !identicalValues)) {
          returnedList.add(current);
          }
        }
      }
    // When no element at all has the path, the path is taken as wrong rather than as matching
    // nothing.
    if (!listElement.isEmpty() && !wasPathFound) {
        throw new InfraException(null, "path " + pathFromListToSubElement + 
								       " wasn't found under any of the elements in the list");
      }
    return returnedList;
    }
  
  /**
   * @param listElementToFilter
   * @param filterFieldsList
   * @throws PssInternalException
   */
  public static void filterListByFieldsValues(Element listElementToFilter, List<?> filterFieldsList) throws PssInternalException  {
    Iterator<?> filterFieldListIterator = filterFieldsList.iterator();
    Element currentField = null;
    // Starts as the live child list; each applied filter replaces it with a narrower new list, so
    // several filters combine as AND.
    List<?> dataList = listElementToFilter.getChildren();
    String filterFieldName = null;
    String filterFieldNot = null;
    String filterFieldValue = null;
    boolean filterFieldOperatorType;
    
    while (filterFieldListIterator.hasNext()) {
      currentField = (Element)filterFieldListIterator.next();
      filterFieldName = currentField.getChildText("name");
      filterFieldNot = currentField.getChildText("not");
      filterFieldValue = currentField.getChildText("value");

      // Filter entries that lack a name or a value child are skipped.
      if (filterFieldValue != null && filterFieldName != null) {
        filterFieldOperatorType = true; // default is positive filtering
        
              // the presence of the "not" element is enough, its text is not parsed as a boolean
        if (filterFieldNot != null) {
                      filterFieldOperatorType = false; // negative filtering
          }
        // The leading separator is dropped by the tokenizer, so the name is looked up as a direct
        // child path of each row. A name such as "addr\city" reaches deeper.
        dataList = filterListBySubElementText(dataList, "\\" + filterFieldName, filterFieldValue, filterFieldOperatorType, false);
        }
      }
    // Replaces the element's content with the surviving rows. A row set that has rows but none
    // with a filtered field throws earlier, in filterListBySubElementText.
    listElementToFilter.setContent(dataList);
    }
  
  /**
   * joins the texts of the list elements (or of their descendants) with the separator
   * @param listToConvert
   * @param separator
   * @param pathFromListToSubElement
   * @return
   */

  
  public static String getListAsString(List<?> listToConvert, String separator, String pathFromListToSubElement) {
    // Example: elements with texts "a" and "b" and separator "," give "a,b". An empty list gives
    // "".
    Iterator<?> listIterator = listToConvert.iterator();
    boolean isFirstElement = true;
    String stringOfElements = "";
    
    while (listIterator.hasNext()) {
      if (!isFirstElement) {
        stringOfElements += separator;
        }
      else {
        isFirstElement = false;
        }
      stringOfElements += getNextValueInList(listIterator, pathFromListToSubElement);
      } 
    return stringOfElements;
    }
    
  /**
   * Advances the iterator by exactly one element. With a path, every element must have that
   * descendant, since a missing one makes swmElement null and getText then throws.
   */
  private static String getNextValueInList(Iterator<?> listIterator,String pathFromListToSubElement) {
    if (pathFromListToSubElement == null) {
      return ((Element)listIterator.next()).getText();
      }
    else {
      Element mainElement = (Element)listIterator.next();
      Element swmElement = getDescendant(mainElement, pathFromListToSubElement);    
      return swmElement.getText();
      }
    }
  
  /**
   * Returns null as soon as a step is missing. An empty path returns mainElement itself.
   */
  public static Element getDescendant(Element mainElement, String descendantPath) {
    StringTokenizer tokens = new StringTokenizer(descendantPath, SEPARATOR);
    Element currentChild = mainElement;
    
    while (tokens.hasMoreTokens()) {
                String currentToken = tokens.nextToken();
                currentChild = currentChild.getChild(currentToken);
                if (currentChild == null) {
                        return null;
                        }
                }
    return currentChild;
    }
    
  private static void sort(List<Element> list, List<Element> fieldList) {
      // XmlComparator decides the order from the field list; Collections.sort is stable, so equal
      // rows keep their order.
      XmlComparator comparator = new XmlComparator(fieldList);
      Collections.sort(list, comparator);
      }
  
  public static void sort(Element listElementToOrder, List<Element> fieldList) {
      // The live child list is sorted and then set back as the element's whole content.
      List<Element> list = listElementToOrder.getChildren();
      sort(list, fieldList);
      listElementToOrder.setContent(list);
    }
  
  public static List<?> createFieldListFromRowset(Element rowset, String field) {
    Iterator<?> rows = rowset.getChildren().iterator();
    Element row = null;
    String fieldValue = null;
    // The TreeSet removes duplicates and orders the values as strings. Rows B, A, B for field city
    // give <city>A</city> then <city>B</city>.
    TreeSet<Serializable> treeSet = new TreeSet<Serializable>();

    while (rows.hasNext()) {
      row = (Element)rows.next();
      fieldValue = row.getChildText(field);
      // Rows that lack the field child are skipped; values are kept untrimmed, so "A" and "A "
      // stay distinct.
      if (fieldValue != null) {
        treeSet.add(fieldValue);
        }
      }

    LinkedList<Element> list = new LinkedList<Element>();
    Element fieldElement = null;

    rows = treeSet.iterator();

    while (rows.hasNext()) {
      fieldValue = (String)rows.next();
      // Each distinct value becomes a new unattached element named after the field.
      fieldElement = new Element(field).setText(fieldValue);
      list.add(fieldElement);
      }

    return list;
    }
  
  public static void deleteAndAddContent(Element from, Element to) {
          Content e = null;
          // Walks the live content list, so every node (text, comments and elements) moves to "to"
          // in its original order.
          Iterator<?> froms = from.getContent().iterator();
          
          Object object = null;
          
          while (froms.hasNext()) {
              object = froms.next();            
              
              if (object instanceof Content) {
                e = (Content)object;  // casting can be made only for content
              
                // Detaching first is needed because JDOM rejects adding content that still has a
                // parent.
                froms.remove();              
                to.addContent(e);
                }
              }
      }
  public static void copyAttributes(Element from, Element to) {
          List<?> attributeList = from.getAttributes();
          Iterator<?> iterator = attributeList.iterator();
          Attribute attribute = null;
          Attribute attribute2 = null;

          while (iterator.hasNext()) {
                  attribute = (Attribute)iterator.next();
                  // Each attribute is cloned because a JDOM attribute can belong to only one
                  // element. setAttribute replaces any same-named attribute already on "to".
                  attribute2 = (Attribute)attribute.clone();
                  to.setAttribute(attribute2);
                  }
        }
  /**
   * Applies EnhancedString.replaceAll to the name of current and then of every descendant, depth
   * first. A result that is not a legal XML name makes JDOM's setName throw.
   */
  public static void replaceTagNameInElement(Element current, String fromTagName, String toTagName) {
          String currentName = current.getName();
          if (currentName != null) {
                  String toTagNameReplaced = new EnhancedString(currentName).replaceAll(fromTagName, toTagName);
                  current.setName(toTagNameReplaced);
                  }
          List<?> children = current.getChildren();
          Iterator<?> iterator = children.iterator();
          Element child = null;
          while (iterator.hasNext()) {
                  child = (Element)iterator.next();
                  replaceTagNameInElement(child, fromTagName, toTagName);
                  }
        }
  public static void replaceTagTextInElement(Element current, String fromTagText, String toTagText) {
          List<?> currentChildren = current.getChildren();
          
          // Only leaf elements are rewritten; an element with child elements keeps its own text
          // and only its children are visited.
          if (currentChildren.isEmpty()) {
                  String currentText = current.getText();                     
                  // Leaves whose text is empty or only whitespace are left as they are.
                  if (currentText != null && !currentText.trim().equals("")) {
                        
                          String toTagTextReplaced = new EnhancedString(currentText).replaceAll(fromTagText, toTagText);
                          current.setText(toTagTextReplaced);
                          }
                  }
          else { // tag containing other tags
                  Iterator<?> children = currentChildren.iterator();
                  Element child = null;
                  while (children.hasNext()) {
                          child = (Element)children.next();
                          replaceTagTextInElement(child, fromTagText, toTagText);
                          }
                  }
        }
  /**
   * Renames the attributes of current and of every descendant element, passing each name through
   * EnhancedString.replaceAll.
   */
  public static void replaceAttributeNameInElement(Element current, String fromAttributeName, String toAttributeName) {
          List<?> attributeList = current.getAttributes();
          Iterator<?> iterator = attributeList.iterator();
          Attribute attribute = null;
          while (iterator.hasNext()) {
                  attribute = (Attribute)iterator.next();
                  String attributeName = attribute.getName();
                  if (attributeName != null) {
                          String toAttributeNameReplaced = new EnhancedString(attributeName).replaceAll(fromAttributeName, toAttributeName);
                          attribute.setName(toAttributeNameReplaced);
                          }
                  }
          iterator = current.getChildren().iterator();
          Element child = null;
          while (iterator.hasNext()) {
                  child = (Element)iterator.next();
                  replaceAttributeNameInElement(child, fromAttributeName, toAttributeName);
                  }
        }
  /**
   * Rewrites the attribute values of current and of every descendant, passing each value through
   * EnhancedString.replaceAll.
   */
  public static void replaceAttributeValueInElement(Element current, String fromAttributeValue, String toAttributeValue) {
          List<?> attributeList = current.getAttributes();
          Iterator<?> iterator = attributeList.iterator();
          Attribute attribute = null;
          while (iterator.hasNext()) {
                  attribute = (Attribute)iterator.next();
                  String attributeValue = attribute.getValue();
                  if (attributeValue != null) {
                          String toAttributeValueReplaced = new EnhancedString(attributeValue).replaceAll(fromAttributeValue, toAttributeValue);
                          attribute.setValue(toAttributeValueReplaced);
                          }
                  }
          iterator = current.getChildren().iterator();
          Element child = null;
          while (iterator.hasNext()) {
                  child = (Element)iterator.next();
                  replaceAttributeValueInElement(child, fromAttributeValue, toAttributeValue);
                  }
        }
  /**
   * Uses the default XmlSyntaxRowset for each row.
   */
  public static <MyType extends ObjectToXml> Element getRowsetResponse(List<MyType> list) throws PssInternalException{
          return getRowsetResponse(list, new XmlSyntaxRowset());
      }
  public static <MyType extends ObjectToXml> Element getRowsetResponse(List<MyType> list, String removePrefix) throws PssInternalException{
          // Same as the default form, but with a syntax built from removePrefix.
          return getRowsetResponse(list, new XmlSyntaxRowsetRemovePerfix(removePrefix));
      }
  public static <MyType extends ObjectToXml> Element getRowsetResponse(List<MyType> list, XmlSyntax syntax) throws PssInternalException{
          // Wraps each object's toXml output as a row in list order; an empty list gives an empty
          // rowset.
          Element rowset = new Element("rowset");
          Iterator<?> iterator = list.iterator();
          ObjectToXml currentObject = null;
          Element row = null;
          while (iterator.hasNext()) {
                  currentObject =  (ObjectToXml)iterator.next();
                  row = currentObject.toXml(syntax);
                  rowset.addContent(row);
                  }       
          return rowset;
      }
  
  /**
   * sometime we want to have a simple request style data, when you can define a flat data - no hierarchy of elements. 
   * the tags will be separate by "\" (or "/") character.
   * 
   * @param main - the element that will have all the data
   * @param path - flat path of data
   * @param data - the data that will be added to last element
   */
  public static void addFlatContent(Element main, String path, String data, boolean registryElement) {
      // Accepts "/" as well as "\" by turning every "/" into the separator before splitting.
      path = new EnhancedString(path).replaceAll("/", "\\");
      
      StringTokenizer tokenizer = new StringTokenizer(path, SEPARATOR);
      Element father = main;
      while (tokenizer.hasMoreTokens()) {
          String currentName = tokenizer.nextToken();
          // An existing child with that name is reused, the first one when there are several. So
          // adding "a/b" and then "a/c" gives one a holding b and c.
          Element currentChild = father.getChild(currentName);
          if (null == currentChild) {
              // Only newly created steps become RegistryElement instances; elements that already
              // exist keep their type.
              if (registryElement) {
                  currentChild = new RegistryElement(currentName);
              } else {
                  currentChild = new Element(currentName);
              }
              father.addContent(currentChild);
          }
          father = currentChild;
      }
      // setText replaces the last element's whole content. An empty path sets main's own text.
      father.setText(data);
  }
  
  /**
   * we have to compare all element and their content by content and not by reference, so the native call for removing will not be good.
   * 
   * @param rowset
   * @param rowToDelete
   */
  public static void deleteFromRowset(Element rowset, Element rowToDelete) {
      // Every matching row is removed, not only the first, through the iterator on the live child
      // list.
      Iterator<?> rows = rowset.getChildren().iterator();
      Element row = null;
      
      while (rows.hasNext()) {
          row = (Element)rows.next();
          
          if (compareContent(row, rowToDelete)) {
              rows.remove();
              }
          }
	  }
  
  /**
   * compare the content of 2 rows
   * 
   * @param row
   * @param otherRow
   * @return
   */
  private static boolean compareContent(Element row, Element otherRow) {
      // The comparison is driven by row's children. Each one is matched to the first child of
      // otherRow with the same name, so children present only in otherRow are not checked, and a
      // row with no children matches any row.
      Iterator<?> children = row.getChildren().iterator();
      Element child = null;
      Element otherChild = null;
      String childText = null;
      String otherChildText = null;
      
      while (children.hasNext()) {
          child = (Element)children.next();
          otherChild = otherRow.getChild(child.getName());
          if (null == otherChild) {
              return false;
          }
          if (hasChildren(child) && hasChildren(otherChild) && !compareContent(child, otherChild)) {
              return false;
          }
          if (hasChildren(child) || hasChildren(otherChild)) {
              return false;
          }
          // Texts are compared exactly, with no trimming, and attributes are never compared.
          childText = child.getText();
          otherChildText = otherChild.getText();
          
          if ((childText == null && otherChildText != null) ||
                  (childText != null && otherChildText == null)) {
              return false;
          }
          if (childText != null && otherChildText != null && !childText.equals(otherChildText)) {
              return false;
          }
      }        
      return true;
  }
  
  /**
   * verifies if element has children
   * 
   * @param e
   * @return
   */
  private static boolean hasChildren(Element e) {
      List<?> childrenList = e.getChildren();
      
      if (childrenList != null && childrenList.size() > 0) {
          return true;
          }
      return false;
      }

  /**
   * Returns the first child with that name or throws InfraException naming the field.
   */
  public static Element getChildMandatory(Element  e, String  fieldName) throws PssInternalException {
    Element value =  e.getChild(fieldName);

    if (value == null) {
      throw new InfraException(null, fieldName + " element is missing"); 
      }
    return value;    
    }


  public static String getChildTextMandatory(Element  e, String  fieldName) throws PssInternalException {
    // getChildText is null only when the child is absent. An empty child gives "", which passes
    // here.
    String value =  e.getChildText(fieldName);

    if (value == null) {
      throw new InfraException(null, fieldName + " element is missing"); 
      }
    // Text is trimmed here, unlike getAttributeMandatory, which returns the raw value.
    return value.trim();    
    }

  public static String getChildTextNotEmptyMandatory(Element  e, String  fieldName) throws PssInternalException {
    String value = getChildTextMandatory(e, fieldName);

    // The value is already trimmed, so emptiness is checked on the trimmed text as
    // EnhancedString.isEmptyOrNull defines it.
    if ( new EnhancedString(value).isEmptyOrNull() ) {
      throw new InfraException(null, fieldName + " element text is empty");
      }

    return value;
    }

  public static String getChildTextWithDefault(Element  e, String  fieldName, String defaultValue) throws PssInternalException {
    String value =  e.getChildText(fieldName);

    // The default is used only when the child is absent; a present empty child returns "".
    if (value == null) {
      return defaultValue; 
      }
    return value.trim();    
    }


  public static String getAttributeMandatory(Element  e, String  fieldName) throws PssInternalException {
    // Unlike the child-text readers, attribute values are returned untrimmed.
    String value =  e.getAttributeValue(fieldName);

    if (value == null) {
      throw new InfraException(null, fieldName + " attribute is missing"); 
      }
    
    return value;    
    }
  
    public static String getAttributeWithDefault(Element e, String attributeName, String defaultValue) throws PssInternalException {
        String value =  e.getAttributeValue(attributeName);
    
        if (value == null) {
          return defaultValue; 
          }
        
        return value;    
        }

    
    public static long getAttributeMandatoryAsLong(Element e, String attributeName) throws PssInternalException {
        String result = getAttributeMandatory(e, attributeName);
        // The value is not trimmed, so " 5" throws NumberFormatException. A missing attribute
        // throws InfraException first.
        return Long.parseLong(result);
    }
    public static int getAttributeMandatoryAsInt(Element e, String attributeName) throws PssInternalException {
        String result = getAttributeMandatory(e, attributeName);
        return Integer.parseInt(result);
    }
    public static boolean getAttributeMandatoryAsBoolean(Element e, String attributeName) throws PssInternalException {
        String result = getAttributeMandatory(e, attributeName);
        // Boolean.parseBoolean gives true only for "true" in any case; "yes", "1" and " true" with
        // a space all give false.
        return Boolean.parseBoolean(result);
    }

    public static boolean getAttributeAsBooleanWithDefault(Element e, String attributeName, boolean defaultValue) throws PssInternalException {
        String result =  e.getAttributeValue(attributeName);

        if (result == null) {
          return defaultValue; 
          }
        
        // A present attribute with text other than "true" in any case gives false, not the
        // default.
        return Boolean.parseBoolean(result);    
        }
  
  public static boolean getChildTextMandatoryAsBoolean(Element element, String fieldName) throws PssInternalException {
    String data = getChildTextMandatory(element, fieldName);
    return Boolean.parseBoolean(data);
    }

  public static boolean getChildTextAsBooleanWithDefault(Element element, String fieldName, boolean defaultValue) throws PssInternalException {
    // Text is trimmed before parsing, so " TRUE " gives true.
    String data =  element.getChildText(fieldName);
    if (data == null) {
      return defaultValue; 
      }
    return Boolean.parseBoolean(data.trim());
    }

  public static long getChildTextAsLongWithDefault(Element element, String fieldName, long defaultValue) {
      String data =  element.getChildText(fieldName);
      // The default covers only an absent child; a present empty or non-numeric child makes
      // parseLong throw NumberFormatException.
      if (data == null) {
        return defaultValue;
      }
      
      return Long.parseLong(data.trim());
  }
  
  public static int getChildTextAsIntWithDefault(Element element, String fieldName, int defaultValue) {
      String data =  element.getChildText(fieldName);
      // As with the long form, only an absent child gives the default; "" throws
      // NumberFormatException.
      if (data == null) {
        return defaultValue;
      }
      
      return Integer.parseInt(data.trim());
  }

  public static long getChildTextMandatoryAsLong(Element element, String fieldName) throws PssInternalException {
      String data = getChildTextMandatory(element, fieldName);
      // The text is trimmed by getChildTextMandatory, so " 12 " parses as 12.
      return Long.parseLong(data);
  }
  
  public static int getChildTextMandatoryAsInt(Element element, String fieldName) throws PssInternalException {
    String data = getChildTextMandatory(element, fieldName);
    return Integer.parseInt(data);
    }
  
  public static double getChildTextMandatoryAsDouble(Element element, String name) throws PssInternalException {
      String data = getChildTextMandatory(element, name);
      return Double.parseDouble(data);
  }
  
  public static float getChildTextMandatoryAsFloat(Element element, String name) throws PssInternalException {
      String data = getChildTextMandatory(element, name);
      return Float.parseFloat(data);
  }

    public static Integer getChildTextAsInteger(Element element, String fieldName) throws PssInternalException {
        String data =  element.getChildText(fieldName);
        // Returns null, not a default, when the child is absent or its text counts as empty;
        // otherwise it parses the trimmed text.
        return new EnhancedString(data).isEmptyOrNull() ? null : new Integer(data.trim());
    }

    public static Float getChildTextAsFloat(Element element, String fieldName) throws PssInternalException {
        String data =  element.getChildText(fieldName);
        // Same rule as getChildTextAsInteger, parsed as a Float.
        return new EnhancedString(data).isEmptyOrNull() ? null : new Float(data.trim());
    }

  public static List<Element> getChildren(final Element  element) {
    // Typed view of JDOM's live child list; changes to it change the element.
    return element.getChildren();
    }

  public static Iterator<Element> getChildrenIterator(final Element  element) {
    return element.getChildren().iterator();
    }

  public static List<Element> getChildren(final Element  element, final String childName) {
    return element.getChildren(childName);
    }

  public static List<Element> getChildren(final Element  element, final String childName, final Namespace ns) {
    return element.getChildren(childName, ns);
    }

    public static Iterator<Element> getChildrenAllLevels(final Element  element, final String childName) {
      // The filter matches childName at any depth below element, and the returned iterator walks
      // the tree lazily.
      final ElementFilter filter = new ElementFilter(childName);

      return element.getDescendants(filter);

}

    public static List<Element>  getRowsFromResponses(final Element  root) throws PssInternalException {

        // Expects root/response/rowset; a missing response or rowset makes the getChild chain
        // throw NullPointerException.
        final Element rowset = root.getChild("response").getChild("rowset");
      
        return getChildren(rowset, "row");
        }

}
