package com.sydalia.infra.dialogs;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Returns a building plan for the definition screen.<br>
 * The registry document holds 2 rowsets: the definitions and their rules.
 * Building the hierarchy document into a QDF (like) document.
 */
public class DialogsHierarchy
{

	private UiLanguage m_language;

	//List of Def class
	private List<Def> definitions = new ArrayList<Def>();

	//-------------------------- private class def  ------------------//

	private class Def
	{
		int id;
		Element defElm;
		List<Element> rulesElmList;
		/**
		 * Constarctor
		 * @param defId definition id
		 * @param defElement definition Element
		 */
		public Def(int defId, Element defElement)
		{
			id = defId;
			defElm = defElement;
			rulesElmList = new ArrayList<Element>();
		}//Def

	}//end class Def

	//*****************************************************************//
	//------------------------------- methods ---------------------------------------//
	//*****************************************************************//


	/**
	 * this method returns the Definition screen structure document
	 * @param regDoc         document from the DB, containing definisions and rules
	 * @param dialogsMain    dialogs main, used to find which rowset holds the definitions
	 * @param dialogHasRules if the dialog , has rules or not
	 * @param userId		the session user id (used to check permissions).
	 * @param language		the UI language
	 * @param technology 	the technology type
	 * @return the hierarchy document
	 * @throws PssInternalException
	 */
	public Document getHirarchyDoc(Document regDoc, DialogsMain dialogsMain, boolean dialogHasRules, int userId, UiLanguage language, String technology) throws PssInternalException
	{
		Element rowsets = regDoc.getRootElement();//represents the result after running the 2 infra queries.
		Element defRow = null;
		Element rulRow = null;

		List<?>		  rowsetList;  //contain 2 rowsets elemetns: 1 for the definitions the second for the rules
		Iterator<?>	  defIterator = null;
		Iterator<?>	  rulIterator = null;
		String       id=null;

		//Get all the databas rowsets
		rowsetList = rowsets.getChildren("rowset");

		m_language = language;

		try
		{

			// An empty registry document yields an empty definitions element rather than an error.
			if (rowsetList.size()!=0)
			{

				// The two rowsets can arrive in either order, so the one whose id matches the
				// definitions query is taken as definitions and the other as rules.
				if((((Element)rowsetList.get(0)).getAttributeValue("id")).compareTo(dialogsMain.getGetDefListPDQ())==0)
				{

					defIterator =  ((Element)rowsetList.get(0)).getChildren("row").listIterator();

					// Without rules only index 0 or 1 is read; with rules exactly two rowsets are
					// expected, and a missing second one ends up as an InfraException.
					if(dialogHasRules)					
						rulIterator =  ((Element)rowsetList.get(1)).getChildren("row").listIterator();
				}
				else
				{

					defIterator =  ((Element)rowsetList.get(1)).getChildren("row").listIterator();

					if(dialogHasRules)					
						rulIterator =  ((Element)rowsetList.get(0)).getChildren("row").listIterator();
				}


				while (defIterator.hasNext())
				{
					defRow = (Element)defIterator.next();

					//the column may come back as ID or as id, depending on the database.
					id = defRow.getChildText("ID");

					// A row with neither column gives a null id, and parseInt then throws, which
					// is reported as a server error.
					if (id==null)
						id = defRow.getChildText("id");

					// Definitions keep the order of the rowset rows; duplicate ids are each kept
					// as separate entries.
					Def def = new Def(Integer.parseInt(id), defRow);
					definitions.add(def);
				}

				//If dialog has rules, do the same as with the definition
				if(dialogHasRules)
				{
					// Rules must be read after all definitions, because addDef attaches each rule
					// to an already collected definition.
					while (rulIterator.hasNext())
					{
						rulRow = (Element)rulIterator.next();

						//the column may come back as DEF_ID or as def_id, depending on the database.
						id = rulRow.getChildText("DEF_ID");

						if (id==null)
							id = rulRow.getChildText("def_id");

						// A rule whose def_id matches no definition is silently dropped by addDef.
						int defId = Integer.parseInt(id); //using the def_id column and insert the selcted row.
						addDef(defId, rulRow);
					}
				}
			}
		}
		catch (NullPointerException e)
		{
			throw new InfraException (e, "An error occurred while reading the XML request. Check the XML validation.");
		}
		catch(Exception e)
		{
			throw new InfraException (e , "An error occurred in the server. Look at the exceptions below.");
		}


		//Build the xml document
		return buildHirarchyXml(userId, technology);
	}//end getHirarchyDoc()

	/**
	 * converts the definitions list to a QDF XML.
	 * 1. converts each definition element into a <definition> element, and adds it to the <definitions> list.
	 * 2. converts each rule of the definition into a <rule> element, and adds it to the definition's rules.
	 * @param userId		user id for permissions.
	 * @param technology 	technology type
	 * @return the definition XML.
	 * @throws PssInternalException
	 */
	private Document buildHirarchyXml(int userId, String technology) throws PssInternalException
	{

		ListIterator<Def> 	defList;
		ListIterator<?> 		rulesIterator;
		Def 				def;
		Element 			definitionElm;
		Element 			rulesElm;
		Element 			ruleElm;
		Element 			definitionsElm;
		List<?> 				attributesList = new ArrayList<Object>();
		Element 			attributeElm;

		defList = definitions.listIterator();
		definitionsElm = new Element ("definitions");

		try
		{
			while (defList.hasNext())
				//going over all the definitions
			{
				def = defList.next();
				rulesIterator = def.rulesElmList.listIterator();
				definitionElm = new Element("definition");
				attributesList = def.defElm.getChildren();

				//adding all the elements as attributes
				for (int j=0; j<attributesList.size(); j++)
				{
					attributeElm = (Element)attributesList.get(j);
					//setting the attribute to be lowercase, for convention.
					definitionElm.setAttribute(EnhancedString.lower(attributeElm.getName()), attributeElm.getText());
				}

				rulesElm = new Element("rules");

				while (rulesIterator.hasNext())
					//going over all the rules
				{
					ruleElm = new Element("rule");
					attributesList = ((Element)rulesIterator.next()).getChildren();

					//adding all the elements as attributes
					for (int j=0; j<attributesList.size(); j++)
					{
						attributeElm = (Element)attributesList.get(j);
						// Every percent sign in a rule value is shown as an asterisk, for example
						// "AB%" becomes "AB*".
						ruleElm.setAttribute(EnhancedString.lower(attributeElm.getName()), attributeElm.getText().replace('%', '*'));
					}
					rulesElm.addContent(ruleElm);
				} // end while rules

				definitionElm.addContent(rulesElm);

				//adding the definition
				definitionsElm.addContent(definitionElm.detach());
			}//while definitions


		}
		catch (NullPointerException e)
		{
			throw new InfraException (e, "An error occurred while reading the XML request. Check the XML validation.");
		}
		catch(Exception e)
		{
			throw new InfraException (e , "An error occurred in the server. Look at the exceptions below.");
		}


		//permissions handling
		handlePermissions(definitionsElm, userId, technology);
		//sending back the XML answer.
		return new Document(definitionsElm);
	}

	/**
	 * Keeps definitions with execute permission unchanged, marks those with only view permission
	 * as view_only, and removes those with neither.
	 */
	private void handlePermissions(Element definitionsElm, int userId, String technology) throws PssInternalException
	{
		UserPermissionsManager user = new UserPermissionsManager(userId);

		Iterator<?> definitionsIterator = definitionsElm.getChildren("definition").iterator();

		while(definitionsIterator.hasNext())
		{
			Element definition = (Element)definitionsIterator.next();

			//checking execute permissions - if there are none...
			if(!(hasPermissionsExecute(definition, user, technology)))
			{
				//checking view permissions - if there are none... removing the definition from the tree.
				if(!(hasPermissionsView(definition, user, technology)))
					definitionsIterator.remove();
				// This also runs on a definition just removed, which no longer affects the
				// returned tree.
				definition.setAttribute("view_only", Boolean.TRUE.toString());
			}

		}
	}

	private boolean hasPermissionsExecute(Element definition, UserPermissionsManager user, String technology) throws PssInternalException
	{
		return hasPermissions(definition, user, UserPermissionsManager.ADMINISTRATE_EXECUTE, technology);
	}

	private boolean hasPermissionsView(Element definition, UserPermissionsManager user, String technology) throws PssInternalException
	{
		return hasPermissions(definition, user, UserPermissionsManager.ADMINISTRATE_VIEW, technology);
	}

	/**
	 * An instance_id takes precedence; otherwise technology permission is checked first and proxy
	 * permission only as a fallback.
	 */
	private boolean hasPermissions(Element definition, UserPermissionsManager user, Permission permission, String technology) throws PssInternalException
	{
		String instanceId = definition.getAttributeValue("instance_id");
		if (instanceId != null)
		//checking instance permissions
		{
			return user.hasPermission(ResourceTypeInstance.getInstance(), instanceId, new Permission[]{permission});
		}
		else
		//checking technology permissions
		{
			//checking permission on the technology
			if (technology != null && user.hasPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY, technology, new Permission[]{permission}))
			{
				return true;
			}
			else
			{
				//checking permission on the proxy
				Integer proxyId = Integer.valueOf(definition.getAttributeValue("proxy_id"));

				User u = Users.getInstance().loadUserById(user.getUserId());

				//checking permission on all proxies
				if (proxyId == -1)
				{
					definition.setAttribute("proxy_alias", Code.ALL.getResourceText(m_language));

					return u.hasPermissionOnI3TechnologyAnyProxy(permission);
				}
				//checking permission on a specific proxy
				else
				{
					return u.hasPermissionOnI3TechnologySpecificProxy(permission, proxyId);
				}
			}
		}
	}

	/**
	 * adds the rule to the table.rule doesn't have instanceId etc' so it is important to attach it to the definition
	 * @param id the definition id
	 * @param rule the rule row
	 */
	private void addDef(int id, Element rule)
	{
		// Only the first definition with a matching id receives the rule.
		for( Def def : definitions)
		{
			if (def.id == id)
			{
				def.rulesElmList.add(rule);
				break;
			}
		}
	}

}//end DialogsHierarchy
