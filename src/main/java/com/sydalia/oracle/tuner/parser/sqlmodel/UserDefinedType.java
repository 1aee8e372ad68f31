/*
 * Represents a possibly qualified type name as an expression, kept as an ordered list of name
 * parts, each normalized when added. It can be built from a function call, taking the schema and
 * table prefixes when present and folding the name and arguments into one last part, or from a
 * column with an optional prefix table. getName strips each part and joins the parts with dots.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataExpression;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

import java.util.Iterator;

public class UserDefinedType extends Expression {
	private ModelList m_name;
	
	public UserDefinedType() {
		m_name = new ModelList();
	}
	
	public UserDefinedType(ExpressionFunction exp) {
		m_name = new ModelList();
		
		String name = exp.getSchemaName();
		if (name != null) {
			addPartName(name);
		}
		
		name = exp.getTableName();
		if (name != null) {
			addPartName(name);
		}
		
		name = exp.getName();
		// Arguments use their toString form joined by commas, so a call f with arguments a and b
		// becomes the single part f(a,b), and a call with no arguments becomes f().
		name = name + "(";
		Iterator iter = exp.getArgumentList().iterator();
		while (iter.hasNext()) {
			name = name + iter.next().toString();
			if (iter.hasNext()) {
				name = name + ",";
			}
		}
		name = name + ")";
		addPartName(name);
		
		setOffset(exp.getOffset());
	}
	
	public UserDefinedType(Column col) {
		m_name = new ModelList();
		
		Table t = col.getPrefixTable();
		if (t != null) {
			addPartName(t.getFullName());
		}
		addPartName(col.getName());
		
		setOffset(col.getOffset());		
	}

	public void addPartName(String partName) {
		m_name.addLast(StringManipulation.normalizeName(partName));
	}
	
	public String getName() {
		Iterator i = m_name.iterator();
		String r = "";
		while (i.hasNext()) {
			String part = (String) i.next();
			part = StringManipulation.getStrippedName(part);
			r += part;
			if (i.hasNext()) {
				r += '.';
			}
		}
		
		return r;
	}
	
	public String toString() {
		return getName();
	}

	protected Class getMyLogicDataType() {
		return LogicDataExpression.class;
	}

	public void scanExpressionAdition(int TABs, ModelScan scan) throws ParserException {}
	
	public void scanExpressionData(int TABs, ModelScan scan) throws ParserException {
		scanExpressionAdition(TABs, scan);
	}
}
