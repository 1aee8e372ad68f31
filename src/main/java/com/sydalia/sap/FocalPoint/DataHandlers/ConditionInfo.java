/*
 * Models one comparison between a left and a right operand under a normalized operator, parsed
 * from an XML predicate element. setOperation maps mnemonic or symbolic operators to one canonical
 * form, and isPRES and isIgnorable then classify the condition from that operator and the
 * operands' logical names. Two ignore flags are set from outside through setters and read back by
 * callers, and createCopy duplicates the operands through Utils.createCopySimple.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.Dump;
import com.sydalia.sap.FocalPoint.Dumpable;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import org.jdom.Element;

public class ConditionInfo implements Dumpable,InfoObject
{
	
	/**
	 * Defaults to "=" from the constructor and stays so when the op attribute is absent.
	 */
	private String m_Operation;
	private OperandInfo m_LeftOperand;
	private OperandInfo m_RightOperand;
	private boolean m_ignoredByFormatters = false;
	private boolean m_ignore_because_PRES = false;
	/**
	 * Set only when the replace-params attribute equals TRUE ignoring case.
	 */
	private boolean m_translateParams = false;

	public InfoObject createCopy()
	{
		ConditionInfo Cloned = new ConditionInfo();
		
		Cloned.m_Operation = Utils.createCopyString(m_Operation);
		Cloned.m_LeftOperand = (OperandInfo)Utils.createCopySimple(m_LeftOperand);
		Cloned.m_RightOperand = (OperandInfo)Utils.createCopySimple(m_RightOperand);
		Cloned.m_translateParams = m_translateParams;
		
		return Cloned;
	}
	
	public OperandInfo getLeftOperand(){return m_LeftOperand;}
	public OperandInfo getRightOperand(){return m_RightOperand;}
	public String getOperation(){return m_Operation;}
	public boolean getIgnoreByFormatters(){return m_ignoredByFormatters;}
	public boolean translateParams(){return m_translateParams;}

	public void setIgnoreByFormatters(boolean ignore){m_ignoredByFormatters = ignore;}
	public void setLeftOperand(OperandInfo Op){m_LeftOperand = Op;}
	public void setRightOperand(OperandInfo Op){m_RightOperand = Op;}
	public void setIgnoreBecausePRES(boolean b_pres){m_ignore_because_PRES = b_pres;}
	public boolean getIgnoreBecausePRES(){ return m_ignore_because_PRES;}

	public ConditionInfo(){m_Operation = "=";m_ignoredByFormatters = false; }

	/**
	 * Matching ignores case: "GE" and ">=" both become ">=", and "nlk" becomes "not like".
	 * Unmatched text is stored unchanged, which is how the outer-join signs reach isPRES.
	 */
	public void setOperation(String operation)
	{
		if( (operation.compareToIgnoreCase("eq") == 0) || (operation.compareToIgnoreCase("=") == 0) )
			m_Operation = "=";
		else if( (operation.compareToIgnoreCase("neq") == 0) || (operation.compareToIgnoreCase("<>") == 0) )
			m_Operation = "<>";
		else if( (operation.compareToIgnoreCase("gt") == 0) || (operation.compareToIgnoreCase(">") == 0) )
			m_Operation = ">";
		else if( (operation.compareToIgnoreCase("ge") == 0) || (operation.compareToIgnoreCase(">=") == 0) )
			m_Operation = ">=";
		else if( (operation.compareToIgnoreCase("lt") == 0) || (operation.compareToIgnoreCase("<") == 0) )
			m_Operation = "<";
		else if( (operation.compareToIgnoreCase("le") == 0) || (operation.compareToIgnoreCase("<=") == 0) )
			m_Operation = "<=";
		else if( (operation.compareToIgnoreCase("lk") == 0) || (operation.compareToIgnoreCase("like") == 0) )
			m_Operation = "like";
		else if( (operation.compareToIgnoreCase("nlk") == 0) || (operation.compareToIgnoreCase("not like") == 0) )
			m_Operation = "not like";
		else if( (operation.compareToIgnoreCase("in") == 0) || (operation.compareToIgnoreCase("in") == 0) )
			m_Operation = "in";
		else if( (operation.compareToIgnoreCase("nin") == 0) || (operation.compareToIgnoreCase("not in") == 0) )
			m_Operation = "not in";
		else
			m_Operation = operation;
	}
	
	/**
	 * Right is parsed before left, and left is parsed only when right exists. If either side is
	 * missing, the element is logged and error 25121 is thrown, but replace-params is still read
	 * first.
	 */
	public void parseFromXML(Element CondXML) throws FocalPointException
	{
		String op = CondXML.getAttributeValue("op");
		if( op != null )
			setOperation(op);

		boolean isValid = true;
		Element Operand = CondXML.getChild("right");
		if( Operand != null )
		{
			m_RightOperand = new OperandInfo();
			m_RightOperand.parseFromXML(Operand);
		}
		else
			isValid = false;

		Operand = CondXML.getChild("left");
		if( isValid && Operand != null)
		{
			m_LeftOperand = new OperandInfo();
			m_LeftOperand.parseFromXML(Operand);
		}
		else
			isValid = false;

		String val = CondXML.getAttributeValue(Constants.TAG_REPLACE_PARAMS);
		if( val != null && val.equalsIgnoreCase(Constants.TRUE) )
			m_translateParams = true;

		if( !isValid  )
		{
			ISLogger.writeLogString(Level.SEVERE,ISLogger.getLogString(25121L));
			ISLogger.writeLogXML(Level.SEVERE,CondXML,null,true);
			throw FocalPointException.createException(25121);
		}
	}
	
	/**
	 * Returns false when either operand has no logical name. Otherwise it returns true if either
	 * name is "all", or if one name is "26" and the other "WORK_TYPE" in either order, all
	 * compared ignoring case; for example left WORK_TYPE and right 26 gives true.
	 */
	public boolean isIgnorable()
	{
		boolean rc = false;
		
		if( getLeftOperand().getLogName() == null ||
		getRightOperand().getLogName() == null )
			return false;
		
		if( getLeftOperand().getLogName().equalsIgnoreCase("all") ||
		    getRightOperand().getLogName().equalsIgnoreCase("all"))
				rc = true;
		
		if( (getLeftOperand().getLogName().equalsIgnoreCase("26") || 
		     getRightOperand().getLogName().equalsIgnoreCase("26")) &&
		    (getLeftOperand().getLogName().equalsIgnoreCase("WORK_TYPE") ||
		     getRightOperand().getLogName().equalsIgnoreCase("WORK_TYPE")))
				rc = true;

		return rc;
	}

	/**
	 * True when the operator is one of the two outer-join signs, which setOperation passes through
	 * unchanged.
	 */
	public boolean isPRES()
	{
		if( getOperation().equalsIgnoreCase(Constants.RIGHT_OUTER_JOIN_SIGN) ||
			getOperation().equalsIgnoreCase(Constants.LEFT_OUTER_JOIN_SIGN) )
			return true;
		else
			return false;
	}
	
	/**
	 * Both operands must be set before this is called.
	 */
	public String dump(int Indent)
	{
		String out = new String();
		String tmp = Dump.getIndentStr(Indent);
		
		out = out + tmp + "Condition: " +
			 "(oper)=" + Dump.str(m_Operation) + ", " + 
			 "(formatters-ignore)=" + Dump.bool(m_ignoredByFormatters) + "\n";
	
		// The simple and non-simple branches differ only in the spacing of the label.
		if( m_LeftOperand.isSimple() )
			out = out + tmp + "   Left:\n" + m_LeftOperand.dump(Indent+INDENTATION);
		else
			out = out + tmp + "   Left  :\n" + m_LeftOperand.dump(Indent+INDENTATION);
		if( m_RightOperand.isSimple() )
			out = out + tmp + "   Right:\n" + m_RightOperand.dump(Indent+INDENTATION);
		else
			out = out + tmp + "   Right :\n" + m_RightOperand.dump(Indent+INDENTATION);
		
		return out;
	}

}
