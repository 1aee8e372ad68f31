/*
 * Base class for collector entry points that are called through ServerClassInterface. It turns
 * each direct child of the request XML's root into a GlobalVariables entry, mapping the element
 * name to its trimmed text. It passes that to the subclass's executeProcess and writes the
 * returned integer to the request's output stream as decimal text.
 */
package com.sydalia.oracle.collector.start;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public abstract class Process implements ServerClassInterface
{
    public void serverClassFunction(ServerClassDataInterface data) throws Exception
    {
        Document doc = data.getXml();
        Element rowsets = doc.getRootElement();
        rowsets.detach();
        
        GlobalVariables gb = new GlobalVariables();
        
        List<Element> list = rowsets.getChildren();
        for(int i=0;i<list.size();i++)
        {
            String name = list.get(i).getName();
            String text = list.get(i).getTextTrim();
            gb.add(name, text);
        }
        
        Integer retVal = executeProcess(gb);
        // A return of 2 is written as the single byte "2". If executeProcess throws, nothing is
        // written and the exception goes to the caller.
        data.getOutputStream().write(retVal.toString().getBytes());
    }
    
    protected abstract int executeProcess(GlobalVariables gb) throws DBLayerException ;
}
