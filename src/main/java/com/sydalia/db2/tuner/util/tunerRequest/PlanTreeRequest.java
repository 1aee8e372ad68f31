package com.sydalia.db2.tuner.util.tunerRequest;

import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.highLight.Highlight;
import com.sydalia.db2.tuner.highLight.StatementInfoHolder;
import com.sydalia.db2.tuner.highLight.StatementOperator;
import com.sydalia.db2.tuner.util.TunerErrorCodes;
import com.sydalia.db2.tuner.util.TunerLoggerManager;

import java.io.OutputStream;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Explain plan tree of one explained statement: loads the plan's operators, predicates and
 * objects from the PW and answers one row per operator with the highlight string that marks, in
 * the optimized text, what the operator reads and applies.
 */
public class PlanTreeRequest implements InputRequest {

	private static final String OK_AND_STOP = "ok_and_stop";

	private static final String m_requestType = "PLAN_TREE";

	private static final String ROWSET_ID = "plan-tree";

	private static final String ELEMENT_STATEMENT_HV = "statement-hv";
	private static final String ELEMENT_EXPLAIN_TIME = "explain-time";
	private static final String ELEMENT_OPTIMIZED_HV = "optimized-hv";

	private int m_clusterID;
	private long m_statementHV;
	private String m_explainTime;
	private String m_optimizedHV;

	@Override
	public String getState() {
		return OK_AND_STOP;
	}

	@Override
	public String getType() {
		return m_requestType;
	}

	@Override
	public void readRequest(Element tunerElement, OutputStream outXML) throws Exception {
		try {
			Element serverParamsElement = tunerElement.getChild(ELEMENT_SERVER_PARAMS);
			m_clusterID = Integer.parseInt(serverParamsElement.getChildText(ELEMENT_CLUSTER_ID));
			m_statementHV = Long.parseLong(serverParamsElement.getChildText(ELEMENT_STATEMENT_HV));
			m_explainTime = serverParamsElement.getChildText(ELEMENT_EXPLAIN_TIME);
			m_optimizedHV = serverParamsElement.getChildText(ELEMENT_OPTIMIZED_HV);
		} catch (Exception e) {
			writeError(TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, outXML);
			throw new ExplainException("Failed to read request." + e.getMessage(), TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		}
	}

	@Override
	public void doLogic(Document inXml, Element tunerElement, OutputStream outXML) throws Exception {
		DB2ConnectionManager connMgr = null;
		try {
			connMgr = new DB2ConnectionManager();
			StatementInfoHolder info = new StatementInfoHolder(connMgr, m_clusterID, m_statementHV, m_explainTime, m_optimizedHV);
			Highlight highlight = new Highlight(info);

			Element rowsetElement = new Element("rowset").setAttribute("id", ROWSET_ID);
			Iterator<Integer> opItr = info.getOperatorIds().iterator();
			while (opItr.hasNext()) {
				int operatorId = opItr.next().intValue();
				StatementOperator operator = info.getOperator(operatorId);

				Element rowElement = new Element("row");
				rowElement.addContent(new Element("OP_ID").setText(String.valueOf(operatorId)));
				rowElement.addContent(new Element("OP_TYPE").setText(operator.getType()));
				rowElement.addContent(new Element("EXECUTION_ORDER").setText(String.valueOf(operator.getExecutionOrder())));
				rowElement.addContent(new Element("SONS_LIST").setText(operator.getSonsList() == null ? "" : operator.getSonsList()));
				rowElement.addContent(new Element("HIGHLIGHT").setText(highlight.getHighlightString(operatorId)));
				rowsetElement.addContent(rowElement);
			}
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Plan tree Qs: " + highlight.getQuesInfoString());

			writeResult(rowsetElement, 0, outXML);
		} catch (ExplainException e) {
			writeError(e.getErrorCode(), outXML);
			throw e;
		} finally {
			if (connMgr != null) {
				connMgr.releaseConnections();
			}
		}
	}

	private void writeError(int errorCode, OutputStream outXML) throws ExplainException {
		writeResult(new Element("rowset").setAttribute("id", ROWSET_ID), errorCode, outXML);
	}

	/**
	 * Writes the rowset followed by the error element, code 0 when there was no error.
	 */
	private void writeResult(Element rowsetElement, int errorCode, OutputStream outXML) throws ExplainException {
		Element rowsetsElement = new Element("rowsets");
		rowsetsElement.addContent(rowsetElement);
		rowsetsElement.addContent(new Element("error").addContent(new Element("code").setText(String.valueOf(errorCode))));
		try {
			new XMLOutputter().output(new Document(rowsetsElement), outXML);
		} catch (Exception e) {
			throw new ExplainException("Failed to write the plan tree" + e.getMessage(), TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		}
	}
}
