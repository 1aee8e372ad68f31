package com.sydalia.javaperf.ixp.dataviews.classtree;

import com.sydalia.javaperf.ixp.interfaces.ISurveyData;
import com.sydalia.javaperf.ixp.service.Method;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class ClassTreeFactory {
	
	/**
	 * Adds the given Method to the list given as a parameter.
	 * 
	 * A branch is found or created for each piece of the class path, and the
	 * method is added as a leaf under the branch of its class.
	 * 
	 * @param existingTree - the list of top level branches, may be null
	 * @param method - the method to add
	 * @return the tree containing the method
	 */
	public List createClassTree(List existingTree, Method method) {
		/* Parse the class path pieces and build the tree */

		// In the unlikely scenario that the existing tree is null, we need to create a new one...
		if(existingTree == null) {
			// A new list is created and returned here, so callers that pass null must use the
			// return value to see the tree.
			existingTree = new ArrayList();
		}
		
		// Build a tree of branches based on the class path...
		ISurveyData classBranch = findBranchInListBasedOnName(null, existingTree, new StringTokenizer(method.getClassName(), "."));
		
		// The leaf node is where the actual method resides. Add this to the class branch...
		TreeLeaf leaf = new TreeLeaf(method, classBranch);
		// The leaf is always added, even if a leaf for the same method already hangs under this
		// branch, so adding one method twice gives two leaves.
		classBranch.getChildren().add(leaf);

		return existingTree;
	}
	
	/**
	 * Given the list to search, and the tokenizer of the classpath, 
	 * find (or create) the branch for each piece of the classpath and
	 * return the branch of the last piece.
	 * 
	 * @param parent - the branch the list belongs to, null for the top level
	 * @param branches - the list to search
	 * @param tok - the StringTokenizer of the classpath
	 * @return ISurveyData the found item
	 */
	private ISurveyData findBranchInListBasedOnName(ISurveyData parent, List branches, StringTokenizer tok) {
		ISurveyData branch = null;
		// The class name must have at least one piece; an empty class name makes nextToken throw
		// NoSuchElementException.
		String branchName = tok.nextToken();
		
		// This only prints to standard error and does not change how the branch is found or built.
		if(branchName.equals("ejb20")) {
			System.err.println("true");
		}
		
		// Search for the appropriate branch within the existing branches
		branch = branchesContainsBranch(branches, branchName);

		// If the branch was not found, create one and store it in the list...
		if(branch == null) {
			// If the parent is null, this creates the top most parent node...
			if(parent != null) {
				// The internal name joins the parent's internal name with a dot, so for "a.b.C"
				// the branch for C gets "a.b.C", which also serves as its unique id.
				branch = new TreeBranch(branchName, parent.getInternalName() + "." + branchName);
				branch.setParent(parent);
			} else {
				branch = new TreeBranch(branchName, branchName);
			}
			
			// The new branch is added to the list being searched, so the next method in the same
			// package finds it instead of creating a second one.
			branches.add(branch);
		} 
		
		// Now, if there are more branches, continue the recursion...
		if(tok.hasMoreTokens()) {
			// Recursion descends one piece per call, so a class "a.b.C" makes three calls and
			// returns the branch for C.
			branch = findBranchInListBasedOnName(branch, branch.getChildren(), tok);
		}
		
		return branch;
	}
	
	/**
	 * 
	 * @param branches - the list to search
	 * @param branchName - the name to compare
	 * @return ISurveyData if the list contains the branch name as the ISurveyData#getDisplayName()
	 */
	private ISurveyData branchesContainsBranch(List branches, String branchName) {
		// A linear search by display name; the first match wins, and a leaf whose method name
		// equals a package piece would also match.
		Iterator iter = branches.iterator();
		ISurveyData branch = null;
		
		while(iter.hasNext()) {
			ISurveyData data = (ISurveyData)iter.next();
			
			if(data.getDisplayName().equals(branchName)) {
				branch = data;
				break;
			}
		}

		return branch;
	}
}
