/*
 * Holds static helpers for the storage agent. It builds folder and registry paths from the root
 * folder and the local host name. It reads registry parameters through AdaptorsManager adaptors
 * and converts them to Boolean, int or Long, using the caller's default when parsing fails. A
 * process-wide running mode decides which clock getI3CurrenTime uses. Small byte-array, text and
 * time formatting helpers complete the set.
 */
package com.sydalia.storage.agent.util;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.storage.agent.adaptors.PreciseRegistryAdaptor;
import com.sydalia.storage.agent.adaptors.PreciseRegistryStorageAdaptor;
import com.sydalia.storage.agent.adaptors.requests.PreciseRegistryAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseRegistryStorageAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.PreciseRegistryStoragreResponse;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.managers.AdaptorsManager;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Util {

    public static String REGULAR_RUNINNG_MODE = "REGULAR_RUNINNG_MODE";
    public static String JUNIT_RUNINNG_MODE = "JUNIT_RUNINNG_MODE";
    public static String CONSOLE_RUNINNG_MODE = "CONSOLE_RUNINNG_MODE";

    public static String PRODUCT_CODE_STORAGE = "ST";
    public static String PRODUCT_CODE_ORACLE = "OR";
    public static String PRODUCT_CODE_SQL_SERVER = "SQ";

    public static String INSTALLATION_CODE_STORAGE = "STCOL";

    public static String STORAGE_FOLDER_NAME = "storage";
    public static String ORACLE = "oracle";

    /**
     * Computed once when the class loads, and every absolute folder below is built from it, so a
     * change of root afterwards is not picked up.
     */
    public static final String I3_ROOT_FOLDER = CommunicationRootFolder.getRootFolder();

    /**
     * PRODUCT_FOLDER, BIN_FOLDER, STORAGE_INSTALL_FOLDER and SETTINGS_XML_PATH are relative paths
     * with no root prefix, while the logs, data and temp folders start with the root folder.
     */
    public static final String PRODUCT_FOLDER = "products" + File.separator
            + STORAGE_FOLDER_NAME;

    public static final String BIN_FOLDER = "products" + File.separator
            + STORAGE_FOLDER_NAME + File.separator + "bin";

    public static final String STORAGE_LOGS_FOLDER = I3_ROOT_FOLDER
            + File.separator + "logs" + File.separator + STORAGE_FOLDER_NAME;
    public static final String STORAGE_DATA_FOLDER = I3_ROOT_FOLDER
            + File.separator + PRODUCT_FOLDER + File.separator + "data";
    public static final String STORAGE_INSTALL_FOLDER = PRODUCT_FOLDER
            + File.separator + "install";

    /**
     * Statistics and configuration data share the data folder.
     */
    public static final String STORAGE_STATISTICS_DATA_FOLDER = STORAGE_DATA_FOLDER;
    public static final String STORAGE_CONFIGURATION_DATA_FOLDER = STORAGE_DATA_FOLDER;

    /**
     * Changed only through the three setters below, each of which assigns one of the mode
     * constants.
     */
    private static String RUNNING_MODE = REGULAR_RUNINNG_MODE;

    public static final String SETTINGS_XML_PATH = "products"
            + File.separator + STORAGE_FOLDER_NAME + File.separator + "etc"
            + File.separator;
    public static final String STORAGE_TEMP_FOLDER = STORAGE_DATA_FOLDER
            + File.separator + "temp";
    public static final String STORAGE_EXTENT_SUFFIX = ".storage.extent";

    /**
     * Captured when the class is first initialised, not when the agent starts its work.
     */
    private static long startupTime = System.currentTimeMillis();

    /**
     * The result starts and ends with a separator and needs the local name from SiteConfigParms,
     * which may throw CommunicationException.
     */
    public static String getRegistryPath() throws CommunicationException {

        return File.separator + "registry" + File.separator + "instances"
                + File.separator + "storage" + File.separator
                + Util.getLocalHostName() + File.separator;
    }

    public static String getTechnology(AspectLogger.LoggerType loggerType,
            String loggerIdentifier) {

        String pw_registry_path = File.separator + "registry" + File.separator
                + "connection-pools" + File.separator + "jdbc" + File.separator
                + "pools" + File.separator + "pw" + File.separator;

        String db_technology_field = "type";
        PreciseRegistryAdaptor preciseRegistryAdaptor = (PreciseRegistryAdaptor) AdaptorsManager
                .getInstance().getAdaptor(PreciseRegistryAdaptor.class);

        PreciseRegistryAdaptorRequest preciseRegistryAdaptorRequest = new PreciseRegistryAdaptorRequest(
                pw_registry_path, db_technology_field, false, "", loggerType,
                loggerIdentifier);
        PreciseRegistryStoragreResponse preciseRegistryStoragreResponse = (PreciseRegistryStoragreResponse) preciseRegistryAdaptor.execute(preciseRegistryAdaptorRequest);

        // Only a value of "oracle", in any letter case, maps to the Oracle code; every other value
        // maps to the SQL Server code.
        if (preciseRegistryStoragreResponse.getValue().equalsIgnoreCase(Util.ORACLE)) {
        	return Util.PRODUCT_CODE_ORACLE;
        } else {
        	return Util.PRODUCT_CODE_SQL_SERVER;
        }
    }

    public static String getRegistryParameter(String parm,
            String instanceName, boolean isMandatory, String defaultValue,
            AspectLogger.LoggerType loggerType, String loggerIdentifier) {
        PreciseRegistryStorageAdaptor preciseRegistryStorageAdaptor = (PreciseRegistryStorageAdaptor) AdaptorsManager
                .getInstance().getAdaptor(PreciseRegistryStorageAdaptor.class);

        PreciseRegistryStorageAdaptorRequest preciseRegistryStorageAdaptorRequest = new PreciseRegistryStorageAdaptorRequest(
                parm, instanceName, isMandatory, defaultValue, loggerType,
                loggerIdentifier);
        PreciseRegistryStoragreResponse preciseRegistryStoragreResponse = (PreciseRegistryStoragreResponse) preciseRegistryStorageAdaptor.execute(preciseRegistryStorageAdaptorRequest);

        // A missing response is passed on as null, which the typed variants below then have to
        // handle.
        if (preciseRegistryStoragreResponse == null) {
            return null;
        }

        return preciseRegistryStoragreResponse.getValue();
    }

    /**
     * Every overload without an instance name passes null for it.
     */
    public static String getRegistryParameter(String parm,
            boolean isMandatory, String defaultValue, AspectLogger.LoggerType loggerType,
            String loggerIdentifier) {
        return getRegistryParameter(parm, null, isMandatory, defaultValue,
                loggerType, loggerIdentifier);
    }

    public static Boolean getRegistryParameterBoolean(String parm,
            boolean isMandatory, Boolean defaultValue, AspectLogger.LoggerType loggerType,
            String loggerIdentifier) {
        return getRegistryParameterBoolean(parm, null, isMandatory,
                defaultValue, loggerType, loggerIdentifier);
    }

    public static Boolean getRegistryParameterBoolean(String parm,
            String instanceName, boolean isMandatory, Boolean defaultValue,
            AspectLogger.LoggerType loggerType, String loggerIdentifier) {
        // defaultValue must not be null, because its toString result is sent as the registry
        // default.
        String ans = getRegistryParameter(parm, instanceName, isMandatory,
                defaultValue.toString(), loggerType, loggerIdentifier);
        // The match is exact and case-sensitive, so "TRUE", a null answer or any other text gives
        // false.
        if ("true".equals(ans)) {
            return true;
        } else {
            return false;
        }
    }

    public static int getRegistryParameterInt(String parm,
            boolean isMandatory, int defaultValue, AspectLogger.LoggerType loggerType,
            String loggerIdentifier) {
        return getRegistryParameterInt(parm, null, isMandatory, defaultValue,
                loggerType, loggerIdentifier);
    }

    public static int getRegistryParameterInt(String parm, String instanceName,
            boolean isMandatory, int defaultValue, AspectLogger.LoggerType loggerType,
            String loggerIdentifier) {
        String ans = getRegistryParameter(parm, instanceName, isMandatory,
                Integer.toString(defaultValue), loggerType, loggerIdentifier);
        // A null or non-numeric answer makes valueOf throw, and the caller's default is returned
        // instead; for example "abc" with a default of 5 gives 5.
        try {
            return Integer.valueOf(ans);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Long getRegistryParameterLong(String parm,
            boolean isMandatory, Long defaultValue, AspectLogger.LoggerType loggerType,
            String loggerIdentifier) {
        return getRegistryParameterLong(parm, null, isMandatory, defaultValue,
                loggerType, loggerIdentifier);
    }

    public static Long getRegistryParameterLong(String parm, String instanceName,
            boolean isMandatory, Long defaultValue, AspectLogger.LoggerType loggerType,
            String loggerIdentifier) {
        // defaultValue must not be null; parsing falls back to it exactly as the int variant does.
        String ans = getRegistryParameter(parm, instanceName, isMandatory,
                defaultValue.toString(), loggerType, loggerIdentifier);
        try {
            return Long.valueOf(ans);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void setRegularRunningMode() {
        RUNNING_MODE = REGULAR_RUNINNG_MODE;
    }

    public static void setJUnitRunningMode() {
        RUNNING_MODE = JUNIT_RUNINNG_MODE;
    }

    public static void setConsoleRunningMode() {
        RUNNING_MODE = CONSOLE_RUNINNG_MODE;
    }

    /**
     * Compares references, which is enough because RUNNING_MODE only ever holds these same
     * constant objects.
     */
    public static boolean isRegularRunningMode() {
        return RUNNING_MODE == REGULAR_RUNINNG_MODE;
    }

    public static boolean isJUnitRunningMode() {
        return RUNNING_MODE == JUNIT_RUNINNG_MODE;
    }

    @SuppressWarnings("static-access")
    public static boolean isConsoleRunningMode() {
        return RUNNING_MODE == CONSOLE_RUNINNG_MODE;
    }

    /**
     * Only regular mode reads I3Time; JUnit and console modes both use the system clock.
     */
    public static long getI3CurrenTime() {

        if (isJUnitRunningMode()) {
            return System.currentTimeMillis();
        } else if (isRegularRunningMode()) {
            return I3Time.getTime();
        } else {
            return System.currentTimeMillis();
        }
    }

    public static byte[] appendByteArray(byte[] a, byte[] b) {

        byte[] z = new byte[a.length + b.length];

        // Append the first array
        System.arraycopy(a, 0, z, 0, a.length);

        // Append the second array
        System.arraycopy(b, 0, z, a.length, b.length);

        return z;
    }

    /**
     * Each step copies everything gathered so far into a new array, so n arrays are copied n times
     * in all; for example [1,2] and [3] give [1,2,3], and an empty list gives a zero-length array.
     */
    public static byte[] appendByteArray(List<byte[]> list) {

        byte[] ans = new byte[0];

        for (int i = 0; i < list.size(); i++) {
            ans = appendByteArray(ans, list.get(i));
        }

        return ans;
    }

    /**
     * A new SiteConfigParms is created on each call, so the name is not cached here.
     */
    public static String getLocalHostName() throws CommunicationException {
        SiteConfigParms configParms = new SiteConfigParms();
        return configParms.getLocalName();
    }

    public static String getMappingDataFolder(String instanceId) {
        return  STORAGE_DATA_FOLDER + File.separator + instanceId + File.separator + "mapping";
    }

    public static long getBlocks2MbRatio() {
        return 2048;
    }

    public static double getTracks2MbRatio () {
        return 1.0 / 16;
    }

    /**
     * Only null, the empty string and a single space become "N/A"; two spaces or other blank text
     * are returned unchanged.
     */
    public static String getValOrNA( String input) {
        if (input == null || input.equalsIgnoreCase("") || input.equalsIgnoreCase(" ")) {
            return new String("N/A");
        } else {
            return input;
        }
    }

    public static String getDateFormat(long time) {
        // Uses the default time zone, and a new SimpleDateFormat on each call, so no formatter is
        // shared between threads; hours run from 00 to 23.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return sdf.format(cal.getTime());
    }

    /**
     * The pattern gets one '#' for each decimal place, with a minimum of one, and trailing zeros
     * are dropped; for example 3.14159 with 3 places uses "#.###" and formats as "3.142", while 0
     * or 1 places both use "#.#".
     */
    public static String getDoubleFormat(Double value, int decimalPoints) {
        String formatStr = "#.#";

        for (int counter = 1; counter < decimalPoints; counter++) {
            formatStr += "#";
        }
        DecimalFormat df=new DecimalFormat(formatStr);

        return df.format(value);

    }

    public static long getStartupTime() {
        return startupTime;
    }

    /**
     * Drops any part of a second, and hours are not wrapped at 24; for example 3,725,000 ms gives
     * 3725 s, which prints as "1 Hours 2 Minutes 5 Seconds".
     */
    public static String getClockFormatFromMiliseconds(long milis) {
        long totalSeconds = milis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        return hours + " Hours " + minutes + " Minutes " + seconds + " Seconds";
    }
}
