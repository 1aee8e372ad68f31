/*
 * Stand-in for com.klg.jclass.chart.data.JCXMLDataInterpreter of KL Group's JClass Chart (a commercial chart renderer that no Maven
 * registry serves). This is a plain stand-in, not the original: only the members the project
 * calls; it reads no chart data and its snapshots show only the chart background.
 */
package com.klg.jclass.chart.data;

/**
 * Reads chart data written as XML. This stand-in does not read it.
 */
public class JCXMLDataInterpreter {
}
