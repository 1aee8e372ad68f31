package com.sydalia.ifweb.focalpoint.webdialogs.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>Title: Webdialogs</p>
 *
 * <p>Description: Using the comparator computes the differences between two xml elements.
 * The result is returned according to the tags given by the
 * TrackChangeTags class.</p>
 */
public class TrackChange {

    Comparator comp;
    Equalizer eq;

    /**
     * ctor
     * @param _comp Comparator
     * @param _eq Equalizer
     */
    public TrackChange(Comparator _comp, Equalizer _eq) {
        comp = _comp;
        eq = _eq;
    }

    /**
     * calcDifference calculates the differences between the two elements
     * given as parameters.
     *
     * @param oldItems Element the old items
     * @param newItems Element the new items
     * @return doc Document the result of the comparison
     */
    public Document calcDifference(Element oldItems, Element newItems) {

        Element retNew = new Element(TrackChangeTags.NEW_ITEMS);
        Element retUpdate =  new Element(TrackChangeTags.UPDATE_ITEMS);
        Element retDelete = new Element(TrackChangeTags.DELETE_ITEMS);
        Element retUnchanged = new Element(TrackChangeTags.UNCHANGED_ITEMS);
        Element ret = new Element(TrackChangeTags.DIFF_LIST);
        // The child order delete, new, update, unchanged is fixed for readers of the result.
        ret.addContent(retDelete);
        ret.addContent(retNew);
        ret.addContent(retUpdate);
        ret.addContent(retUnchanged);

        Document doc = new Document(ret);
        List oldList = oldItems.getChildren();
        Object[] oldItemsArray = null;
        int oldItemsLen = 0;
        if (oldList != null) {
            oldItemsArray = oldList.toArray();
            // Sorting copies of the children leaves the input elements in their original order.
            Arrays.sort(oldItemsArray, comp);
            oldItemsLen = oldItemsArray.length;
        }

        List newList = newItems.getChildren();
        Object[] newItemsArray = null;
        int newItemsLen = 0;
        if (newList != null) {
            newItemsArray = newList.toArray();
            Arrays.sort(newItemsArray, comp);
            newItemsLen = newItemsArray.length;
        }

        int oldIdx = 0;
        int newIdx = 0;

        while (oldIdx < oldItemsLen && newIdx < newItemsLen) {

            Element eOld = (Element) oldItemsArray[oldIdx];
            Element eNew = (Element) newItemsArray[newIdx];
            // compVal == 0 implies equal
            // compVal > 0 implies Old element is GT New element
            // compVal < 0 implies Old element is LT New Element
            int compVal = comp.compare(eOld, eNew);

            // Same key: compare contents to decide between update and unchanged; the new version
            // is stored.
            if (compVal == 0) {
                if (!eq.equalize(eOld, eNew)) {
                    retUpdate.addContent((Element) eNew.clone());
                }
                else {
                    retUnchanged.addContent((Element) eNew.clone());
                }
                ++oldIdx;
                ++newIdx;
            }
            else {
                // An old key smaller than the current new key has no match in the new list, so it
                // was deleted.
                if (compVal < 0) {
                    retDelete.addContent((Element) eOld.clone());
                    ++oldIdx;
                }
                else {
                    retNew.addContent((Element) eNew.clone());
                    ++newIdx;
                }
            }
        }

        // Leftover old items had no counterpart and are deletions; leftover new items below are
        // additions.
        while (oldIdx < oldItemsLen) {
            Element eOld = (Element) oldItemsArray[oldIdx];
            retDelete.addContent((Element) eOld.clone());
            ++oldIdx;
        }

        while (newIdx < newItemsLen) {
            Element eNew = (Element) newItemsArray[newIdx];
            retNew.addContent((Element) eNew.clone());
            ++newIdx;
        }

        return doc;
    }

}
