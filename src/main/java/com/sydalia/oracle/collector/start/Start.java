/*
 * Runs the start-up collection for one Oracle instance. It connects with the host name and SID
 * from GlobalVariables, then has each collector action create its data over the same QueryManager
 * and OR-combines their return codes. A failed connect writes the database-down marker through
 * InitFile. It returns 2 when OracleErrorHandle classifies the error as type 0, and otherwise logs
 * it and returns 1.
 */
package com.sydalia.oracle.collector.start;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.oracle.collector.start.actions.AuditActions;
import com.sydalia.oracle.collector.start.actions.BackgroundProcessesAddresses;
import com.sydalia.oracle.collector.start.actions.Events;
import com.sydalia.oracle.collector.start.actions.InitFile;
import com.sydalia.oracle.collector.start.actions.Latches;
import com.sydalia.oracle.collector.start.actions.OracleFiles;
import com.sydalia.oracle.collector.start.actions.OracleStatistics;
import com.sydalia.oracle.collector.start.actions.ProcessAddresses;
import com.sydalia.oracle.collector.start.actions.SessionsAddresses;
import com.sydalia.oracle.collector.start.actions.TableSpacesNames;
import com.sydalia.oracle.collector.start.actions.TransactionContext;
import com.sydalia.oracle.collector.start.exceptions.ContextException;
import com.sydalia.oracle.collector.start.queries.OracleErrorHandle;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.File;

    public class Start extends Process
    {
        public static final  String oracleRoot = "products"+File.separator+"oracle";

        @Override
        protected int executeProcess(GlobalVariables gb) throws DBLayerException
        {
            String sid = gb.get(GlobalVariables.ORACLE_SID);
            String hostName = gb.get(GlobalVariables.SERVER_NAME);
            
            QueryManager q = null;
            int retVal = 0;
            
            LogServices logger = gb.getLogger();
            
            try
            {                
                logger.log(3, "5000602", new Object[]{this.getClass().getSimpleName()});
                
                q = new QueryManager(hostName, sid);
                try {
                    q.connect();
                }
                catch (DBLayerException e) {
                    InitFile init = new InitFile(gb);
                    init.createOracleDown();
                    // Error type 0 returns 2 without logging an error. The finally block still
                    // calls disconnect, because q is already non-null even though connect failed.
                    if (OracleErrorHandle.getOraErrType(e.getErrorCode(), gb) == 0) {
                        return 2;
                    }
                    retVal = 1;
                    // The rethrow lands in the generic catch below, which logs it and leaves
                    // retVal at 1.
                    throw e;
                }
                logger.fine(this.getClass().getSimpleName()+" connect to DB:" + hostName + "-" + sid);
                
                AuditActions auditActions = new AuditActions(gb);
                BackgroundProcessesAddresses dbAddr = new BackgroundProcessesAddresses(gb);
                ProcessAddresses procAddr = new ProcessAddresses(gb);
                SessionsAddresses sessAddr = new SessionsAddresses(gb);
                Events events = new Events(gb);
                Latches latches = new Latches(gb);
                TableSpacesNames tsn = new TableSpacesNames(gb);
                OracleStatistics vstats = new OracleStatistics(gb);
                InitFile init = new InitFile(gb);
                OracleFiles files = new OracleFiles(gb);
                TransactionContext context = new TransactionContext(gb);

                // gb.create runs first so the version entries it adds are in gb before any action
                // below is created. Codes are OR-ed: 0|1|0 gives 1, and distinct bits combine, as
                // in 1|2 giving 3.
                retVal |= gb.create(q);
                retVal |= auditActions.create(q);
                retVal |= dbAddr.create(q);
                retVal |= procAddr.create(q);
                retVal |= sessAddr.create(q);
                retVal |= events.create(q);
                retVal |= latches.create(q);
                retVal |= tsn.create(q);
                retVal |= vstats.create(q);
                retVal |= files.create(q);
                retVal |= init.create(q);
                // The context action's return value is not folded into retVal. An exception from
                // any earlier create skips every action after it.
                context.create(q);
            }
            catch (ContextException e) {
                // A ContextException is logged at level 2 but leaves retVal as it was, so the run
                // can still report 0.
                logger.log(2, "5000603",
                    new Object[]{this.getClass().getSimpleName()}, e);
            }
            catch (Exception e) {
                // Any other failure forces bit 1 into the result, on top of whatever the actions
                // that finished had returned.
                retVal |= 1;
                logger.log(1, "5000604",
                    new Object[]{this.getClass().getSimpleName()}, e);
            }
            finally {
                // disconnect runs whenever the QueryManager was built, including after an early
                // return of 2.
                if (q != null) {
                    q.disconnect();
                }
            }
        
            logger.log(3, "5000605", 
                new Object[]{this.getClass().getSimpleName()});
            
            return retVal;
        }

    }
