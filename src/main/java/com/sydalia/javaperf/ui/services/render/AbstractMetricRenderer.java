package com.sydalia.javaperf.ui.services.render;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.services.Metric;
import com.sydalia.javaperf.ui.services.MetricsQueryResponse;
import com.sydalia.javaperf.ui.services.UIContext;
import com.sydalia.javaperf.ui.services.localization.PropertiesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Basic abstraction of the framework for a MetricRenderer. This extends locale
 * capability for strings using a common function in all renderers: localizing
 * strings according to user locale, and resolving those strings using
 * {@link PropertiesManager}.
 * 
 */
public abstract class AbstractMetricRenderer implements MetricRenderer {
	/**
	 * Shared by every renderer and handed out directly, so callers must not add to it.
	 */
	private static final List EMPTY_LIST = new ArrayList();

	private static Trace trace = Trace.getInstance(AbstractMetricRenderer.class);

	/**
	 * Not read by this class; the static getLocalizationProperties() is used for lookups.
	 */
	protected PropertiesManager localizationProperties = null;
	
	private String name;
	
	private String description;
	
	private boolean customRenderer;

	/**
	 * Use the renderer object's <code>render()</code> method to construct the
	 * value of the <code>Metric</code>. The renderer will know how to convert
	 * whatever unit of measure and aggregation level into a value that makes
	 * sense for display to a user. This value will likely be a String.
	 * 
	 * @param response
	 *            the metric response to render into a String
	 * @param renderContext
	 *            the context of the rendering, which is information about what
	 *            information will be rendered and what options are available to
	 *            render it.
	 * 
	 * @return the rendered String for the same.
	 */
	public abstract String render(MetricsQueryResponse response,
			RenderContext renderContext);

	/**
	 * Clones the renderer. Since MetricRenderers should be stateless (with
	 * regard to the content of a render), their state should only change
	 * on configurations.
	 * 
	 * @return a copy of the renderer
	 */
	public Object clone() {
		// Shallow copy: name, description and flags are shared by value, and any object fields in
		// subclasses point to the same objects as the original.
		try {
			return super.clone();
		} catch (CloneNotSupportedException unexpected) {
			trace.log(TraceLevel.ERROR,
					"Unable to clone renderer; returning null", unexpected);
			return null;
		}
	}

	/*
	 * - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * S T A T I C M E T H O D S
	 * 
	 */
	public static PropertiesManager getLocalizationProperties() {
		return PropertiesManager.getInstance();
	}

	/*
	 * - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * I N S T A N C E M E T H O D S
	 * 
	 */

	public List getRenderParametersList(RenderContext renderContext) {
		// Default for renderers with no parameters; meets the interface rule of a non-null list.
		return EMPTY_LIST;
	}

	/**
	 * Localizes the array of Strings. If the <code>language</code> is
	 * <code>null</code>, the properties will be checked against the default
	 * language.
	 * 
	 * @param context
	 * @param strings
	 *            the <code>String</code>s to localize.
	 * 
	 * @return the list of localized <code>String</code>s.
	 */
	public static String[] localizeStrings(UIContext context, String[] strings) {
		if (strings == null) {
			return null;
		}
		String[] results = new String[strings.length];
		for (int i = 0; i < strings.length; ++i) {
			results[i] = localizeString(context, strings[i]);
		}
		return results;
	}

	/**
	 * Localizes the <code>String</code>. If the <code>language</code> is
	 * <code>null</code>, the properties will be checked against the default
	 * language.
	 * 
	 * @param context
	 * @param string
	 *            the <code>String</code> to localize.
	 * @return the localized <code>String</code>.
	 */
	public static String localizeString(UIContext context, String string) {
		// With no context the string is returned unlocalized, rather than localized with the
		// default language.
		if (context == null) {
			return string;
		} else {
			return localizeString(context.getLanguageCode(), string);
		}
	}

	/**
	 * Localizes the <code>String</code>. If the <code>language</code> is
	 * <code>null</code>, the properties will be checked against the default
	 * language.
	 * 
	 * @param languageCode
	 * @param string
	 *            the <code>String</code> to localize.
	 * @return the localized <code>String</code>.
	 */
	public static String localizeString(String languageCode, String string) {
		PropertiesManager propertiesManager = getLocalizationProperties();
		// Kept as a guard; the shown manager's getInstance() always returns its static instance.
		if (propertiesManager == null) {
			trace.log(TraceLevel.DEBUG,
					"No PropertiesManager set for localization; returning key: "
							+ string);
			return string;
		}
		return propertiesManager.localizeString(languageCode, string);
	}

	/**
	 * @return the default language for localization.
	 */
	protected String getDefaultLanguage() {
		// Not used by the static localize methods; they fall back through PropertiesManager's own
		// default.
		return Locale.US.getLanguage();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * A object-specific implementation to determine whether the metric can be
	 * rendered by the implementation.
	 * 
	 * @param metric
	 *            the metric in question.
	 * @return <code>true</code> if it can be rendered; <code>false</code>
	 *         if not.
	 */
	public boolean isMetricRenderable(Metric metric) {
		return true;
	}
	
	/**
	 * @return the customRenderer
	 */
	public boolean isCustomRenderer() {
		return customRenderer;
	}

	/**
	 * @param customRenderer the customRenderer to set
	 */
	public void setCustomRenderer(boolean customRenderer) {
		this.customRenderer = customRenderer;
	}

	/**
	 * Equality is by exact class and name; a renderer whose name is null throws
	 * NullPointerException when compared against one of the same class.
	 */
	public boolean equals(Object other) {
		if ((other == null) || !(other instanceof AbstractMetricRenderer)) {
			return false;
		} else {
			return this.equals((AbstractMetricRenderer)other);
		}
	}
	
	public boolean equals(AbstractMetricRenderer other) {
		boolean result = false;
		if ((other != null) && this.getClass().equals(other.getClass())) {
			result = this.getName().equals(other.getName());
		}
		return result;
	}

	public int hashCode() {
		String renderName = getName();
		return getClass().hashCode() * 31
				+ (renderName == null ? 0 : renderName.hashCode());
	}
}
