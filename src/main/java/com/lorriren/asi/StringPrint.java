/*
 * Prints fixed-width text tables: a header framed by '=' rules, rows of '|'-separated centered
 * cells, and a closing rule.
 */
package com.lorriren.asi;

import java.io.PrintStream;

public class StringPrint {
	public enum Align {ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT};
	
	public static String dupString(String str, int repetition) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<repetition; i++) {
			sb.append(str);
		}
		return sb.toString();
	}
	
	public static void printFixedLength(final String str, final int length, final Align align, final PrintStream ps) {
		// If str is longer than length, nPadding is negative, dupString appends nothing and the
		// cell overflows its width.
		final int nPadding = length - str.length();
		StringBuilder sb = new StringBuilder();
		switch(align) {
		case ALIGN_LEFT: {
			sb.append(str);
			sb.append(dupString(" ", nPadding));
			break;
		}
		case ALIGN_CENTER: {
			// An odd pad puts the extra space on the right: "CPU" in 10 columns gets 3 spaces on
			// the left and 4 on the right.
			int lpad = nPadding/2;
			sb.append(dupString(" ", lpad));
			sb.append(str);
			sb.append(dupString(" ", nPadding - lpad));
			break;
		}
		case ALIGN_RIGHT: {
			sb.append(dupString(" ", nPadding));
			sb.append(str);
			break;
		}
		}
		ps.print(sb.toString());
	}
	
	public static void printTableHeader(final String[] header, final int[] cols,  final PrintStream ps ) {
		int len = 0;
		for(int col : cols) {
			len += col;
		}
		// Adds one character per column plus one for the closing '|': widths of 20 and five 10s
		// give 70 + 7 = 77.
		len += (cols.length + 1);
		ps.println(dupString("=", len));
		
		for(int i=0; i<header.length; i++) {
			ps.print('|');
			printFixedLength(header[i], cols[i], Align.ALIGN_CENTER, ps);
		}
		ps.println('|');
		ps.println(dupString("=", len));
	}
	
	public static void printEntry(final String[] vals, final int[] cols,  final PrintStream ps ) {
		// cols needs at least as many entries as vals.
		for(int i=0; i<vals.length; i++) {
			ps.print('|');
			printFixedLength(vals[i], cols[i], Align.ALIGN_CENTER, ps);
		}
		ps.println('|');
	}
	
	public static void printTableFooter(final int[] cols,  final PrintStream ps) {
		int len = 0;
		for(int col : cols) {
			len += col;
		}
		len += (cols.length + 1);
		ps.println(dupString("=", len));
	}
}
