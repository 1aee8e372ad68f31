/*
 * Translates old country ids, given as decimal strings, into countryId values from the country
 * table. Construction first fills a fixed table from old id to a two-letter code, then loads the
 * inherited _map from the database with one entry per a2 code. Lookups go through the two maps in
 * that order. Both getNewValue overloads return null when the old id is not in the fixed table,
 * when its code has no row, or when the load failed. Neither overload generates values or reads
 * the exception set.
 */
package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.upgrade.util.MemoryValueMapper;
import com.sydalia.portal.upgrade.util.ValueGenerator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class CountryIdMapper extends MemoryValueMapper {
    private static final Logger m_logger = Logger.getLogger(CountryIdMapper.class.getName());

    /**
     * Field initializers run before this constructor body, so _v22CountryMap already exists when
     * init fills it.
     */
    public CountryIdMapper() {
        init();
    }
	
    /**
     * The exception set goes only to the parent; the getNewValue overrides in this class never
     * read it.
     */
    public CountryIdMapper(Set<Object> exceptions) {
        super(exceptions);
        init();
    }

    /**
     * Database errors are logged and not rethrown, so the mapper still constructs; with an empty
     * _map every lookup then returns null.
     */
    private void init() {
        initV22RegionMap();
        LiferayDBUtil dbUtil = null;
        try {
            dbUtil = new LiferayDBUtil();
            ResultSet rs = dbUtil.executeQuery(getSqlQuery());
            while (rs.next()) {
                // If two rows share an a2 code, the later row wins, because put replaces the
                // earlier value.
                _map.put(rs.getString("a2"), new Long(rs.getLong("countryId")));
            }
        } catch (SQLException e) {
            // A failure partway through the result set keeps the rows already read in _map, so
            // some codes may resolve and others not.
            m_logger.error("Error initialize CountryIdMapper", e);
        } catch (NamingException e) {
            // Same handling as the SQL error: logged only, with _map left as loaded up to that
            // point.
            m_logger.error("Error initialize CountryIdMapper", e);
        } finally {
            if (dbUtil != null) {
                dbUtil.closeConnection();
            }
        }
    }

    /**
     * Old id string to a2 code. Several old ids share a code
     * ("53" and "152", "113" and "69", "132" and "226"), so they resolve to the same new countryId.
     */
    private void initV22RegionMap() {
        // Keys are strings, so an old id passed as an Integer or Long matches nothing and yields
        // null; callers must pass the decimal text.
        _v22CountryMap.put("1", "CA");
        _v22CountryMap.put("10", "KR");
        _v22CountryMap.put("100", "GU");
        _v22CountryMap.put("101", "GT");
        _v22CountryMap.put("102", "GN");
        _v22CountryMap.put("103", "GW");
        _v22CountryMap.put("104", "GY");
        _v22CountryMap.put("105", "HT");
        _v22CountryMap.put("106", "HN");
        _v22CountryMap.put("107", "IS");
        _v22CountryMap.put("108", "IN");
        _v22CountryMap.put("109", "ID");
        // Entries are written in text order ("1", "10", "100" to "109", then "11"), which has no
        // effect on the HashMap; the keys run from "1" to "228" with none missing.
        _v22CountryMap.put("11", "NL");
        _v22CountryMap.put("110", "IR");
        _v22CountryMap.put("111", "IQ");
        _v22CountryMap.put("112", "IE");
        _v22CountryMap.put("113", "CI");
        _v22CountryMap.put("114", "JM");
        _v22CountryMap.put("115", "JO");
        _v22CountryMap.put("116", "KZ");
        _v22CountryMap.put("117", "KE");
        _v22CountryMap.put("118", "KI");
        _v22CountryMap.put("119", "KW");
        _v22CountryMap.put("12", "PT");
        _v22CountryMap.put("120", "KP");
        _v22CountryMap.put("121", "KG");
        _v22CountryMap.put("122", "LA");
        _v22CountryMap.put("123", "LV");
        _v22CountryMap.put("124", "LB");
        _v22CountryMap.put("125", "LS");
        _v22CountryMap.put("126", "LR");
        _v22CountryMap.put("127", "LY");
        _v22CountryMap.put("128", "LI");
        _v22CountryMap.put("129", "LT");
        _v22CountryMap.put("13", "RU");
        _v22CountryMap.put("130", "LU");
        _v22CountryMap.put("131", "MO");
        _v22CountryMap.put("132", "MK");
        _v22CountryMap.put("133", "MG");
        _v22CountryMap.put("134", "MW");
        _v22CountryMap.put("135", "MY");
        _v22CountryMap.put("136", "MV");
        _v22CountryMap.put("137", "ML");
        _v22CountryMap.put("138", "MT");
        _v22CountryMap.put("139", "MH");
        _v22CountryMap.put("14", "SG");
        _v22CountryMap.put("140", "MQ");
        _v22CountryMap.put("141", "MR");
        _v22CountryMap.put("142", "MU");
        _v22CountryMap.put("143", "YT");
        _v22CountryMap.put("144", "MX");
        _v22CountryMap.put("145", "FM");
        _v22CountryMap.put("146", "MD");
        _v22CountryMap.put("147", "MC");
        _v22CountryMap.put("148", "MN");
        _v22CountryMap.put("149", "MS");
        _v22CountryMap.put("15", "ES");
        _v22CountryMap.put("150", "MA");
        _v22CountryMap.put("151", "MZ");
        _v22CountryMap.put("152", "MM");
        _v22CountryMap.put("153", "NA");
        _v22CountryMap.put("154", "NR");
        _v22CountryMap.put("155", "NP");
        _v22CountryMap.put("156", "AN");
        _v22CountryMap.put("157", "NC");
        _v22CountryMap.put("158", "NZ");
        _v22CountryMap.put("159", "NI");
        _v22CountryMap.put("16", "TR");
        _v22CountryMap.put("160", "NE");
        _v22CountryMap.put("161", "NG");
        _v22CountryMap.put("162", "NU");
        _v22CountryMap.put("163", "NF");
        _v22CountryMap.put("164", "NO");
        _v22CountryMap.put("165", "OM");
        _v22CountryMap.put("166", "PK");
        _v22CountryMap.put("167", "PW");
        _v22CountryMap.put("168", "PS");
        _v22CountryMap.put("169", "PA");
        _v22CountryMap.put("17", "VN");
        _v22CountryMap.put("170", "PG");
        _v22CountryMap.put("171", "PY");
        _v22CountryMap.put("172", "PE");
        _v22CountryMap.put("173", "PH");
        _v22CountryMap.put("174", "PL");
        _v22CountryMap.put("175", "PR");
        _v22CountryMap.put("176", "QA");
        _v22CountryMap.put("177", "RE");
        _v22CountryMap.put("178", "RO");
        _v22CountryMap.put("179", "RW");
        _v22CountryMap.put("18", "GB");
        _v22CountryMap.put("180", "SH");
        _v22CountryMap.put("181", "KN");
        _v22CountryMap.put("182", "LC");
        _v22CountryMap.put("183", "PM");
        _v22CountryMap.put("184", "VC");
        _v22CountryMap.put("185", "SM");
        _v22CountryMap.put("186", "ST");
        _v22CountryMap.put("187", "SA");
        _v22CountryMap.put("188", "SN");
        // Any code here with no matching a2 row in the country table leaves its old id unresolved,
        // and because there is no generation fallback both overloads then return null for it.
        _v22CountryMap.put("189", "CS");
        _v22CountryMap.put("19", "US");
        _v22CountryMap.put("190", "SC");
        _v22CountryMap.put("191", "SL");
        _v22CountryMap.put("192", "SK");
        _v22CountryMap.put("193", "SI");
        _v22CountryMap.put("194", "SB");
        _v22CountryMap.put("195", "SO");
        _v22CountryMap.put("196", "ZA");
        _v22CountryMap.put("197", "LK");
        _v22CountryMap.put("198", "SD");
        _v22CountryMap.put("199", "SR");
        _v22CountryMap.put("2", "CN");
        _v22CountryMap.put("20", "AF");
        _v22CountryMap.put("200", "SZ");
        _v22CountryMap.put("201", "SE");
        _v22CountryMap.put("202", "CH");
        _v22CountryMap.put("203", "SY");
        _v22CountryMap.put("204", "TW");
        _v22CountryMap.put("205", "TJ");
        _v22CountryMap.put("206", "TZ");
        _v22CountryMap.put("207", "TH");
        _v22CountryMap.put("208", "TG");
        _v22CountryMap.put("209", "TO");
        _v22CountryMap.put("21", "AL");
        _v22CountryMap.put("210", "TT");
        _v22CountryMap.put("211", "TN");
        _v22CountryMap.put("212", "TM");
        _v22CountryMap.put("213", "TC");
        _v22CountryMap.put("214", "TV");
        _v22CountryMap.put("215", "UG");
        _v22CountryMap.put("216", "UA");
        _v22CountryMap.put("217", "AE");
        _v22CountryMap.put("218", "UY");
        _v22CountryMap.put("219", "UZ");
        _v22CountryMap.put("22", "DZ");
        _v22CountryMap.put("220", "VU");
        _v22CountryMap.put("221", "VA");
        _v22CountryMap.put("222", "VE");
        _v22CountryMap.put("223", "WF");
        _v22CountryMap.put("224", "EH");
        _v22CountryMap.put("225", "YE");
        _v22CountryMap.put("226", "MK");
        _v22CountryMap.put("227", "ZM");
        _v22CountryMap.put("228", "ZW");
        _v22CountryMap.put("23", "AS");
        _v22CountryMap.put("24", "AD");
        _v22CountryMap.put("25", "AO");
        _v22CountryMap.put("26", "AI");
        _v22CountryMap.put("27", "AQ");
        _v22CountryMap.put("28", "AG");
        _v22CountryMap.put("29", "AR");
        _v22CountryMap.put("3", "FR");
        _v22CountryMap.put("30", "AM");
        _v22CountryMap.put("31", "AW");
        _v22CountryMap.put("32", "AU");
        _v22CountryMap.put("33", "AT");
        _v22CountryMap.put("34", "AZ");
        _v22CountryMap.put("35", "BS");
        _v22CountryMap.put("36", "BH");
        _v22CountryMap.put("37", "BD");
        _v22CountryMap.put("38", "BB");
        _v22CountryMap.put("39", "BY");
        _v22CountryMap.put("4", "DE");
        _v22CountryMap.put("40", "BE");
        _v22CountryMap.put("41", "BZ");
        _v22CountryMap.put("42", "BJ");
        _v22CountryMap.put("43", "BM");
        _v22CountryMap.put("44", "BT");
        _v22CountryMap.put("45", "BO");
        _v22CountryMap.put("46", "BA");
        _v22CountryMap.put("47", "BW");
        _v22CountryMap.put("48", "BR");
        _v22CountryMap.put("49", "VG");
        _v22CountryMap.put("5", "HK");
        _v22CountryMap.put("50", "BN");
        _v22CountryMap.put("51", "BG");
        _v22CountryMap.put("52", "BF");
        // Because old ids can share a code, the translation cannot be reversed: a new countryId
        // alone does not show which old id it came from.
        _v22CountryMap.put("53", "MM");
        _v22CountryMap.put("54", "BI");
        _v22CountryMap.put("55", "KH");
        _v22CountryMap.put("56", "CM");
        _v22CountryMap.put("57", "CV");
        _v22CountryMap.put("58", "KY");
        _v22CountryMap.put("59", "CF");
        _v22CountryMap.put("6", "HU");
        _v22CountryMap.put("60", "TD");
        _v22CountryMap.put("61", "CL");
        _v22CountryMap.put("62", "CX");
        _v22CountryMap.put("63", "CC");
        _v22CountryMap.put("64", "CO");
        _v22CountryMap.put("65", "KM");
        _v22CountryMap.put("66", "CD");
        _v22CountryMap.put("67", "CG");
        _v22CountryMap.put("68", "CK");
        _v22CountryMap.put("69", "CI");
        _v22CountryMap.put("7", "IL");
        _v22CountryMap.put("70", "HR");
        _v22CountryMap.put("71", "CU");
        _v22CountryMap.put("72", "CY");
        _v22CountryMap.put("73", "CZ");
        _v22CountryMap.put("74", "DK");
        _v22CountryMap.put("75", "DJ");
        _v22CountryMap.put("76", "DM");
        _v22CountryMap.put("77", "DO");
        _v22CountryMap.put("78", "EC");
        _v22CountryMap.put("79", "EG");
        _v22CountryMap.put("8", "IT");
        _v22CountryMap.put("80", "SV");
        _v22CountryMap.put("81", "GQ");
        _v22CountryMap.put("82", "ER");
        _v22CountryMap.put("83", "EE");
        _v22CountryMap.put("84", "ET");
        _v22CountryMap.put("85", "FO");
        _v22CountryMap.put("86", "FK");
        _v22CountryMap.put("87", "FJ");
        _v22CountryMap.put("88", "FI");
        _v22CountryMap.put("89", "GF");
        _v22CountryMap.put("9", "JP");
        _v22CountryMap.put("90", "PF");
        _v22CountryMap.put("91", "GA");
        _v22CountryMap.put("92", "GM");
        _v22CountryMap.put("93", "GE");
        _v22CountryMap.put("94", "GH");
        _v22CountryMap.put("95", "GI");
        _v22CountryMap.put("96", "GR");
        _v22CountryMap.put("97", "GL");
        _v22CountryMap.put("98", "GD");
        _v22CountryMap.put("99", "GP");
    }

    /**
     * The query has no filter, so every row is read and _map ends up with one entry per distinct
     * a2 value.
     */
    private static final String SQL_STATEMENT = "SELECT countryId , a2 FROM country";

    private String getSqlQuery() {
        return SQL_STATEMENT;
    }

    /**
     * Two-step lookup: for example, "3" gives "FR", and "FR" gives whatever countryId the row with
     * that a2 holds.
     */
    @Override
    public Object getNewValue(Object oldValue) throws Exception {
        // A miss here gives a null code, and HashMap.get(null) then returns null unless some row
        // was stored with a null a2.
        String countryCode = _v22CountryMap.get(oldValue);
        return _map.get(countryCode);
    }

    /**
     * Gives the same result as the one-argument overload: the generator is never called and
     * nothing is added to _map, so an unknown old id stays null instead of getting a new key.
     */
    @Override
    public Object getNewValue(Object oldValue, ValueGenerator valueGenerator) throws Exception {
        String countryCode = _v22CountryMap.get(oldValue);
        return _map.get(countryCode);
    }

    /**
     * Filled once by initV22RegionMap during construction and only read after that.
     */
    private Map<String,String> _v22CountryMap = new HashMap<String,String>();
}
