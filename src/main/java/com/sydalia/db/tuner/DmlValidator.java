/*
 * Classifies SQL text by its leading keywords: getSqlAvailActions splits the text with parseTxt
 * and matches the first few tokens. Queries and DML give 3, CREATE INDEX and ALTER INDEX name
 * REBUILD give 1, and anything else gives 0. Only the third constructor sets the DBMS name, and
 * the statement id is never read here.
 */
package com.sydalia.db.tuner;

import java.util.ArrayList;
import java.util.List;

public class DmlValidator {
    private final String m_sql;
    private final long m_statementId;
    private String m_dbms;

    public DmlValidator(String sqlText, long statementId) {
        this.m_sql = sqlText;
        this.m_statementId = statementId;
    }

    public DmlValidator(String sqlText) {
        this.m_sql = sqlText;
        this.m_statementId = 0L;
    }

    public DmlValidator(String sqlText, String dbms) {
        this.m_dbms = dbms;
        this.m_sql = sqlText;
        this.m_statementId = 0L;
    }

    /**
     * Any token read past the end of the array is caught and gives 0. So blank text gives 0, and
     * so does a bare "CREATE TABLE", because tokens[2] is read before the TABLE test.
     */
    public int getSqlAvailActions() {
        try {
            String[] tokens = this.parseTxt(this.m_sql);
            if (tokens[0] == null) {
                return 0;
            }

            // The comparison is case-sensitive, so only exactly "db2" also accepts VALUES as a
            // leading keyword.
            if (this.m_dbms != null && this.m_dbms.equals("db2")) {
                if (tokens[0].equalsIgnoreCase("SELECT") || tokens[0].equalsIgnoreCase("INSERT") || tokens[0].equalsIgnoreCase("UPDATE") || tokens[0].equalsIgnoreCase("DELETE") || tokens[0].equalsIgnoreCase("WITH") || tokens[0].equalsIgnoreCase("MERGE") || tokens[0].equalsIgnoreCase("VALUES")) {
                    return 3;
                }
            } else if (tokens[0].equalsIgnoreCase("SELECT") || tokens[0].equalsIgnoreCase("INSERT") || tokens[0].equalsIgnoreCase("UPDATE") || tokens[0].equalsIgnoreCase("DELETE") || tokens[0].equalsIgnoreCase("WITH") || tokens[0].equalsIgnoreCase("MERGE")) {
                return 3;
            }

            // INDEX as the second or third token gives 1, as in CREATE UNIQUE INDEX. Otherwise
            // TABLE as the second or fourth token gives 3, as in CREATE GLOBAL TEMPORARY TABLE.
            if (tokens[0].equalsIgnoreCase("CREATE")) {
                if (!tokens[1].equalsIgnoreCase("INDEX") && !tokens[2].equalsIgnoreCase("INDEX")) {
                    if (!tokens[1].equalsIgnoreCase("TABLE") && !tokens[3].equalsIgnoreCase("TABLE")) {
                        return 0;
                    }

                    return 3;
                }

                return 1;
            }

            if (tokens[0].equalsIgnoreCase("ALTER") && tokens[1].equalsIgnoreCase("INDEX") && tokens[3].equalsIgnoreCase("REBUILD")) {
                return 1;
            } else {
                return 0;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // too few tokens to match any known statement form
            return 0;
        }
    }

    private String[] parseTxt(String srcStr) {
        List ret = new ArrayList();
        // split on comments, whitespace, quotes and opening brackets
        String[] splitStr = srcStr.split("(--.*)|(/\\*(.|\\r|\\n)*?\\*/)|[' '\\n\\t\\r\\f\\(\"]", 100);

        for(int i = 0; i < splitStr.length; ++i) {
            if (!splitStr[i].equals("")) {
                ret.add(splitStr[i]);
            }
        }

        return (String[])ret.toArray(new String[ret.size()]);
    }
}
