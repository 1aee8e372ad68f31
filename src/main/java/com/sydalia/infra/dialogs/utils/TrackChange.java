/*
 * Compares the children of an old and a new element and sorts them into delete, new, update and
 * unchanged groups under a diff-list root. Both child lists are copied into arrays, sorted by the
 * comparator and merged in one pass. Matching keys go to update or unchanged according to the
 * Equalizer, old-only keys go to delete and new-only keys go to new. Every result is a clone.
 */
package com.sydalia.infra.dialogs.utils;

import java.util.Arrays;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class TrackChange {
    DialogRulesComparator comp;

    Equalizer eq;

    public TrackChange(DialogRulesComparator comp, Equalizer eq) {
        super();
        this.comp = comp;
        this.eq = eq;

    }

    public Document calcDifference(Element oldItems, Element newItems) {
        Element retNew = new Element(DialogTags.NEW);
        Element retUpdate = new Element(DialogTags.UPDATE);
        Element retDelete = new Element(TrackChangeTags.DELETE_ITEMS);
        Element retUnchanged = new Element(DialogTags.UNCHANGED);
        // The groups are added in the fixed order delete, new, update, unchanged, and each is
        // present even when empty.
        Element ret = new Element(TrackChangeTags.DIFF_LIST);
        ret.addContent(retDelete);
        ret.addContent(retNew);
        ret.addContent(retUpdate);
        ret.addContent(retUnchanged);

        Document doc = new Document(ret);
        List oldList = oldItems.getChildren();
        
        Element[] oldItmesArray = null;
        int oldItemsLen = 0;
        if (oldList != null){
            // Sorting the array copy leaves the input element's children in their original order.
            oldItmesArray = convertToElementsArray(oldList);
            Arrays.sort(oldItmesArray, comp);
            oldItemsLen = oldItmesArray.length;
        }

        List newList = newItems.getChildren();   

        Element[] newItemsArray = null;
        int newItemsLen = 0;
        if (newList != null){
            newItemsArray = convertToElementsArray(newList);
            Arrays.sort(newItemsArray, comp);
            newItemsLen = newItemsArray.length;
        }

        int oldIdx = 0;
        int newIdx = 0;
        // Merge step: old ids 1,3 and new ids 2,3 give 1 deleted, 2 new and 3 compared. Duplicate
        // ids are not paired among themselves: with old 3,3 and new 3, the second old 3 is left
        // over and listed as deleted.
        while (oldIdx < oldItemsLen && newIdx < newItemsLen) {
            Element eOld = oldItmesArray[oldIdx];

            Element eNew = newItemsArray[newIdx];

            int compVal = comp.compare(eOld, eNew);
            if (compVal == 0) {
                if (!eq.equalize(eOld, eNew))
                    retUpdate.addContent((Element) eNew.clone());
                else
                    retUnchanged.addContent((Element) eNew.clone());
                oldIdx++;
                newIdx++;
            } else if (compVal < 0) {
                retDelete.addContent((Element) eOld.clone());
                oldIdx++;
            } else
            {
                retNew.addContent((Element) eNew.clone());
                newIdx++;
            }
        }
        // Whatever remains on one side after the merge has no partner: leftover old items are
        // deleted and leftover new items are new.
        while (oldIdx < oldItemsLen) {
            Element eOld = oldItmesArray[oldIdx];
            retDelete.addContent((Element) eOld.clone());
            oldIdx++;
        }
        while (newIdx < newItemsLen) {
            Element eNew = newItemsArray[newIdx];
            retNew.addContent((Element) eNew.clone());
            newIdx++;
        }  
        return doc;
    }
    
    /**
     * Casts each entry of the list into a typed array that Arrays.sort can order with the
     * comparator.
     */
    private Element[] convertToElementsArray(List<?> elementsList){
        
        Object[] objects = elementsList.toArray();
        Element[] elements = new Element[objects.length];
        
        int index = 0;
        for (Object object: objects){
            Element element = (Element)object;
            elements[index] = element;
            index ++;
        }
        
        return elements;
    }
}
