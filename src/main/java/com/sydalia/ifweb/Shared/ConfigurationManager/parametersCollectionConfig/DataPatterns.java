/*
 * Loads text-rewriting pattern groups from the registry's "data-patterns" element and applies them
 * to URL paths, page paths, domains, titles and two user-defined values. The constructor first
 * sets all six categories to empty lists, then, if the element exists, fills each one with
 * readPatterns from its own child (urls, pages, domains, titles, user-defined-1, user-defined-2).
 * Each category is a list of groups, and each group is a list of configured AbstractPatternsMethod
 * objects. The apply methods hand a value and one category to the static helpers on
 * AbstractPatternsMethod and return or store the result.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig;

import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.ifweb.Shared.patterns.AbstractPatternsMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class DataPatterns {
	
	/**
	 * Each holds either an immutable empty list from Collections.emptyList() or the ArrayList
	 * built by readPatterns, so callers of getUrlPatterns must not add to it.
	 */
	private List<List<AbstractPatternsMethod>> urlPatterns, pagePatterns, domainsPatterns, titlesPatterns, 
											   user1Patterns, user2Patterns;

	public DataPatterns(Registry collectorRegistry) throws Exception {
		urlPatterns = Collections.emptyList();
		pagePatterns = Collections.emptyList();
		domainsPatterns = Collections.emptyList();
		titlesPatterns = Collections.emptyList();
		user1Patterns = Collections.emptyList();
		user2Patterns = Collections.emptyList();
		
		Element element = collectorRegistry.getElement("data-patterns"); 
		if (element != null) {
			urlPatterns = readPatterns(element.getChild("urls")); 
			pagePatterns = readPatterns(element.getChild("pages"));
			domainsPatterns = readPatterns(element.getChild("domains"));
			titlesPatterns = readPatterns(element.getChild("titles"));
			user1Patterns = readPatterns(element.getChild("user-defined-1"));
			user2Patterns = readPatterns(element.getChild("user-defined-2"));
		}
	}

	private List<List<AbstractPatternsMethod>> readPatterns(Element root) throws Exception  {
		if (root == null)
			return Collections.emptyList();

		String execute = root.getChildText("execute") ;
		// The check is exact and case-sensitive: "false" disables the category, but "False" or
		// "no" leave it enabled.
		if(execute != null && execute.equals("false"))
			return Collections.emptyList();
		
		Element methods = root.getChild("methods") ; 
		if(methods == null)
			return Collections.emptyList();

		// Only an initial capacity; the list grows past four groups as needed.
		List<List<AbstractPatternsMethod>> list = new ArrayList<List<AbstractPatternsMethod>>(4);
		Iterator methodsIt = methods.getChildren().iterator();
		while (methodsIt.hasNext())  {
			// The try wraps one whole method element. A malformed entry, such as a method with no
			// "patterns" child (getChild returns null, then getChildren throws), drops only that
			// group and parsing continues with the next method.
			try  {
				Element methodEl = (Element)(methodsIt.next());

				String name = methodEl.getChildText("name") ;
				List patterns = methodEl.getChild("patterns").getChildren() ;
				List<AbstractPatternsMethod> plist = new ArrayList<AbstractPatternsMethod>() ;

				Iterator patternsIt = patterns.iterator();
				while (patternsIt.hasNext())  {
					Element patternEl = (Element)(patternsIt.next());

					String patternValue = patternEl.getText() ;
					// Patterns with empty text are skipped and never create a method object.
					if (patternValue != null && ! patternValue.equals(""))  {
						// getPatternForName is called once per pattern element, using the
						// enclosing method's name, so every pattern in a group has that method's
						// type.
						AbstractPatternsMethod pattern = AbstractPatternsMethod.getPatternForName(name);

						pattern.setPatternFromElement(patternValue) ;

						Iterator attrIt = patternEl.getAttributes().iterator() ;
						while(attrIt.hasNext())  {
							Attribute attrib = (Attribute)(attrIt.next()) ;
							pattern.setPatternFromAttribute(attrib.getName(), attrib.getValue()) ;
						}

						plist.add(pattern) ;
					}
				}
				// A method whose patterns were all empty adds no group, so the result never holds
				// an empty group.
				if (plist.size() > 0)
					list.add(plist) ;
			}
			catch(Exception ignored)  {}
		}
		return list;
	}

	/**
	 * A null urlParts is ignored; otherwise its path part is replaced by the rewritten value.
	 */
	public void applyUrlPatterns(URLParts urlParts)  {
		if (urlParts != null)
			urlParts.setPathPart(AbstractPatternsMethod.applyListOfListOfPatterns(urlParts.getPathPart(), urlPatterns));
	}
	
	/**
	 * Page patterns also rewrite the path part of the URL, not a separate field.
	 */
	public void applyPagePatterns(URLParts urlParts)  {
		if (urlParts != null)
			urlParts.setPathPart(AbstractPatternsMethod.applyListOfListOfPatterns(urlParts.getPathPart(), pagePatterns));
	}

	public String applyTitlePatterns(String title)  {
		return AbstractPatternsMethod.applyListOfListOfPatternsIgnoreCase(title, titlesPatterns);
	}
	
	public String applyDomainPatterns(String domainName)  {
		return AbstractPatternsMethod.applyListOfListOfPatterns(domainName, domainsPatterns);
	}

	public String applyUserDefinedPatterns(String userDefined1)  {
		return AbstractPatternsMethod.applyListOfListOfPatternsIgnoreCase(userDefined1, user1Patterns);
	}
	
	public String applyUserDefined2Patterns(String userDefined2)  {
		return AbstractPatternsMethod.applyListOfListOfPatternsIgnoreCase(userDefined2, user2Patterns);
	}

	public List<List<AbstractPatternsMethod>> getUrlPatterns() {
		return urlPatterns;
	}

}
