package com.sydalia.db2.tuner.util.tunerRequest;

import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.highLight.Highlight;
import com.sydalia.db2.tuner.highLight.StatementInfoHolder;
import com.sydalia.db2.tuner.highLight.StatementObject;
import com.sydalia.db2.tuner.highLight.StatementOperator;
import com.sydalia.db2.tuner.highLight.StatementPredicate;
import com.sydalia.db2.tuner.util.TunerErrorCodes;

import java.io.OutputStream;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * One expanded node of the explain plan tree: answers the operator with its highlight string,
 * then one row per predicate it applies and one row per object it reads, each object with the Q
 * that names it in the optimized text.
 */
public class PlanTreeExpandRequest implements InputRequest {

	private static final String OK_AND_STOP = "ok_and_stop";

	private static final String m_requestType = "PLAN_TREE_EXPAND";

	private static final String ROWSET_ID = "plan-tree-expand";

	private static final String ELEMENT_STATEMENT_HV = "statement-hv";
	private static final String ELEMENT_EXPLAIN_TIME = "explain-time";
	private static final String ELEMENT_OPTIMIZED_HV = "optimized-hv";
	private static final String ELEMENT_OPERATOR_ID = "operator-id";

	private int m_clusterID;
	private long m_statementHV;
	private String m_explainTime;
	private String m_optimizedHV;
	private int m_operatorID;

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
			m_operatorID = Integer.parseInt(serverParamsElement.getChildText(ELEMENT_OPERATOR_ID));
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
			// An operator id the plan does not have answers an empty rowset.
			StatementOperator operator = info.getOperatorIds().contains(Integer.valueOf(m_operatorID)) ? info.getOperator(m_operatorID) : null;
			if (operator != null) {
				Element opRow = new Element("row");
				opRow.addContent(new Element("KIND").setText("OPERATOR"));
				opRow.addContent(new Element("OP_ID").setText(String.valueOf(m_operatorID)));
				opRow.addContent(new Element("OP_TYPE").setText(operator.getType()));
				opRow.addContent(new Element("HIGHLIGHT").setText(highlight.getHighlightString(m_operatorID)));
				rowsetElement.addContent(opRow);

				if (operator.containPredicates()) {
					Iterator<StatementPredicate> predItr = operator.getPredicateList().iterator();
					while (predItr.hasNext()) {
						StatementPredicate predicate = predItr.next();
						Element predRow = new Element("row");
						predRow.addContent(new Element("KIND").setText("PREDICATE"));
						predRow.addContent(new Element("PRED_ID").setText(String.valueOf(predicate.getId())));
						predRow.addContent(new Element("PRED_HOW_APP").setText(predicate.getHowApplied()));
						predRow.addContent(new Element("PRED_TEXT").setText(predicate.getText()));
						rowsetElement.addContent(predRow);
					}
				}

				if (operator.containObjects()) {
					Iterator<StatementObject> objItr = operator.getObjectsList().iterator();
					while (objItr.hasNext()) {
						StatementObject object = objItr.next();
						String q = highlight.getQbyName(object.getFullName());
						Element objRow = new Element("row");
						objRow.addContent(new Element("KIND").setText("OBJECT"));
						objRow.addContent(new Element("NAME").setText(object.getFullName()));
						objRow.addContent(new Element("Q").setText(q == null ? "" : q));
						rowsetElement.addContent(objRow);
					}
				}
			}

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
			throw new ExplainException("Failed to write the plan tree node" + e.getMessage(), TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		}
	}
}
