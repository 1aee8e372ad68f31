package com.sydalia.shared.util.ui;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;

import org.jdom.Element;

/**
 * Holds the requested user language.
 * Null is default language.
 */
public class UiLanguage extends Code  {
	
	/**
	 * DEFAULT_LANGUAGE is a compile-time constant, so it is already set when DEFAULT is built
	 * above its declaration.
	 */
	public static final UiLanguage DEFAULT = new UiLanguage();
	public static final UiLanguage JAPANESE = new UiLanguage("ja");
	
	
	public static final String LANGUAGE_TAG = "language-code";
	private static final String DEFAULT_LANGUAGE = "en";
	
	/**
	 * C'tor - for default language.
	 */
	public UiLanguage() {
		super(DEFAULT_LANGUAGE);
		init();
	}
	
	/**
	 * C'tor - for a specific language code.
	 * 
	 * @param code
	 */
	public UiLanguage(final String code) {
		super(code);
		init();
	}
	
	/**
	 * @param request
	 * @param mandatory
	 * @throws PssInternalException
	 */
	public UiLanguage(final Element request, boolean mandatory) throws PssInternalException {
		// A null request means English. Otherwise the tag is read as mandatory or optional, and a
		// missing optional tag yields null, which init replaces.
		super(request == null ? DEFAULT_LANGUAGE : (mandatory ? XmlUtility.getChildTextMandatory(request, LANGUAGE_TAG) : request.getChildText(LANGUAGE_TAG)));
		init();
	}
	
	/**
	 * Optional language.
	 * 
	 * @param request
	 * @throws PssInternalException
	 */
	public UiLanguage(final Element request) throws PssInternalException {
		this(request, false);
	}
	
	/**
	 * from parameters
	 *
	 * @param parameters - request parameters
	 * @throws PssInternalException - if parameters do not exist
	 */
	public UiLanguage(Parameters parameters) throws PssInternalException {
		super((parameters == null) ? DEFAULT_LANGUAGE : parameters.getParameterValue(LANGUAGE_TAG, false));
		init();
	}
	
	/**
	 * Self init.
	 */
	private void init() {
		// Any constructor that ends with a null code falls back to "en", so getCode never returns
		// null after construction.
		if (getCode() == null) {
			setCode(DEFAULT_LANGUAGE);
		}
	}
	
	/**
	 * A new list is built on each call, so callers may change it freely.
	 */
	public static LinkedList<UiLanguage> getLanguages() throws PssInternalException {
		LinkedList<UiLanguage> languages = new LinkedList<UiLanguage>();
		languages.add(DEFAULT);
		languages.add(JAPANESE);
		return languages;
	}
	
	/**
	 * Gets the language according to request and session.
	 * Also sets it in session if exists in request.
	 * 
	 * @param guiApi
	 * @param request
	 * @return This language, or default (English) if can't detect.
	 * @throws PssInternalException
	 */
	public static UiLanguage fromSession(GuiApi guiApi, Element request) throws PssInternalException {
		return fromSession(guiApi.getSession(), request);
	}

	/**
	 * Gets the language according to request and session.
	 * Also sets it in session if exists in request.
	 * 
	 * @param session
	 * @param request
	 * @return This language, or default (English) if can't detect.
	 * @throws PssInternalException
	 */
	public static UiLanguage fromSession(Session session, Element request) throws PssInternalException {
		//get from request
		UiLanguage language = null;
		// The request's language wins over the session and replaces the one stored there. The
		// session is used next, then DEFAULT.
		if (request != null && request.getChildText(UiLanguage.LANGUAGE_TAG) != null) {
			language = new UiLanguage(request);
			//also save in session.
			session.setSessionObjectByClass(language);
		}
		
		if (language == null) {
			//only if not already there
			language = (UiLanguage)session.getSessionObject(UiLanguage.class, false);
		}
		
		if (language == null) {
			//we must have something for the resource manager.
			language = UiLanguage.DEFAULT;
		}
		return language;
	}

	public Element toXml() {
		Element root = new Element(LANGUAGE_TAG);
		// The element is named language-code, the tag the Element constructors read, so a request
		// carrying it yields the same code.
		root.setText(getCode());
		return root;
	}
	
}
