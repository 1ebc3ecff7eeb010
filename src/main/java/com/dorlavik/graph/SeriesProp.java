package com.dorlavik.graph;

import java.awt.Color;

/**
 * Class SeriesProp is graphical properties of series<br>
 * Color, X0, Xdelta, Y-Max, Y-Min
 */
public class SeriesProp {
	/**
	 * Data is stored as given by setData, so later changes by the caller show through.
	 */
	private double[] Data;
	private String name;
	/**
	 * -1 means unspecified, 0 histogram, 1 graph.
	 */
	private byte graphType = -1;	// histogram | graph | unspecified
	/**
	 * NaN marks a range or axis value that has not been set.
	 */
	private double x0 = Double.NaN, xDelta = Double.NaN;
	private double hXMin = Double.NaN, hXMax = Double.NaN, hYMin = Double.NaN,
			hYMax = Double.NaN;
	private int graphColor = 0xc0c0c0;
	private int graphLineColor = 0x000000;
	private int graphAlphaColor = 255;
	private int graphAlphaLineColor = 255;
    
	public SeriesProp(String seriesName) {
		name = seriesName;
	}
	public String getName() {
		return name;
	}
	public void setName(String seriesName) {
		name = seriesName;
	}
	public double getHXMin() {
		return this.hXMin;
	}
	public void setHXMin(double hXMin) {
		this.hXMin = hXMin;
	}
	/**
	 * A null string leaves the value unchanged, and an unparseable one falls back to a default:
	 * 0.0 for minima and x0, 1.0 for maxima and xDelta.
	 */
	public void setHXMin(String hXMin) {
		try {
			if(hXMin != null)
			  this.hXMin = Double.parseDouble(hXMin);
		} catch (NumberFormatException e) {
			this.hXMin = 0.0;
		}
	}
	public double getHXMax() {
		return this.hXMax;
	}
	public void setHXMax(double hXMax) {
		this.hXMax = hXMax;
	}
	public void setHXMax(String hXMax) {
		try {
			if(hXMax != null)
			  this.hXMax = Double.parseDouble(hXMax);
		} catch (NumberFormatException e) {
			this.hXMax = 1.0;
		}
	}
	public double getHYMin() {
		return this.hYMin;
	}
	public void setHYMin(double hYMin) {
		this.hYMin = hYMin;
	}
	public void setHYMin(String hYMin) {
		try {
			if(hYMin != null)
			  this.hYMin = Double.parseDouble(hYMin);
		} catch (NumberFormatException e) {
			this.hYMin = 0.0;
		}
	}
	public double getHYMax() {
		return this.hYMax;
	}
	public void setHYMax(double hYMax) {
		this.hYMax = hYMax;
	}
	public void setHYMax(String hYMax) {
		try {
			if(hYMax != null)
			  this.hYMax = Double.parseDouble(hYMax);
		} catch (NumberFormatException e) {
			this.hYMax = 1.0;
		}
	}
	public double getX0() {
		return this.x0;
	}
	public void setX0(double x0) {
		this.x0 = x0;
	}
	public void setX0(String x0) {
		try {
			if(x0 != null)
			  this.x0 = Double.parseDouble(x0);
		} catch (NumberFormatException e) {
			this.x0 = 0.0;
		}
	}
	public double getXDelta() {
		return xDelta;
	}
	public void setXDelta(double xDelta) {
		this.xDelta = xDelta;
	}
	public void setXDelta(String xDelta) {
		try {
			if(xDelta != null)
			  this.xDelta = Double.parseDouble(xDelta);
		} catch (NumberFormatException e) {
			this.xDelta = 1.0;
		}
	}
	public void setAlphaGraphLineColor(int color)
	{
		graphAlphaLineColor = color;
	}
	public int getAlphaGraphLineColor()
	{
		return graphAlphaLineColor;
	}
	public void setAlphaGraphColor(int color)
	{
		graphAlphaColor = color;
	}
	public int getAlphaGraphColor()
	{
		return graphAlphaColor;
	}
	public int getGraphColor() {
		return graphColor;
	}
	/**Sets the color of series. color specified is a number in 0xAARRGGBB form (alpha channel first).
	 * An alpha of 00 is treated as opaque.
	 * */
	public void setGraphColor(String color) {
		try {
			if(color != null)
			{
				// Long.decode accepts 0x, # or a leading 0 for octal. intValue keeps the low 32
				// bits, so values above 0x7fffffff such as 0xff00ff00 still work. Unparseable
				// strings are silently ignored.
				Color c = new Color((int)(((Long)Long.decode(color)).intValue()), true);
				graphColor = c.getRGB();
				graphAlphaColor = c.getAlpha();
				// A value without an alpha byte, such as 0xff0000, decodes with alpha 0 and
				// becomes opaque. graphColor itself keeps the decoded alpha byte.
				if(graphAlphaColor == 0)
					graphAlphaColor = 255;
			}
		} catch (NumberFormatException nfe) {
		}
	}
	/**Sets the color of series. color specified is Java Color
	 * */
	public void setGraphColor(Color color) 
	{
			if(color == null)
				return;
			// Unlike the string form, an alpha of 0 is kept here.
			graphColor = color.getRGB();
			graphAlphaColor = color.getAlpha();
	}
	
	public int getGraphLineColor() {
		return graphLineColor;
	}
	/**Sets the color of line. color specified is a number in 0xAARRGGBB form (alpha channel first).
	 * An alpha of 00 is treated as opaque.
	 * */
	public void setGraphLineColor(String color) {
		try {
			if(color != null)
			{
				Color c = new Color((int)(((Long)Long.decode(color)).intValue()), true);
				graphLineColor = c.getRGB();
				graphAlphaLineColor = c.getAlpha();
				if(graphAlphaLineColor == 0)
					graphAlphaLineColor = 255;
			}
		} catch (NumberFormatException nfe) {
		}
	}
	/**Sets the color of line. color specified is Java Color
	 * */
	public void setGraphLineColor(Color color) 
	{
		if(color == null)
			return;
		graphLineColor = color.getRGB();
		graphAlphaLineColor = color.getAlpha();
}
	
	public byte getGraphType() {
		return graphType;
	}
	public void setGraphType(byte type) {
		graphType = type;
	}
	public void setGraphType(String type) {
		if (type == null)
			return;
		if ("histogram".equals(type))
			graphType = 0;
		else if ("graph".equals(type))
			graphType = 1;
		else {
			try {
			  // Numbers are cast to byte, so 300 is stored as 44.
			  graphType = (byte)Integer.parseInt(type);
			} catch(NumberFormatException nfe) {}
		}
	}
	
	/**
	 * Retrieve the y values of the series
	 * @return the y values of the series
	 */
	public double[] getData() {
		return Data;
	}
	/**
	 * Set the y values of the series
	 * @param Data
	 *            the y values of the series
	 */
	public void setData(double[] Data) {
		this.Data = Data;
	}
	public void assignData(Double[] yValues) {
		// Null becomes an empty array. A null element throws NullPointerException during unboxing.
		if(yValues == null)
			Data = new double[0];
		else
		{
			Data = new double[yValues.length];
			for (int i = 0; i < Data.length; i++)
				Data[i] = yValues[i].doubleValue();
		}
	}
}
