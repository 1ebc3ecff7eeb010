/*
 * Turns report text into XSL-FO markup. Parse splits the text on "!b" into at most three areas,
 * aligned left, centre and right in that order. Each Aligned expands its area's "!" escapes and
 * wraps non-empty text in a block. Result collects the areas and, in EndAdding, emits nothing, a
 * single block or a table. All Add calls must come before EndAdding, and toString works only after
 * it.
 */
package tools.xmlreport.substitutions;

import java.io.StringWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import tools.xmlreport.Utility;

public final class Unbanger {
	private Unbanger() {
	}

	public static String Parse(String report) {
		assert report != null;
		final List areas = new ArrayList(3);
		int start = 0;
		for (;;) {
			final int position = report.indexOf("!b", start);
			if (position == -1)
				break;
			// Pieces after the third are joined onto the third area with the separator dropped, so
			// "A!bB!bC!bD" gives areas A, B and CD.
			AddStringBuffer(areas, report.substring(start, position), 2);
			start = position + 2;
		}
		// The tail after the last "!b" is always added, so areas holds one to three entries.
		AddStringBuffer(areas, report.substring(start), 2);
		final Result r = new Result(areas.size());
		int alignment = -1;
		for (Iterator i = areas.iterator(); i.hasNext();)
			r.Add(new Aligned(i.next().toString(), ++alignment));
		r.EndAdding();
		return r.toString();
	}
	/**
	 * Adds s as a new entry while the list has at most n entries; after that, s is appended to
	 * entry n.
	 */
	private static void AddStringBuffer(List ls, String s, int n) {
		assert ls != null && s != null && n >= 0;
		if (ls.size() < n + 1)
			ls.add(new StringBuffer(s));
		else
			((StringBuffer)ls.get(n)).append(s);
	}
	/**
	 * A '!' followed by d or t inserts the current date or time, p or P inserts page-number
	 * markup, and c or l inserts the cell or link name. Any other character after '!' is kept, so
	 * "!!" gives "!", and a trailing lone '!' is dropped.
	 */
	private static String ParseSimpleDigrams(String s) {
		assert s != null;
		final StringBuffer sb = new StringBuffer();
		final int n = s.length();
		int i;
		char c;
		for (i = 0; i < n; i++)
			if ((c = s.charAt(i)) != '!')
				sb.append(c);
			else if (++i < n)
				switch (c = s.charAt(i)) {
				case 'd':
				case 't':
				case 'p':
				case 'P':
					// дата, время и номера страниц
					sb.append(c == 'd'
						? DateFormat.getDateInstance().format(new Date())
						: c == 't'
						? DateFormat.getTimeInstance().format(new Date())
						: c == 'p'
						? "<fo:page-number/>"
						: "<fo:page-number-citation ref-" + "id='_END'" + "/>");
					break;
				case 'c':
					// название ячейки
					sb.append(Utility.CELL_NAME.Get());
					break;
				case 'l':
					// название ссылки
					sb.append(Utility.LINK_NAME.Get());
					break;
				default:
					sb.append(c);
				}
		return sb.toString();
	}
	public static final class Result {
		private Result(int n) {
			assert 0 < n && n <= 3;
			areas = new ArrayList(n);
		}
		private void Add(Aligned a) {
			assert a != null && result == null;
			if (a.IsEmpty())
				++nEmpty;
			areas.add(a);
		}
		private void EndAdding() {
			assert !areas.isEmpty() && nEmpty <= 3 && result == null;
			// With two or more non-empty areas, the table gets one cell for each area, empty ones
			// included; "!bX" yields only a centred block.
			switch (areas.size() - nEmpty) {
			case 0:
				result = "";
				break;
			case 1:
				result = FindFirstNonEmpty();
				break;
			default:
				final StringBuffer sb = new StringBuffer(
					"<fo:table " +
					"table-layout='fixed' " +
					"border-collapse='collapse' " +
					"width='100%'>\n");
				for (int i = 0; i < 3; ++i)
					sb.append("<fo:table-column/>\n");
				sb.append("<fo:table-body><fo:table-row>\n");
				for (Iterator i = areas.iterator(); i.hasNext();)
					sb.append("<fo:table-cell>").append(i.next()).
						append("</fo:table-cell>\n");
				sb.append("</fo:table-row></fo:table-body></fo:table>\n");
				result = sb.toString();
			}
		}
		private String FindFirstNonEmpty() {
			assert 1 == areas.size() - nEmpty;
			for (Iterator i = areas.iterator(); i.hasNext();) {
				final Aligned a = (Aligned)i.next();
				if (!a.IsEmpty())
					return a.toString();
			}
			// Reached only if the assertion on the count of non-empty areas fails.
			throw new IllegalStateException();
		}
		public String toString() {
			assert null != result;
			return result;
		}
		private int nEmpty = 0;
		private final List areas;
		private String result;
	}
	private static final class Aligned {
		private Aligned(String s, int alignment) {
			assert s != null && 0 <= alignment && alignment < 3;
			final String r = ParseSimpleDigrams(s);
			// An area that expands to nothing becomes empty, and Result counts it through IsEmpty.
			if (r.length() == 0)
				product = "";
			else {
				final StringWriter sw = new StringWriter();
				sw.write("<fo:block text-align='");
				switch (alignment) {
				case 0: sw.write("left"); break;
				case 1: sw.write("center"); break;
				case 2: sw.write("right");
				}
				sw.write("'>");
				sw.write(r);
				sw.write("</fo:block>");
				product = sw.toString();
			}
		}
		public boolean IsEmpty() {
			return 0 == product.length();
		}
		public String toString() {
			return product;
		}
		private final String product;
	}
}
