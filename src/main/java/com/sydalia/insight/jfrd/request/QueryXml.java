/*
 * Parses a query XML element into the clause lists inherited from Query, section by section:
 * source objects into the from clause, select and columns children into the select clause with
 * derived normalized id columns, then group by, where predicates, free parameters, order by, savvy
 * conditions and the post-sort order under format. Each section that is present must hold at least
 * one child of the expected kind, otherwise an InsightXMLException naming that section is thrown.
 * Sources are parsed first because normalized id columns are looked up in the first source.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.jfrd.Jdictionary.Jdictionary;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

/**
 * XML Query implementation
 * 
 * 
 */
public class QueryXml extends Query {
	
	/**
	 * The SmarTune mode is kept by the base class and later handed to each source, which may
	 * rename or discard it according to that mode.
	 */
	public QueryXml(String smarTuneMode) {		
		super(smarTuneMode);
		
	}

	/**
	 * add query details to this
	 * 
	 * @param query
	 *            XML elemnt from XML file
	 */
	public void addQuery(Element query) throws InsightException {
		// Two scratch lists are reused for every section: tempList holds the children of one
		// container element so its emptiness can be checked, and tempXmlList accumulates what the
		// following loop parses.
		List tempXmlList = new ArrayList(); // tempList of selected elements for
											// parsing
		List tempList = new ArrayList(); // tempList of selected elements for
											// parsing
		// Source DSO name from request Header
		ListIterator tempIterator;

		tempXmlList.clear();
		tempList.clear();

		// An absent source element adds nothing, while a source element with no object children is
		// an error.
		if (query.getChild("source") != null) {
			tempList.addAll(query.getChild("source").getChildren("object"));
			if (tempList.size() == 0)
				throw new InsightXMLException(StringUtils.replaceParam("3010024", new String[] { "source" }));
			tempXmlList.addAll(tempList);
		}
		for (tempIterator = tempXmlList.listIterator(); tempIterator.hasNext();) {
			
			SourceXml source = new SourceXml();
			source.initial((Element) tempIterator.next(), smarTuneMode);	
			// relevant abstract sensor may be mapped to several technologies, if smartune TAC is relevant
			if (!source.getObject().equals("to_delete")) {
				// SourceXml renames an object to to_delete when the mode does not map it, and such
				// sources are left out, so the from clause can be shorter than the number of
				// object elements.
				fromClause.add(source);
			}		
		}

		// Columns from request select element
		tempXmlList.clear();
		tempList.clear();

		if (query.getChild("select") != null) {
			tempList.addAll(query.getChild("select").getChildren("column"));
			if (tempList.size() == 0)
				throw new InsightXMLException(StringUtils.replaceParam("3010024", new String[] { "select" }));
			tempXmlList.addAll(tempList);
		}
		
		// Columns from request column element (as for abstract request)
		if (query.getChild("columns") != null) {
			// Clearing tempList here keeps the select children, already copied into tempXmlList,
			// from being added twice; select columns come before columns children in the resulting
			// order.
			tempList.clear();
			tempList.addAll(query.getChild("columns").getChildren("column"));
			if (tempList.size() == 0)
				throw new InsightXMLException(StringUtils.replaceParam("3010024", new String[] { "columns" }));
			tempXmlList.addAll(tempList);
		}

		for (tempIterator = tempXmlList.listIterator(); tempIterator.hasNext();) {
			Column column = new ColumnXml();
			column.initial((Element) tempIterator.next());
			selectClause.add(column);
			// For a normalized column an id column name is derived, e.g. column site gives
			// site_id, or as a fallback site followed by the suffix passed through
			// EnhancedString.upper. The lower-case name is tried first; the first one the
			// dictionary knows for the first from source goes into normColumnsList, which
			// getSelectClause later merges into the select list without duplicates.
			if (column.isNormalized) {
				String normColumnName = column.getColumn() + "_id";
				String normColumnNameUpper = column.getColumn() + EnhancedString.upper("_id");
				if (Jdictionary.getInstance().fieldsDataExistsInSource(normColumnName, ((Source)fromClause.get(0)).getObject())) {
					// A name equal to instance_id (or instance_ID below) is added only when the
					// dictionary flags it as an identifier; any other id column that exists is
					// added.
					if (Jdictionary.getInstance().getFieldsData(normColumnName, ((Source)fromClause.get(0)).getObject(), false).isIdentifier || !normColumnName.equals("instance_id")) {
						normColumnsList.add(new Column(normColumnName));
					}
				} else if (Jdictionary.getInstance().fieldsDataExistsInSource(normColumnNameUpper, ((Source)fromClause.get(0)).getObject())) {
					if (Jdictionary.getInstance().getFieldsData(normColumnNameUpper, ((Source)fromClause.get(0)).getObject(), false).isIdentifier
							|| !normColumnNameUpper.equals("instance_ID")) {
						normColumnsList.add(new Column(normColumnNameUpper));
					}
				}
			}
		}

		// Columns from request groupBy element
		tempXmlList.clear();
		tempList.clear();

		if (query.getChild("groupby") != null) {
			tempList.addAll(query.getChild("groupby").getChildren("column"));
			if (tempList.size() == 0)
				throw new InsightXMLException(StringUtils.replaceParam("3010024", new String[] { "groupby" }));
			tempXmlList.addAll(tempList);
		}

		for (tempIterator = tempXmlList.listIterator(); tempIterator.hasNext();) {
			ColumnXml column = new ColumnXml();
			column.initial((Element) tempIterator.next());
			groupByClause.add(column);
		}

		// Predicates from request Where Request element
		tempXmlList.clear();
		tempList.clear();


		if (query.getChild("where") != null) {
			tempList.addAll(query.getChild("where").getChildren("predicate"));
			if (tempList.size() == 0)
				throw new InsightXMLException(StringUtils.replaceParam("3010024", new String[] { "where" }));
			tempXmlList.addAll(tempList);
		}

		for (tempIterator = tempXmlList.listIterator(); tempIterator.hasNext();) {
			PredicateXml predicate = new PredicateXml();
			predicate.initial((Element) tempIterator.next());
			whereClause.add(predicate);
		}
		
		//free parameters from the request Header
		
		tempXmlList.clear();
		tempList.clear();
		if (query.getChild("free-parameters") != null) {
			tempList.addAll(query.getChild("free-parameters").getChildren("param"));
			if (tempList.size() == 0)
				throw new InsightXMLException(StringUtils.replaceParam("3010024", new String[] { "free-parameters" }));
			tempXmlList.addAll(tempList);
		}
		
		// Each param element maps its key attribute to its text; a repeated key overwrites the
		// earlier value.
		for (tempIterator = tempXmlList.listIterator(); tempIterator.hasNext();) {
			Element elParam = (Element) tempIterator.next();
			String parameter = elParam.getText();
			String key = elParam.getAttributeValue("key");
			freeParamsMap.put(key, parameter);
		}
		
		// Columns from request orderBy element
		tempXmlList.clear();
		tempList.clear();
		if (query.getChild("orderby") != null) {
			// Order-by entries are column-order children, not column children.
			tempList.addAll(query.getChild("orderby").getChildren("column-order"));
			if (tempList.size() == 0)
				throw new InsightXMLException(StringUtils.replaceParam("3010024", new String[] { "orderby" }));
			tempXmlList.addAll(tempList);
		}
		for (tempIterator = tempXmlList.listIterator(); tempIterator.hasNext();) {
			OrderByClauseXml orderBy = new OrderByClauseXml();
			orderBy.initial((Element) tempIterator.next());
			orderByClause.add(orderBy);
		}
		
		
		//Parsing Savvy Conditions
		savvyConditionsList = com.sydalia.insight.jfrd.request.HeaderXml.parseSavvyConditions(query);
		
	    // The orderby under format fills postOrderByClause rather than orderByClause; a non-empty
	    // post-sort list makes getFormater return a PostSortFormater.
	    Element format = query.getChild("format");
		if (format != null)
		{
		    Element postOrderBy = format.getChild("orderby");
				if (postOrderBy != null) {
					if (postOrderBy.getChildren("column-order").size() == 0) 
						throw new InsightXMLException(StringUtils.replaceParam("3010024", new String[] { "format" }));
					for (tempIterator = postOrderBy.getChildren("column-order").listIterator(); tempIterator.hasNext();) {
						OrderByClauseXml orderBy = new OrderByClauseXml();
						orderBy.initial((Element) tempIterator.next());
						postOrderByClause.add(orderBy);
					}
				}		
		}
	}
}
