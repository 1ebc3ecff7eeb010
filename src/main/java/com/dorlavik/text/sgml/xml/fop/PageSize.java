/*
 * Describes one page format as a javax.print media name plus an orientation, and turns it into
 * XSL-FO page-width and page-height attributes in millimetres. The constructor resolves the name
 * by reflection on a MediaSizeName field, and width and height are swapped for landscape.
 * Equality, hashing and ordering use only the given field name and orientation, so an unknown name
 * that falls back to A4 stays distinct from "ISO_A4".
 */
package com.dorlavik.text.sgml.xml.fop;

import com.dorlavik.text.Strings;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Locale;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

public final class
PageSize
	implements Comparable
{
	/**
	 * A US default locale gives portrait NA_LETTER; any other locale gives portrait ISO_A4.
	 */
	public static final PageSize
	DEFAULT = new PageSize(
		Locale.getDefault().equals(Locale.US) ? "NA_LETTER" : "ISO_A4",
		"P"
	);

	private final MediaSize size;
	private final MediaSizeName name;
	private final String fieldName;
	private final boolean isLandscape;

	private
	PageSize(String field, String orientation)
	{
		assert
			field != null &&
			orientation != null
		;

		fieldName = field;
		// Only a string starting with a capital "L", such as "L" or "Landscape", means landscape;
		// "l" or anything else means portrait.
		isLandscape = orientation.startsWith("L");
		MediaSizeName msn;

		try {
			// The name must match a public static MediaSizeName field, e.g. "ISO_A4". Any
			// reflection failure or bad cast drops to the catch.
			msn = (MediaSizeName) MediaSizeName.class.getField(fieldName).get(null);
		} catch (Exception x) {
			msn = MediaSizeName.ISO_A4;
			FopUtility.GetDorlavikLogger().error(
				"(PageSize) Unknown media size name '" + fieldName +
				"', '" +
				msn +
				"' will be used."
			);
		}

		name = msn;
		size = MediaSize.getMediaSizeForName(msn);
	}

	public static PageSize
	Create(String f, String o)
	{ return f != null ? new PageSize(f, o) : DEFAULT; }

	private float
	GetWidthOrHeight(boolean isWidth)
	{
		// 1000 = MediaSize.MM, i.e. result in millimeters
		return isWidth ? size.getX(1000) : size.getY(1000);
	}

	public boolean
	IsLandscape()
	{ return isLandscape; }

	public String
	GetName()
	{ return fieldName; }

	public String
	GetOrientation()
	{ return isLandscape ? "L" : "P"; }

	public float
	GetWidth()
	{ return GetWidthOrHeight(!isLandscape); }

	public float
	GetHeight()
	{ return GetWidthOrHeight(isLandscape); }

	public String
	toString()
	{ return GetName() + "." + GetOrientation(); }

	public int
	compareTo(Object o)
	{
		PageSize ps = (PageSize) o;

		int i = fieldName.compareTo(ps.fieldName);
		if (i != 0)
			return i;

		if (isLandscape == ps.isLandscape)
			return 0;
		// For the same name, portrait orders before landscape.
		return !isLandscape ? -1 : 1; // Landscape sorts after Portrait
	}

	public boolean
	equals(Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof PageSize))
			return false;

		PageSize p = (PageSize) o;
		return
			fieldName.equals(p.fieldName) &&
			isLandscape == p.isLandscape
		;
	}

	public int
	hashCode()
	{
		int h = 17;

		h = 37 * h + fieldName.hashCode();
		// Portrait adds 1 and landscape adds 0, so the two orientations of one name hash
		// differently.
		h = 37 * h + (isLandscape ? 0 : 1);

		return h;
	}

	public String
	MakeFOString()
	{
	
		StringWriter sw = new StringWriter();

		try {
			FopUtility.WriteAttribute(sw, FopUtility.PAGE_WIDTH_ATTRIBUTE, GetWidth() + "mm");
			FopUtility.WriteAttribute(sw, FopUtility.PAGE_HEIGHT_ATTRIBUTE, GetHeight() + "mm");
		} catch (IOException x) { } // StringWriter never throws it

		return sw.toString();
	}

	public String
	MakeDisplayableName()
	{
		StringBuffer sb = new StringBuffer();

		// Each underscore-separated part is prefixed with a space, so the result starts with a
		// space. Only parts longer than three characters go through Strings.Capitalize: for
		// "NA_LETTER", "NA" is kept as is and "LETTER" is capitalized.
		for (Iterator i = Strings.Split(fieldName, "_").iterator(); i.hasNext(); )
		{
			String s = (String) i.next();
			sb
				.append(" ")
				.append(s.length() > 3 ? Strings.Capitalize(s) : s)
			;
		}

		if (isLandscape)
			sb.append(" Landscape");

		return sb.toString();
	}

}
