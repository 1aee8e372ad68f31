package com.sydalia.smartune;

import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.smartune.util.SmtException;

import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Date;

import org.jdom.Element;

/**
 * This class overrides default findings (with runtype=findings) to provide the ability to a classes for each runtype
 */
public class SmarTuneStmtFindings extends SmarTuneFindings implements ServerClassInterface {

    /**
     * Sets the default run type of this class before the parent initialization
     * @param root
     * @throws SmtException
     */
    @Override
    protected void init(Element root) throws SmtException {
        // Default run type for current class is Stmt_Findings
        if (_runType == null) {
            // Set before super.init so the parent initializes with this run type unless one was
            // already supplied.
            _runType = "STMT_FINDINGS";
        }

        super.init(root);
    }

    @Override
    protected void runInstance(String runType,
                                  String instanceNum,
                                  InstanceSmarTuneSingleInstance ist,
                                  OutputStream ous,
                                  Timestamp startTime,
                                  Date from_Time,
                                  Date to_Time,
                                  Date from_Follow,
                                  Date to_Follow,
                                  LoadBuilder lbb) throws SmtException {

        // Analysis timeframe will always be the same as the follow up time frame!!
        super.runInstance("STMT_FINDINGS",
                instanceNum,
                ist,
                ous,
                startTime,
                from_Time,
                to_Time,
                from_Time,
                to_Time,
                lbb);
    }


}
