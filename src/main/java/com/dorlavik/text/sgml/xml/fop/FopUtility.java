package com.dorlavik.text.sgml.xml.fop;

import tornetro.ASysException;

import com.dorlavik.text.FileType;
import com.dorlavik.text.sgml.xml.XmlUtility;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.avalon.framework.logger.Logger;
import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.SVGConstants;
import org.apache.batik.util.XMLConstants;
import org.apache.fop.apps.Driver;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FormattingResults;
import org.apache.fop.apps.Options;
import org.apache.fop.configuration.Configuration;
import org.apache.fop.datatypes.FixedLength;
import org.apache.fop.messaging.MessageHandler;
import org.apache.fop.render.Renderer;
import org.apache.fop.viewer.Translator;
import org.w3c.dom.svg.SVGDocument;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class
FopUtility
	extends XmlUtility
	implements SVGConstants, XMLConstants
{
	static public final String FO_NAMESPACE = "http://www.w3.org/1999/XSL/Format";
	static public final String FO_PREFIX = "fo";

	static public final String SAX_ADAPTER_NAME = Driver.getParserClassName();

	static public final String PAGE_WIDTH_ATTRIBUTE = "page-width";
	static public final String PAGE_HEIGHT_ATTRIBUTE = "page-height";

	/**
	 * This value should be used as the <code>id</code> of a "phantom"
	 * resource for storing auxiliary information.
	 */

	static public final String END = "_END";

	/**
	 * This is the attribute for the "phantom" resource (see above) which value
	 * of its <code>id</code> is <code>{@link #END}</code>.
	 * It contains document or other abstract structure end
	 * (in contrast to text and other content).
	 */

	static public final String END_ID = "id='_END'";

	static public final FileType SVG_FILE_TYPE = new FileType("svg");

	/**
	 * One Driver and one XMLReader serve every call, so RenderDocument is synchronized and resets
	 * the driver after each use.
	 */
	private static final Driver driver = new Driver();
	private static XMLReader xreader;

	private final static Logger
	fopLogger = CreateLogger("fopInfo", 1),
	dorlavikLogger = CreateLogger("dorlavikWarn", 2),
	debugLogger = CreateLogger("dorlavikDebug", 0);

	/**
	 * Runs after the logger fields above it. Moving it above them would hand null loggers to FOP
	 * and to InitUserConfig.
	 */
	static
	{
		// Draw SVG text as text rather than as strokes
		Configuration.put("strokeSVGText", new Boolean(false));

		MessageHandler.setScreenLogger(fopLogger);
		driver.setLogger(fopLogger);

		InitUserConfig();

		try {
			xreader = XmlUtility.CreateSaxParser().getXMLReader();
		} catch (SAXException x) { throw new Error(x); } // can never occur
	}

	protected
	FopUtility()
	{
	}

	// Implement by extending AbstractDocumentContext to handle output!

	static public interface IDocumentContext
		extends XmlUtility.IReaderSource
	{

	public Renderer
	GetRenderer();

	public OutputStream
	GetOutputStream();

	/**
	 * Should return corrected version of {@link #GetReader input document}
	 * after first renderer crash.
	 *
	 * @throws IOException if impossible to recover.
	 * @see #END
	 */

	public Reader
	GetEmergencyReader(FOPException x)
		throws IOException;

	public void
	StartRendering();

	public void
	EndRendering();

	}

	static public abstract class
	AbstractDocumentContext
		implements IDocumentContext
	{

	public void
	StartRendering()
	{
	}

	public void
	EndRendering()
	{
	}

	public OutputStream
	GetOutputStream()
	{
		return null;
	}

	public Reader
	GetEmergencyReader(FOPException x)
		throws IOException
	{
		throw new IOException();
	}

	}

	/**
	 * Renders the document; on a FOP failure retries once with the
	 * {@link IDocumentContext#GetEmergencyReader(FOPException) emergency reader}.
	 *
	 * @throws ASysException if the second attempt fails as well.
	 */

	static public synchronized FormattingResults
	RenderDocument(IDocumentContext ctx)
		throws IOException
	{
		assert ctx != null;

		try {
			return Render(ctx, null);
		} catch (FOPException x) {
			driver.reset();  // remove previous settings
			try {
				// The retry passes the first failure to the context. If GetEmergencyReader throws
				// IOException, as the AbstractDocumentContext default does, that IOException
				// leaves this method instead.
				return Render(ctx, x);
			} catch (FOPException x2) {
				throw new ASysException(x2);
			}
		} finally {
			driver.reset();
		}

	}

	private static FormattingResults
	Render(IDocumentContext ctx, FOPException x)
		throws FOPException, IOException
	{
		assert ctx != null;

		// These are set again on every attempt, because a retry follows driver.reset().
		driver.setOutputStream(ctx.GetOutputStream());
		driver.setRenderer(ctx.GetRenderer());

		// Runs once per attempt, so a failed first attempt calls StartRendering and EndRendering
		// twice.
		ctx.StartRendering();
		try {
			// The reader is fetched inside the try, so EndRendering still runs when
			// GetEmergencyReader throws.
			driver.render(
				xreader,
				new InputSource(x == null ? ctx.GetReader() : ctx.GetEmergencyReader(x))
			);
		}
		finally {
			ctx.EndRendering();
		}

		return driver.getResults();
	}

	public static SVGDocument
	ParseSvg(IReaderSource rs)
		throws IOException
	{
		return new SAXSVGDocumentFactory(SAX_ADAPTER_NAME)
				.createSVGDocument("http://www.w3.org/2000/svg", rs.GetReader()
		);
	}

	private static Logger
	CreateLogger(String key, int verbosity)
	{
		// Verbosity is the ConsoleLogger level (0 debug, 1 info, 2 warn); messages below that
		// level are dropped.
		return new ConsoleLogger(verbosity);
	}

	private static void
	InitUserConfig()
	{

		// Without the property FOP keeps its built-in configuration, and class loading goes on
		// after only a warning.
		String cfgName = System.getProperty("fop.userconfig");
		if (cfgName == null)
			GetDorlavikLogger().warn(
				"(FopUtility) System property 'fop.userconfig' is not defined." +
				"\nFOP user configuration not set."
			);
		else
			try {
				// Built only for its side effect of loading the file. A load failure is printed,
				// not thrown.
				new Options(new File(cfgName));
			} catch (FOPException x) {
				x.printStackTrace();
			}
	}

	public static Logger
	GetDorlavikLogger()
	{
		return dorlavikLogger;
	}

	public static Logger
	GetDebugLogger()
	{
		return debugLogger;
	}

	/**
	 * Converts a length in the given units, e.g. <code>3 cm</code>, to
	 * {@link org.apache.fop.datatypes.FixedLength millipoints}.
	 *
	 * @param units e.g. "mm".
	 */

	static public int
	UnitsToMillipoints(double n, String units)
	{

	assert units != null;
	return new FixedLength(n, units).mvalue();

	}

	/**
	 * Converts measure from {@link org.apache.fop.datatypes.FixedLength
	 * millipoints} to fop units.
	 *
	 * <pre>x = UnitsToMillipoints(MillipointsToUnits(x))</pre>
	 *
	 * @param units e.g. "mm".
	 */

	static public double
	MillipointsToUnits(int m, String units)
	{
		assert units != null;
		// Divisors are millipoints per unit: 72000 per inch, 72000 / 2.54 = 28346.4567 per cm, a
		// tenth of that per mm, and 12000 per pica; px counts as one point. E.g. 85039 divided by
		// 28346.4567 gives about 3 cm.
		if (units.equals("in"))
			return m / 72000.0;
		if (units.equals("cm"))
			return m / 28346.4567;
		if (units.equals("mm"))
			return m / 2834.64567;
		if (units.equals("pt") || units.equals("px"))
			return m / 1000.0;
		if (units.equals("pc"))
			return m / 12000.0;
		throw new IllegalArgumentException("Unknown length unit '" + units + "'");
	}

	public static void
	SimplestHtmlToFOStream(Reader in, Writer out, boolean ignoreBreaks, String padding)
		throws IOException
	{
		new SimplestHtmlTranslator(in, out, ignoreBreaks, padding).Run();
	}

	/**
	 * This Translator returns keys unchanged and reports every key as found.
	 */
	public static final class DummyTranslator implements Translator
	{
		/**
		 * Keys pass through unchanged, so text is never translated.
		 */
		public String getString(String s) { return s; }
		public void setMissingEmphasized(boolean setting) {}
		public boolean isSourceFound() { return true; }
		public boolean contains(String s) { return true; }

	}

}
