/*
 * Turns the physical explain data of one statement into a logical plan and derives per-operator
 * figures from it. loadLogicalLayer wraps each Db2Operator from the loader in a PlanOperator and
 * builds the operator array and the ID-keyed map that every later method reads, then attaches
 * arguments, predicates and objects from the same loader. loadOptimizedText stores the converted
 * and formatted optimized text plus its position map, which loadPredicates hands to each operator,
 * so it belongs before loadLogicalLayer. The remaining public methods compute the access path
 * hash, predicate positions in the formatted text, option labels per operator type and IO
 * contribution ratios, using operator ID 1's cost as the plan-wide total.
 */
package com.sydalia.db2.tuner.explain.logicalPlan;

import com.sydalia.db2.tuner.explain.physicalPlan.Db2Argument;
import com.sydalia.db2.tuner.explain.physicalPlan.Db2GeneralPlanInfo;
import com.sydalia.db2.tuner.explain.physicalPlan.Db2Object;
import com.sydalia.db2.tuner.explain.physicalPlan.Db2Operator;
import com.sydalia.db2.tuner.explain.physicalPlan.Db2Predicate;
import com.sydalia.db2.tuner.explain.physicalPlan.ExplainPlanLoader;
import com.sydalia.db2.tuner.formatServices.FormattedObjectResult;
import com.sydalia.db2.tuner.formatServices.Formatter;
import com.sydalia.db2.tuner.util.HashValue;
import com.sydalia.db2.tuner.util.TunerLogger;
import com.sydalia.db2.tuner.util.TunerLoggerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Represents the logical related layer
 * The methods that load operators, object, arguments and predicates
 * read the relevant data from the physical layer and fills the
 * corresponding logical structure
 */
public class PlanInfo {

 //getters
	public long getStatementHV() {
		return m_statementHV;
	}	
	public String getFormattedOptimizedText() {
		return m_formattedOptimizedText;
	}

	public long getOptimizedHV() {
		return m_optimizedFormattedHV;
	}
	
	public Cost getCost(){
		return m_db2GeneralPlanInfo.getCost();
	}	
	public String getErrorMessage(){
		return m_db2GeneralPlanInfo.getErrorMessage();
	}	
	public Date getExplainTime(){
		return m_db2GeneralPlanInfo.getExplainTime();
	}
	public String getStatementType(){
		return m_db2GeneralPlanInfo.getType();
	}
	
	public String getOptimizedText(){
		return m_db2GeneralPlanInfo.getOptimizedText();
	}
	public int getSortHeapSize(){
		return m_db2GeneralPlanInfo.getSortHeapSize();
	}
	public int getDbHeapSize(){
		return m_db2GeneralPlanInfo.getDbHeapSize();
	}
	public int getAverageApplicationConfiguration(){
		return m_db2GeneralPlanInfo.getAverageApplicationConfiguration();
	}
	
	//the objects in general contained for a statement
	private Db2GeneralPlanInfo m_db2GeneralPlanInfo;	
	
	//the formatter hash value of the access path
	private long m_planHV;	
		
	//a statement hash value received from logical, and is related to the
	//the statement which has this planInfo
	private long m_statementHV;
	
	//the list of planOperators
	private PlanOperator[] m_operatorArray;	
	
	//this Map links each operator ID to its operator
	private HashMap<Integer,PlanOperator> m_operatorHashMap;
	
	//optimized text body, and its formatted version
	private long m_optimizedFormattedHV;	
	private String m_formattedOptimizedText;
	private String m_optimizedText;
	
	//a mapping array that was used to format the optimized text
	private int[] m_formattedMappingArray;	
	
	//a list of all arguments that may contain importent information needed for ITR.
	//arguments outside of the list are not considered inportent.
	private String importantArgumentList = "ONEFETCH PREFETCH SCANDIR AGGMODE UNIQUE SORTKEY OUTERCOL INNERCOL " +
											"OUTERJN EARLYOUT SCANTYPE GROUPBYC AGGMODE" +
											" CSETEMP TQ TYPE TQDEGREE TQSEND TQMERGE SERVER RMTSEVER";
		
	//Constructor
	public PlanInfo(Db2GeneralPlanInfo db2GeneralPlanInfo){
		// Only stores the general plan info; the operator array and map stay null until
		// loadLogicalLayer runs, so the hash, option and ratio methods must come after it.
		this.m_db2GeneralPlanInfo = db2GeneralPlanInfo;		
	}
	
	/**
	 * Calculate the access path hash value.
	 * 
	 */
	public void calculateAccessPathHV() {		
		// Concatenates, for each operator in array order, its type, the text of each of its
		// predicates, the type (not the value) of each argument found in importantArgumentList,
		// and each object name, then hashes the whole string into m_planHV. Plans that differ only
		// in argument values, or in arguments outside the list, therefore share one hash.
		StringBuffer sp = new StringBuffer();
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In calculateAccessPathHV()");
		
		for (int i=0; i<m_operatorArray.length;i++){
			sp.append(m_operatorArray[i].getDb2Operator().getType());
			if (m_operatorArray[i].getPredicatesArray() != null){
				if (m_operatorArray[i].getPredicatesArray() != null){
					for (int j=0; j<m_operatorArray[i].getPredicatesArray().length; j++){
						sp.append(m_operatorArray[i].getPredicatesArray()[j].getDb2Predicate().getText());
					}
				}
			}			
			if (m_operatorArray[i].getArgumentsArray() != null){
				for (int j=0; j<m_operatorArray[i].getArgumentsArray().length; j++){
					// contains is a substring test on the space-separated list, so a type also
					// counts when it is only part of a listed word, such as TQ, which also appears
					// inside TQDEGREE.
					if (importantArgumentList.contains(m_operatorArray[i].getArgumentsArray()[j].getDb2Argument().getType())){
						sp.append(m_operatorArray[i].getArgumentsArray()[j].getDb2Argument().getType());
					}	
				}
			}
			if ( m_operatorArray[i].getPlanObject() != null){
				for (int k=0; k<m_operatorArray[i].getPlanObject().length; k++){
					sp.append(m_operatorArray[i].getPlanObject()[k].getObjectName());
				}
			}	
		}
		m_planHV = HashValue.computeHash(sp.toString());
		
	}
		
	/**
	 * Get the access path hash value.
	 * 
	 * @return access path hash value.
	 */
	public long getPlanHV(){
		return m_planHV;
	}

	/**
	 * Loading an operator list from physical layer
	 * 
	 * @param physicalExplain	 
	 */
	private void loadOperators(ExplainPlanLoader physicalExplain){
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In loadOperators()");
		PlanOperator planOperator;
		PlanOperator parentOperator;
		PlanOperator currentOperator;		
		int counter = 0;
		int currentOperatorID = 0;
		// read the operators
		Db2Operator[] db2OperatorsArray = physicalExplain.getAllOperators();
		
		// The array keeps the loader's order, while the map is keyed by operator ID; a repeated ID
		// would leave the map smaller than the array.
		m_operatorArray = new PlanOperator[db2OperatorsArray.length];
		m_operatorHashMap = new HashMap<Integer,PlanOperator>();
		for (int i=0; i<db2OperatorsArray.length; i++){
			planOperator = new PlanOperator(db2OperatorsArray[i]);
			m_operatorArray[i] = planOperator;			
			m_operatorHashMap.put(planOperator.getOperatorID(), planOperator);
		}	
			
		//calculate the actual total cost for each operator in the tree
		currentOperatorID = 1;
		counter=0;
		//get the current and parent operator objects by HashMap rather than serial reading. Need to check if it really
		//effects the performance.
		while (counter<=m_operatorHashMap.size()){
			currentOperator = m_operatorHashMap.get(currentOperatorID);
			if (currentOperator != null) {
				counter++;
				parentOperator = m_operatorHashMap.get(currentOperator.getParentOperatorID());
				currentOperator.setCumulativeTotalCost(currentOperator.getCost().getTotalCost());
				currentOperator.setActualTotalCost(currentOperator.getCost().getTotalCost());
				//decrease the total cost from the parent
				if (parentOperator != null) {
					if (parentOperator.getActualTotalCost()-currentOperator.getCumulativeTotalCost() >= 0){
						parentOperator.setActualTotalCost(parentOperator.getActualTotalCost()-currentOperator.getCumulativeTotalCost());
					}
					else
					{
						parentOperator.setActualTotalCost(0);
					}
				}					
			}
			if (counter==m_operatorHashMap.size())
				break;
			currentOperatorID++;
		}	
		
		// Second pass: each operator's share of the plan is its actual cost over the cumulative
		// cost of operator 1, times 100, so with the numbers above operator 1's share is its 10
		// against 100.
		currentOperatorID = 1;
		counter=0;
		while (counter<=m_operatorHashMap.size()){
			currentOperator = m_operatorHashMap.get(currentOperatorID);
			if (currentOperator != null) {
				counter++;
				m_operatorHashMap.get(currentOperatorID).setTotalCostPercent(m_operatorHashMap.get(currentOperatorID).getActualTotalCost()/m_operatorHashMap.get(1).getCumulativeTotalCost()*100);
			}
			if (counter==m_operatorHashMap.size())
				break;
			currentOperatorID++;				
		}	
	}
	
	/**
	 * Loading an object list from physical layer
	 * 
	 * @param physicalExplain	 
	 */
	private void loadObjects(ExplainPlanLoader physicalExplain){
	    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In loadObjects()");
		Db2Object[] db2ObjectsArray;
		// Runs after loadOperators, since it iterates m_operatorArray and queries objects by each
		// operator's ID; a null result leaves the operator untouched.
		for (int i=0; i<m_operatorArray.length; i++){
			db2ObjectsArray =  physicalExplain.getObjectsForOperator(m_operatorArray[i].getOperatorID());
			//it is possible that some operators don't have objects
			if (db2ObjectsArray != null) {
				m_operatorArray[i].setObjectsArray(db2ObjectsArray);
				// setFirstPlanObject is called only when the array just stored has a non-null
				// first entry.
				if (m_operatorArray[i].getPlanObject()[0] != null) {
					m_operatorArray[i].setFirstPlanObject();
				}
			}
		}		
	}
	
	/**
	 * Loading an argument list from physical layer
	 * 
	 * @param physicalExplain	 
	 */	
	private void loadArguments(ExplainPlanLoader physicalExplain){
	    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In loadArguments()");
		Db2Argument[] db2ArgumentsArray;
		for (int i=0; i<m_operatorArray.length; i++){
			db2ArgumentsArray = physicalExplain.getArgumentsForOperator(m_operatorArray[i].getOperatorID());
			// The array is stored even when the loader returns null; calculateAccessPathHV checks
			// for that before reading arguments.
			m_operatorArray[i].setArgumentsArray(db2ArgumentsArray);
		}	
	}
	
	/**
	 * Loading a predicate list from physical layer
	 * 
	 * @param physicalExplain	 
	 */
	private void loadPredicates(ExplainPlanLoader physicalExplain){
  	    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In loadPredicates()");
		Db2Predicate[] db2PredicateArray;
		for (int i=0; i<m_operatorArray.length; i++){
			// Operators with no predicates keep their unset predicate array. The converted text,
			// formatted text and mapping array passed on are whatever loadOptimizedText left in
			// the fields, or null if it has not run yet.
			if (physicalExplain.getPredicatesForOperator(m_operatorArray[i].getOperatorID()) != null){
				db2PredicateArray = physicalExplain.getPredicatesForOperator(m_operatorArray[i].getOperatorID());
				m_operatorArray[i].setPredicatesArray(db2PredicateArray,m_optimizedText,m_formattedOptimizedText,m_formattedMappingArray);
			}
		}
	}

	/** Public method for loading all plan information
	 * 
	 * @param physicalExplain
	 * @param statementHV	 
	 */
	public void loadLogicalLayer(ExplainPlanLoader physicalExplain,long statementHV){
	    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In loadLogicalLayer()");
		// The order matters: loadOperators creates the array and map that the argument, predicate
		// and object loaders iterate.
		updatePlanInfoStatementHV(statementHV);
		loadOperators(physicalExplain);
		loadArguments(physicalExplain);
		loadPredicates(physicalExplain);
		loadObjects(physicalExplain);
	}	




	public void updatePlanInfoStatementHV(long statementHV){
		this.m_statementHV=statementHV;
	}
	
	/*
	 * computeArgumentListAndSpecialArguments()
	 * for each operator a string containing all the arguments for that operator
	 * is formed, and some of the arguments are extracted and stored in the operator.  
	 */
	
	public void computeArgumentListAndSpecialArguments() {

		// Delegates to each operator in array order, which needs loadLogicalLayer to have filled
		// m_operatorArray first.
		for (int i=0; i<m_operatorArray.length; i++){
			m_operatorArray[i].computeArgumentListAndSpecialArguments();
		}			
	}
	
	
	/**
	 * Loading the optimized text
	 */	
	public void loadOptimizedText(){
	    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In loadOptimizedText()");		
		FormattedObjectResult formattedObjectResult;		
		Formatter formatter = new Formatter();		
		// The optimized text is first passed through convertTextToLowerWithoutConstants and then
		// formatted; formatWithMap returns both the formatted string and an int map from positions
		// in its input to positions in the formatted output.
		formattedObjectResult = formatter.formatWithMap(Formatter.convertTextToLowerWithoutConstants(m_db2GeneralPlanInfo.getOptimizedText()));
		// The same conversion is repeated to keep the unformatted, converted text, which
		// loadPredicates passes to each operator alongside the formatted text and map.
		m_optimizedText = Formatter.convertTextToLowerWithoutConstants(m_db2GeneralPlanInfo.getOptimizedText());
		m_formattedOptimizedText = formattedObjectResult.getFormattedString();	
		m_formattedMappingArray = formattedObjectResult.getMapOut();		
		// The hash is taken from the converted and formatted form, not the raw optimized text.
		m_optimizedFormattedHV = HashValue.computeHash(m_formattedOptimizedText);
	    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Optimized Text = " + m_db2GeneralPlanInfo.getOptimizedText());
	    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Formatted Optimized Text = "+ m_formattedOptimizedText);	    
	}
	
	/**
	 * Locates each predicate's text in the raw optimized text and translates that span into a
	 * start and length within the formatted raw text, storing both on the predicate. Unlike
	 * loadOptimizedText, the map here comes from formatting the unconverted optimized text, redone
	 * for every predicate that passes the range check.
	 */
	public void calculatePredicatesOffsetAndLength(){		 
	    int startOne;
	    int startOffset;
	    PlanPredicate[] planPredicateArray;
	    int predicateLength;
	    String predicateText;
		FormattedObjectResult formattedObjectResult;		
		Formatter formatter = new Formatter();
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In calculatePredicatesOffsetAndLength()");
		//	go over operators, and predicates. located them in the optimized text and
		//store their offset and length inside
		for (int i=0; i<m_operatorArray.length; i++){
			planPredicateArray = m_operatorArray[i].getPredicatesArray();
			for (int j=0; j<planPredicateArray.length; j++){
				predicateText = planPredicateArray[j].getText();
				predicateLength = predicateText.length();
				
				if (predicateLength != 0){
					// indexOf finds only the first occurrence and returns -1 when the text is
					// absent; the range check below then skips the predicate.
					startOne = m_db2GeneralPlanInfo.getOptimizedText().indexOf(predicateText);
					//there are cases where there are extra brackets in the text attribute of the predicate
					//in those cases the start offset and the length are moved back by one
					if (predicateText.charAt(0) == '(' && predicateText.charAt(1) == ' '){
						startOne = startOne -1;
						predicateLength = predicateLength -1;					
					}						
					startOffset = startOne;
					
					//only if offset of predicate is in legal range
					if (startOffset >= 0 && startOffset+predicateLength <= m_db2GeneralPlanInfo.getOptimizedText().length()){

						formattedObjectResult = formatter.formatWithMap(m_db2GeneralPlanInfo.getOptimizedText());
						// The formatted length is the distance between the mapped positions of the
						// first and last raw characters. Example: a predicate at raw offset 10
						// with length 5 covers indices 10 to 14; if the map gives 7 and 11, the
						// length is 4 and the predicate is stored with start 8 and length 5, the
						// start being one past the mapped index.
						predicateLength = formattedObjectResult.getMapOut()[startOffset+predicateLength-1] - formattedObjectResult.getMapOut()[startOffset];
						// A span that maps to a zero or negative length leaves the predicate's
						// formatted position unset.
						if (predicateLength>0)	{
							planPredicateArray[j].setStartPosInFormattedOptimizedText(formattedObjectResult.getMapOut()[startOffset] + 1);
							planPredicateArray[j].setLengthInFormattedOptimizedText(predicateLength + 1);						
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * calculateOperatorsOptions.
	 * Each operator is examined against its argument list, predicate list 
	 * and the generall data of the statement
	 *
	 */
	
	public void calculateOperatorsOptions(){
	    // Builds a short option label per operator from substrings of its argument-list string,
	    // the howApplied values of its predicates and, for SORT and IXSCAN, the operators above it
	    // found through the map. The branches test distinct types, so an operator matches at most
	    // one of them, and operators of other types get no label set here.
	    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In calculateOperatorsOptions()");
		StringBuffer options = new StringBuffer();
		int currentOperatorID;
		int parentOperatorID;
		PlanOperator currentOperator;
		PlanOperator parentOperator;
		PlanPredicate[] predicatesArray;
		ArrayList<PlanPredicate> predicates = new ArrayList<PlanPredicate>();
		int startOuterCol;
		int startSortKey;
		String outercolValue;
		String sortKeyValue;
		String aggmode;
		String remote;
		int startRemote, endRemote;
		int stopOuterCol;
		int stopSortKey;
		int startInnerCol;
		int stopInnerCol;
		String innerColValue;
		int operatorID ;
		int startOpertaor;
		int currentOperatorExecOrder;
		boolean goOn;
		int tqDegreeStart;
		int tqSendStart;
		int tqSendStop;
		String tqDegree = "";
		String tqSend = "";
		int tqDegreeStop;
		int startAggmode;
		int stopAggmode;
		
		
		// go over all the operators
		for (currentOperatorID=0; currentOperatorID < m_operatorArray.length; currentOperatorID++){
			options.delete(0,options.length());
			// currentOperatorID is an index into m_operatorArray here, not an operator ID; the
			// parent is looked up by its real ID in the map.
			parentOperatorID = m_operatorArray[currentOperatorID].getParentOperatorID();
			
			// retrieve current operator , matching parent operator and current operator predicates			
			currentOperator = m_operatorArray[currentOperatorID];
			parentOperator = m_operatorHashMap.get(parentOperatorID);
			predicatesArray = currentOperator.getPredicatesArray();
			
			// predicates is never null after its initialisation: an operator without a predicate
			// array keeps the list cleared here, so the checks below see an empty list and
			// doesPredicatesContains returns false.
			if (predicates != null){
				predicates.clear();
			}
			if (predicatesArray != null){
				predicates = new ArrayList<PlanPredicate>(Arrays.asList(predicatesArray));
			}
			//IXSCAN
			if (currentOperator.getDb2Operator().getType().equals("IXSCAN")) {
				// Onefetch depends on the parent's arguments and also copies the parent's IO cost
				// into this scan's cost, so running this before calculateContributionRatio changes
				// that method's input. Example label: a range scan with a sargable predicate read
				// in reverse gives Range+Sarg,Reverse.
				if ((parentOperator != null) && (parentOperator.getArgumentsList() != null) && parentOperator.getArgumentsList().contains("ONEFETCH=TRUE")){
					options.append("Onefetch");
					currentOperator.getCost().setIoCost(parentOperator.getCost().getIOCost());
				}
				else if ((predicates != null) && (doesPredicatesContains(predicates,"START") || doesPredicatesContains(predicates,"STOP") ||
						 doesPredicatesContains(predicates,"START,STOP"))){
					options.append("Range");
				}
				else
				{
					options.append("Full");
				}
				if ((predicates != null) && doesPredicatesContains(predicates,"SARG")){
					options.append("+Sarg");
				}
				if (currentOperator.getArgumentsList().contains("PREFETCH=SEQUENTIAL")) {
					options.append(",Seq.Prefetch");
				}
				if (currentOperator.getArgumentsList().contains("SCANDIR=REVERSE")){
					options.append(",Reverse");
				}
				currentOperator.setOptions(options.toString());
			}
			
			//SORT
			if (currentOperator.getDb2Operator().getType().equals("SORT")) {
				// The first match wins: Group by, Unique, Rids, then the join checks against the
				// grandparent. parentOperator is used without a null check, so a SORT is expected
				// to have a parent.
				if (currentOperator.getArgumentsList().contains("AGGMODE=PARTIAL")) {
					options.append("Group by");
				} else if (currentOperator.getArgumentsList().contains("UNIQUE=TRUE")) {
					options.append("Unique");
				} else if (currentOperator.getArgumentsList().contains("SORTKEY=1: Q1.$RID$(A)")) {
					options.append("Rids");
				} else if (m_operatorHashMap.get(parentOperator.getParentOperatorID()) == null) {
					// the parent is the root, so there is no join above it
				} else if (m_operatorHashMap.get(parentOperator.getParentOperatorID()).getDb2Operator().getType().equals("MSJOIN")) {
					// The grandparent's OUTERCOL value and this sort's SORTKEY value are each
					// taken from after the key up to the next newline, so argument entries must
					// end in a newline. Example: OUTERCOL=1: Q2.ID(A) and SORTKEY=1: Q2.ID(A) are
					// equal, giving Join.
					startOuterCol = m_operatorHashMap.get(parentOperator.getParentOperatorID()).getArgumentsList().indexOf("OUTERCOL=")+"OUTERCOL=".length();
					stopOuterCol = m_operatorHashMap.get(parentOperator.getParentOperatorID()).getArgumentsList().indexOf("\n", startOuterCol);
					 outercolValue = m_operatorHashMap.get(parentOperator.getParentOperatorID()).getArgumentsList().substring(startOuterCol, stopOuterCol);
					startSortKey = currentOperator.getArgumentsList().indexOf("SORTKEY=") + ("SORTKEY=").length();
					stopSortKey = currentOperator.getArgumentsList().indexOf("\n",startSortKey);
					sortKeyValue = currentOperator.getArgumentsList().substring(startSortKey, stopSortKey);
					if (outercolValue.equals(sortKeyValue))
						options.append("Join");
				} else if ((m_operatorHashMap.get(parentOperator.getParentOperatorID()).getDb2Operator().getType().equals("FILTER")) &&
						   (m_operatorHashMap.get(m_operatorHashMap.get(parentOperator.getParentOperatorID()).getParentOperatorID()).getDb2Operator().getType().equals("MSJOIN"))) {
					// Here the sort feeds a FILTER under an MSJOIN, so its key is compared with
					// that join's INNERCOL value instead.
					operatorID = m_operatorHashMap.get(parentOperator.getParentOperatorID()).getParentOperatorID();
					startInnerCol = m_operatorHashMap.get(operatorID).getArgumentsList().indexOf("INNERCOL=") + ("INNERCOL=").length();
					stopInnerCol = m_operatorHashMap.get(operatorID).getArgumentsList().indexOf("\n",startInnerCol);
					innerColValue = m_operatorHashMap.get(operatorID).getArgumentsList().substring(startInnerCol, stopInnerCol);
					startSortKey = currentOperator.getArgumentsList().indexOf("SORTKEY=") + ("SORTKEY=").length();
					stopSortKey = currentOperator.getArgumentsList().indexOf("\n",startSortKey);					
					sortKeyValue = currentOperator.getArgumentsList().substring(startSortKey, stopSortKey);
					if (innerColValue.equals(sortKeyValue))
						options.append("Join");
				}
				currentOperator.setOptions(options.toString());
			}				
			
			//check for JOIN OPFRATORS
			if (currentOperator.getDb2Operator().getType().equals("NLJOIN") ||
				currentOperator.getDb2Operator().getType().equals("MSJOIN") ||
				currentOperator.getDb2Operator().getType().equals("HSJOIN")){
				// Parts are comma-joined, e.g. Outer,Cartesian. Cartesian is set when no predicate
				// is applied as JOIN, including when the list is empty.
				if (currentOperator.getArgumentsList().contains("OUTERJN=")){
					options.append("Outer");
				}
				if ((predicates!= null) && !doesPredicatesContains(predicates,"JOIN")){
					if (options.length() > 0){
						options.append(",");
					}
					options.append("Cartesian");
				}
				// Early out is added only while the label is at most 10 characters: after Outer
				// (5) or Cartesian (9) it is appended, but after Outer,Cartesian (15) it is left
				// out.
				if (currentOperator.getArgumentsList().contains("EARLYOUT=TRUE") && (options.length() <= 10)) {
					if (options.length() > 0) {
						options.append(",");
					}
					options.append("Early out");
				}				
				currentOperator.setOptions(options.toString());
			}
			// option for TBSCAN ,FETCH
			if (currentOperator.getDb2Operator().getType().equals("TBSCAN") ||
				currentOperator.getDb2Operator().getType().equals("FETCH")) {
				// Only one prefetch kind is named, sequential first; the later parts are
				// comma-joined, e.g. Seq.Prefetch,Sarg,Parallel.
				if (currentOperator.getArgumentsList().contains("PREFETCH=SEQUENTIAL")) {
					options.append("Seq.Prefetch");
				} else if (currentOperator.getArgumentsList().contains("PREFETCH=LIST")) {
					options.append("List.Prefetch");
				}
				if (doesPredicatesContains(predicates,"SARG")){
					if (options.length() > 0) {
						options.append(",");
					}
					options.append("Sarg");
				}
				if (currentOperator.getArgumentsList().contains("SCANTYPE=LOCAL PARALLEL")) {
					if (options.length() > 0) {
						options.append(",");
					}
					options.append("Parallel");
				}
				if (currentOperator.getArgumentsList().contains("SCANDIR=REVERSE")) {
					if (options.length() > 0) {
						options.append(",");
					}
					options.append("Reverse");
				}
				currentOperator.setOptions(options.toString());
			}
			
			//RIDSCN
			if (currentOperator.getDb2Operator().getType().equals("RIDSCN")) {
				// Index Oring is set when the son-operator list string contains a comma.
				if (((currentOperator.getSonOperatorsList()).contains(","))) {
					options.append("Index Oring");
				}
				currentOperator.setOptions(options.toString());
			}
			
			//GRPBY
			if (currentOperator.getDb2Operator().getType().equals("GRPBY")) {	    	
				if (currentOperator.getArgumentsList().contains("GROUPBYC=FALSE")) {
					options.append("1 Group");
				}
				// The whole argument-list string is compared here, so the AGGMODE value is read
				// whenever the list differs from exactly AGGMODE=COMPLETE; the value runs up to
				// the next newline.
				if (!currentOperator.getArgumentsList().equals("AGGMODE=COMPLETE")) {
					startAggmode = currentOperator.getArgumentsList().indexOf("AGGMODE=") + ("AGGMODE=").length();
					aggmode = "";
					if (startAggmode>-1) {	    				
						stopAggmode = currentOperator.getArgumentsList().indexOf("\n",startAggmode);
						aggmode = currentOperator.getArgumentsList().substring(startAggmode, stopAggmode);
					}
					if (options.length() > 0) {
						options.append(",");
					}
					// Keeps the first character and lower-cases the rest: AGGMODE=PARTIAL with
					// GROUPBYC=FALSE gives 1 Group,Partial.
					options.append(aggmode.charAt(0) + aggmode.substring(1).toLowerCase());
				}
				currentOperator.setOptions(options.toString());
			}
			
			//TEMP
			
			if (currentOperator.getDb2Operator().getType().equals("TEMP")) {
				// Recursive ends with a space so a following part reads as Recursive Cse.
				if (currentOperator.getDb2Operator().getRecursiveOperator() > -1) {
					options.append("Recursive ");
				}
				if (currentOperator.getArgumentsList().contains("CSETEMP=TRUE")) {
			        options.append("Cse");
				} else if (currentOperator.getArgumentsList().contains("SCANDIR=REVERSE")) {
					options.append("Reverse Sort");
				}
				currentOperator.setOptions(options.toString());
			}
			
			//DELETE
			if (currentOperator.getDb2Operator().getType().equals("DELETE")){
				// Scans operator IDs from 1 up to one less than the array length for another
				// DELETE with a lower execution order; if one is found this DELETE is labelled
				// Cascade, otherwise it gets an empty label. The operator itself never stops the
				// scan, since its order is not lower than its own.
				goOn = true;
				currentOperatorExecOrder = currentOperator.getDb2Operator().getExecutionOrder();
				startOpertaor = 1;	
				while ((startOpertaor < m_operatorArray.length) && goOn) {
				  if (m_operatorHashMap.get(startOpertaor).getDb2Operator().getType().equals("DELETE")) {
					  if (m_operatorHashMap.get(startOpertaor).getDb2Operator().getExecutionOrder() < currentOperatorExecOrder) {
					    	goOn = false;
					    }
				  }
				  startOpertaor++;
				}
				if (!goOn) {
					if (m_operatorHashMap.get(currentOperator.getOperatorID()).getDb2Operator().getType().equals("DELETE")) {
						options.append("Cascade");
					} else {
						options.append("Set null");
					}
				}
				currentOperator.setOptions(options.toString());
			}
			//UPDATE
			if (currentOperator.getDb2Operator().getType().equals("UPDATE")){
				// Same scan as for DELETE, applied to UPDATE operators.
				goOn = true;
				currentOperatorExecOrder = currentOperator.getDb2Operator().getExecutionOrder();
				startOpertaor = 1;	
				while ((startOpertaor < m_operatorArray.length) && goOn) {
				  if (m_operatorHashMap.get(startOpertaor).getDb2Operator().getType().equals("UPDATE")) {
					  if (m_operatorHashMap.get(startOpertaor).getDb2Operator().getExecutionOrder() < currentOperatorExecOrder) {
					    	goOn = false;
					    }
				  }
				  startOpertaor++;
				}
				if (!goOn) {
					if (m_operatorHashMap.get(currentOperator.getOperatorID()).getDb2Operator().getType().equals("UPDATE")) {
						options.append("Cascade");
					} else {
						options.append("Set null");
					}
				}
				currentOperator.setOptions(options.toString());
			}
			//TQ
			if (currentOperator.getDb2Operator().getType().equals("TQ")){
				// A local queue is labelled with its TQDEGREE value and any other with its TQSEND
				// value, first character kept and the rest lower-cased, so TQSEND=BROADCAST gives
				// Broadcast; TQMERGE=TRUE then adds ,Merge.
				if (currentOperator.getArgumentsList().contains("TQ TYPE=LOCAL")) {
					tqDegreeStart = currentOperator.getArgumentsList().indexOf("TQDEGREE=") + ("TQDEGREE=").length();
					tqDegree = "";
					if (tqDegreeStart > -1) {
						tqDegreeStop = currentOperator.getArgumentsList().indexOf("\n",tqDegreeStart);
						tqDegree = currentOperator.getArgumentsList().substring(tqDegreeStart, tqDegreeStop);
					}

					options.append(tqDegree.charAt(0) + tqDegree.substring(1).toLowerCase());
				} else
				{
					tqSendStart = currentOperator.getArgumentsList().indexOf("TQSEND=") + ("TQSEND=").length();
					tqSend = "";
					if (tqSendStart > -1) {
						tqSendStop = currentOperator.getArgumentsList().indexOf("\n",tqSendStart);
						tqSend = currentOperator.getArgumentsList().substring(tqSendStart, tqSendStop);
					}
					options.append(tqSend.charAt(0) + tqSend.substring(1).toLowerCase());
				}
				if (currentOperator.getArgumentsList().contains("TQMERGE=TRUE")) {
					options.append(",Merge");
				}
				currentOperator.setOptions(options.toString());
			}
			//RQUERY
			if (currentOperator.getDb2Operator().getType().equals("RQUERY")) {
				// The server name comes from SERVER= or, failing that, RMTSEVER=, up to the next
				// newline, and is lower-cased.
				startRemote = currentOperator.getArgumentsList().indexOf("SERVER=");
				if (startRemote > -1) {
					startRemote = startRemote + "SERVER=".length();
				} else {
					startRemote = currentOperator.getArgumentsList().indexOf("RMTSEVER=");
					if (startRemote > -1) {
						startRemote = startRemote + "RMTSEVER=".length();
					}
				}
				endRemote = currentOperator.getArgumentsList().indexOf("\n",startRemote);
				remote = currentOperator.getArgumentsList().substring(startRemote,endRemote);
				options.append(remote.toLowerCase());
				currentOperator.setOptions(options.toString());
			}
		}
	}
	
	/**
	 * find if a predicate type is in a predciate list
	 * 
	 * @param predicates
	 * @param value
	 * @return true/false if present or not
	 */
	private boolean doesPredicatesContains(ArrayList<PlanPredicate> predicates, String value){
		int i;
		// Linear scan that stops at the first exact howApplied match, so START,STOP is matched
		// only as that whole string; an empty list returns false.
		for (i=0; i < predicates.size() && !predicates.get(i).getHowApplied().equals(value); i++);
		if (i == predicates.size())
			return false;
		else return true;
		
	}
				
	/**
	 * Get the list of plan operators.
	 * 
	 * @return the list of plan operators.
	 */
	public PlanOperator[] getPlanOperators(){
		// Returns the field itself, so callers see and can change the same array.
		return this.m_operatorArray;
	}

	/**
	 * calculate the I/O contribution ratio of each operator.
	 * @throws Exception 
	 */	
	public void calculateContributionRatio() throws Exception {
	    // Splits IO cost the way loadOperators splits total cost, moves an NLJOIN's own IO onto
	    // its second son's subtree, and then expresses each operator's IO as a fraction of
	    // operator 1's cumulative IO, shared equally among the operator's objects.
	    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In calculateContributionRatio()");
	    TunerLogger logger = TunerLoggerManager.getInstance();
		int counter;
		int currentOperatorID;
		PlanOperator currentOperator;
		PlanOperator parentOperator;
		PlanObject[] planObjectsArray;
		PlanOperator secondSonOperator;
		//start the algorithm only if the first operator has IO cost > 0
		if (this.m_operatorHashMap.get(1).getCost().getIOCost() == 0.0f)
		{	    	
			    //log algorithm exit due to 0 IO cost
		        logger.log(0L, TunerLoggerManager.LOG_SEVERITY_INFO,"Exiting the calculateContributionRatio function since the first operator IO cost = 0");
				// Leaving early when operator 1 has no IO keeps the final division by its
				// cumulative IO from dividing by zero.
				return;
		}
		//calculate the IO cost for each operator tree
		currentOperatorID = 1;
		counter=0;
		while (counter<=m_operatorHashMap.size()){
			currentOperator = m_operatorHashMap.get(currentOperatorID);
			if (currentOperator != null) {
				counter++;
				parentOperator = m_operatorHashMap.get(currentOperator.getParentOperatorID());
				currentOperator.setCumulativeIOCost(currentOperator.getCost().getIOCost());
				currentOperator.setActualIOCost(currentOperator.getCost().getIOCost());
				//decrease the total cost from the parent
				if (parentOperator!= null){
					if (parentOperator.getActualIOCost()-currentOperator.getCumulativeIOCost() >= 0){
						parentOperator.setActualIOCost(parentOperator.getActualIOCost()-currentOperator.getCumulativeIOCost());
					}
					else {
						parentOperator.setActualIOCost(0);
					}
				}					
			}
			if (counter==m_operatorHashMap.size())
				break;
			currentOperatorID++;				
		}		
       	
		currentOperatorID = 1;
		counter=0;
		/////////////////// Tuning for NLJOIN cost propagation ////////////////
		//for each NLJOIN operator, scale the I/O cost of its second sons and their subtrees
		while (counter<=m_operatorHashMap.size()){
			// For each NLJOIN with actual IO above 0, operators from its ID+2 upward whose parent
			// is that NLJOIN are treated as second sons, with ID+1 taken as the first son.
			currentOperator = m_operatorHashMap.get(currentOperatorID);	    	
			if ((currentOperator!= null) && currentOperator.getDb2Operator().getType().equals("NLJOIN") &&
					(currentOperator.getActualIOCost()> 0)){
				//scan the operators that may be second sons
				int secondSonOperatorID = currentOperator.getOperatorID()+2;
				int innerCounter = secondSonOperatorID;
				while (innerCounter<=m_operatorHashMap.size()){
					secondSonOperator = m_operatorHashMap.get(secondSonOperatorID);
					if ((secondSonOperator != null) && (currentOperator == m_operatorHashMap.get(secondSonOperator.getParentOperatorID())) &&
							(secondSonOperator.getActualIOCost()> 0) && (m_operatorHashMap.get(currentOperatorID+1) != null)){
						//there is a child with io cost lower than the father
						float factor=(currentOperator.getCost().getIOCost()- m_operatorHashMap.get(currentOperatorID+1).getCost().getIOCost())/ secondSonOperator.getCost().getIOCost();	
						// The factor makes the second son's cumulative IO equal the NLJOIN's IO
						// minus the first son's IO when the son's cumulative IO equals its own IO
						// cost. Example: NLJOIN 1000, first son 200, second son 50 give factor
						// (1000-200)/50 = 16, so the son's 50 becomes 800 and the NLJOIN's own
						// actual IO is then set to 0.
						secondSonOperator.setCumulativeIOCost(secondSonOperator.getCumulativeIOCost()*factor);
						secondSonOperator.setActualIOCost(secondSonOperator.getActualIOCost()*factor);
						currentOperator.setActualIOCost(0);
						//scale the operators below the second son as well
						int maxOperators = secondSonOperatorID+1;
						// Operators after the second son are scaled by the same factor while their
						// tree level is deeper than the son's, which relies on a subtree taking
						// consecutive IDs right after its root.
						for (int i = secondSonOperatorID+1; maxOperators <= m_operatorHashMap.size() && m_operatorHashMap.get(i).getTreeLevel() > secondSonOperator.getTreeLevel(); i++){
							if (m_operatorHashMap.get(i) != null){
								maxOperators++;							
								m_operatorHashMap.get(i).setCumulativeIOCost(m_operatorHashMap.get(i).getCumulativeIOCost()*factor);
								m_operatorHashMap.get(i).setActualIOCost(m_operatorHashMap.get(i).getActualIOCost()*factor);
							}
							if (maxOperators==m_operatorHashMap.size())
								break;
						}
					}
					// innerCounter advances only for existing operators and ends the scan when it
					// reaches the map size.
					if (secondSonOperator != null){
						innerCounter++;
					}
					if (innerCounter==m_operatorHashMap.size())
						break;
					secondSonOperatorID++;
				}
			}
			if (currentOperator!= null)
			{
				counter++;
			}
			if (counter==m_operatorHashMap.size())
				break;
			currentOperatorID++;				
		}
		
		///////////////////////// END OF NLJOIN  ///////////////////////////////////////
		//Calculate the IO Cost ratio of each operator with regards to total IO cost of the plan.
		currentOperatorID = 1;
		counter=0;
		float contRatio = 0;
		int noObjectsPerOperator = 0;
		while (counter<=m_operatorHashMap.size()){
			if (m_operatorHashMap.get(currentOperatorID) != null){
				counter++;
				// Example: an operator with actual IO 800 under an operator 1 cumulative IO of
				// 1000 gets 0.8, and with two objects each object gets 0.4.
				contRatio = m_operatorHashMap.get(currentOperatorID).getActualIOCost() / m_operatorHashMap.get(1).getCumulativeIOCost();
				//set the current operator IO contribution ratio
				m_operatorHashMap.get(currentOperatorID).setContributionRatio(contRatio);
				//set the corresponding object IO contribution ratio
				planObjectsArray = m_operatorHashMap.get(currentOperatorID).getPlanObject();
				// Operators without objects only get their own ratio.
				if (planObjectsArray != null) {
					noObjectsPerOperator = planObjectsArray.length;
					for (int i=0; i < noObjectsPerOperator; i++){
						planObjectsArray[i].setContributionRatio(contRatio / noObjectsPerOperator);				
					}					
				}
			}
			if (counter==m_operatorHashMap.size())
				break;
			currentOperatorID++;	
		}
		
	}
}
