/*
 * Abstract base for reports filled through JasperReports from compiled designs. setParameters
 * turns the caller's map into repParameters, translating string values through a per-language
 * dictionary and adding counters, date formats, run time and the flag that decides whether
 * entity-link rows are written. run gets a database connection, resets this report's entity-map
 * rows and calls buildDataSource, which subclasses extend. It then fills the design from
 * designsDir with that data, records the page count and releases per-run state. The filled print
 * stays in jrprint until save or an export writes it out; the PDF exports then drop it together
 * with the cached charts and maps for this report name.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.fp.ForesightFocalPointMain;
import com.sydalia.fs.fp.ReportSender;
import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.repgen.RepGenReport;
import com.sydalia.fs.reports.formats.BigNumberFormat;
import com.sydalia.fs.reports.formats.PctNumberFormat;
import com.sydalia.fs.reports.formats.TimeNumberFormat;
import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.shared.Environments;
import com.sydalia.fs.shared.HourGroups;
import com.sydalia.fs.util.FileUtils;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PDFSaveUtil;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.fs.util.RegistryElement;
import com.sydalia.fs.util.ReportLangUtil;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRSaver;

/**
 * Subclasses add their data by overriding buildDataSource, usually after the open page is built,
 * and may override getDesignName; run must come before save or any export that relies on the
 * in-memory print.
 */
public abstract class JasperReport implements RepGenReport {

	protected static final String fileSepar = System.getProperty("file.separator");

	/**
	 * Columns of the open page data source: a type tag (Summary or Parameters), then one or two
	 * sentences per row.
	 */
	protected static final String[] openDataSourceFields = {
		"TYPE", "SENTENCE", "SENTENCE2"
	};

	/**
	 * Column layouts for ranking data sources used by subclasses; this class only declares them.
	 */
	protected static final String[] rankingDataSourceFields = {
		"RANK1", "NAME1", "RANK2", "NAME2", "RANK3", "NAME3"
	};

	protected static final String[] rankingMapDataSourceFields = {
		"RANK", "NAME", "VALUE", "RANGE", "RANGE_NUMBER"
	};

	/**
	 * Type tags written into the TYPE column of open page rows.
	 */
	protected static final String summaryType = "Summary";
	protected static final String parametersType = "Parameters";

	/**
	 * Relative paths set in the static block, so they resolve against the process working
	 * directory; on a '/' separator designsDir is "products/foresight/etc/reports/jasper_design/".
	 */
	protected static final String foresightReportsDir;
	public static final String designsDir;
	public static final String outputDir;
	public static final String imagesDir;

	/**
	 * A design is loaded from designsDir + design name + ".jasper", and a filled print is saved as
	 * outputDir + m_repName + ".jrprint".
	 */
	public static final String designExt = ".jasper";
	public static final String reportExt = ".jrprint";

	/**
	 * Keys under which this class stores objects in repParameters for the Jasper design to read.
	 */
	protected static final String openPageDataSourceParam = "openPageDataSource";
	protected static final String summaryHeatDataSourceParam = "summaryHeatDataSource";
	protected static final String detailedHeatDataSourceMapParam = "detailedHeatDataSourceMap";
	protected static final String rankingDataSourceMapParam = "rankingDataSourceMap";
	protected static final String rankingMapDataSourceMapParam = "rankingMapDataSourceMap";
	protected static final String designNameParam = "design_name";

	protected static final String mildParam = "mild";
	protected static final String avgParam = "avg";
	protected static final String severeParam = "severe";

	protected static final String mildLegendParam = "mildLegend";
	protected static final String avgLegendParam = "avgLegend";
	protected static final String severeLegendParam = "severeLegend";
	protected static final String emptyLegendParam = "emptyLegend";

	protected static final String highTextLegendParam = "highTextLegend";
	protected static final String lowTextLegendParam = "lowTextLegend";
	protected static final String noTextLegendParam = "noTextLegend";

	protected static final String reportIdParam = "reportId";
	protected static final String allParametersParam = "allParams";
	protected static final String resultDataSourceFieldsParam = "resultFields";

	/**
	 * Key of the raw result list; setParameters moves it into reportResults instead of copying it
	 * into repParameters.
	 */
	protected static final String ReportResultParam = "ReportResult";

	protected static final String reportDictinaryParam = "reportDictionary";
	protected static final String runTimeParam = "runTime";
	protected static final String summaryLevelParam = "summaryLevel";

	/**
	 * Taken from the report name in the constructor; both are the key columns of the rows this
	 * class writes to PS_FSSV_SUMMARY_VALUES and PS_FSEM_ENTITY_MAP.
	 */
	protected int repId;
	protected int ctxId;

	protected String m_repName;
	protected Map<String, Object> repParameters;

	// released once the data source has been built
	protected ArrayList reportResults = null;

	protected MultiLevelDictionary repDict = null;
	protected String repLanguage = null;

	public DateFormat dateTimeFormat = null; // long date, short time
	public DateFormat dateFormat = null; // long date
	public DateFormat dateFormatShort = null; // short date

	/**
	 * Counter names in the order parsed from the "counters" parameter; counterIds maps each name
	 * to its position and numOfCounters stays 0 when that parameter is absent.
	 */
	protected ArrayList<String> m_counters = null;
	protected Map<String, Integer> counterIds = null; // Name to index map.
	protected int numOfCounters = 0;

	/**
	 * m_entities is read only when entityDisp is present.
	 */
	protected String m_entities = null;
	protected String entityDisp = null;

	protected ReportDataSource openPageDataSource = null;
	protected ReportDataSource mainDataSource = null;


	/**
	 * Either the connection the caller passed under "Connection" or one taken from the pool;
	 * releaseResources returns only the pooled one.
	 */
	private Connection PWConnection = null;
	/**
	 * Prepared by clearEntitiesMapping with its first five parameters bound; createEntityMapping
	 * binds the other six and runs it once per row. entityMapId is the sequence number stored in
	 * the last column.
	 */
	private PreparedStatement entMappingStmt = null;
	private int entityMapId = 0;
	/**
	 * Set from the entity and scope parameters; createEntityMapping uses them to decide which
	 * columns of a mapping row hold instance, database and entity values.
	 */
	protected boolean isInstanceRep = false;
	protected boolean isDatabaseRep = false;
	protected boolean isAllInstancesRep = false;
	protected boolean isAllDatabasesRep = false;
	protected boolean isDatabaseApplicable = false;
	protected boolean generateLinkFlag = false;

	/**
	 * Shared by every report instance; "0.##" keeps at most two decimals, so 3.14159 prints as
	 * "3.14" and 2.0 as "2".
	 */
	public static PctNumberFormat pctFormat = new PctNumberFormat("0.##");
	public static PctNumberFormat pctFixedFormat = new PctNumberFormat("0.00");
	public static PctNumberFormat pctChartFormat = new PctNumberFormat("0.##########");
	public static DecimalFormat valueFormat = new DecimalFormat("0.##");
	public static DecimalFormat smallValueFormat = new DecimalFormat("0.##########");
	public static TimeNumberFormat durationFormat = new TimeNumberFormat("Hours");

  public static BigNumberFormat bytesFormat = new BigNumberFormat("0.#####", true);

	/**
	 * Holds the print between run and the save or export calls; null means the saved .jrprint file
	 * is used instead.
	 */
	private JasperPrint jrprint = null;

	/**
	 * When set, save writes the PDF to a fixed local path instead of copying, sending and updating
	 * scheduler status.
	 */
	private boolean local = false;

	static {
		// Built from the platform separator so that paths match the host file system.
		foresightReportsDir =  "products" + fileSepar + "foresight" + fileSepar + "etc" + fileSepar + "reports" + fileSepar;
		designsDir = foresightReportsDir + "jasper_design" + fileSepar;
		outputDir = foresightReportsDir + "jasper_reports" + fileSepar;
		imagesDir = foresightReportsDir + "images" + fileSepar;
	}


	/**
	 * ReportUtil derives the context and report ids from the report name; parameters are not
	 * available until setParameters.
	 */
	public JasperReport(String p_repName) {
		/* per instance parameters for the reports */
	  ctxId = ReportUtil.getCtxId(p_repName);
	  repId = ReportUtil.getReportId(p_repName);

		m_repName = p_repName;
	}

	//setLocal() for local tests
	public void setLocal() {
		local = true;
	}

	/**
	 * Must run before buildDataSource or getParameterValue, because it creates repDict and
	 * repParameters. Counter, entity and scope values are read back from repParameters, so they
	 * are the translated strings.
	 */
	@Override
	public void setParameters(Map<String, Object> params) {

		String counterList;
		int pos, pos1, i;

		// A new dictionary is built on every call, bound to the language given in the parameters.
		repDict = new MultiLevelDictionary();
		repLanguage = (String) params.get("language");
		repDict.setDict((String) params.get("language"), DictionaryManager.getTheDictionary());

		repParameters = new HashMap<String, Object>();

		// String values are resolved through the dictionary with the caller's full map as context;
		// other values are copied as they are, except the raw result list.
		for (String key : params.keySet()) {
			Object value = params.get(key);

			// string values are translated through the dictionary
			if (value instanceof String) {
				String trans = repDict.get((String) value, params, null);
				repParameters.put(key, trans);
			} else {
				if (!key.equals(ReportResultParam)) {
					repParameters.put(key, value);
				}
			}
		}

		// The result list is removed from the caller's map, so the caller no longer holds it
		// through that map after this call.
		reportResults = (ArrayList) params.get(ReportResultParam);
		params.remove(ReportResultParam);


		// Splits on commas and trims each name: "CPU, Memory ,IO" gives ["CPU","Memory","IO"] and
		// counterIds {CPU=0, Memory=1, IO=2}. With a repeated name m_counters keeps both entries
		// while counterIds keeps the later index.
		counterList = getParameterValue("counters");
		if (counterList != null) {
			pos1 = 0;
			m_counters = new ArrayList<String>();
			counterIds = new HashMap<String, Integer>();
			i = 0;
			pos = counterList.indexOf(",");
			while (pos != -1) {
				m_counters.add(counterList.substring(pos1, pos).trim());
				counterIds.put(m_counters.get(i), new Integer(i));
				pos1 = pos + 1;
				pos = counterList.indexOf(",", pos1);
				i++;
			}
			m_counters.add(counterList.substring(pos1).trim());
			counterIds.put(m_counters.get(i), new Integer(i));
			numOfCounters = m_counters.size();
			repParameters.put("numOfCounters", new Integer(numOfCounters));
			repParameters.put("cnt_title", m_counters);
		}

		// m_entities is filled only when an entityDisp value is given.
		entityDisp = getParameterValue("entityDisp");
		if (entityDisp != null) {
			m_entities = getParameterValue("entityPlural");
		}


		/////////////////////////////////////////////
		//		Per Instance Parameters Support

		repParameters.put(reportIdParam, m_repName);

		//////////////////////////////////////////////////
		// add the environment parameter
		int envId = Environments.getEnvironments().getApptierEnvironment(ctxId);
		// The environment is looked up from the context id, not from the parameters.
		repParameters.put("environment", Environments.getEnvironments().getEnvironmentName(envId));
		/////////////////////////////////////////////////


		repParameters.put(allParametersParam, repParameters);

		// expose the dictionary to the report
		repParameters.put(reportDictinaryParam, repDict);


		// The run time is taken once and formatted with the long-date, short-time format of the
		// report locale.
		long currentMillis = I3Time.getTime();

		// set the date and time format
		dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, ReportLangUtil.getLocale(repLanguage));
		// The three formats are exposed to the design and also used by periodParameter to print
		// absolute dates.
		repParameters.put("dateTimeFormat", dateTimeFormat);
		dateFormat = DateFormat.getDateInstance(DateFormat.LONG, ReportLangUtil.getLocale(repLanguage));
		repParameters.put("dateFormat", dateFormat);
		dateFormatShort = DateFormat.getDateInstance(DateFormat.SHORT, ReportLangUtil.getLocale(repLanguage));
		repParameters.put("dateFormatShort", dateFormatShort);
		repParameters.put(runTimeParam, dateTimeFormat.format(new Date(currentMillis)));
		// Stays null when summary_level is missing or not a string.
		repParameters.put(summaryLevelParam, getParameterValue("summary_level"));

		//check whether this is AllInstancesRep, AllDatabasesRep
		String allInstances = getParameterValue("allInstances");
		if (allInstances != null) {
			isAllInstancesRep = allInstances.equals("Per_Instance") ? false : true;
		}
		String allDatabases = getParameterValue("allDatabases");
		if (allDatabases != null) {
			isAllDatabasesRep = allDatabases.equals("Per_Database") ? false : true;
		}

		// Reset on every call so that a flag from an earlier run does not carry over.
		generateLinkFlag = false;

		RegistryElement generateLinkElem = new RegistryElement("/registry/products/foresight/focalpoint/GENERATE_LINK");
		String launchKey = getParameterValue("launchKey");
		// Links need the registry switch (true when unset), both start and end dates, and a launch
		// key other than "n/a". All-instance or all-database scopes further need their launch flag
		// present and not "F".
		if (generateLinkElem.getBoolean(true) && repParameters.get("startDate") != null && repParameters.get("endDate") != null && launchKey != null && !launchKey.equals("n/a")) {
			generateLinkFlag = true;
			if ((allInstances != null) && isAllInstancesRep) {
				String allInstLaunchStr = getParameterValue("allInstLaunch");
				if ((allInstLaunchStr == null) || allInstLaunchStr.equals("F")) {
					generateLinkFlag = false;
				}
			}
			if ((allDatabases!=null) && isAllDatabasesRep) {
				String allDBLaunchStr = getParameterValue("allDBLaunch");
				if ((allDBLaunchStr == null) || allDBLaunchStr.equals("F")) {
					generateLinkFlag = false;
				}
			}
		}

	}


	/**
	 * Steps run in a fixed order: parameters, connection, reset of entity mapping (which prepares
	 * the statement and flags that subclasses use while building data), data source, fill,
	 * page-count row, then releaseResources in finally on success and failure alike.
	 */
	@Override
	public void run(Map<String, Object> parameters) throws RepGenException {

		jrprint = null;

		PWConnection = null;
		PreparedStatement pstmt = null;
		int numOfPages;
		List<?> allPages;

		try {

			// With null parameters, repParameters must already hold values from an earlier
			// setParameters call.
			if (parameters != null) {
				setParameters(parameters);
			}

			// A caller-supplied connection is reused, and releaseResources then leaves it open.
			if (repParameters.containsKey("Connection")) {
				PWConnection = (Connection) repParameters.get("Connection");
			} else {
				PWConnection = PWUtil.getPWConnection();
			}

			// Must come before buildDataSource: it prepares entMappingStmt and sets the entity
			// flags that createEntityMapping reads.
			clearEntitiesMapping();

			buildDataSource();

			// The raw results are dropped once the data source holds the rows, so only the data
			// source stays referenced during the fill.
			reportResults = null;

			try {
				// The fill uses repParameters as report parameters and mainDataSource as the main
				// data; the design file name comes from getDesignName.
				jrprint = JasperFillManager.fillReport(designsDir + getDesignName() + designExt, repParameters, mainDataSource);

				//Report Total Number of Pages
				allPages = jrprint.getPages();
				// Writes one row (repId, ctxId, NULL, "pgNum", page count) and commits it on its
				// own.
				if (allPages != null) {
					numOfPages = allPages.size();
					String sql = "INSERT INTO PS_FSSV_SUMMARY_VALUES VALUES(?, ?, ?, ?,?)";
					pstmt = PWConnection.prepareStatement(sql);
					pstmt.setInt(1, repId);
					pstmt.setInt(2, ctxId);
					pstmt.setNull(3, java.sql.Types.VARCHAR);
					pstmt.setString(4, "pgNum");
					pstmt.setInt(5, numOfPages);
					pstmt.executeUpdate();
					PWConnection.commit();
				}
			} catch (Throwable e) { // in case of fill report failure
				// Any failure during fill or the page-count insert is logged, the print and this
				// report's cached charts and maps are dropped, and only the message is passed on
				// in a RepGenException.
				ForesightLogger.log(e, ForesightLogger.SEVERE, "2520220",
						"Encountered an error while running the following report: " + m_repName + ".", new Object[]{m_repName});


				/*
				 * Drop the print and the cached charts and maps of this report before propagating the error.
				 * */
				jrprint = null;
				// These static caches are keyed by report name, so an entry left behind would be
				// kept across runs.
				JasperPdfExporter.reportChartsMap.remove(m_repName);
				JasperPdfExporter.reportMapsMap.remove(m_repName);

				throw new RepGenException(e.getMessage());
			}

		} catch (ConnectionPoolException cpExp) {
			// Pool and SQL errors from getting the connection or resetting the mapping keep only
			// their message.
			throw new RepGenException(cpExp.getMessage());
		} catch (SQLException sqlExp) {
			throw new RepGenException(sqlExp.getMessage());
		} finally {
			// Errors closing the statement are ignored so that releaseResources still runs.
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException sqle) {
			}
			releaseResources();
		}

		return;

	} // run

	/**
	 * The default takes the design file name from the design_name parameter, without extension.
	 */
	protected String getDesignName() {
		return getParameterValue(designNameParam);
	}

	/**
	 * The default builds only the open page; mainDataSource stays null unless a subclass sets it.
	 */
	protected void buildDataSource() throws RepGenException {
		buildOpenPageDataSource();
	}

	/**
	 * Returns null both when the key is absent and when the value is not a string, so Timestamp
	 * values such as startDate always give null here.
	 */
	protected String getParameterValue(String parameterName) {
		if (!repParameters.containsKey(parameterName)) {
			return null;
		}
		Object param = repParameters.get(parameterName);
		if (param instanceof String) {
			return (String) param;
		}
		return null;
	}
	/**
	 * Rows are added in this order: summary sentences, then parameter entries paired two per row
	 * by addToOpenPageDataSource. A missing SummarySentences list fails inside the try and is
	 * reported as a RepGenException.
	 */
	protected void buildOpenPageDataSource() throws RepGenException {
		try {

			openPageDataSource = new ReportDataSource(openDataSourceFields);
			ArrayList summarySentences = (ArrayList) repParameters.get("SummarySentences");


			// Summary rows carry only TYPE and SENTENCE, so they are two-element arrays.
			for (int i = 0; i < summarySentences.size(); i++) {
				openPageDataSource.insert(new Object[]{summaryType, summarySentences.get(i)});
			}
			//For Summary sentences: If there are no more summary parameters show empty row:
			for (int i = openPageDataSource.data.size(); i < 3; i++) {
				// Pads to at least three rows in total: one sentence gives two empty rows, four
				// sentences give none.
				openPageDataSource.insert(new Object[]{summaryType, ""});
			}

			// Builds a counter list such as prefix + "A, B,<And>C" for three counters: index n-2
			// gets "," plus the translated "And", earlier ones get ", ", and the last gets
			// nothing. Two counters give "A,<And>B"; one counter uses the singular prefix.
			if (numOfCounters > 0) {
				String countersParam = null;

				if (numOfCounters == 1) {
					countersParam = repDict.get("${Cntr}", repParameters, null);
				} else {
					countersParam = repDict.get("${Cntrs}", repParameters, null); //multiple
				}

				for (int i = 0; i < numOfCounters; i++) {
					countersParam = countersParam + repDict.getTranslatedStr(m_counters.get(i));
					if (numOfCounters > 1 && i == numOfCounters - 2) {
						countersParam = countersParam + "," + repDict.getTranslatedStr("And");
					} else {
						if (i < numOfCounters - 1) {
							countersParam = countersParam + ", ";
						}
					}
				}
				addToOpenPageDataSource(countersParam);
			}


			// The instance filter is taken from inst_id first, then srvr_id, then inst_wo_srvr_id.
			String instWildCard = getParameterValue("inst_id");
			if (instWildCard == null) {
				instWildCard = getParameterValue("srvr_id");
				if (instWildCard == null) {
					instWildCard = getParameterValue("inst_wo_srvr_id");
				}
			}
			String entityWildCard = getParameterValue("ent_id");
			String dbWildCard = getParameterValue("db_id");

			// The filter sentence is added only when at least one filter is other than "*"; the
			// instance, database and entity parts are joined with ", ".
			if ((instWildCard != null && !instWildCard.equals("*"))
				|| (dbWildCard != null && !dbWildCard.equals("*"))
				|| (entityWildCard != null && !entityWildCard.equals("*"))) {
				String reportedOnly = repDict.get("${RepOnly}", repParameters, null);
				if (instWildCard != null && !instWildCard.equals("*")) {
					reportedOnly = reportedOnly + repDict.get("${InstNamed}", repParameters, new Object[]{instWildCard});
				}
				if (dbWildCard != null && !dbWildCard.equals("*")) {
					if (instWildCard != null && !instWildCard.equals("*")) {
						reportedOnly = reportedOnly + ", ";
					}
					reportedOnly = reportedOnly + repDict.get("${DBNamed}", repParameters, new Object[]{dbWildCard});
				}
				if (entityWildCard != null && !entityWildCard.equals("*")) {
					if ((instWildCard != null && !instWildCard.equals("*")) || (dbWildCard != null && !dbWildCard.equals("*"))) {
						reportedOnly = reportedOnly + ", ";
					}
					reportedOnly = reportedOnly + repDict.get("${EntNamed}", repParameters, new Object[]{entityWildCard});
				}
				addToOpenPageDataSource(reportedOnly);
			}


			// A numeric group 0 becomes "${All}" and other numbers become the group name from
			// HourGroups; a value that is not a number is passed on unchanged.
			String hourGroup = getParameterValue("hour_group");
			if (hourGroup != null) {
				try {
					int hg = Integer.parseInt(hourGroup);
					hourGroup = (hg == 0 ? "${All}" : HourGroups.getInstance().getNameById(hg));
				} catch (NumberFormatException ne) {
				}
				addToOpenPageDataSource(repDict.get("${RepHourGroup}", repParameters, new Object[]{hourGroup}));
			}

			// One sentence per scope parameter present, saying whether instances or databases are
			// reported as the same or as different entries.
			String allInstances = getParameterValue("allInstances");
			if (allInstances != null) {
				addToOpenPageDataSource(repDict.get("${EntRepAs}", repParameters, new Object[]{"$P{instancePlural}", (isAllInstancesRep ? "${Same}" : "${Diff}")}));
			}

			String allDatabases = getParameterValue("allDatabases");
			if (allDatabases != null) {
				addToOpenPageDataSource(repDict.get("${EntRepAs}", repParameters, new Object[]{"${DBPlur}", (isAllDatabasesRep ? "${Same}" : "${Diff}")}));
			}

			// The data source object is stored before the period entry is added; since the map
			// holds that same object, the later row still reaches the design.
			repParameters.put(openPageDataSourceParam, openPageDataSource);
			// The reporting period is always the last parameter entry.
			addToOpenPageDataSource(repDict.get("${RepPeriod}", repParameters, null) + periodParameter("reportPeriod", "lastN", "lastNType"));

			return;
		} catch (Exception e) {
			// Any exception, including one from periodParameter, is logged and rethrown as a
			// RepGenException with the same message.
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520231",
					"Failed to build data source for report: " + m_repName, new Object[]{m_repName});
			throw new RepGenException(e.getMessage());
		}
	}

/**
 * release resources when execution of one report is over
 */

	protected void releaseResources() {

		// Closing the mapping statement is followed by a commit of the mapping rows inserted
		// during the run; failures here are printed, not thrown.
		try {
			if (entMappingStmt != null) {
				entMappingStmt.close();
				PWConnection.commit();
				entMappingStmt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only a pooled connection is freed, and errors from freeing it are ignored.
		if (PWConnection != null && !repParameters.containsKey("Connection")) {
			try {
				PWUtil.freePWConnection(PWConnection);
			} catch (Exception e) {
			}
		}

		// to clean references to openPageDataSource
		repParameters = null;
		// After this getParameters returns null, so the parameters must be read before the run
		// ends.
		openPageDataSource = null;

		//to clean references to mainDataSource
		mainDataSource = null;

	}

	/**
	 * An absolute period "start,end" is parsed with PsDateFormat and printed in the long date
	 * format inside ${Between}. With no comma, a null value or a parse error it falls back to the
	 * relative form: lastN 1 with "Weeks" gives ${Last1} with "1" and ${Week}, lastN 3 gives
	 * ${LastN} with "3" and ${Weeks}. Any type other than Days or Weeks is treated as months.
	 */
	protected String periodParameter(String periodParamName, String lastNParamName, String lastNTypeParamName) {
		try { // absolute time period
			String period = getParameterValue(periodParamName);
			int separator = period.indexOf(',');
			if (separator != -1) {
				return repDict.get("${Between}", repParameters, new Object[]{dateFormat.format(PsDateFormat.parse(period.substring(0, separator))), dateFormat.format(PsDateFormat.parse(period.substring(separator + 1)))});
			}
		} catch (Exception e) {
		} // relative time period

		// A missing or non-numeric lastN throws NumberFormatException to the caller.
		int lastN = Integer.parseInt(getParameterValue(lastNParamName));
		String lastNType = getParameterValue(lastNTypeParamName);
		if (lastNType.equals("Days")) {
			return repDict.get((lastN == 1 ? "${Last1}" : "${LastN}"), repParameters, new Object[]{"" + lastN, (lastN == 1 ? "${Day}" : "${Days}")});
		} else {
			if (lastNType.equals("Weeks")) {
				return repDict.get((lastN == 1 ? "${Last1}" : "${LastN}"), repParameters, new Object[]{"" + lastN, (lastN == 1 ? "${Week}" : "${Weeks}")});
			} else {
				return repDict.get((lastN == 1 ? "${Last1}" : "${LastN}"), repParameters, new Object[]{"" + lastN, (lastN == 1 ? "${Month}" : "${Months}")});
			}
		}
	}

	/**
	 * Renaming through the instance has no effect; the static saveAs copies the saved print file.
	 */
	@Override
	public void saveAs(String newName) throws RepGenException {
	}

	/**
	 * Exports the in-memory print when present, else the saved .jrprint file. The finally block
	 * always drops the print and the cached charts and maps, so a second export reads the file.
	 */
	@Override
	public void saveAsPDF(String pdfName) throws RepGenException {
		try {
			if (jrprint != null) {
				JasperPDFExportManager.exportReportToPdfFile(jrprint, pdfName, repLanguage);
			} else {
				JasperPDFExportManager.exportReportToPdfFile(outputDir + m_repName + reportExt, pdfName, repLanguage);
			}
		} catch (Throwable e) {
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520232", "Failed to export to PDF format.");
			throw new RepGenException(e.getMessage());
		} finally {
			jrprint = null;
			JasperPdfExporter.reportChartsMap.remove(m_repName);
			JasperPdfExporter.reportMapsMap.remove(m_repName);
		}
	}

	/**
	 * Loads the saved print when there is none in memory, returns the PDF bytes, and, like
	 * saveAsPDF, always drops the print and the cached charts and maps.
	 */
	@Override
	public byte[] getAsPDF()throws RepGenException{
		try{
			//In case that the report has not been generated. i.e. it was not run before getAsPDF was called.
			if(jrprint == null){
				jrprint = (JasperPrint) JRLoader.loadObject(outputDir + m_repName + reportExt);
			}
			ForesightLogger.log(ForesightLogger.DEBUG, "-1", "Converting the report to PDF in the following path: " + outputDir + m_repName + reportExt + "\n" + "Using jrprint file: " + jrprint.getName());

				byte[] res = JasperPDFExportManager.exportReportToPdf(jrprint, repLanguage);

			return res;
		}catch (Throwable e) {
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520232", "Failed to export to PDF format.");
			throw new RepGenException(e.getMessage());
		} finally {
			jrprint = null;
			JasperPdfExporter.reportChartsMap.remove(m_repName);
			JasperPdfExporter.reportMapsMap.remove(m_repName);
		}
	}

	/**
	 * Unlike the PDF exports, this keeps jrprint and the cached charts and maps.
	 */
	@Override
	public void saveAsHTML(String htmlName) throws RepGenException {

		try {
			if (jrprint != null) {
				JasperExportManager.exportReportToHtmlFile(jrprint, htmlName);
			} else {
				JasperExportManager.exportReportToHtmlFile(outputDir + m_repName + reportExt, htmlName);
			}
		} catch (Exception e) {
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520233", "Failed to export to HTML format.");
			throw new RepGenException(e.getMessage());
		}

	}

	@Override
	public byte[] getAsHTML() throws RepGenException {
		throw new RepGenException("Operation is not supported");
	}

	/**
	 * Passes a null output name, which is written to only when the utility is running.
	 */
	@Override
	public void save() throws RepGenException {
		save(null);
	}

	/**
	 * Does nothing when no print is in memory. The .jrprint file is written first because getAsPDF
	 * drops jrprint, and later exports reload from it. The PDF is then copied, written to
	 * outputName in utility mode, sent, and saved again when the PDF save flag is set. Scheduler
	 * status goes start-copy, then end-copy or end-copy-error.
	 */
	@Override
	public void save(String outputName) throws RepGenException {
		try {
			if (jrprint != null) {
				JRSaver.saveObject(jrprint, outputDir + m_repName + reportExt);

				if(local) 		//for local test
					this.saveAsPDF("distribution/foresight/reports/"+m_repName+".pdf");
				else{ //store as a pdf only if local test is set to false
					// jrprint is null after this call.
					byte[] pdfContent = getAsPDF();
					ByteArrayInputStream pdfStream = new ByteArrayInputStream(pdfContent);
					// Status updates go to the scheduler only on the server, never when the
					// utility is running.
					if(!ForesightFocalPointMain.isUtilityExecuting()){ //at server; report generation from scheduler:
            ReportScheduler.getInstance().updateReportGetStatus("" + repId,
                "" + ctxId, "start-copy");
					}
					try{
						FilesHandler fh = new FilesHandler();
						fh.transferFileFromStream(pdfStream, "foresight/reports/"+m_repName+".pdf");

						//if run from utility: write the pdf file:
						if(ForesightFocalPointMain.isUtilityExecuting()){
							FileOutputStream file = new FileOutputStream(outputName);
							file.write(pdfContent);
							file.flush();
							file.close();
						}
					}catch(Exception e){
						if(!ForesightFocalPointMain.isUtilityExecuting()){ //at server; report generation from scheduler:
              ReportScheduler.getInstance().updateReportGetStatus(
                  "" + repId, "" + ctxId, "end-copy-error");
						}
						// Rethrown after marking the copy as failed; the outer catch logs it and
						// wraps it.
						throw e;
					}
					if(!ForesightFocalPointMain.isUtilityExecuting()){ //at server; report generation from scheduler:
            ReportScheduler.getInstance().updateReportGetStatus("" + repId,
                "" + ctxId, "end-copy");
					}

					// The PDF is sent only after the copy has succeeded.
					new ReportSender(ctxId, repId, ".pdf").reportSend(pdfContent);
					// save the pdf in case the flag is set to do so:
					try {

            // Writing this extra copy is optional, and a failure only logs because the PDF has
            // already been stored and sent.
            if (PDFSaveUtil.getPDFSaveFlag()) {
              String pdfFileName = PDFSaveUtil.getPDFFileName(ctxId, repId, repDict);
              FileOutputStream file = new FileOutputStream(pdfFileName);
              file.write(pdfContent);
              file.flush();
              file.close();

            }
          }catch (Throwable e) { // failures here are only logged
            ForesightLogger.log(e, ForesightLogger.SEVERE,
                "2520219",
                "Encountered an error while saving the following report: " +
                m_repName, new Object[] {m_repName});
					}

				} //end else (local tests)
			}
		} catch (Exception e) {
			// Errors from serialising, exporting, copying or sending are logged and wrapped with
			// their message.
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520219", "Encountered an error while saving the following report: " + m_repName, new Object[]{m_repName});
			throw new RepGenException(e.getMessage());
		}
	}

	/**
	 * Returns the working map itself, so a caller's changes reach the report; it is null after a
	 * run.
	 */
	@Override
	public Map<String, Object> getParameters() throws RepGenException {
		return repParameters;
	}

	@Override
	public String getName() throws RepGenException {
		return m_repName;
	}

	@Override
	public String getReportType() throws RepGenException {
		return "PD";
	}

	/**
	 * Removes the saved print for a report name; a missing file is skipped and the delete result
	 * is ignored.
	 */
	public static void delete(String repName) {
		File f = new File(outputDir + repName + reportExt);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * Copies the saved print file from one report name to another inside outputDir.
	 */
	public static void saveAs(String repName, String newRepName) throws RepGenException {
		try {
			FileUtils fu = FileUtils.newFileUtils();
			fu.copyFile(new File(outputDir + repName + reportExt), new File(outputDir + newRepName + reportExt), true);
		} catch (Exception e) {
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520038", "Error while trying to copy report.");
			throw new RepGenException(e.getMessage());
		}
	}

	/**
	 * Reads the parameter "resultFields" + groupId, such as "resultFields2", and splits it on
	 * commas without trimming, so "A, B" gives ["A", " B"]. A missing parameter leads to a
	 * NullPointerException.
	 */
	protected ArrayList<String> getResultDataSourceFields(int groupId) {
		String resultFieldsStr = getParameterValue(resultDataSourceFieldsParam + groupId);
		int pos = 0, pos1 = 0;
		ArrayList<String> resultDataSourceFields = new ArrayList<String>();

		pos = resultFieldsStr.indexOf(",");
		while (pos != -1) {
			resultDataSourceFields.add(resultFieldsStr.substring(pos1, pos));
			pos1 = pos + 1;
			pos = resultFieldsStr.indexOf(",", pos1);
		}
		resultDataSourceFields.add(resultFieldsStr.substring(pos1));
		return resultDataSourceFields;
	}

	/**
	 * True when the next single entry starts a new row; false when it fills the second sentence of
	 * the last row.
	 */
	private boolean firstColumn = true;

	/**
	 * Entries p1, p2, p3 give rows [Parameters, p1, p2] and [Parameters, p3, null], leaving
	 * firstColumn false.
	 */
	protected void addToOpenPageDataSource(String parameter) {

		if (firstColumn) {
			openPageDataSource.insert(new Object[]{parametersType, parameter, null});
		} else { // Add as second column of the last row
			Object[] lastRow = (Object[]) openPageDataSource.data.get(openPageDataSource.data.size() - 1);
			lastRow[2] = parameter;
		}

		firstColumn = !firstColumn;
	}

	/**
	 * With a second column open, entries go into SENTENCE2 of rows from the first three-element
	 * row whose third cell is null onward, and rows past the end are appended. Summary rows are
	 * two-element arrays, so they are never filled. Null entries are skipped; isChangeColumn flips
	 * the column state at the end.
	 */
	protected void addToOpenPageDataSource(String[] parameters, boolean isChangeColumn) {

		if (!firstColumn) {
			int j;
			for (j = 0; j < openPageDataSource.data.size(); j++) {
				Object[] lastRow = (Object[]) openPageDataSource.data.get(j);
				if (lastRow.length >= 3 && lastRow[2] == null) {
					break;
				}
			}

			for (int i = 0; i < parameters.length; i++) {
				if (parameters[i] == null) {
					continue;
				}
				if (j < openPageDataSource.data.size()) {
					Object[] lastRow = (Object[]) openPageDataSource.data.get(j++);
					lastRow[2] = parameters[i];
				} else {
					openPageDataSource.insert(new Object[]{parametersType, parameters[i], null});
					// Appending the last entry as a new row leaves its second column open, so the
					// state flips.
					if (i == parameters.length - 1) {
						firstColumn = !firstColumn;
					}
				}
			}
		} else {
			for (int i = 0; i < parameters.length; i++) {
				if (parameters[i] != null) {
					openPageDataSource.insert(new Object[]{parametersType, parameters[i], null});
				}
			}
		}

		if (isChangeColumn) {
			firstColumn = !firstColumn;
		}
	}

	/**
	 * Always deletes this report's earlier mapping rows and commits in finally, even on the early
	 * return when links are off. Otherwise it builds the launch key, so "entity" with entity
	 * "Database" and all-databases scope gives "Database-alldb". It then binds the first five
	 * insert columns and sets the entity flags.
	 */
	protected void clearEntitiesMapping() throws SQLException {
		entMappingStmt = null;
		PreparedStatement pstmt = null;

		try {
			pstmt = PWConnection.prepareStatement("DELETE FROM PS_FSEM_ENTITY_MAP WHERE FSEM_FSRP_ID = ? AND FSEM_CTX_ID = ?");
			pstmt.setInt(1, repId);
			pstmt.setInt(2, ctxId);
			pstmt.executeUpdate();
			pstmt.close();
			if (!generateLinkFlag) {
				return;
			}
			Timestamp sDate = (Timestamp) repParameters.get("startDate");
			Timestamp eDate = (Timestamp) repParameters.get("endDate");
			String launchKey = getParameterValue("launchKey");
			String repEntity = getParameterValue("entity");
			if (launchKey.equals("entity")) {
				launchKey = repEntity;
			}
			if (isAllInstancesRep) {
				launchKey = launchKey + "-allinst";
			}
			if (isAllDatabasesRep) {
				launchKey = launchKey + "-alldb";
			}
			entMappingStmt = PWConnection.prepareStatement("INSERT INTO PS_FSEM_ENTITY_MAP VALUES (?,?,?,?,?,?,?,?,?,?,?)");
			int index = 1;
			entMappingStmt.setInt(index++, repId);
			entMappingStmt.setInt(index++, ctxId);
			entMappingStmt.setString(index++, launchKey);
			PWUtil.setTimestamp(entMappingStmt, index++, sDate);
			PWUtil.setTimestamp(entMappingStmt, index++, eDate);

			// A missing entity counts as an instance report; a database report also needs a db_id
			// parameter.
			if ((repEntity == null) || repEntity.equalsIgnoreCase("Instance")) {
				isInstanceRep = true;
			}
			isDatabaseApplicable = repParameters.containsKey("db_id");
			if (("Database".equals(repEntity) && isDatabaseApplicable)) {
				isDatabaseRep = true;
			}
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			PWConnection.commit();
		}
	}

	/**
	 * Returns 0 when links are off or the insert fails, else the new sequence id. It must follow
	 * clearEntitiesMapping in the same run because it reuses entMappingStmt and its first five
	 * bound values. It binds columns 6 to 11: instance name, instance id, database, entity id,
	 * entity name, sequence id.
	 */
	protected int createEntityMapping(Object instId, Object entId, String instName, String entName) {

		if (!generateLinkFlag) {
			return 0;
		}
		Object insId;
		String inst;
		String db;
		String ent;
		Object enId;
		try {

			// The id is taken before the insert, so a failed insert still uses up a number.
			entityMapId++;

			insId = instId;
			inst = instName;
			db = null;
			ent = entName;
			enId = entId;
			// report-specific layouts of the entity name
			if (repId == 463) {
				db = entName.substring(0, entName.indexOf("."));
				ent = entName;
			}
			if ((repId == 462) || (repId == 406)) {
				ent = entName.substring(entName.indexOf(" ") + 1);
				db = ent.substring(0, ent.indexOf("."));
				ent = entName;
			}
			// Instance and database reports store the entity in the instance or database columns
			// and leave the entity columns null.
			if (isInstanceRep) {
				inst = entName;
				insId = entId;
				ent = null;
				enId = null;
			}
			if (isDatabaseRep) {
				db = entName;
				ent = null;
				enId = null;
			}
			// All-instance scope stores "*" with id "0", and all-database scope stores "*" as
			// database.
			if (isAllInstancesRep) {
				inst = "*";
				insId = "0";
			}
			if (isAllDatabasesRep) {
				db = "*";
			}
			// Splits "db - entity" names, so "sales - orders" gives database "sales" and entity
			// "orders"; entId must then be a String in the same form.
			if (isDatabaseApplicable && !isDatabaseRep && !isAllDatabasesRep) {
				db = entName.substring(0, entName.indexOf(" - "));
				ent = entName.substring(entName.indexOf(" - ") + 3);
				enId = ((String) entId).substring(((String) entId).indexOf(" - ") + 3);
			}

			int index = 6;
			entMappingStmt.setString(index++, inst);
			// Double ids are stored without their fraction, so 12.0 becomes "12"; other objects
			// use toString.
			if (insId == null) {
				entMappingStmt.setString(index++, null);
			} else if (insId instanceof Double) {
				entMappingStmt.setString(index++, "" + ((Double) insId).intValue());
			} else {
				entMappingStmt.setString(index++, insId.toString());
			}
			entMappingStmt.setString(index++, db);
			if (enId == null) {
				entMappingStmt.setString(index++, null);
			} else if (enId instanceof Double) {
				entMappingStmt.setString(index++, "" + ((Double) enId).longValue());
			} else {
				entMappingStmt.setString(index++, enId.toString());
			}
			entMappingStmt.setString(index++, ent);
			entMappingStmt.setInt(index++, entityMapId);
			entMappingStmt.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
      return 0;
		}
		return entityMapId;
	}

	@Override
	public void setCntAggr(char[] aggr) {
	}

	String formatInstanceName(String instanceName) {
		return formatInstanceName(repDict, instanceName);
	}

	/**
	 * "inst1(hostA)" becomes ${InstOnServer} filled with "inst1" and "hostA"; a name without a
	 * closing ")" or an opening "(" is returned unchanged. No parameter map is passed to the
	 * dictionary.
	 */
	protected static String formatInstanceName(MultiLevelDictionary repDict, String instanceName) {
		//the instance name may be in a format like: instance(host)
		if (instanceName.endsWith(")")) {
			int hstIdx = instanceName.lastIndexOf("(");
			int hstEndIdx = instanceName.length() - 1;
			if (hstIdx != -1) {
				String instance = instanceName.substring(0, hstIdx);
				String host = instanceName.substring(hstIdx + 1, hstEndIdx);
				instanceName = repDict.get("${InstOnServer}", null, new Object[]{instance, host});
			}
		}
		return instanceName;
	}

	/**
	 * Compares rows given as Object[] column by column in fieldIdx order, each column multiplied
	 * by its direction of 1 or -1. Strings compare ignoring case, other values through Comparable,
	 * and nulls sort last in either direction.
	 */
	protected static class SortComparator implements Comparator<Object> {

		int[] fieldIdx;
		int[] asc;

		SortComparator(int idx, boolean p_asc) {
			fieldIdx = new int[1];
			fieldIdx[0] = idx;
			asc = new int[1];
			if (!p_asc) {
				asc[0] = -1;
			} else {
				asc[0] = 1;
			}
		}

		SortComparator(int idx) {
			this(idx, true);
		}

		/**
		 * Every column in the array form is ascending.
		 */
		SortComparator(int[] idx) {
			fieldIdx = idx;
			asc = new int[idx.length];
			for (int i = 0; i < idx.length; i++) {
				asc[i] = 1;
			}
		}

		@Override
        public int compare(Object o, Object o1) {
			int i;
			Object e, e1;
			int rc;
			for (i = 0; i < fieldIdx.length; i++) {
				e = ((Object[]) o)[fieldIdx[i]];
				e1 = ((Object[]) o1)[fieldIdx[i]];
				// The same reference, including two nulls, counts as equal for that column.
				if (e == e1) {
					continue;
				}
				// Null ordering is not multiplied by the direction, so nulls stay last even in
				// descending order.
				if (e == null) {
					return 1;
				}
				if (e1 == null) {
					return -1;
				}
				rc = 0;
				if (e instanceof String && e1 instanceof String) {
					rc = ((String) e).compareToIgnoreCase((String) e1) * asc[i];
				} else {
					rc = ((Comparable) e).compareTo(e1) * asc[i];
				}
				if (rc != 0) {
					return rc;
				}
			}
			return 0;
		}

		/**
		 * Same columns and case rule as compare, but gives true or false without ordering.
		 */
		public boolean equal(Object o, Object o1) {
			Object e, e1;
			for (int i = 0; i < fieldIdx.length; i++) {
				e = ((Object[]) o)[fieldIdx[i]];
				e1 = ((Object[]) o1)[fieldIdx[i]];
				if (e == e1) {
					continue;
				}
				if (e == null || e1 == null) {
					return false;
				}
				if (e instanceof String && e1 instanceof String) {
					if (!((String) e).equalsIgnoreCase((String) e1)) {
						return false;
					}
				} else if (!e.equals(e1)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Orders single values ascending, ignoring case for strings and putting nulls last.
	 */
	protected static class SortIgnoreCaseComparator implements Comparator<Object> {

		@Override
        public int compare(Object e, Object e1) {
			int rc;
			if (e == e1) {
				return 0;
			}
			if (e == null) {
				return 1;
			}
			if (e1 == null) {
				return -1;
			}
			rc = 0;
			if (e instanceof String && e1 instanceof String) {
				rc = ((String) e).compareToIgnoreCase((String) e1);
			} else {
				rc = ((Comparable) e).compareTo(e1);
			}
			return rc;
		}

		/**
		 * Equality that matches compare: the same reference, or strings equal ignoring case, or
		 * equals for other values.
		 */
		public boolean equal(Object e, Object e1) {
			if (e == e1) {
				return true;
			}
			if (e == null || e1 == null) {
				return false;
			}
			if (e instanceof String && e1 instanceof String) {
				return ((String) e).equalsIgnoreCase((String) e1);
			} else {
				return e.equals(e1);
			}
		}
	}

}
