package com.dorlavik;

// HTML tables of two columns (name, value) that Measure builds its results from. A cell shows a
// string as HTML only when it starts with "<html", so tableStart(true) puts that first.

import tornetro.lib.ATools;

public class HtmlTable {

    public static String tableStart(boolean html) {
        return (html ? "<html>" : "") + "<table border=\"1\" cellpadding=\"2\" cellspacing=\"0\">";
    }

    public static String tableFinish(boolean html) {
        return "</table>" + (html ? "</html>" : "");
    }

    /** A header row over both columns. */
    public static String tableRow2Cols(String title) {
        return "<tr><th colspan=\"2\">" + title + "</th></tr>";
    }

    public static String tableRow(String name, String value) {
        return "<tr><td>" + name + "</td><td align=\"right\">" + value + "</td></tr>";
    }

    public static String tableRow(String name, int value) {
        return tableRow(name, Integer.toString(value));
    }

    /** The value with the given number of decimals. */
    public static String tableRow(String name, double value, int digits) {
        return tableRow(name, ATools.toS(value, digits));
    }
}
