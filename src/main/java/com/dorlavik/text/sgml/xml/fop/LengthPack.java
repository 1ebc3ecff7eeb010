package com.dorlavik.text.sgml.xml.fop;

/**
 * Utility methods for storing units of measure of length (e.g. 'mm' and 'in')
 * in <code>double</code> number.
 *
 * <p>This encoding lets to treat units as high digits: the unit code is
 * stored as a multiple of <code>2^28</code> added to the value.
 */

public final class
LengthPack
{
	/**
	 * Unit codes are stored as multiples of <code>2^BIT_OFFSET</code>;
	 * {@link #UNITS} maps a code to the fop unit name.
	 */

	private static final int BIT_OFFSET = 28;
	private static final int RADIX = 1 << BIT_OFFSET;

	/**
	 * The array index is the unit code (0 pt ... 5 cm). Reordering it changes the meaning of
	 * numbers already encoded.
	 */
	private static final String[] UNITS
	= { "pt", "px", "pc", "in", "mm", "cm", };

	private final double value;
	private final int code;

	/**
	 * @param c code for valid unit.
	 */

	public
	LengthPack(double v, int c)
	{
		if (c >= UNITS.length)
			throw new IndexOutOfBoundsException("No unit for code " + c);
		value = v;
		code = c;
	}

	/**
	 * Returns value passed to constructor.
	 */

	public double
	getValue()
	{ return value; }

	public int
	getCode()
	{ return code; }

	/**
	 * E.g. 25.4 mm (code 4) encodes as 4 * 268435456 + 25.4 = 1073741849.4.
	 */
	public double
	encode()
	{ return encode(value, code); }

	public String
	getUnits()
	{ return UNITS[code]; }

	public String
	toString()
	{ return getValue() + getUnits(); }

	public LengthPack
	translate(int newCode)
	{
		// The conversion goes through whole millipoints, so the result is rounded to 1/1000 pt.
		return new LengthPack(
			FopUtility.MillipointsToUnits(
				FopUtility.UnitsToMillipoints(
					value,
					getUnits()
				),
				UNITS[newCode]
			),
			newCode
		);
	}

	/**
	 * @param c integer code for valid unit.
	 */

	static public double
	encode(double v, int c)
	{ return RADIX * c + v; }

	static public LengthPack
	decode(double n)
	{
		// Decodes correctly only for 0 <= value < 2^28. A negative value borrows from the code and
		// yields the preceding unit.
		double r = n / RADIX;
		double c = Math.floor(r);
		return new LengthPack(RADIX * (r - c), (int) c);
	}

	static public int
	decodeMillipoints(double n)
	{
		LengthPack p = decode(n);
		return FopUtility.UnitsToMillipoints(p.getValue(), p.getUnits());
	}

}
