package com.sydalia.shared.util.sync.serialize;

import com.sydalia.shared.util.string.EnhancedString;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Element;

/**
 * 
 * NOTE: The 2 consts below were introduced when moving the distributed sync stuff into shared - prior to that it was
 * com.sydalia.shared.sync.
 * 
 * This will be used to check the class name when deserializing and if prior to moving is found, create an object from the 
 * new path. If the change is not made, it will be very hard to send info from new infra to old sync.
 */


public class ClassFactoryHelper 
{
    private static final String PACKAGE_NEW = "com.sydalia.shared.util.sync";
    private static final String PACKAGE_OLD = "com.sydalia.shared.sync";
    
    
    
    /**
     * Class that help you turn an object to xml (This know how to deal with objects, classes and arrays)
     * 
     *
     */
    private ClassFactoryHelper() {
    }
    
    /**
     * Turn an object into xml.
     * @param obj The object to deal with
     * @param convert Should a convetion from OLD PACKAGE to a NEW PACKAGE change done (Should only be done when adding a new call)
     * @return Xml Element (JDOM)
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchFieldException
     */
    public static final Element encode(Object obj, boolean convert) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
        
        return privateEncode(obj, convert);  
    }
    
    
    /**
     * 
     * @param elm The element that needs to be turned into an object
     * @param convert Should a convetion from OLD PACKAGE to a NEW PACKAGE change done (Should only be done when adding a new call)
     * @return A new object
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchFieldException
     */
    public static final  Object decode(Element elm, boolean convert) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
        
        return privateDecode(elm, convert);
    }
    
    
    /**
     * The actual encode method
     * @param obj
     * @return
     */
    private static Element privateEncode(Object obj, boolean convert) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
        
        Element thisElem;
        
        //check null type
        if (obj == null) {
            thisElem = new Element("nullType");
            thisElem.setAttribute("isNullType","true");
            return thisElem;    
        }
        
        Class objClass = obj.getClass();
        
        //check fields access
        if (obj instanceof FieldsAccess) {
            String className = getClassNameOld(objClass, convert);
            thisElem = new Element(className);
            thisElem.setAttribute("isFieldAccessClass","true");
            
            FieldsAccess fa = (FieldsAccess)obj;
            
            //set the attributes
            Collection c = fa.getAttributeNameList();
            
            if (c != null) {
	            Iterator iter = fa.getAttributeNameList().iterator();
	            while (iter.hasNext()) {
	                String name = (String)iter.next();
	                String val = fa.getAttributeValue(name).toString();
	                thisElem.setAttribute(name, val);
	            }
            }
            
            //set the fields
            Iterator iter = fa.getFieldNameList().iterator();
            
            while (iter.hasNext()) {
                String varName = (String)iter.next();
                Object subItem =  fa.getFieldValue(varName);
                
                Element subElem = privateEncode(subItem, convert);
                subElem.setAttribute("varName",varName);
                
                //add the sub element
                thisElem.addContent(subElem);
            }            
            
        } else if (objClass.isArray()) {
            
            int numberOfCells = Array.getLength(obj);
            
            int dimentions = ClassUtils.getArrayDimensions(objClass.getName());
            
            String className = ClassUtils.getArrayItemClassName(objClass.getName(),dimentions);
            
            thisElem = new Element(className);
            thisElem.setAttribute("isArray", "true");
            thisElem.setAttribute("dimentions", Integer.toString(dimentions));
            thisElem.setAttribute("numberOfCells", Integer.toString(numberOfCells));
            
            for (int idx = 0; idx < numberOfCells; idx++) {
                
                Object cell = Array.get(obj, idx);
                
                if (dimentions > 1) {
                    Element cellElem = privateEncode(cell, convert);
                    thisElem.addContent(cellElem);
                } else {                
                    
                    if (ClassUtils.isPrimitive(className)) {
                        Element cellElem = new Element(className);
                        cellElem.setAttribute("isPrimitive", "true");
                        cellElem.addContent(cell.toString());
                        thisElem.addContent(cellElem);
                    } else {
                        Element cellElem = privateEncode(cell, convert);
                        thisElem.addContent(cellElem);
                    }
                    
                }
            }
	        
	      
        //primitive wrapper classes (strings, dates, numbers)
        } else if (ClassUtils.isPrimitiveClass(objClass.getName())) {
            
            String className = ClassUtils.getParserClassName(objClass.getName());
            
            thisElem = new Element(className);
            thisElem.setAttribute("isPrimitiveClass", "true");
            
            if ((obj instanceof String) || (obj instanceof StringBuffer))  {
                thisElem.addContent(new CDATA(obj.toString()));
            } else if (obj instanceof Timestamp) {
                
                Timestamp dObj = (Timestamp)obj;
                thisElem.setAttribute("dateFormat", "long");
                
                // getTime() already includes the milliseconds part of the nanos
                thisElem.addContent(Long.toString(dObj.getTime()));
                
                
            } else if (obj instanceof Date) {
                Date dObj = (Date)obj;
                thisElem.setAttribute("dateFormat", "long");
                thisElem.addContent(Long.toString(dObj.getTime()));
            } else {
                thisElem.addContent(obj.toString());    
            }    
            
	      //Map
	    } else if (obj instanceof Map) {
	        String className = getClassNameOld(objClass, convert);
	        thisElem = new Element(className);
	        thisElem.setAttribute("isMapClass", "true");
	        
	        
	        Set es = ((Map)obj).entrySet();
	          
	        Iterator iter = es.iterator();
	        while (iter.hasNext()) {
	            Map.Entry ent = (Map.Entry)iter.next();
	            Element cell = new Element("java.util.Map.Entry");
	            
	            Object key = ent.getKey();
	            Object val = ent.getValue();
	            
	            cell.addContent(privateEncode(key, convert));
	            cell.addContent(privateEncode(val, convert));
	            
	            thisElem.addContent(cell);   
	        }
	          
	        //Collection  
        } else if (obj instanceof AbstractCollection) {
            String className = getClassNameOld(objClass, convert);
        
            thisElem = new Element(className);
        
            thisElem.setAttribute("isCollectionClass", "true");
        
        
            Iterator iter = ((AbstractCollection)obj).iterator();
        
            while (iter.hasNext()) {
                Object subItem = iter.next();
                thisElem.addContent(privateEncode(subItem, convert));    
            }
            
        //other objects            
        } else {
            
            String className = getClassNameOld(objClass, convert);
            
            thisElem = new Element(className);    
            
            Field[] flds = obj.getClass().getFields();
            
            for (int idx = 0; idx < flds.length; idx++) {
                
                
                Field f = flds[idx];
                
                if (!Modifier.isFinal(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                    
                    if (f.getType().isPrimitive()) {
                        
                        
                        String typeName = ClassUtils.getClassName(f.getType());
                        String varName = f.getName();
                        Element subElem = new Element(typeName);
                        subElem.setAttribute("isPrimitive", "true");
                        
                        String val = f.get(obj).toString();
                        subElem.setAttribute("varName",varName);      
                        subElem.addContent(val);
                        thisElem.addContent(subElem);
                        
                    } else {
                    
                        Object subItem = f.get(obj);
                        
                        String varName = f.getName();
                        
                        Element subElem = privateEncode(subItem, convert);
                        subElem.setAttribute("varName",varName);

                        
                        //add the sub element
                        thisElem.addContent(subElem);
                    }
                }       
            }    
        }
        
        return thisElem;
    }
    
    
    /**
     * Return the class name, converted to support the old sync.
     * The class name is not converted in case it shouln't be.
     **/
    private static String getClassNameOld(Class myClass, boolean convert) {
        
        String name = myClass.getName();
        
        if (convert == true) {
			//convert the new package to old so it can be read by the old sync
			name = new EnhancedString(name).replaceAll(PACKAGE_NEW,PACKAGE_OLD);
		}
        
        return name;
        
    }
    
    
    /**
     * The actual decode method
     * @param elm
     * @return
     */
    private static Object privateDecode(Element elm, boolean convert)  throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
        
        String className = elm.getName();
        
        if (convert == true) {
			className = new EnhancedString(className).replaceAll(PACKAGE_OLD,PACKAGE_NEW);
		}

        
        boolean isNullType = Boolean.valueOf(elm.getAttributeValue("isNullType")).booleanValue();
        boolean isArray = Boolean.valueOf(elm.getAttributeValue("isArray")).booleanValue();
        boolean isPrimitive = Boolean.valueOf(elm.getAttributeValue("isPrimitive")).booleanValue();
        boolean isPrimitiveClass = Boolean.valueOf(elm.getAttributeValue("isPrimitiveClass")).booleanValue();
        boolean isCollectionClass = Boolean.valueOf(elm.getAttributeValue("isCollectionClass")).booleanValue();
        boolean isMapClass = Boolean.valueOf(elm.getAttributeValue("isMapClass")).booleanValue();
        boolean isFieldAccessClass = Boolean.valueOf(elm.getAttributeValue("isFieldAccessClass")).booleanValue();
        
        //check if we are parsing null type
        if (isNullType) {
            return null;  
        }
        
        if (isFieldAccessClass) {
            return decodeFileAccess(elm, className, convert);
        }  else if (isArray) {
            return decodeArray(elm, className, convert);
        } else if (isPrimitive) {
            return decodePrimitive(elm, className);
        } else if (isPrimitiveClass) {
            return decodePrimitiveClass(elm, className);
        } else if (isMapClass) {
            return decodeMapClass(elm, className, convert);
        } else if (isCollectionClass) {
            return decodeCollectionClass(elm, className, convert);
        } else {
            return decodeClass(elm, className, convert);    
        }
        
    }
	
    /**
	 * Decode a primitive value (array cell or primitive field)
	 * @param elm
	 * @param className
	 * @return
	 */
	static Object decodePrimitive(Element elm, String className) throws ClassNotFoundException {
		
        String parserName = ClassUtils.getParserClassName(className);
		String val = elm.getTextTrim();
         
        return ClassUtils.parsePrimitiveValue(parserName, val);
	}

    /**
     * Decode a primitive wrapper class value
     * @param elm
     * @param className
     * @return
     */
    static Object decodePrimitiveClass(Element elm, String className) throws ClassNotFoundException {
        String val = elm.getTextTrim();
         
        return ClassUtils.parsePrimitiveValue(className, val);
    }
    
	/**
	 * Decode an array
	 * @param elm
	 * @param className
	 * @return
	 */
	static Object decodeArray(Element elm, String className, boolean convert)  throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
		
		String sNumberOfCells = elm.getAttributeValue("numberOfCells");
		String sDimentions = elm.getAttributeValue("dimentions");
		
		int numberOfCells = 0;
		int dimentions = 0;
		
		if (sNumberOfCells != null) {
			numberOfCells = Integer.parseInt(sNumberOfCells);
		}
		
		if (sDimentions != null) {
			dimentions = Integer.parseInt(sDimentions);	
		}
		
		Object thisClass = ClassUtils.createArray(className,
		        												 dimentions,
																 numberOfCells); 
		
		
		Iterator iter = (elm.getChildren()).iterator();
		
		for (int idx = 0; iter.hasNext() && idx < numberOfCells; idx++) {
			Element cellElm = (Element)iter.next();
			
			Object cell = privateDecode(cellElm,convert);
			
			Array.set(thisClass, idx, cell);
		}
		
		return thisClass;
	}
	
    
    /**
     * @param elm
     * @param className
     * @return
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchFieldException
     */
    static Object decodeMapClass(Element elm, String className, boolean convert)  throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
        
        Class c = loadClass(className, Map.class); 
        
         Map thisClass = (Map)c.newInstance();
        
        Iterator it = elm.getChildren().iterator();
        while (it.hasNext()) {
            Element child = (Element)it.next();
            Iterator innerIt = child.getChildren().iterator();
            Element key = (Element)innerIt.next();
            Element val = (Element)innerIt.next();
            
            Object keyO = privateDecode(key, convert);
            Object valO = privateDecode(val, convert);
            
            thisClass.put(keyO, valO);
        } 
        
        return thisClass;
    }
    
	/**
	 * Decode a generic collection class
	 * @param elm
	 * @param className
	 * @return
	 */
	static Object decodeCollectionClass(Element elm, String className, boolean convert)  throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
		 
        Class c = loadClass(className, AbstractCollection.class); 
        
         AbstractCollection thisClass = (AbstractCollection)c.newInstance();
        
		Iterator it = elm.getChildren().iterator();
        
		while (it.hasNext()) {
            Element child = (Element)it.next();
            Object childInst = privateDecode(child, convert);
                thisClass.add(childInst);
        }   
            
        return thisClass;
	} 

	/** 
	 * Decode a generic java class
	 * @param elm
	 * @param className
	 * @return
	 */
	static Object decodeClass(Element elm, String className, boolean convert)  throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
		
        // of the plain objects, the sync's messages hold only the sync's own classes
        if (!className.startsWith(PACKAGE_NEW + ".")) {
            throw new ClassNotFoundException(className);
        }
        Class c = Class.forName(className); 
       
        Object thisClass = c.newInstance();
        
		Iterator it = elm.getChildren().iterator();
        
		
		while (it.hasNext()) {
            Element child = (Element)it.next();
            String vName = child.getAttributeValue("varName");

            
            if (vName != null) {
            
                Field f = null;
                try {
                    f = c.getField(vName);
                } catch (Exception e) {
                    
                }
                
                if (f != null) {

                	Object childInst = privateDecode(child, convert);
                	f.set(thisClass, childInst);
                }
            }
        }   
    
		return thisClass;
	}
    
    
    /**
     * Decode an object that implements the FieldsAccess interface.
     * It will organize the attributes of the object.
     * @param elm
     * @param className
     * @return a new object that was filled with attributes from the xml element
     */
    static Object decodeFileAccess(Element elm, String className, boolean convert) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
        
        Class c = loadClass(className, FieldsAccess.class); 
       
        Object thisClass = c.newInstance();
        
        Iterator it = elm.getAttributes().iterator();
        
        FieldsAccess fa = (FieldsAccess)thisClass;
        
        while (it.hasNext()) {
            Attribute child = (Attribute)it.next();
            
            String name = child.getName();
            String val =child.getValue();
            
            fa.setAttributeValue(name, val);
        }
        
        it = elm.getChildren().iterator();
        
        
        while (it.hasNext()) {
            Element child = (Element)it.next();
            String vName = child.getAttributeValue("varName");

            
            if (vName != null) {
                
                    Object childInst = privateDecode(child, convert);
                    fa.setFieldValue(vName, childInst);
            }
        }   
        
        return thisClass;
    }
    
    
    /**
     * Load the class that an element names, without initializing it, if it is of the type that
     * the element is written for (a map, a collection or a FieldsAccess)
     * @param className
     * @param type
     * @return the class
     * @throws ClassNotFoundException if there is no such class or it is not of the type
     */
    private static Class loadClass(String className, Class type) throws ClassNotFoundException {
        Class c = Class.forName(className, false, ClassFactoryHelper.class.getClassLoader());
        if (!type.isAssignableFrom(c)) {
            throw new ClassNotFoundException(className);
        }
        return c;
    }
    
}
