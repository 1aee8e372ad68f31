/*
 * Combines the legend items of all subplots of a shared-domain XY plot into one legend, ordered by
 * legend shape height with the tallest first, and drops repeats. getLegendItems gathers the items
 * and arangeItems sorts them through a TreeSet of wrappers. The wrapper's compareTo supplies both
 * the order and the duplicate test.
 */
package com.sydalia.fs.repgen.jasper;

import java.util.Iterator;
import java.util.TreeSet;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;

/**
 * We want to arrange the legend items
 * keep them ordered according to the shape heights
 *
 */
public class ForeCombinedXYPlot extends CombinedDomainXYPlot {
		
	public ForeCombinedXYPlot(ValueAxis domainAxis) {
		super(domainAxis);
	}
	
	/** 
	 * Instead of bringing all items we keep them ordered in the list and drop duplicates
	 */
	public LegendItemCollection getLegendItems() { 
		 LegendItemCollection result = new LegendItemCollection();
		 if (getSubplots() != null) {
			 Iterator iterator = getSubplots().iterator();
			 while (iterator.hasNext()) {
				 XYPlot plot = (XYPlot) iterator.next();
				 LegendItemCollection more = plot.getLegendItems();
				 result.addAll(more);	        
			 }
		 }
		 return arangeItems(result);
	 
	}
	
	protected LegendItemCollection arangeItems(LegendItemCollection disordered) {
		// The TreeSet calls compareTo on each insert: a result of 0 marks the item as already
		// present so it is not added, and the rest go in by height; for example, shapes 10 and 6
		// high come out 10 then 6.
		TreeSet<LegendItemWrapper> sortedSet = new TreeSet<LegendItemWrapper>();
		Iterator<?> i = disordered.iterator();
		while (i.hasNext()) {
			sortedSet.add(new LegendItemWrapper((LegendItem) i.next()));
		}

		LegendItemCollection arranged = new LegendItemCollection();
	
		Iterator<LegendItemWrapper> i1 = sortedSet.iterator();
		while(i1.hasNext()) {
			LegendItemWrapper cItem = i1.next();
			arranged.add(cItem.getLegendItem());
		}
		return arranged;
	}
	
	static class LegendItemWrapper implements Comparable {
		private LegendItem m_item;
		
		LegendItemWrapper(LegendItem item) {
			this.m_item = item;
		}
		
		public int hashCode() {
			String hash = m_item.getFillPaint().hashCode()+" "+
						  m_item.getLabel()+" "+
						  m_item.getShape().getBounds().getHeight();
			return hash.hashCode();
		}

		public int compareTo(Object o2) {
			LegendItem i1 = m_item;
			LegendItem i2 = ((LegendItemWrapper)o2).getLegendItem();
			double h1 = i1.getShape().getBounds().getHeight();
			double h2 = i2.getShape().getBounds().getHeight();
			if (consideredDuplicates(i1,i2)) {
				return 0;
			}
			if(h1 > h2) {
				return -1;
			}else if(h1 < h2) {
				return 1;
			}else {
				// Equal heights that are not duplicates return 1, so the newly added item is
				// placed after the one already in the set.
				return 1;
			}	
		}
		
		public boolean equals(Object obj) {
			return compareTo(obj) == 0;
		}
		
		LegendItem getLegendItem() {
			return m_item;
		}
		
		/**
		 * Items count as duplicates when fill paint and label are both equal, regardless of shape
		 * height.
		 */
		boolean consideredDuplicates(LegendItem i1,LegendItem i2) {
			return i1.getFillPaint().equals(i2.getFillPaint()) && i1.getLabel().equals(i2.getLabel());
		}
	}
}
