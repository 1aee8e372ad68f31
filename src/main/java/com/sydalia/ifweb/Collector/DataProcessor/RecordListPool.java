/*
 * Fixed ring of reusable linked lists: getEmptyList hands them out in round-robin order, and
 * returnUsedList clears a list so it can be handed out again.
 */
package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecordListPool <T extends AbstractCollectorRecord> {

    ArrayList<LinkedList<T>> mainList;
    int nextAvailableListIndex=0;

    RecordListPool(int size){
        mainList = new ArrayList<LinkedList<T>>(size);

        for (int i=0; i<size; i++){
            addNewList();
        }

    }

    private LinkedList<T> addNewList(){
         LinkedList<T> list = new LinkedList<T>();
         mainList.add(list);
         return list;
    }

    public LinkedList<T> getEmptyList() throws Exception{
        LinkedList<T> list = mainList.get(nextAvailableListIndex);
        nextAvailableListIndex++;

        if (nextAvailableListIndex>=mainList.size())
            nextAvailableListIndex=0;

        // Each list must be returned before the ring wraps back to it; for example, with size 3
        // the fourth request reuses list 0 and throws if that list was not cleared.
        if (list.size()!=0)
            throw new Exception("Internal Error - next list is not empty. did you call returnUsedList?");

        return list;
    }

    public void returnUsedList(List<T> list) throws Exception{
        list.clear();
    }
    
}
