/*
 * Reads the referral section of a request into final strings: the required sphere, entity and
 * method texts and an optional holes-filling text.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;

public final class RequestReferralParser {
    private static final Set referralMandatoryElementsTags;
    
    private final String sphere;
    private final String entity;
    private final String method;    
    private final String holesFilling;
    
    public RequestReferralParser(Element categoryElement, Logger log) {
    	 
		log.fine("Starting request referral parsing");
		// After this check the three required children are read below with no null tests.
		XMLUtils.validateElements(referralMandatoryElementsTags, categoryElement.getChildren());
					
		Element sphereElement = categoryElement.getChild("sphere");
		Element entityElement = categoryElement.getChild("entity");
		Element methodElement = categoryElement.getChild("method");
		
		Element holesFillingElement = categoryElement.getChild("holes-filling");		
			
		sphere = sphereElement.getText();
		entity = entityElement.getText();
		method = methodElement.getText();

		if(holesFillingElement != null) {
			holesFilling = holesFillingElement.getText();
		}
		else {
			// A missing holes-filling element gives an empty string rather than null.
			holesFilling = "";
		}

		log.fine("sphere=" + sphere + ", entity=" + entity + ", method=" + method + ", holesFilling=" + holesFilling) ;
	}

	public String getSphere() {
		return sphere;
	}
		
	public String getEntity() {
		return entity;
	}
	
	public String getMethod() {
		return method;
	}
	
	public String getHolesFilling() {
		return holesFilling;
	}

	static {
		referralMandatoryElementsTags = new HashSet( Arrays.asList( new String[] {"sphere", "entity", "method"} ) ) ;
	 }


}
