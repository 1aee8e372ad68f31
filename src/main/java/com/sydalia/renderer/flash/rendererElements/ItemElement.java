/*
 * Represents one data row: an ordered list of ItemAttributes rendered as the attributes of a
 * single item element.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.portal.shared.Util;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class ItemElement
{
  List<ItemAttribute> listItemAttribute;

  public ItemElement()
  {
    listItemAttribute = new ArrayList<ItemAttribute>();
  }

  /**
   * @return the listItemAttribute
   */
  public List<ItemAttribute> getListItemAttribute()
  {
    return listItemAttribute;
  }

  /**
   * Copies the references into a new list, so later changes to the caller's list do not affect
   * this row.
   */
  public ItemElement(List<ItemAttribute> listItemAttribute)
  {
    this.listItemAttribute = new ArrayList<ItemAttribute>();
    for (int i = 0; i < listItemAttribute.size(); i++)
    {
      this.listItemAttribute.add(listItemAttribute.get(i));
    }
  }

  /**
   * @param item
   *          The item that we want to add
   */
  public void addItemElement(ItemAttribute item)
  {
    listItemAttribute.add(item);
  }

  public Element getXmlElement()
  {
    Element item = new Element("item");
    // JDOM's setAttribute replaces an attribute of the same name, so among duplicates the last one
    // in the list wins.
    for (ItemAttribute itemAttribute : listItemAttribute)
    {
      item.setAttribute(itemAttribute.getXmlAttribute());
    }
    return item;
  }
  
  public String toString(){
    return Util.getStringFromElement(getXmlElement());
  }

}
