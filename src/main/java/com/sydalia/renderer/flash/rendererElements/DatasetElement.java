/*
 * Holds the ordered rows of chart data as ItemElements and renders them as item children of a
 * dataset element.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.portal.shared.Util;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class DatasetElement
{
  private List<ItemElement> itemList = new ArrayList<ItemElement>();

  public DatasetElement()
  {
    super();
  }

  public List<ItemElement> getItemList()
  {
    return itemList;
  }

  public void addItemElementByList(List<ItemAttribute> listItemAttribute)
  {
    itemList.add(new ItemElement(listItemAttribute));
  }

  /**
   * An index inside the list adds the attribute to that row; any other index appends a new row at
   * the end. For example, with 2 rows, index 5 creates row 2, not row 5. A negative index throws
   * from List.get.
   */
  public void addItemElement(ItemAttribute itemAttribute, int index)
  {
    if (index < itemList.size())
    { // the item element is already create - we get the item element by is
      // index and add itemAttribute to it
      itemList.get(index).addItemElement(itemAttribute);
    }
    else
    {
      ItemElement item = new ItemElement();
      item.addItemElement(itemAttribute);
      itemList.add(item);
    }
  }

  /**
   * @param index
   * @return The index item
   */
  public ItemElement getItemElement(int index)
  {
    // Uses the same bound as addItemElement: an index past the end gives null.
    if (index < itemList.size())
    {
      return itemList.get(index);
    }
    return null;
  }

  public Element getXmlElement()
  {
    Element dataset = new Element("dataset");
    for (ItemElement itemElement : itemList)
    {
      dataset.addContent(itemElement.getXmlElement());
    }
    return dataset;
  }

  public String toString()
  {
    return Util.getStringFromElement(getXmlElement());
  }
}
