/*
 * Keeps an ordered list of UiMessage objects and reads or writes it as one XML element with one
 * child per message, passing each entry to UiMessageXml. The duplicate check in addIfNotExist uses
 * UiMessage.equals, which compares text resolved in the default language. containCode and
 * removeByCode compare resource codes instead.
 */
package com.sydalia.shared.util.ui;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class UiMessages
  {
   private static final String ELEMENT_NAME = "resources"; 
   private LinkedList<UiMessage> m_messages = new LinkedList<UiMessage>();
   
   public UiMessages()
     {}

  public UiMessages(Element xml, boolean isContainer, String listTitle, String lineTitle) throws PssInternalException
    {
      this(xml, isContainer, listTitle, lineTitle, false);
    }

  public UiMessages(Element xml, boolean isContainer, String listTitle, String lineTitle, boolean compact) throws PssInternalException
    {
     Element data;
     if (isContainer)
        {
         if (listTitle!=null)
            data = xml.getChild(listTitle);
          else
            data = xml.getChild(ELEMENT_NAME);
        }      
     else
        data = xml;

     if (lineTitle==null)
        lineTitle = UiMessage.ELEMENT_NAME;

     // Only children named lineTitle are read, each treated as the message element itself; other
     // children are ignored, and list order follows document order.
     Iterator<?> messages = data.getChildren(lineTitle).iterator();
     while (messages.hasNext())
       {
        Element parameter = (Element)messages.next();
        add(UiMessageXml.getUiMessage(parameter, false, lineTitle, compact));
       }
    }  
    
   // null not allowed
   public void add(UiMessage message) throws PssInternalException
     {
      if (message==null)
         throw new InfraException(null, "message is null");
      m_messages.add(message);
     }
     
   // if messages is null, will not add anything
   public void add(UiMessages messages) throws PssInternalException
     {
      if (messages==null)
        return;

      // Adds the same message objects, not clones, so both lists share them.
      for (UiMessage message: messages.m_messages)
         add(message);
     }   
     
   public int size()
     {return m_messages.size();}         
 
    public Element toXml() throws PssInternalException
      {return toXml(ELEMENT_NAME, null);}

    public Element toXml(String listTitle, String lineTitle) throws PssInternalException
      {return toXml(listTitle, lineTitle, false); }
      
   public Element toXml(String listTitle, String lineTitle, boolean compact) throws PssInternalException
     {
      if (listTitle==null)
         listTitle = ELEMENT_NAME;
      Element main = new Element(listTitle);
      for (UiMessage message: m_messages)
        {
         // A null lineTitle lets UiMessageXml use the resource element name, matching the
         // constructor's default.
         Element messageXml = UiMessageXml.toXml(message, lineTitle, compact);
         main.addContent(messageXml);
        }
      return main;
     }


   public String getText(UiLanguage uiLanguage, boolean isHtml) throws PssInternalException
     {
      String result = "";
      for (UiMessage message: m_messages)
        {
         // Every message, the last included, is followed by a separator, so a non-empty result
         // ends with a newline or <BR>; an empty list gives an empty string.
         result += message.getText(uiLanguage, isHtml) + UiMessage.getSeparator(isHtml);
        }
      return result;
     }

   public void print(PrintStream out)
     {
      for (UiMessage message: m_messages)
        {
         message.print(out);
         out.print(UiMessage.getSeparator(false));
        }
     }

    public String toString()
      {
    	String result = "";    	
        for (UiMessage message: m_messages)
          {
           if (result.length()>0)
               result += "\n";
		   result += message.toString();	   
          }
        return result;		 
      }
   
   /**
    * Returns the live list, so changes made through it change this object.
    */
   public LinkedList<UiMessage> getMessages()
     {return m_messages;}

   public void addIfNotExist(UiMessage message) throws PssInternalException
     {
      // Matches on resolved text, so a message with another code but the same text counts as
      // already present.
      if (m_messages.contains(message))
        return;
      add(message);
     }

   /**
    * Each incoming message is also checked against those added earlier in the same call, so
    * duplicates within messages are dropped too.
    */
   public void addIfNotExist(UiMessages messages) throws PssInternalException
     {
      for (UiMessage message: messages.getMessages())
        addIfNotExist(message);
     }

   public boolean containCode(int resource)
     {
      for (UiMessage message: m_messages)
        {
         if (message.getCode()==resource)
           return true;
        }
      return false;
     }

    /**
     * Removes all messages with the resource code 
     * @return true if at least one message was removed, otherwise false
     */
    public boolean removeByCode(int resource) 
        {
         boolean removed = false;
         // The iterator's own remove is used so entries can be dropped during the scan without a
         // ConcurrentModificationException.
         Iterator<UiMessage> messages = m_messages.iterator();
		 while (messages.hasNext())
			{
             UiMessage message = messages.next();
			 if (message.getCode()==resource)
			   {
				messages.remove();
                removed = true;
			   }
			}
          return removed;
         }
    
    /**
     * @return new UiMessages holding deep clones of the messages
     */
    public UiMessages deepClone() throws PssInternalException 
      {
       UiMessages iMessages = new UiMessages();
       for (UiMessage message: m_messages)
           iMessages.add(message.deepClone());
       return iMessages;
      }

    public UiMessage removeLast()
      {
      // On an empty list LinkedList.removeLast throws NoSuchElementException.
      return m_messages.removeLast();
      }
  }
