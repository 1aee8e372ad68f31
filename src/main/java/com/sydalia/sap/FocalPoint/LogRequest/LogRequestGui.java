/*
 * Builds a frame that puts each JTable from CreateTable in its own tab, labeled Query 1, Query 2
 * and so on, inside one scroll pane. With a null array the frame has no content. The constructor
 * packs the frame and ends with it hidden. run, which LogRequest starts on a new thread, shows it,
 * and die hides it again.
 */
package com.sydalia.sap.FocalPoint.LogRequest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

/** 
 * Frame showing the result tables of a request, one tab per query
 */

@SuppressWarnings("serial")
public  class  LogRequestGui extends JFrame implements Runnable {
	private JEditorPane tablePane = new JEditorPane();
	private static boolean DEBUG = false;

	public LogRequestGui(String title, DefaultMutableTreeNode root, JTable[] table,Date start,Date end) {
		super(title);
		//Create the Editor Panes.
		tablePane.setBorder(BorderFactory.createLineBorder(Color.blue));
		tablePane.setEditable(false);

		//Create the scroll pane and add the Editor Pane to it.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setToolTipText("Every tab represents a query. Many queries form a multi query request");
		JScrollPane tableView = null;
		if(table != null){
			for (int i=0; i < table.length ;i++){
				// Tab labels count from 1, while the tooltip numbers count from 0.
				tabbedPane.addTab("Query " + (i+1), null, table[i],
				"Tub representing query #" +i); 

			}

			tableView = new JScrollPane(tabbedPane);
			
		}
	
		if (tableView != null) getContentPane().add(tableView, BorderLayout.CENTER);
		
		// The handler adds nothing, so only the frame's default close operation applies.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			}
		});

		//     Display the window.
		this.pack();
		this.setVisible(true);
		this.setVisible(false);

	}



	public void die(){
		this.setVisible(false);
	}

	public void run(){
		this.setVisible(true);
	}
	
}
