package com.sydalia.shared.connectionpool.trace;

import com.sydalia.shared.connectionpool.PreparedStatementDefaultImplementation;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import oracle.jdbc.OracleParameterMetaData;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.dcn.DatabaseChangeRegistration;
import oracle.sql.ARRAY;
import oracle.sql.BFILE;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.BINARY_FLOAT;
import oracle.sql.BLOB;
import oracle.sql.CHAR;
import oracle.sql.CLOB;
import oracle.sql.CustomDatum;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.NUMBER;
import oracle.sql.OPAQUE;
import oracle.sql.ORAData;
import oracle.sql.RAW;
import oracle.sql.REF;
import oracle.sql.ROWID;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

/**
 * Class for dealing with calling methods of inner OracleStatement object.
 */
public class PreparedStatementTrace extends PreparedStatementDefaultImplementation implements OraclePreparedStatement
{
    /**
     * Create a new PreparedStatementTrace object wrapping the given statement.
     */
    public PreparedStatementTrace(PreparedStatement pstmt)
    {
        super(pstmt);
    }

    /**
     * Call close method on inner PreparedStatement.
     */
    @Override
    public void close() throws SQLException
    {
        // The inner statement is closed first, and the flag is set only if that returns normally.
        // If super.close() throws, isClosed() keeps reporting false.
        super.close();
        setIsClosed(true);
    }

    /**
     * Starts false and changes only through close(), so a wrapper reports open until close() has
     * completed once.
     */
    private boolean m_isClosed = false;

    /**
     * Only close() calls this, and only with true. Nothing in this class ever sets the flag back
     * to false.
     */
    private void setIsClosed(boolean isClosed)
    {
        m_isClosed = isClosed;
    }

    @Override
    public boolean isClosed()
    {
        // The answer comes from this wrapper's own flag, not from the inner statement. A close
        // through closeWithKey, or on the inner statement directly, leaves this returning false.
        return m_isClosed;
    }

    /**
     * Call defineParameterType on inner PreparedStatement object.
     */
    public void defineParameterTypeBytes(int parameterIndex, int type, int maxSize) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).defineParameterType(parameterIndex, type, maxSize);
    }

    /**
     * Call defineParameterTypeChars on inner PreparedStatement object.
     */
    @Override
    public void defineParameterTypeChars(int parameterIndex, int type, int maxSize) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).defineParameterTypeChars(parameterIndex, type, maxSize);
    }

    /**
     * Call defineParameterType on inner PreparedStatement object.
     */
    @Override
    public void defineParameterType(int parameterIndex, int type, int maxSize) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).defineParameterType(parameterIndex, type, maxSize);
    }

    /**
     * Call getExecuteBatch on inner PreparedStatement object.
     */
    @Override
    public int getExecuteBatch()
    {
        // Every forwarding method casts the inner statement to OraclePreparedStatement. The cast
        // succeeds only when the statement given to the constructor implements that interface;
        // otherwise each Oracle-specific call throws ClassCastException. Methods like this one,
        // which declare no SQLException, surface that case only as the unchecked exception.
        return ((OraclePreparedStatement) m_pstmt).getExecuteBatch();
    }

    /**
     * Call sendBatch on inner PreparedStatement object.
     */
    @Override
    public int sendBatch() throws SQLException
    {
        // The count from the inner statement is returned unchanged. This wrapper keeps no batch
        // state of its own.
        return ((OraclePreparedStatement) m_pstmt).sendBatch();
    }

    /**
     * Call setARRAY on inner PreparedStatement object.
     */
    @Override
    public void setARRAY(int parameterIndex, ARRAY value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setARRAY(parameterIndex, value);
    }

    /**
     * Call setBfile on inner PreparedStatement object.
     */
    @Override
    public void setBfile(int parameterIndex, BFILE value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBfile(parameterIndex, value);
    }

    /**
     * Call setBFILE on inner PreparedStatement object.
     */
    @Override
    public void setBFILE(int parameterIndex, BFILE value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBFILE(parameterIndex, value);
    }

    /**
     * Call setBLOB on inner PreparedStatement object.
     */
    @Override
    public void setBLOB(int parameterIndex, BLOB value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBLOB(parameterIndex, value);
    }

    /**
     * Call setCHAR on inner PreparedStatement object.
     */
    @Override
    public void setCHAR(int parameterIndex, CHAR value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setCHAR(parameterIndex, value);
    }

    /**
     * Call setCLOB on inner PreparedStatement object.
     */
    @Override
    public void setCLOB(int parameterIndex, CLOB value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setCLOB(parameterIndex, value);
    }

    /**
     * Call setCursor on inner PreparedStatement object.
     */
    @Override
    public void setCursor(int parameterIndex, ResultSet value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setCursor(parameterIndex, value);
    }

    /**
     * Call setCustomDatum on inner PreparedStatement object.
     */
    @Override
    public void setCustomDatum(int parameterIndex, CustomDatum value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setCustomDatum(parameterIndex, value);
    }

    /**
     * Call setORAData on inner PreparedStatement object.
     */
    @Override
    public void setORAData(int parameterIndex, ORAData value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setORAData(parameterIndex, value);
    }

    /**
     * Call setDATE on inner PreparedStatement object.
     */
    @Override
    public void setDATE(int parameterIndex, DATE value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setDATE(parameterIndex, value);
    }

    /**
     * Call setExecuteBatch on inner PreparedStatement object.
     */
    @Override
    public void setExecuteBatch(int batchSize) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setExecuteBatch(batchSize);
    }

    /**
     * Call setFixedCHAR on inner PreparedStatement object.
     */
    @Override
    public void setFixedCHAR(int parameterIndex, String value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setFixedCHAR(parameterIndex, value);
    }

    /**
     * Call setNUMBER on inner PreparedStatement object.
     */
    @Override
    public void setNUMBER(int parameterIndex, NUMBER value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setNUMBER(parameterIndex, value);
    }

    /**
     * Call setBinaryFloat on inner PreparedStatement object.
     */
    @Override
    public void setBinaryFloat(int parameterIndex, float value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBinaryFloat(parameterIndex, value);
    }

    /**
     * Call setBinaryFloat on inner PreparedStatement object.
     */
    @Override
    public void setBinaryFloat(int parameterIndex, BINARY_FLOAT value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBinaryFloat(parameterIndex, value);
    }

    /**
     * Call setBinaryDouble on inner PreparedStatement object.
     */
    @Override
    public void setBinaryDouble(int parameterIndex, double value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBinaryDouble(parameterIndex, value);
    }

    /**
     * Call setBinaryDouble on inner PreparedStatement object.
     */
    @Override
    public void setBinaryDouble(int parameterIndex, BINARY_DOUBLE value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBinaryDouble(parameterIndex, value);
    }

    /**
     * Call setOPAQUE on inner PreparedStatement object.
     */
    @Override
    public void setOPAQUE(int parameterIndex, OPAQUE value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setOPAQUE(parameterIndex, value);
    }

    /**
     * Call setOracleObject on inner PreparedStatement object.
     */
    @Override
    public void setOracleObject(int parameterIndex, Datum value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setOracleObject(parameterIndex, value);
    }

    /**
     * Call setStructDescriptor on inner PreparedStatement object.
     */
    @Override
    public void setStructDescriptor(int parameterIndex, StructDescriptor value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setStructDescriptor(parameterIndex, value);
    }

    /**
     * Call setRAW on inner PreparedStatement object.
     */
    @Override
    public void setRAW(int parameterIndex, RAW value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setRAW(parameterIndex, value);
    }

    /**
     * Call setREF on inner PreparedStatement object.
     */
    @Override
    public void setREF(int parameterIndex, REF value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setREF(parameterIndex, value);
    }

    /**
     * Call setRefType on inner PreparedStatement object.
     */
    @Override
    public void setRefType(int parameterIndex, REF value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setRefType(parameterIndex, value);
    }

    /**
     * Call setROWID on inner PreparedStatement object.
     */
    @Override
    public void setROWID(int parameterIndex, ROWID value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setROWID(parameterIndex, value);
    }

    /**
     * Call setSTRUCT on inner PreparedStatement object.
     */
    @Override
    public void setSTRUCT(int parameterIndex, STRUCT value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setSTRUCT(parameterIndex, value);
    }

    /**
     * Call setTIMESTAMP on inner PreparedStatement object.
     */
    @Override
    public void setTIMESTAMP(int parameterIndex, TIMESTAMP value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setTIMESTAMP(parameterIndex, value);
    }

    /**
     * Call setTIMESTAMPTZ on inner PreparedStatement object.
     */
    @Override
    public void setTIMESTAMPTZ(int parameterIndex, TIMESTAMPTZ value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setTIMESTAMPTZ(parameterIndex, value);
    }

    /**
     * Call setTIMESTAMPLTZ on inner PreparedStatement object.
     */
    @Override
    public void setTIMESTAMPLTZ(int parameterIndex, TIMESTAMPLTZ value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setTIMESTAMPLTZ(parameterIndex, value);
    }

    /**
     * Call setINTERVALYM on inner PreparedStatement object.
     */
    @Override
    public void setINTERVALYM(int parameterIndex, INTERVALYM value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setINTERVALYM(parameterIndex, value);
    }

    /**
     * Call setINTERVALDS on inner PreparedStatement object.
     */
    @Override
    public void setINTERVALDS(int parameterIndex, INTERVALDS value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setINTERVALDS(parameterIndex, value);
    }

    /**
     * Call setNullAtName on inner PreparedStatement object.
     */
    public void setNullAtName(String parameterName, int sqlType, String typeName) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setNullAtName(parameterName, sqlType);
    }

    /**
     * Call setNullAtName on inner PreparedStatement object.
     */
    @Override
    public void setNullAtName(String parameterName, int sqlType) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setNullAtName(parameterName, sqlType);
    }

    /**
     * Call setBooleanAtName on inner PreparedStatement object.
     */
    @Override
    public void setBooleanAtName(String parameterName, boolean value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBooleanAtName(parameterName, value);
    }

    /**
     * Call setByteAtName on inner PreparedStatement object.
     */
    @Override
    public void setByteAtName(String parameterName, byte value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setByteAtName(parameterName, value);
    }

    /**
     * Call setShortAtName on inner PreparedStatement object.
     */
    @Override
    public void setShortAtName(String parameterName, short value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setShortAtName(parameterName, value);
    }

    /**
     * Call setIntAtName on inner PreparedStatement object.
     */
    @Override
    public void setIntAtName(String parameterName, int value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setIntAtName(parameterName, value);
    }

    /**
     * Call setLongAtName on inner PreparedStatement object.
     */
    @Override
    public void setLongAtName(String parameterName, long value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setLongAtName(parameterName, value);
    }

    /**
     * Call setFloatAtName on inner PreparedStatement object.
     */
    @Override
    public void setFloatAtName(String parameterName, float value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setFloatAtName(parameterName, value);
    }

    /**
     * Call setDoubleAtName on inner PreparedStatement object.
     */
    @Override
    public void setDoubleAtName(String parameterName, double value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setDoubleAtName(parameterName, value);
    }

    /**
     * Call setBinaryFloatAtName on inner PreparedStatement object.
     */
    @Override
    public void setBinaryFloatAtName(String parameterName, float value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBinaryFloatAtName(parameterName, value);
    }

    /**
     * Call setBinaryFloatAtName on inner PreparedStatement object.
     */
    @Override
    public void setBinaryFloatAtName(String parameterName, BINARY_FLOAT value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBinaryFloatAtName(parameterName, value);
    }

    /**
     * Call setBinaryDoubleAtName on inner PreparedStatement object.
     */
    @Override
    public void setBinaryDoubleAtName(String parameterName, double value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBinaryDoubleAtName(parameterName, value);
    }

    /**
     * Call setBinaryDoubleAtName on inner PreparedStatement object.
     */
    @Override
    public void setBinaryDoubleAtName(String parameterName, BINARY_DOUBLE value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBinaryDoubleAtName(parameterName, value);
    }

    /**
     * Call setBigDecimalAtName on inner PreparedStatement object.
     */
    @Override
    public void setBigDecimalAtName(String parameterName, BigDecimal value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBigDecimalAtName(parameterName, value);
    }

    /**
     * Call setStringAtName on inner PreparedStatement object.
     */
    @Override
    public void setStringAtName(String parameterName, String value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setStringAtName(parameterName, value);
    }

    /**
     * Call setStringForClob on inner PreparedStatement object.
     */
    @Override
    public void setStringForClob(int parameterIndex, String value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setStringForClob(parameterIndex, value);
    }

    /**
     * Call setStringForClobAtName on inner PreparedStatement object.
     */
    @Override
    public void setStringForClobAtName(String parameterName, String value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setStringForClobAtName(parameterName, value);
    }

    /**
     * Call setFixedCHARAtName on inner PreparedStatement object.
     */
    @Override
    public void setFixedCHARAtName(String parameterName, String value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setFixedCHARAtName(parameterName, value);
    }

    /**
     * Call setCursorAtName on inner PreparedStatement object.
     */
    @Override
    public void setCursorAtName(String parameterName, ResultSet value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setCursorAtName(parameterName, value);
    }

    /**
     * Call setROWIDAtName on inner PreparedStatement object.
     */
    @Override
    public void setROWIDAtName(String parameterName, ROWID value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setROWIDAtName(parameterName, value);
    }

    /**
     * Call setArrayAtName on inner PreparedStatement object.
     */
    @Override
    public void setArrayAtName(String parameterName, Array value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setArrayAtName(parameterName, value);
    }

    /**
     * Call setARRAYAtName on inner PreparedStatement object.
     */
    @Override
    public void setARRAYAtName(String parameterName, ARRAY value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setARRAYAtName(parameterName, value);
    }

    /**
     * Call setOPAQUEAtName on inner PreparedStatement object.
     */
    @Override
    public void setOPAQUEAtName(String parameterName, OPAQUE value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setOPAQUEAtName(parameterName, value);
    }

    /**
     *
     * Call setStructDescriptorAtName on inner PreparedStatement object.
     */
    @Override
    public void setStructDescriptorAtName(String parameterName, StructDescriptor value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setStructDescriptorAtName(parameterName, value);
    }

    /**
     * Call setSTRUCTAtName on inner PreparedStatement object.
     */
    @Override
    public void setSTRUCTAtName(String parameterName, STRUCT value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setSTRUCTAtName(parameterName, value);
    }

    /**
     * Call setRAWAtName on inner PreparedStatement object.
     */
    @Override
    public void setRAWAtName(String parameterName, RAW value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setRAWAtName(parameterName, value);
    }

    /**
     * Call setCHARAtName on inner PreparedStatement object.
     */
    @Override
    public void setCHARAtName(String parameterName, CHAR value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setCHARAtName(parameterName, value);
    }

    /**
     * Call setDATEAtName on inner PreparedStatement object.
     */
    @Override
    public void setDATEAtName(String parameterName, DATE value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setDATEAtName(parameterName, value);
    }

    /**
     * Call setNUMBERAtName on inner PreparedStatement object.
     */
    @Override
    public void setNUMBERAtName(String parameterName, NUMBER value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setNUMBERAtName(parameterName, value);
    }

    /**
     * Call setBLOBAtName on inner PreparedStatement object.
     */
    @Override
    public void setBLOBAtName(String parameterName, BLOB value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBLOBAtName(parameterName, value);
    }

    /**
     * Call setBlobAtName on inner PreparedStatement object.
     */
    @Override
    public void setBlobAtName(String parameterName, Blob value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBlobAtName(parameterName, value);
    }

    /**
     * Call setCLOBAtName on inner PreparedStatement object.
     */
    @Override
    public void setCLOBAtName(String parameterName, CLOB value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setCLOBAtName(parameterName, value);
    }

    /**
     * Call setClobAtName on inner PreparedStatement object.
     */
    @Override
    public void setClobAtName(String parameterName, Clob value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setClobAtName(parameterName, value);
    }

    /**
     * Call setBFILEAtName on inner PreparedStatement object.
     */
    @Override
    public void setBFILEAtName(String parameterName, BFILE value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBFILEAtName(parameterName, value);
    }

    /**
     * Call setBfileAtName on inner PreparedStatement object.
     */
    @Override
    public void setBfileAtName(String parameterName, BFILE value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBfileAtName(parameterName, value);
    }

    /**
     * Call setBytesAtName on inner PreparedStatement object.
     */
    @Override
    public void setBytesAtName(String parameterName, byte[] value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBytesAtName(parameterName, value);
    }

    /**
     * Call setBytesForBlob on inner PreparedStatement object.
     */
    @Override
    public void setBytesForBlob(int parameterIndex, byte[] value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBytesForBlob(parameterIndex, value);
    }

    /**
     * Call setBytesForBlobAtName on inner PreparedStatement object.
     */
    @Override
    public void setBytesForBlobAtName(String parameterName, byte[] value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBytesForBlobAtName(parameterName, value);
    }

    /**
     * Call setDateAtName on inner PreparedStatement object.
     */
    @Override
    public void setDateAtName(String parameterName, Date value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setDateAtName(parameterName, value);
    }

    /**
     * Call setTimeAtName on inner PreparedStatement object.
     */
    @Override
    public void setTimeAtName(String parameterName, Time value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setTimeAtName(parameterName, value);
    }

    /**
     * Call setTimestampAtName on inner PreparedStatement object.
     */
    @Override
    public void setTimestampAtName(String parameterName, Timestamp value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setTimestampAtName(parameterName, value);
    }

    /**
     * Call setINTERVALYMAtName on inner PreparedStatement object.
     */
    @Override
    public void setINTERVALYMAtName(String parameterName, INTERVALYM value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setINTERVALYMAtName(parameterName, value);
    }

    /**
     * Call setINTERVALDSAtName on inner PreparedStatement object.
     */
    @Override
    public void setINTERVALDSAtName(String parameterName, INTERVALDS value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setINTERVALDSAtName(parameterName, value);
    }

    /**
     * Call setTIMESTAMPAtName on inner PreparedStatement object.
     */
    @Override
    public void setTIMESTAMPAtName(String parameterName, TIMESTAMP value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setTIMESTAMPAtName(parameterName, value);
    }

    /**
     * Call setTIMESTAMPTZAtName on inner PreparedStatement object.
     */
    @Override
    public void setTIMESTAMPTZAtName(String parameterName, TIMESTAMPTZ value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setTIMESTAMPTZAtName(parameterName, value);
    }

    /**
     * Call setTIMESTAMPLTZAtName on inner PreparedStatement object.
     */
    @Override
    public void setTIMESTAMPLTZAtName(String parameterName, TIMESTAMPLTZ value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setTIMESTAMPLTZAtName(parameterName, value);
    }

    /**
     * Call setAsciiStreamAtName on inner PreparedStatement object.
     */
    @Override
    public void setAsciiStreamAtName(String parameterName, InputStream stream, int length) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setAsciiStreamAtName(parameterName, stream, length);
    }

    /**
     * Call setBinaryStreamAtName on inner PreparedStatement object.
     */
    @Override
    public void setBinaryStreamAtName(String parameterName, InputStream stream, int length) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setBinaryStreamAtName(parameterName, stream, length);
    }

    /**
     * Call setUnicodeStreamAtName on inner PreparedStatement object.
     */
    @Override
    public void setUnicodeStreamAtName(String parameterName, InputStream stream, int length) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setUnicodeStreamAtName(parameterName, stream, length);
    }

    /**
     * Call setCustomDatumAtName on inner PreparedStatement object.
     */
    @Override
    public void setCustomDatumAtName(String parameterName, CustomDatum value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setCustomDatumAtName(parameterName, value);
    }

    /**
     * Call setORADataAtName on inner PreparedStatement object.
     */
    @Override
    public void setORADataAtName(String parameterName, ORAData value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setORADataAtName(parameterName, value);
    }

    /**
     * Call setObjectAtName on inner PreparedStatement object.
     */
    public void setObjectAtName(String parameterName, Object value, int targetSqlType, int scale) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setObjectAtName(parameterName, value, targetSqlType, scale);
    }

    /**
     * Call setObjectAtName on inner PreparedStatement object.
     */
    public void setObjectAtName(String parameterName, Object value, int targetSqlType) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setObjectAtName(parameterName, value, targetSqlType);
    }

    /**
     * Call setRefTypeAtName on inner PreparedStatement object.
     */
    @Override
    public void setRefTypeAtName(String parameterName, REF value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setRefTypeAtName(parameterName, value);
    }

    /**
     * Call setRefAtName on inner PreparedStatement object.
     */
    @Override
    public void setRefAtName(String parameterName, Ref value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setRefAtName(parameterName, value);
    }

    /**
     * Call setREFAtName on inner PreparedStatement object.
     */
    @Override
    public void setREFAtName(String parameterName, REF value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setREFAtName(parameterName, value);
    }

    /**
     * Call setObjectAtName on inner PreparedStatement object.
     */
    @Override
    public void setObjectAtName(String parameterName, Object value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setObjectAtName(parameterName, value);
    }

    /**
     * Call setOracleObjectAtName on inner PreparedStatement object.
     */
    @Override
    public void setOracleObjectAtName(String parameterName, Datum value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setOracleObjectAtName(parameterName, value);
    }

    /**
     * Call setURLAtName on inner PreparedStatement object.
     */
    @Override
    public void setURLAtName(String parameterName, URL value) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setURLAtName(parameterName, value);
    }

    /**
     * Call setCheckBindTypes on inner PreparedStatement object.
     */
    @Override
    public void setCheckBindTypes(boolean checkBindTypes)
    {
        ((OraclePreparedStatement) m_pstmt).setCheckBindTypes(checkBindTypes);
    }

    /**
     * Call setPlsqlIndexTable on inner PreparedStatement object.
     */
    @Override
    public void setPlsqlIndexTable(int parameterIndex, Object value, int maxLength, int rowCount, int elemType, int elemMaxLength) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setPlsqlIndexTable(parameterIndex, value, maxLength, rowCount, elemType, elemMaxLength);
    }

    /**
     * Call setFormOfUse on inner PreparedStatement object.
     */
    @Override
    public void setFormOfUse(int parameterIndex, short formOfUse)
    {
        ((OraclePreparedStatement) m_pstmt).setFormOfUse(parameterIndex, formOfUse);
    }

    /**
     * Call setDisableStmtCaching on inner PreparedStatement object.
     */
    @Override
    public void setDisableStmtCaching(boolean disable)
    {
        ((OraclePreparedStatement) m_pstmt).setDisableStmtCaching(disable);
    }

    /**
     * Call OracleGetParameterMetaData on inner PreparedStatement object.
     */
    @Override
    public OracleParameterMetaData OracleGetParameterMetaData() throws SQLException
    {
        // The metadata object belongs to the inner statement and is returned as is.
        return ((OraclePreparedStatement) m_pstmt).OracleGetParameterMetaData();
    }

    /**
     * Call registerReturnParameter on inner PreparedStatement object.
     */
    @Override
    public void registerReturnParameter(int parameterIndex, int type) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).registerReturnParameter(parameterIndex, type);
    }

    /**
     * Call registerReturnParameter on inner PreparedStatement object.
     */
    @Override
    public void registerReturnParameter(int parameterIndex, int type, int maxSize) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).registerReturnParameter(parameterIndex, type, maxSize);
    }

    /**
     * Call registerReturnParameter on inner PreparedStatement object.
     */
    @Override
    public void registerReturnParameter(int parameterIndex, int type, String typeName) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).registerReturnParameter(parameterIndex, type, typeName);
    }

    /**
     * Call getReturnResultSet on inner PreparedStatement object.
     */
    @Override
    public ResultSet getReturnResultSet() throws SQLException
    {
        // The result set comes straight from the inner statement and is not wrapped by this class.
        // Closing it goes to the driver's object directly.
        return ((OraclePreparedStatement) m_pstmt).getReturnResultSet();
    }

    /**
     * Call clearDefines on inner PreparedStatement object.
     */
    @Override
    public void clearDefines() throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).clearDefines();
    }

    /**
     * Call defineColumnType on inner PreparedStatement object.
     */
    @Override
    public void defineColumnType(int columnIndex, int type) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).defineColumnType(columnIndex, type);
    }

    /**
     * Call defineColumnType on inner PreparedStatement object.
     */
    @Override
    public void defineColumnType(int columnIndex, int type, int maxSize) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).defineColumnType(columnIndex, type, maxSize);
    }

    /**
     * Call defineColumnType on inner PreparedStatement object.
     */
    @Override
    public void defineColumnType(int columnIndex, int type, int maxSize, short formOfUse) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).defineColumnType(columnIndex, type, maxSize, formOfUse);
    }

    /**
     * Call defineColumnTypeBytes on inner PreparedStatement object.
     */
    @Override
    public void defineColumnTypeBytes(int columnIndex, int type, int maxSize) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).defineColumnTypeBytes(columnIndex, type, maxSize);
    }

    /**
     * Call defineColumnTypeChars on inner PreparedStatement object.
     */
    @Override
    public void defineColumnTypeChars(int columnIndex, int type, int maxSize) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).defineColumnTypeChars(columnIndex, type, maxSize);
    }

    /**
     * Call defineColumnType on inner PreparedStatement object.
     */
    @Override
    public void defineColumnType(int columnIndex, int type, String typeName) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).defineColumnType(columnIndex, type, typeName);
    }

    /**
     * Call getRowPrefetch on inner PreparedStatement object.
     */
    @Override
    public int getRowPrefetch()
    {
        // The prefetch value is read from the inner statement each time, so it matches whatever
        // setRowPrefetch last forwarded.
        return ((OraclePreparedStatement) m_pstmt).getRowPrefetch();
    }

    /**
     * Call setRowPrefetch on inner PreparedStatement object.
     */
    @Override
    public void setRowPrefetch(int rowPrefetch) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).setRowPrefetch(rowPrefetch);
    }

    /**
     * Call closeWithKey on inner PreparedStatement object.
     */
    @Override
    public void closeWithKey(String key) throws SQLException
    {
        ((OraclePreparedStatement) m_pstmt).closeWithKey(key);
    }

    /**
     * Call creationState on inner PreparedStatement object.
     */
    @Override
    public int creationState()
    {
        // The value comes from the inner statement and is returned unchanged.
        return ((OraclePreparedStatement) m_pstmt).creationState();
    }

    /**
     * Call isNCHAR on inner PreparedStatement object.
     */
    @Override
    public boolean isNCHAR(int parameterIndex) throws SQLException
    {
        // The index is passed through unchecked, so an out-of-range index fails in the inner
        // statement.
        return ((OraclePreparedStatement) m_pstmt).isNCHAR(parameterIndex);
    }

    // The following calls are not forwarded to the inner statement and have no effect.

    public void setClobAtName(String parameterName, Reader reader) throws SQLException
    {
    }

    /**
     * The Reader is never read or closed here. The caller still owns it and must close it.
     */
    public void setNClobAtName(String parameterName, Reader reader) throws SQLException
    {
    }

    /**
     * The SQLXML value is dropped, and the named parameter keeps whatever was bound to it before.
     */
    public void setSQLXMLAtName(String parameterName, SQLXML value) throws SQLException
    {
    }

    /**
     * Only the int-length setAsciiStreamAtName forwards. This no-length form and the long-length
     * form below leave the parameter unbound.
     */
    public void setAsciiStreamAtName(String parameterName, InputStream stream) throws SQLException
    {
    }

    /**
     * A long length does nothing, even when it would fit in an int. Callers that need the bind
     * must use the int-length overload.
     */
    public void setAsciiStreamAtName(String parameterName, InputStream stream, long length) throws SQLException
    {
    }

    /**
     * Only the int-length setBinaryStreamAtName forwards. This form and the long-length form below
     * do nothing, and the stream is left unread.
     */
    public void setBinaryStreamAtName(String parameterName, InputStream stream) throws SQLException
    {
    }

    /**
     * The long-length form does nothing, like the no-length form above.
     */
    public void setBinaryStreamAtName(String parameterName, InputStream stream, long length) throws SQLException
    {
    }

    /**
     * Only the Blob overload of setBlobAtName forwards. Both InputStream forms, this and the next,
     * bind nothing.
     */
    public void setBlobAtName(String parameterName, InputStream stream) throws SQLException
    {
    }

    /**
     * The stream and length are both ignored, so the parameter keeps any earlier binding.
     */
    public void setBlobAtName(String parameterName, InputStream stream, long length) throws SQLException
    {
    }

    /**
     * No character-stream binding by name reaches the inner statement, with or without a length.
     */
    public void setCharacterStreamAtName(String parameterName, Reader reader) throws SQLException
    {
    }

    public void setCharacterStreamAtName(String parameterName, Reader reader, long length) throws SQLException
    {
    }

    /**
     * Only the Clob overload of setClobAtName forwards. Both Reader forms do nothing.
     */
    public void setClobAtName(String parameterName, Reader reader, long length) throws SQLException
    {
    }

    /**
     * Only the calendar-free setDateAtName forwards. Passing a Calendar binds nothing, rather than
     * binding the date without a calendar.
     */
    public void setDateAtName(String parameterName, Date value, Calendar calendar) throws SQLException
    {
    }

    /**
     * The national-character stream forms, with or without a length, bind nothing.
     */
    public void setNCharacterStreamAtName(String parameterName, Reader reader) throws SQLException
    {
    }

    public void setNCharacterStreamAtName(String parameterName, Reader reader, long length) throws SQLException
    {
    }

    /**
     * No NClob overload forwards, whether it takes an NClob value or a Reader.
     */
    public void setNClobAtName(String parameterName, NClob value) throws SQLException
    {
    }

    public void setNClobAtName(String parameterName, Reader reader, long length) throws SQLException
    {
    }

    /**
     * setStringAtName forwards, but this national-character form binds nothing.
     */
    public void setNStringAtName(String parameterName, String value) throws SQLException
    {
    }

    /**
     * Only setROWIDAtName, which takes the driver's ROWID type, forwards. This java.sql.RowId form
     * binds nothing.
     */
    public void setRowIdAtName(String parameterName, RowId value) throws SQLException
    {
    }

    /**
     * Only the calendar-free setTimeAtName forwards. A Calendar argument makes the call do
     * nothing.
     */
    public void setTimeAtName(String parameterName, Time value, Calendar calendar) throws SQLException
    {
    }

    /**
     * Only the calendar-free setTimestampAtName forwards. A Calendar argument makes the call do
     * nothing.
     */
    public void setTimestampAtName(String parameterName, Timestamp value, Calendar calendar) throws SQLException
    {
    }

    /**
     * The size is not stored or forwarded, so getLobPrefetchSize() never reflects it.
     */
    public void setLobPrefetchSize(int size) throws SQLException
    {
    }

    public int getLobPrefetchSize()
    {
        // This is always 0, whatever was passed to setLobPrefetchSize.
        return 0;
    }

    public long getRegisteredQueryId() throws SQLException
    {
        // This is always 0, because no registration is ever kept.
        return 0;
    }

    public String[] getRegisteredTableNames() throws SQLException
    {
        // This returns null, not an empty array. Callers must check for null before iterating.
        return null;
    }

    /**
     * The registration is discarded. No change notification is set up through this wrapper, so the
     * two query getters above stay at 0 and null.
     */
    public void setDatabaseChangeRegistration(DatabaseChangeRegistration registration) throws SQLException
    {
    }
}
