package com.sydalia.insight.stc.preCorrelation;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsed header of an NSA file: root ranges, filtered counts, and per-environment node positions
 * for complete and active sections.
 */
public class NSAFileHeader {
	long completeRootStart;
	long completeRootEnd;
	long activeRootStart;
	long activeRootEnd;
	long filteredRoots;
	long filteredNodes;
	List<Long> completeNodeEnvironmentPos;//Can tell which environemnts should be populated with complete trans - for nodes
	List<Long> completeNodePos;
	List<Long> activeNodeEnvironmentPos;
	List<Long> activeNodePos;
	int lastCompleteNodesEnvPos;
	int lastCompleteNodesPos=0;
	int lastActiveNodesEnvPos;
	int lastActiveNodesPos=0;

	private final static int NUM_OF_TOK_IN_HEADER = 6;
	//i.e. *6 *7 *8
	private static final Pattern ENVIRONMENT_POSITION_PATTERN = Pattern.compile("\\*\\d*[^\\D]");
	public long getFilteredNodes() {
		return filteredNodes;
	}

	public void setFilteredNodes(long filteredNodes) {
		this.filteredNodes = filteredNodes;
	}

	//For example:===>Complete Roots: 0,,Active Roots: scan:,,,,,,Filtered Roots: 56404,,,,,,,Filtered Nodes: 55014454,,,,Complete Nodes:[*6*7*35*36*37_355066470,496,51650,55927196,7257,3442517][*1_90421][*1_91687][*1_25944][*3_1220314][*3_23436]Active Nodes:[*6_382836,18,13321770,735072179,924069,169312921]
	//Needs to create token of data: 1.Complete Roots: 6,8. Active Roots: 0,0. Filtered Roots: 0,0. Filtered Trans: 0,0. Complete Transactions: 0,0 .Active Transactions: 0,0
		
	public NSAFileHeader(String header) throws Exception{
		// Everything up to the first '>' is a prefix and is discarded.
		header = header.substring(header.indexOf('>')+1);
		//This should be done only because the using of the same delimiter that is used to split by. need to avoid this. 
		//It should be better to have other delimiter, i.e. "_" instead of space!
		header = changeLineDelimiter(header);
		StringTokenizer st = new StringTokenizer(header,",");
		// Exactly six tokens are required; anything else throws.
		if (st.countTokens()!=NUM_OF_TOK_IN_HEADER)
			throw new Exception("Illegal header format - "+header);
		//Start to read tokens
		String values;
		String [] temp;
		//read complete roots
		values = st.nextToken().split(":")[1].substring(1); //1 as the last index since there is always space
		if (values.equalsIgnoreCase("N/A")){
			this.completeRootStart=-1;
			this.completeRootEnd=-1;
		}else if (values.indexOf('-')==-1){ //Single complete trans
			this.completeRootStart=Long.parseLong(values);
			this.completeRootEnd=this.completeRootStart;
		}else{
			temp = values.split("-");
			this.completeRootStart=Long.parseLong(temp[0]);
			this.completeRootEnd=Long.parseLong(temp[1]);
		}
		
		values = st.nextToken().split(":")[1].substring(1); //1 as the last index since there is always space
		if (values.equalsIgnoreCase("N/A")){
			this.activeRootStart=-1;
			this.activeRootEnd=-1;
		}else if (values.indexOf('-')==-1){ //Single active trans			
			this.activeRootStart=Long.parseLong(values);
			this.activeRootEnd=this.activeRootStart;
		}else{
			temp = values.split("-");
			this.activeRootStart=Long.parseLong(temp[0]);
			this.activeRootEnd=Long.parseLong(temp[1]);
		}
		
		values = st.nextToken().split(":")[1].substring(1); //1 as the last index since there is always space
		if (values.equalsIgnoreCase("N/A")){
			this.filteredRoots=-1;
		}else{
			this.filteredRoots=Long.parseLong(values);
		}
		
		values = st.nextToken().split(":")[1].substring(1); //1 as the last index since there is always space
		if (values.equalsIgnoreCase("N/A")){
			this.filteredNodes=-1;
		}else{
			this.filteredNodes=Long.parseLong(values);
		}
		values = st.nextToken().split(":")[1].substring(1); //1 as the last index since there is always space
		// Environment numbers and node positions come from the same token; positions also include
		// the environment numbers, since the tokenizer below splits on '*' and '_'.
		completeNodeEnvironmentPos = parseHeaderEnvLineNumbers(values);
		completeNodePos = parseHeaderNodesLineNumbers(values);
		//Now read the last token
		values = st.nextToken().split(":")[1].substring(1); //1 as the last index since there is always space
		activeNodeEnvironmentPos = parseHeaderEnvLineNumbers(values);
		activeNodePos = parseHeaderNodesLineNumbers(values);
	}
	
	private String changeLineDelimiter(String header){
		String temp;
		String newHeader;
		int index1 = header.indexOf("[");
		int index2 = header.indexOf("]");
		if(index1 == -1)
			return header;
		newHeader = header.substring(0,index1);
		// Keeps the brackets; only commas inside change.
		temp = header.substring(index1,index2+1);
		//changing the delimiter - ',' to '_'
		newHeader+=temp.replaceAll(",", "_");
		//Step 2:
		String temp2 = header.substring(index2+1);
		//repeat process..
		index1 = temp2.indexOf("[");
		index2 = temp2.indexOf("]");
		// Only one bracketed group: the remainder is appended unchanged.
		if(index1 == -1)
			return newHeader+temp2;
		newHeader+=temp2.substring(0,index1);
		//add the word!
		temp = temp2.substring(index1,index2+1);
		newHeader+=temp.replaceAll(",", "_");
		return newHeader+changeLineDelimiter(temp2.substring(index2+1));
	}

	
	//asuming we have format of complete roots: *6*7 and it means the nodes can be in env 6 or/and 7
	private List<Long> parseHeaderEnvLineNumbers(String lineNums){
		List<Long> lineNumbers = new ArrayList<Long>();
		if (lineNums.contains("N/A"))
			return lineNumbers;
		
		//need to get i.e.: *6_355066470,496,51650,55927196,7257,3442517][*1_90421][*1_91687][*1_25944][*3_1220314][*3_23436]
		//so i will get env positions
		Matcher matcher = ENVIRONMENT_POSITION_PATTERN.matcher(lineNums);
		while(matcher.find()){
			lineNumbers.add(Long.parseLong(matcher.group().substring(1)));
		}
	
		
		return lineNumbers;
	}
	//the method will return the node position where the environment starts: for example-> *1_355066470 . it means env 1 starts from position 355066470
	private List<Long> parseHeaderNodesLineNumbers(String lineNums){
		ArrayList<Long> lineNumbers = new ArrayList<Long>();
		if (lineNums.contains("N/A"))
			return lineNumbers;
		StringTokenizer st;
		//need to get i.e.: [*1_90421][*1_91687][*1_25944][*3_1220314][*3_23436]
		//so i will get node positions
		st = new StringTokenizer(lineNums,"[*_]");
		while(st.hasMoreElements()){
			lineNumbers.add(Long.parseLong(st.nextToken()));
		}
		return lineNumbers;
	}

	@Override
	public String toString(){
		return "completeRootStart ["+completeRootStart+"] completeRootEnd ["+completeRootEnd+"] activeRootStart ["+activeRootStart+"] activeRootEnd ["+activeRootEnd+"] filteredRoots ["+filteredRoots+"] filteredNodes ["+filteredNodes+"] completeNodePos ["+completeNodePos+"] activeNodePos ["+activeNodePos;
	}
	
	public long getCompleteRootStart() {
		return completeRootStart;
	}
	
	public long getActiveRootStart() {
		return activeRootStart;
	}
	
	public long getFilteredRoots() {
		return filteredRoots;
	}
	
	public List<Long> getCompleteNodePos() {
		return completeNodePos;
	}
	
	public List<Long> getActiveNodePos() {
		return activeNodePos;
	}

	public static void main(String[] args) throws Exception{
	}

}
