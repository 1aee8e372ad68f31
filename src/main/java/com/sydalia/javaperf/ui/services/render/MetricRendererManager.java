package com.sydalia.javaperf.ui.services.render;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.services.User;
import com.sydalia.javaperf.ui.services.localization.PropertiesManager;
import com.sydalia.javaperf.ui.services.render.conf.Localization;
import com.sydalia.javaperf.ui.services.render.conf.MetricRenderDefinition;
import com.sydalia.javaperf.ui.services.render.conf.Renderer;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The core collection and management object for
 * {@link com.sydalia.javaperf.ui.services.render.MetricRenderer}s. As each
 * metric type/implementor are added, only the appropriate metric renderers will
 * be added to it, so this allows applications to be sure that the UI itself is
 * consistent and the settings are valid.
 *  
 */
public class MetricRendererManager {
	public static final String CHART_RENDERER = "chart";
	public static final String TABLE_RENDERER = "table";
	public static final String XML_RENDERER = "XML";

	/**
	 * Appended to the indepth.j2ee.home bootstrap property to find the descriptor directory.
	 */
	private static final String RENDERER_DESCRIPTOR_RELATIVE_PATH = "/config/ui_metric_renderer";
	
	/**
	 * Must be declared before instance, since the constructor logs while loading descriptors.
	 */
	private static Trace trace = Trace.getInstance(MetricRendererManager.class);
	private static MetricRendererManager instance = new MetricRendererManager();
	
	/**
	 * Keeps registration order for the listings; the map below indexes the same objects by name.
	 */
	private ArrayList metricRenderers = new ArrayList();
	private HashMap metricRenderersMap = new HashMap();
	
	/*
	 * - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * S T A T I C M E T H O D S
	 * 
	 */
	/**
	 * @return instance the singleton instance for the manager.
	 */
	public static MetricRendererManager getInstance() {
		return instance;
	}
	
	/*
	 * - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * P R I V A T E C O N S T R U C T O R
	 * 
	 */
	private MetricRendererManager() {
		// A missing or empty directory yields null and leaves the manager with no renderers.
		List metricRendererDescriptors = this.getMetricRendererDescriptorFiles();
		if (metricRendererDescriptors != null) {
			Iterator iter = metricRendererDescriptors.iterator();
			while (iter.hasNext()) {
				File descriptorFile = (File) iter.next();
				this.loadMetricRendererFile(descriptorFile);
			}
		}
	}

	/*
	 * - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * P U B L I C I N S T A N C E M E T H O D S
	 * 
	 */
	
	/**
	 * Retrieves a list of copies of all non-custom metric renderers.
	 * 
	 * @return the list of metric renderers.
	 */
	public List getAllMetricRenderers(User user) {
		// Hands out clones so callers can configure their copy without changing the registered
		// one. The user argument is not used.
		ArrayList result = new ArrayList();
		Iterator iter = metricRenderers.iterator();
		while (iter.hasNext()) {
			MetricRenderer renderer = (MetricRenderer) iter.next();
			if (!renderer.isCustomRenderer()) {
				result.add(renderer.clone());
			}
		}
		return result;
	}

	/**
	 * Retrieves the names of all non-custom metric renderers.
	 * 
	 * @return the list of metric renderer names.
	 */
	public String[] getAllMetricRendererNames(User user) {
		ArrayList result = new ArrayList();
		Iterator iter = metricRenderers.iterator();
		while (iter.hasNext()) {
			MetricRenderer renderer = (MetricRenderer) iter.next();
			if (!renderer.isCustomRenderer()) {
				result.add(renderer.getName());
			}
		}
		// The outer cast repeats the inner one and changes nothing.
		return (String[]) result.toArray(new String[0]);
	}

	/**
	 * Returns a copy of the MetricRenderer instance desired.
	 * 
	 * @return the metric renderer instance; otherwise <code>null</code> if
	 *         it does not exist or could not be copied.
	 */
	public MetricRenderer getMetricRenderer(String metricRendererName, User user) {
		trace.log(TraceLevel.DIAGNOSTIC, "getMetricRenderer( " + metricRendererName + " )");
		// An unknown name returns null. A clone that fails is logged and also returns null.
		MetricRenderer metricRenderer = (MetricRenderer)metricRenderersMap.get(metricRendererName);
		
		MetricRenderer newInstance = null;
		if (metricRenderer == null) {
			return null;
		}
		try {
			newInstance = (MetricRenderer) metricRenderer.clone();
		} catch (Exception ignored) {
		    if (metricRenderer == null) {
		        trace.log(TraceLevel.ERROR, "Exception creating newInstance of renderer \"" + metricRendererName +"\"", ignored);
		    	
		    } else if (metricRenderer.getClass() == null) {
				trace.log(TraceLevel.ERROR, "Exception creating newInstance of " + metricRenderer + " (name = \"" + metricRendererName +"\")", ignored);
		    } else {
		    	trace.log(TraceLevel.ERROR, "Exception creating newInstance of " + metricRenderer.getClass().getName(), ignored);
		    }
		}
		return newInstance;
	}

	/**
	 * Registers a MetricRenderer with the manager. This will add it to the list
	 * of available objects, classifying it not by the implementing class name
	 * but by the name it was given in its factory.
	 * 
	 * @param renderer
	 *            the metric renderer
	 */
	public void registerMetricsRenderer(MetricRenderer renderer) {
		// Duplicate check uses equals, i.e. same class and name; a second class registered under a
		// taken name still replaces the map entry while both stay in the list.
		if ((renderer != null) && !metricRenderers.contains(renderer)) {
			trace.log(TraceLevel.INFO, "Registered " + renderer.getClass() 
					+ " as MetricRenderer '" + renderer.getName() + "'");
			metricRenderers.add(renderer);
			metricRenderersMap.put(renderer.getName(), renderer);
			trace.log(TraceLevel.DEBUG, "Indexed MetricRenderer " + renderer.getClass() 
					+ " by name '" + renderer.getName() + "'");
		}
	}

	/*
	 * - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * H E L P E R M E T H O D S
	 * 
	 */

	/**
	 * Loads the specified file into a MetricRendererDefinition XML object model,
	 * and then registers the factories of the metric renderers defined in the XML
	 * document with the MetricRendererManager.
	 * 
	 * @param file
	 *            the metric renderer descriptor file to load
	 */
	private void loadMetricRendererFile(File file) {
		trace.log(TraceLevel.VERBOSE, "Loading renderer descriptor file "
				+ file);
		FileReader reader = null;
		try {
			reader = new FileReader(file);

			// Any failure while parsing or registering skips the rest of this file only, and other
			// files still load.
			MetricRenderDefinition rendererDefinitions = MetricRenderDefinition.unmarshal(reader);
			this.addMetricFactoriesToManager(rendererDefinitions);
		} catch (Throwable unexpected) {
			trace.log(TraceLevel.ERROR,
					"Unable to load UI renderers descriptor " + file
							+ "; ignoring file", unexpected);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Throwable unexpected) {
					trace.log(TraceLevel.WARNING,
							"Unable to close FileReader for file " + file,
							unexpected);
				}
			}
		}
	}

	/**
	 * Adds the metric renderers from the XSD-defined metric renderer definition
	 * to the singleton MetricRendererManager.
	 * 
	 * @param renderers
	 *            the metric renderers to add
	 */
	private void addMetricFactoriesToManager(MetricRenderDefinition renderers) {
		PropertiesManager propertiesManager = PropertiesManager.getInstance();

		Enumeration enumer = renderers.enumerateRenderer();
		if (enumer != null) {
			while (enumer.hasMoreElements()) {
				Renderer renderer = (Renderer) enumer.nextElement();
				if (renderer != null) {
					// A renderer entry with no impl, name or description throws
					// NullPointerException here, which escapes the per-renderer catch and ends
					// this whole file.
					String implClassName = renderer.getImpl().trim();
					String rendererName = renderer.getName().trim();

					trace.log(TraceLevel.VERBOSE,
							"Trying to load UI renderer " + rendererName + " ("
									+ implClassName + ")");
					try {
						// Requires a public no-argument constructor; a class that is not a
						// MetricRenderer fails at the cast and is logged and skipped.
						MetricRenderer newMetricRenderer = (MetricRenderer) (Class.forName(implClassName)
								.newInstance());
						newMetricRenderer.setName(rendererName);
						newMetricRenderer.setDescription(renderer.getDescription().trim());
						
						if (renderer.hasCustomRenderer())
							newMetricRenderer.setCustomRenderer(renderer.getCustomRenderer());
						else
							newMetricRenderer.setCustomRenderer(false);
						
						// Registered before its localization loads, so a failed properties file
						// still leaves the renderer available.
						this.registerMetricsRenderer(newMetricRenderer);

						trace
								.log(
										TraceLevel.VERBOSE,
										"Loading localization properties for factory "
												+ rendererName + " ("
												+ implClassName + ")");
						Enumeration localizationEnum = renderer
								.enumerateLocalization();
						while (localizationEnum.hasMoreElements()) {
							Localization localization = (Localization) localizationEnum
									.nextElement();

							String languageCode = localization.getLanguage();
							String propertiesFileName = localization
									.getProperties().trim();
							trace.log(TraceLevel.VERBOSE,
									"Adding localization "
											+ propertiesFileName
											+ " for language " + languageCode);
							try {
								propertiesManager.addProperties(languageCode,
										propertiesFileName);
							} catch (IOException exception) {
								trace.log(TraceLevel.ERROR,
										"Failed to load properties: "
												+ propertiesFileName
												+ " for language "
												+ languageCode, exception);
							}
						}
					} catch (Exception failedToLoadRenderer) {
						trace.log(TraceLevel.ERROR,
								"Failed to load UI renderer " + rendererName
										+ " (" + implClassName + ")",
								failedToLoadRenderer);
					}
				}
			}
		}
	}

	/**
	 * Returns a list of the XML files located in the metric renderer directory,
	 * or <code>null</code> if there are none.
	 * 
	 * @return the metric renderer definition files
	 */
	private List getMetricRendererDescriptorFiles() {
		File descriptorDirectory = new File(BootstrapProperties.getInstance()
				.getProperty("indepth.j2ee.home")
				+ RENDERER_DESCRIPTOR_RELATIVE_PATH);

		trace.log(TraceLevel.DIAGNOSTIC, "Scanning "
				+ descriptorDirectory + " for metric descriptors");
		// listFiles returns null when the directory is missing or unreadable, which is handled
		// below.
		File[] descriptorFiles = descriptorDirectory
				.listFiles(new RendererFilenameFilter());

		if ((descriptorFiles != null) && (descriptorFiles.length > 0)) {
			return Arrays.asList(descriptorFiles);
		} else {
			return null;
		}
	}

	/*
	 * - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * C L A S S E S
	 * 
	 */

	/**
	 * A simple FilenameFilter implementation that checks to ensure that the
	 * files found in the metric renderers directory end with a .xml suffix.
	 * Classes, properties files and any other types of files in the directory
	 * are ignored.
	 * 
	 */
	class RendererFilenameFilter implements FilenameFilter {
		/**
		 * Filename must not be <code>null</code> and must end with .xml
		 * 
		 * @return <code>true</code> if name was accepted, <code>false</code>
		 *         otherwise.
		 */
		public boolean accept(File directory, String name) {
			// The match is case-sensitive, so names ending in .XML are ignored.
			boolean result = (name != null) && name.endsWith(".xml");

			if (result) {
				trace.log(TraceLevel.VERBOSE, "Found renderer descriptor: "
						+ name);
			} else {
				trace.log(TraceLevel.DIAGNOSTIC,
						"Ignoring non-XML file in renderer descriptor directory: "
								+ name);
			}
			return result;
		}
	}
}
