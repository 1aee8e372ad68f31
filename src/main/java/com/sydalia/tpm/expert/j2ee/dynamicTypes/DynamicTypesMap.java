/*
 * Keeps dynamic type mappings in memory, loaded from three registry trees: the types tree (type
 * name to DB column, plus isOOB), the gui tree (per DB column, its type name and color) and the
 * available-colors tree. The constructor builds typesMap, pools of free DB columns and free
 * colors, and three UI category lists. allocateNewType and updateMap move columns and colors
 * between those pools and the types, and updateRegistry rebuilds all three trees from the
 * in-memory state and writes them back. The methods that change state are synchronized on the
 * instance.
 */
package com.sydalia.tpm.expert.j2ee.dynamicTypes;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class DynamicTypesMap {
    /**
     * Only types that have a DB column; types read with an empty column exist only in allTypes.
     */
    private Map<String,TypeDetails> typesMap   =  new HashMap<String,TypeDetails>();
    /**
     * Free colors, taken from the front by allocateNewType and updateMap and returned to the end
     * when a type gives its color back.
     */
    private List<String> availColors = new ArrayList<String>();
    /**
     * Free DB columns, kept first-in-first-out like availColors; CUSTOM_COLUMN is never added
     * here.
     */
    private List<String> availDBcolumns = new ArrayList<String>();
    private List<String> typeWithColor = new ArrayList<String>(); //for the UI need, type with color which not mapped to the CUSTOM DB type
    /**
     * Every known type name in load and allocation order; updateRegistry writes types in this
     * order.
     */
    private List<String> allTypes = new ArrayList<String>();
    private List<String> noDBmapping = new ArrayList<String>(); //for UI
    private List<String> typeWithCustomColor = new ArrayList<String>();
    /**
     * Set only when the constructor reads all three trees; while false, updateRegistry does
     * nothing, so an empty map never overwrites the registry.
     */
    private boolean loaded = false;
    public static final String REGISTRY_DYNAMIC_TYPE = "/registry/products/j2ee/dynamic-types/";
    public static final String DB_COLUMN_TAG = "column";
    public static final String CUSTOM_COLOR = "color_Custom";
    public static final String IS_OOB_VALUE = "true";
    public static final String IS_OOB_ATTRIBUTE = "isOOB";
    public static final String AVAIL_COLORS = "available-colors";
    public static final String CUSTOM_COLUMN = "JEIS_CUSTOM_SUM";
    public static final String CUSTOM_NAME = "CUSTOM";
    public static final String TYPE_NAME_TAG = "name";
    public static final String TYPE_COLOR_TAG = "color";
    public static final String TYPES_TAG = "types";
    public static final String TYPE_TAG = "type";
    public static final String TYPE_NAME_ATTRIBUTE = "name";

    
    public DynamicTypesMap()
    {
    	try{
    	Element guiElem = QuickRegistry.getTree(REGISTRY_DYNAMIC_TYPE + "gui/");
    	Element typesElem = QuickRegistry.getTree(REGISTRY_DYNAMIC_TYPE + "j2ee/types/");
    	Element colorsElem = QuickRegistry.getTree(REGISTRY_DYNAMIC_TYPE + "j2ee/available-colors/");
    	
    	List<Element> typeElements = typesElem.getChildren(TYPE_TAG);
    	for(Element ch : typeElements )
    	{
		    String dbCol = ch.getChild(DB_COLUMN_TAG).getValue();
		    String name = ch.getAttributeValue(TYPE_NAME_ATTRIBUTE);
			String isOOB = ch.getAttributeValue(IS_OOB_ATTRIBUTE);
		    allTypes.add(name);
		    // A type with no column is kept in allTypes but not in typesMap; updateRegistry
		    // writes it back with an empty column.
		    if(dbCol == null || dbCol.equals(""))
		    	continue;
		    // The color comes from the gui entry named after the type's DB column, so that entry
		    // and its color child must exist.
		    String color = guiElem.getChild(dbCol).getChild(TYPE_COLOR_TAG).getValue();
		    TypeDetails typeDetails = new TypeDetails(dbCol,color, isOOB);
		    typesMap.put(name, typeDetails);
		    
		    // Types whose isOOB is "true", and the CUSTOM type, stay in typesMap but join no UI
		    // list. The rest are sorted by column and then color: CUSTOM_COLUMN goes to
		    // noDBmapping, a real column with CUSTOM_COLOR to typeWithCustomColor, and any other
		    // to typeWithColor.
		    if(isOOB == null || !isOOB.equals(IS_OOB_VALUE))
		    {	
			    if(name.equals(CUSTOM_NAME))
		    		continue;
			    if(dbCol.equals(CUSTOM_COLUMN))
		    	  noDBmapping.add(name);
			    else if(color.equals(CUSTOM_COLOR))
			    	typeWithCustomColor.add(name);
			    else
			    	typeWithColor.add(name);
		    }
	    }
    	
    	List<Element> dbColumns =  guiElem.getChildren();
    	for(Element cols : dbColumns)
    	{
    		// A gui column counts as free when it is not the custom column and has no name child
    		// or an empty one; updateRegistry writes free columns in exactly that form, so they
    		// are found again on reload.
    		if(!cols.getName().equals(CUSTOM_COLUMN) &&
    		  (cols.getChild(TYPE_NAME_TAG) == null 
    		  || cols.getChild(TYPE_NAME_TAG).getValue().equals("")))
    			availDBcolumns.add(cols.getName());
    	}
    	
    	List<Element> availColorsFromFile = colorsElem.getChildren();
    	for (Element ch : availColorsFromFile)
    	{
    		// Only colors whose "available" child reads "true" enter the pool; every color entry
    		// must have that child.
    		if(ch.getChild("available").getValue().equals("true"))
    			availColors.add(ch.getName());
    	}
    	loaded = true;
    	}
    	catch(PssInternalException re)
    	{
    		// On failure the lists hold whatever was read before the error and loaded stays false.
    		FpLogger.getLogger().severe("-1", "Failed building Dynamic Types map", null, re);
    	}
	    
    }
    /**
     * 
     * @return DB column which was not assigned to any real type
     */
    public synchronized String getFreeCustomTypeDBColumn()
    {
    	// Returns the head of the pool without removing it; the caller must remove it.
    	if(availDBcolumns.isEmpty())
    		return CUSTOM_COLUMN;
	    return availDBcolumns.get(0);
    }
    
    public synchronized  List<String> getTypesWithNoDBMapping()
    {
    	// Returns the field itself, not a copy; updateMap replaces the field, so a list returned
    	// earlier keeps the old contents.
    	return noDBmapping;
    }
    
    public synchronized  List<String> getTypesWithColor()
    {
    	return typeWithColor;
    }
    
    public synchronized  List<String> getTypesWithCustomColor()
    {
    	return typeWithCustomColor;
    }
    
    
    /**
     * 
     * @return color which was not assigned to any real type
     */
    public synchronized String getFreeCustomTypeColor()
    {
    	if(availColors.isEmpty())
    		return CUSTOM_COLOR;
	    return availColors.get(0);
    }
    
    
    /**
     * 
     * @param type
     * @return true if the type is in the map
     */
    public synchronized boolean typeExists(String type)
    {
    	// Types stored with an empty column are not keys here, so they count as not existing.
    	TypeDetails regType = typesMap.get(type);
    	if(regType == null)
    	{
    	  return false;
    	}
        return true;
    }
    
    /**
     * 
     * @param typeName
     * @return allocated DB column
     */
    public synchronized String allocateNewType(String typeName)
    {
    	String dbCol = getFreeCustomTypeDBColumn();
    	// When no column is free, the type gets CUSTOM_COLOR and both pools stay untouched.
    	// Example: columns [COL_A, COL_B] and colors [colorX]: the first new type takes COL_A and
    	// colorX; the second takes COL_B with CUSTOM_COLOR and joins typeWithCustomColor; the
    	// third gets CUSTOM_COLUMN and joins noDBmapping.
    	String color = dbCol.equals(CUSTOM_COLUMN) ? CUSTOM_COLOR : getFreeCustomTypeColor();
    	TypeDetails tDetails = new TypeDetails(dbCol,color,null); //Adding this type to the file
    	typesMap.put(typeName,tDetails);
    	
    	if(!dbCol.equals(CUSTOM_COLUMN))
        {
        	// Removes the same head entries that getFreeCustomTypeDBColumn and
        	// getFreeCustomTypeColor returned.
        	availDBcolumns.remove(0);
    		if(!color.equals(CUSTOM_COLOR))
		    {
    			availColors.remove(0);
    			typeWithColor.add(typeName);
		     }
        	else
    			typeWithCustomColor.add(typeName);
	    }
	    else{
    		noDBmapping.add(typeName);
	    }
    	allTypes.add(typeName);
    	return dbCol;

    }
    
    public synchronized boolean updateMap(String[] typesWithColor, String[] typesWithCustomColor, String[] typesWithNoDBMapping) 
    		throws PssInternalException
    {
    	boolean hasChange = false;
    	List<String> tmptypeWithColor = new ArrayList<String>();
    	List<String> tmpnoDBmapping = new ArrayList<String>();
    	List<String> tmptypeWithCustomColor = new ArrayList<String>();
    	// Checks capacity before any change: colored types may not exceed the types colored now
    	// plus the free colors. Example: 2 colored and 1 free color allow at most 3 names in
    	// typesWithColor.
    	if(typesWithColor.length > (typeWithColor.size() + availColors.size()))
    	{
    		FpLogger.getLogger().severe("-1", "Too many colors allocations (Dynamic Types)",null);
    		throw new PssInternalException("Too many colors allocations");
    	}
    	
    	// Each custom-color or colored type needs a real column, so their total may not exceed the
    	// columns held by those two groups plus the free columns.
    	if((typesWithCustomColor.length + typesWithColor.length) > (typeWithCustomColor.size() + typeWithColor.size() + availDBcolumns.size()))
    	{
    		FpLogger.getLogger().severe("-1", "Too many DB columns allocations (Dynamic Types)",null);
    		throw new PssInternalException("Too many DB columns allocations");
    	}
    	// A change in the size of any group counts as a change even when no type's column or color
    	// moves.
    	if(typesWithColor.length != typeWithColor.size() || typesWithCustomColor.length != typeWithCustomColor.size() || typesWithNoDBMapping.length != noDBmapping.size())
    		hasChange = true;
    	
    	// The passes run in this order so that columns and colors freed by the no-mapping pass,
    	// and colors freed by the custom-color pass, are back in the pools before later passes
    	// take from them. Every non-empty name must already be a key of typesMap; empty strings
    	// are skipped.
    	for(String s : typesWithNoDBMapping)
		{
			if(s.equals(""))
				continue;
			TypeDetails typeDetails = typesMap.get(s);
			if(!typeDetails.getDbColumn().equals(CUSTOM_COLUMN))
			{
				availDBcolumns.add(typeDetails.getDbColumn());
				typeDetails.setDbColumn(CUSTOM_COLUMN);
				hasChange = true;
			}
			if(!typeDetails.getColor().equals(CUSTOM_COLOR))
			{
				availColors.add(typeDetails.getColor());
				typeDetails.setColor(CUSTOM_COLOR);
				hasChange = true;
			}
			tmpnoDBmapping.add(s);
			
		} 
		for(String s : typesWithCustomColor)
		{
			if(s.equals(""))
				continue;
			TypeDetails typeDetails = typesMap.get(s);
			if(typeDetails.getDbColumn().equals(CUSTOM_COLUMN))
			{
				// Takes the head free column, the same one allocateNewType would pick.
				typeDetails.setDbColumn(availDBcolumns.remove(0));
				hasChange = true;
			}
			if(!typeDetails.getColor().equals(CUSTOM_COLOR))
			{
				availColors.add(typeDetails.getColor());
				typeDetails.setColor(CUSTOM_COLOR);
				hasChange = true;
			}
			tmptypeWithCustomColor.add(s);
			
		} 
		for(String s : typesWithColor)
		{
			if(s.equals(""))
				continue;
			TypeDetails typeDetails = typesMap.get(s);
			if(typeDetails.getDbColumn().equals(CUSTOM_COLUMN))
			{
				typeDetails.setDbColumn(availDBcolumns.remove(0));
				hasChange = true;
			}
			if(typeDetails.getColor().equals(CUSTOM_COLOR))
			{
				// A type that already has a real color keeps it; only a CUSTOM_COLOR type draws
				// from the pool.
				typeDetails.setColor(availColors.remove(0));
				hasChange = true;
			}
			tmptypeWithColor.add(s);
			
		} 
		// The three lists are replaced as a whole, so a type named in no array leaves every UI
		// list, though it stays in typesMap and allTypes.
		typeWithColor = tmptypeWithColor;
		noDBmapping = tmpnoDBmapping;
		typeWithCustomColor = tmptypeWithCustomColor;
		return hasChange;
    }
    
    public synchronized void updateRegistry()
    {
    	if(!loaded)
    		return;
	    try{
        Element typesElem = QuickRegistry.getTree(REGISTRY_DYNAMIC_TYPE + "j2ee/types/");
    	Element colorsElem = QuickRegistry.getTree(REGISTRY_DYNAMIC_TYPE + "j2ee/available-colors/");
    	Element guiElem = QuickRegistry.getTree(REGISTRY_DYNAMIC_TYPE + "gui/");
    	
	    // All three trees are emptied and rebuilt from memory; they are written back only after
	    // the rebuild ends without an exception.
	    typesElem.removeContent();
	    colorsElem.removeContent();
	    guiElem.removeContent();
	    for(String typeName : allTypes)
    	{
    		TypeDetails tDetails = typesMap.get(typeName);
    		Element typeElem = new Element(TYPE_TAG);
    		typeElem.setAttribute(TYPE_NAME_ATTRIBUTE, typeName);
    		// A type with no details is written with an empty column element, matching how the
    		// constructor skips it on reload.
    		if(tDetails == null)
    		{
    			typeElem.addContent(new Element(DB_COLUMN_TAG));
    			typesElem.addContent(typeElem);
    			continue;
    		}
    		// isOOB is written only when it is "true"; any other value is dropped.
    		if(tDetails.getIsOOB() != null && tDetails.getIsOOB().equals(IS_OOB_VALUE))
    			typeElem.setAttribute(IS_OOB_ATTRIBUTE, IS_OOB_VALUE);
    		Element columnElem = new Element(DB_COLUMN_TAG);
    		columnElem.setText(tDetails.dbColumn);
    		typeElem.addContent(columnElem);
    		typesElem.addContent(typeElem);
    		// Only types that hold a real column get a gui entry; CUSTOM_COLUMN has one shared
    		// entry, added after the loop.
    		if(!tDetails.getDbColumn().equals(CUSTOM_COLUMN))
      	    {
      	    	Element dbElem = new Element(tDetails.getDbColumn());
      	    	Element name = new Element(TYPE_NAME_TAG);
      	    	name.setText(typeName);
      	    	Element color = new Element(TYPE_COLOR_TAG);
      	    	color.setText(tDetails.getColor());
      	    	dbElem.addContent(name);
      	    	dbElem.addContent(color);
      			guiElem.addContent(dbElem);
      	    }
    	}
    	// Always written, with the CUSTOM name and CUSTOM_COLOR, and never added to the
    	// free-column pool on reload.
    	Element dbElem = new Element(CUSTOM_COLUMN);
    	Element name = new Element(TYPE_NAME_TAG);
    	name.setText(CUSTOM_NAME);
    	Element color = new Element(TYPE_COLOR_TAG);
    	color.setText(CUSTOM_COLOR);
    	dbElem.addContent(name);
    	dbElem.addContent(color);
    	guiElem.addContent(dbElem);
	
    	// Only free colors are written, each marked available; colors held by types are not
    	// written to this tree.
    	for(String s : availColors)
    	{
    		Element colorName = new Element(s);
    		Element available = new Element("available");
    		available.setText("true");
    		colorName.addContent(available);
    		
    		colorsElem.addContent(colorName);
    	}
    	
    	for(String s : availDBcolumns)
    	{
    		Element dbcol = new Element(s);
    		dbcol.addContent(new Element(TYPE_NAME_TAG));
    		dbcol.addContent(new Element(TYPE_COLOR_TAG));
    		guiElem.addContent(dbcol);
    	}

	    //update registry
    	QuickRegistry.setTree(REGISTRY_DYNAMIC_TYPE, guiElem);
	    QuickRegistry.setTree(REGISTRY_DYNAMIC_TYPE + "j2ee/", typesElem);
	    QuickRegistry.setTree(REGISTRY_DYNAMIC_TYPE + "j2ee/", colorsElem);
	    }
    	catch(PssInternalException re)
    	{
    		FpLogger.getLogger().severe("-1", "Error occurred when writing Dynamic Types Map to registry", null, re);
    	}
    }
    
     public Element getTypesColumns()
     {
	   
	   try {
		   // Reads the registry tree, so it reflects the last updateRegistry write rather than
		   // allocations made since; returns null if the read fails.
		   return QuickRegistry.getTree(REGISTRY_DYNAMIC_TYPE + "j2ee/types/");
	   } catch (PssInternalException e) {
		   FpLogger.getLogger().severe("-1", "Error occurred when getting Dynamic Types columns from registry", null, e);
	   }
	   return null;
   }
   
   public String getTypeColor(String typeName)
   {
      // Gives null both for unknown types and for types stored with an empty column.
      TypeDetails type = typesMap.get(typeName);
      if(type == null)
      {
      	return null;
      }
      return type.getColor();
   }

    /**
     * Holds one type's column and color, which updateMap changes in place; isOOB is kept as the
     * raw attribute text.
     */
    private class TypeDetails
    {
    	private String dbColumn;
    	private String color;
    	private String isOOB;
    	
    	public TypeDetails(String dbColumn, String color, String isOOB)
    	{
    		this.dbColumn = dbColumn;
    		this.color = color;
    		this.isOOB = isOOB;
    	}
    	
    	public String getDbColumn()
    	{
    		return dbColumn;
    	}
    	
    	public String getColor()
    	{
    		return color;
    	}
    	
    	public String getIsOOB()
    	{
    		return isOOB;
    	}
    	
    	public void setDbColumn(String dbColumn)
    	{
    		this.dbColumn = dbColumn;
    	}
    	
    	public void setColor(String color)
    	{
    		this.color = color;
    	}
    	
    	public String toString()
    	{
    		return dbColumn + "-" +color + "-" + isOOB;
    	}

    }
}
