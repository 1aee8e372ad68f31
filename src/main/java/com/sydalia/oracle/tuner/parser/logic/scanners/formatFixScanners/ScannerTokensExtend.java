/*
 * Flushes a node's pending format replacers into the shared TokensFormatter when the scan reaches
 * that node. The node first takes the format info of its first replacer. Then every replacer is
 * passed to the formatter in list order, and the node's replacer list is reset afterwards.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.formatFixScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceExtendText;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatReplacerInfo;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;

import java.util.Iterator;
import java.util.List;

public class ScannerTokensExtend implements ScannerInterfaceStart 
{
   
	final TokensFormatter m_tokensFormatter;
	
	public ScannerTokensExtend (TokensFormatter tFormatter)
	{
		m_tokensFormatter = tFormatter;	
	}
	public void handleStartNode (ParserObject node) throws ParserException
	{
		extendTokens (node);		
	}


	
	private void extendTokens(InterfaceExtendText pObj)
	{
		List<FormatReplacerInfo> replacersList = pObj.getReplacers();
		// A node without a replacer list keeps its current format info and nothing is sent to the
		// formatter.
		if (replacersList == null)
			return;
		Iterator<FormatReplacerInfo> replacers = replacersList.iterator();
		boolean isFirst = true;
		while (replacers.hasNext())
		{
			FormatReplacerInfo replaceInfo = replacers.next();
			
			// the node takes the format info of the first replacer
			if (isFirst)
			{
				((ParserObject)pObj).setFormatInfo(replaceInfo.getExtendData().getFirstFormatInfo());
				isFirst = false;
			}
			m_tokensFormatter.replace(replaceInfo);
		}
		// The reset runs even when the list was empty, but not on the null return above.
		pObj.resetReplacerList();
	}
}
