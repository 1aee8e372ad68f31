package com.sydalia.ifweb.Shared.ConfigurationManager.UserCollection;

import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.shared.E2EConstants;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class UserCollectionData implements Serializable 
{
	private static final long serialVersionUID = -6086630871497139835L;
	
	protected String methodName;
	
	protected String extractFrom;
	
	protected String collect;
	
	/**
	 * Duplicate records collapse here because FormRecord defines equals and hashCode over all four
	 * of its fields; from configuration this set is filled only when the method name is Forms.
	 */
	protected HashSet <FormRecord> formsDataSet;
	
	public UserCollectionData(String methodName, String extractFrom,
								String collect,
								HashSet<FormRecord> formsDataSet) 
	{
		super();
		this.setMethodName(methodName);
		this.setExtractFrom(extractFrom);
		this.setCollect(collect);
		this.setFormsDataSet(formsDataSet);
	}
	
	public UserCollectionData(HashSet<FormRecord> formsDataSet) 
	{
		// Defaults the method name to "Forms"; extractFrom and collect become empty strings and
		// the set is kept as passed, or replaced by an empty set when null.
		this("Forms", null, null, formsDataSet);
	}
	
	public UserCollectionData(String methodName, String extractFrom, String collect)
	{
		this(methodName, extractFrom, collect, null);
	}
	
	public UserCollectionData (String methodName)
	{
		this(methodName, null, null, null);
	}
	
	public UserCollectionData(Registry registry) 
	{
        // A null result, or an element without a method child, leaves the method as "automatic"
        // with empty strings and an empty form set.
        Element userColElem = registry.getElement("general\\user-collection");
        // These defaults come first because initMethodData only overwrites them and initFormsData
        // adds into formsDataSet, so the set must exist before either runs.
        this.extractFrom = "";
        this.collect = "";
        this.formsDataSet = new HashSet<FormRecord>();
        
        if (userColElem != null && userColElem.getChild("method") != null)
        {
            initMethodData( userColElem.getChild("method") );
        }
        else
        {
        	this.methodName = "automatic";
        }
   }
	
   private void initMethodData(Element methodElem)
   {
	   // getChildText gives null for an absent child; each value is then replaced with an empty
	   // string so the later string calls in logging and equals do not fail.
	   this.methodName = methodElem.getChildText("name");
	   if (this.methodName == null)
	   {
		   this.methodName = "";
	   }
	   this.extractFrom = methodElem.getChildText("type");
	   if (this.extractFrom == null)
	   {
		   this.extractFrom = "";
	   }
	   this.collect = methodElem.getChildText("collect");
	   if (this.collect == null)
	   {
		   this.collect = "";
	   }
	   
	   // Compared ignoring case, so a configured name of FORMS or forms also loads the record
	   // list.
	   if (this.methodName.equalsIgnoreCase("Forms"))
	   {
		   initFormsData(methodElem);
	   }
	}
   
   private void initFormsData(Element methodElem)
   {
	   // A method named Forms must have a records child; each child of it becomes one FormRecord
	   // whatever its element name, with missing url, formname, type or fieldname text stored as
	   // empty strings.
	   List<Element> recordsList = methodElem.getChild("records").getChildren();
	   FormRecord formRec = null;
	   
	   for (Element recordElement : recordsList)
	   {
		   formRec = new FormRecord(
				   		recordElement.getChildText("url"),
				   		recordElement.getChildText("formname"),
				   		recordElement.getChildText("type"),
				   		recordElement.getChildText("fieldname"));
		   
		   this.formsDataSet.add(formRec);
	   }
   }
   
   public String getUserCollectionDataForLog(long instanceId)
   {
       StringBuilder msg = new StringBuilder();

       msg.append("Set UserCollectionData for instance: " + instanceId);
       msg.append(E2EConstants.NEW_LINE_STR);

       msg.append("methodName: " + methodName);
       msg.append(E2EConstants.NEW_LINE_STR);

       // User-defined methods are matched by prefix and case-sensitively, while the forms check
       // below ignores case.
       if (methodName.startsWith("user defined"))
       {
           msg.append("extractFrom: " + extractFrom);
           msg.append(E2EConstants.NEW_LINE_STR);

           msg.append("collect: " + collect);
       }

       if (methodName.equalsIgnoreCase("forms"))
       {
           msg.append("form: ");
           msg.append(E2EConstants.NEW_LINE_STR);

           // HashSet iteration order is not defined, so the record lines can appear in any order
           // between calls.
           Iterator<FormRecord> formRecsIter = formsDataSet.iterator();
           FormRecord formRec = null;

           while (formRecsIter.hasNext())
           {
               formRec = formRecsIter.next();

               msg.append("url: ");
               msg.append(formRec.getUrl());

               if (formRec.getFormName() != null)
               {
                   msg.append("    Form name: ");
                   msg.append(formRec.getFormName());
               }

               if (formRec.getActionType() != null)
               {
                   msg.append("    Form type : ");
                   msg.append(formRec.getActionType());
               }

               if (formRec.getFieldName() != null)
               {
                   msg.append("    Field name : ");
                   msg.append(formRec.getFieldName());
               }

               msg.append(E2EConstants.NEW_LINE_STR);
           }
       }

       return msg.toString();
   }

   public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		if (methodName == null)
		{
			this.methodName = "";
		}
		else
		{
			this.methodName = methodName;
		}
	}

	public String getExtractFrom() {
		return extractFrom;
	}

	public void setExtractFrom(String extractFrom) 
	{
		if (extractFrom == null)
		{
			this.extractFrom = "";
		}
		else
		{
			this.extractFrom = extractFrom;
		}
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		if (collect == null)
		{
			this.collect = "";
		}
		else
		{
			this.collect = collect;
		}
	}

	public HashSet<FormRecord> getFormsDataSet() {
		return formsDataSet;
	}

	public void setFormsDataSet(HashSet<FormRecord> formsDataSet) {
		if (formsDataSet == null)
		{
			this.formsDataSet = new HashSet<FormRecord>();
		}
		else
		{
			this.formsDataSet = formsDataSet;
		}
	}

	/* *******************************************************
	 * Name: equals
	 * Description: Override original method.
	 * Parameters: obj = comparing object.
	 * Return Value: if two objects are equal, true, otherwise false.
	 * Scope: public
	 ******************************************************* */
	@Override
	public boolean equals(Object obj) 
	{
		UserCollectionData data = (UserCollectionData)obj;
		
		// The three strings compare ignoring case, but the sets use FormRecord.equals, which is
		// case-sensitive, so records differing only in letter case make the objects unequal.
		return (this.methodName.equalsIgnoreCase(data.getMethodName())
				&& this.extractFrom.equalsIgnoreCase(data.getExtractFrom())
				&& this.collect.equalsIgnoreCase(data.getCollect())
				&& this.formsDataSet.equals(data.getFormsDataSet()));
	}
}
