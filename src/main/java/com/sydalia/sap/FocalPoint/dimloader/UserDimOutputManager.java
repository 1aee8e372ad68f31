/*
 * Extends the dimension output manager for the users dimension with two follow-up steps after the
 * rows are loaded. postLoad first runs the base completion, which frees the base connection, and
 * then takes a new pw connection. It sends the instance's organization names for normalization. It
 * then copies client and user-area pairs into the user locale table, numbering them from a stored
 * sequence. A failure in either step is logged with the instance id and rethrown, so the caller
 * treats the file as failed.
 */
package com.sydalia.sap.focalpoint.dimloader;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.dbms.normalize.NormalizeCommunicationWrapper;
import com.sydalia.shared.util.logger.Level;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * DimOutputManager for the users dimension
 * 
 */
public class UserDimOutputManager extends DimOutputManager
{
    private static final String CLIENT_COLUMN = "CLIENT";
    private static final String USER_AREA_COLUMN = "USER_AREA";
	private static final String ORG_NAME_COLUMN = "ORG_NAME";

	private String insertUserlocStatement = null;
	private String selectUserlocStatement = null;
	private String selectUserlocSeqStatement = null;
	private String updateUserlocSeqStatement = null;
	private String selectOrgStatement = null;
	private String orgNormalizeTableName = null;

    @Override
    public void init( Conf configuration ) throws Exception
    {
        super.init( configuration );

        selectUserlocStatement = configuration.getString( "select-userloc-statement" );
        insertUserlocStatement = configuration.getString( "insert-userloc-statement" );
		// Only the user locale insert is rewritten for the pool's syntax; the select statements
		// are used as configured.
		insertUserlocStatement = sp.substitutePresCommands(insertUserlocStatement,poolType, poolVer);

		String selectUserlocSeq = configuration.getString( "select-userloc-seq" );
		String updateUserlocSeq = configuration.getString( "update-userloc-seq" );
		String whereUserlocSeq = configuration.getString( "where-userloc-seq" );

		// Both statements end with the same where clause, so the update writes back the sequence
		// that the select read.
		selectUserlocSeqStatement = selectUserlocSeq + whereUserlocSeq;
		updateUserlocSeqStatement = updateUserlocSeq + whereUserlocSeq;

		selectOrgStatement = configuration.getString( "select-org-statement" );
		orgNormalizeTableName = configuration.getString("org-normalize-table-name");
    }

    @Override
    public void postLoad() throws Exception
    {
        super.postLoad();

		try
        {
			connection = connectionManager.getConnection("pw");
            normalizeOrganizations();
            insertUserLocale();
        }
        catch (Exception e)
        {
            Logger.trace(Level.SEVERE,e,"organizations normalize or user locale mapping faild for instance "+instanceId);
            throw e;
        }
		finally
		{
            // Frees the connection taken here whether or not the steps succeeded.
            connectionManager.freeConnection( connection );
        }
    }

	private void insertUserLocale() throws SQLException
    {
        connection.setAutoCommit( false );
        
        PreparedStatement selectUserLoc = connection.prepareStatement( selectUserlocStatement );
        // The instance id is bound to both parameters of the configured select.
        selectUserLoc.setLong(1,instanceId);
        selectUserLoc.setLong(2,instanceId);
        
        ResultSet resultSet = selectUserLoc.executeQuery();
        // With no rows, nothing is inserted and the sequence is left untouched. The first row is
        // handled before the loop because this check already advanced the cursor.
        if (resultSet.next())
        {
            Statement selectSeqStmt = connection.createStatement();
			// Starts at 1 when the sequence query returns no row.
			int seq = 1;
            ResultSet seqResultSet = selectSeqStmt.executeQuery( selectUserlocSeqStatement );
            if( seqResultSet.next() )
            {
                seq = seqResultSet.getInt( 1 );
            }
            
            PreparedStatement insertUserLoc = connection.prepareStatement( insertUserlocStatement );

			Logger.trace( Level.FINE, "DimLoader(users): before updating user "
					  + "locale table. last sequence was " + seq );

			insertUserLoc.setLong( 1, instanceId );
			insertUserLoc.setLong( 2, seq );
			insertUserLoc.setString( 3, resultSet.getString( CLIENT_COLUMN ) );
			insertUserLoc.setString( 4, resultSet.getString( USER_AREA_COLUMN ) );
			insertUserLoc.addBatch();
            		// Flushes and commits when seq is a multiple of commitAmount. For example,
            		// with stored seq 998, commitAmount 1000 and five rows, the rows get 998 to
            		// 1002 with a flush after 1000, and 1003 is written back.
            		if( seq % commitAmount == 0 )
            		{
                insertUserLoc.executeBatch();
                connection.commit();
            }
            seq++;

            while( resultSet.next() )
            {
				insertUserLoc.setLong( 1, instanceId );
				insertUserLoc.setLong( 2, seq );
				insertUserLoc.setString( 3, resultSet.getString( CLIENT_COLUMN ) );
				insertUserLoc.setString( 4, resultSet
						 .getString( USER_AREA_COLUMN ) );
                insertUserLoc.addBatch();

					if( seq % commitAmount == 0 )
					{
                    insertUserLoc.executeBatch();
                    connection.commit();
                }
                seq++;
            }
            // The final flush and the sequence update share the commit that follows.
            insertUserLoc.executeBatch();

			PreparedStatement updateSeqStmt = connection
				.prepareStatement( updateUserlocSeqStatement );
			// Stores the number after the last one used, so the next run continues from it.
			updateSeqStmt.setLong( 1,seq );
			updateSeqStmt.execute();
            connection.commit();

			Logger.trace( Level.FINE, "DimLoader(users): after updating user "
					     + "locale table. new sequence is " + seq );
            selectSeqStmt.close();
            insertUserLoc.close();
            updateSeqStmt.close();
        }
        selectUserLoc.close();
    }
   
    private void normalizeOrganizations() throws Exception
    {        
        PreparedStatement selectOrgStmt = connection.prepareStatement( selectOrgStatement );
        selectOrgStmt.setLong(1,instanceId);

		ResultSet resultSet = selectOrgStmt.executeQuery();
		ArrayList organizations = new ArrayList();
        while(resultSet.next())
        {
			// Adds one entry per result row, so duplicate names are kept.
			organizations.add( resultSet.getString( ORG_NAME_COLUMN ) );
        }
        
        if (!organizations.isEmpty())
        {
			Logger.trace( Level.FINE, "DimLoader(users): normalizing "
					      + organizations.size() + " organizations for "
					      + "instance " + instanceId );

            Object[] tmpOrgArray = organizations.toArray();
            String[] orgArray = new String[tmpOrgArray.length];
            // toArray on the raw list gives Object[], so the names are copied into a String[] for
            // getIds.
            System.arraycopy(tmpOrgArray,0,orgArray,0,tmpOrgArray.length);

            NormalizeCommunicationWrapper normalizeWrapper = new NormalizeCommunicationWrapper();
            // Sends the names with the configured normalize table name; nothing is sent when no
            // organizations were found.
            normalizeWrapper.getIds( orgArray, orgNormalizeTableName );

        }
    }
}
