/*
 * Copies one XSL-FO document, streamed through a SAX-driven engine, into a writer as a fragment to
 * be embedded in a larger document. Mode.Run builds a processor around a reader and a writer,
 * registers the mode's language for the XSL-FO namespace beside a plain copying language for SVG,
 * and runs it. Each language's StartElement, EndElement and Text callbacks decide what gets
 * written. The states they return mark where parsing is (root, page sequence, flow or end block)
 * and are tested with At. The languages build on each other: RepeatingLanguage copies everything,
 * FragmentLanguage renames page masters and adds the end marker, and ResizingFragmentLanguage
 * replaces page dimensions.
 */
package dorlavik.frame.print;

import com.dorlavik.text.sgml.xml.XmlUtility;
import com.dorlavik.text.sgml.xml.fop.FopUtility;
import com.dorlavik.text.sgml.xml.fop.PageSize;
import com.dorlavik.text.sgml.xml.minigun.IEnvironment;
import com.dorlavik.text.sgml.xml.minigun.IFlavor;
import com.dorlavik.text.sgml.xml.minigun.IFunction;
import com.dorlavik.text.sgml.xml.minigun.ILanguage;
import com.dorlavik.text.sgml.xml.minigun.ISaxEngine;
import com.dorlavik.text.sgml.xml.minigun.bases.AbstractEnvironment;
import com.dorlavik.text.sgml.xml.minigun.bases.AbstractProcessor;
import com.dorlavik.text.sgml.xml.minigun.bases.DefaultLanguage;
import com.dorlavik.text.sgml.xml.minigun.bases.DefaultState;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

import tools.xmlreport.Substitutions;

/**
 * Extracts a fragment from an FO document so that it can be embedded
 * into a summary document:
 * <ul>
 * <li>{@link FragmentProcessor.Mode#SIMPLE} - copies the content of the
 * root element, giving the page masters unique names; the last fragment
 * gets an end marker block (id '_END') at the end of each flow.
 * <li>{@link FragmentProcessor.Mode#RESIZING} - replaces the page
 * dimensions of each simple-page-master by the requested page size
 * and drops the end marker blocks of all fragments but the last.
 * <li>{@link FragmentProcessor.Mode#DEEP_STRIP} - copies only the
 * contents of the flows named 'xsl-region-body'.
 * </ul>
 *
 **/
public final class FragmentProcessor
    extends AbstractProcessor {

    /**
     * The way a fragment is extracted; each mode supplies its own
     * language for the XSL-FO namespace.
     */
    public abstract static class Mode {

        /**
         * Private, so the three constants below are the only modes.
         */
        private Mode() { }

        /**
         * A new processor is built on each call, so the master-name map and the flow state never
         * carry over between documents. Any exception, parse and write errors included, is printed
         * with its stack trace and not rethrown, so the caller goes on with whatever output was
         * written.
         */
        public final void Run(Reader reader, Writer writer, PageSize size, boolean isLast) {
            assert reader != null;
            try {
                FragmentProcessor fp = new FragmentProcessor(new SimpleEnvironment(reader, writer));
                fp.SetPrimaryLanguage(MakeLanguage(size, isLast, fp));
                fp.Run();
            } catch (java.lang.Exception x) {
                x.printStackTrace();
            }
        }

        abstract ILanguage MakeLanguage(PageSize size, boolean isLast, FragmentProcessor fp);

        public static final Mode SIMPLE = new Mode() {
            ILanguage MakeLanguage(PageSize size, boolean isLast, FragmentProcessor fp) {
                return new FragmentLanguage(fp, isLast);
            }
        };
        public static final Mode RESIZING = new Mode() {
            ILanguage MakeLanguage(PageSize size, boolean isLast, FragmentProcessor fp) {
                return new ResizingFragmentLanguage(fp, size, isLast);
            }
        };
        public static final Mode DEEP_STRIP = new Mode() {
            ILanguage MakeLanguage(PageSize size, boolean isLast, FragmentProcessor fp) {
                return new DeepStripLanguage(fp, isLast);
            }
        };
    }

    /**
     * Copies SVG elements unchanged. It is built with isLast false because it writes no end
     * marker; DeepStripLanguage switches it on only inside a body flow.
     */
    private final ILanguage svgLanguage = new RepeatingLanguage(this, false);

    private FragmentProcessor(IEnvironment e)
        throws java.lang.Exception {
        super(e);
        // SimpleEnvironment returns itself from CreateFlavor and hands out the Writer passed to
        // Run.
        SetWriter(flavor.GetWriter());
        engine.AddLanguage("http://www.w3.org/2000/svg", svgLanguage);
    }

    /**
     * Mode.Run calls this before fp.Run so that FO elements reach the mode's language.
     */
    private void SetPrimaryLanguage(ILanguage lang) {
        engine.AddLanguage("http://www.w3.org/1999/XSL/Format", lang);
    }

    /* Enables copying while inside a 'xsl-region-body' flow. */
    private static class FlowState
        implements ISaxEngine.IState {

        /**
         * Created when a body flow starts, so copying switches on at that point; Execute switches
         * copying and SVG output off again.
         */
        FlowState(DeepStripLanguage fl) {
            host = fl;
            host.SetSvgEnabled(true);
        }

        public void Execute() {
            host.SetSvgEnabled(false);
        }

        private final DeepStripLanguage host;
    }

    private static final class RootState
        extends DefaultState {

    }

    private static final class PageSequenceState
        extends DefaultState {

    }

    private static class DeepStripLanguage
        extends RepeatingLanguage {

        DeepStripLanguage(FragmentProcessor fp, boolean b) {
            super(fp, b);
        }

        void SetSvgEnabled(boolean b) {
            host.svgLanguage.SetEnabled(canRepeat = b);
        }

        public ISaxEngine.IState StartElement(String s)
            throws SAXException {

            // The root, page-sequence and flow tags are never copied; they only advance the marker
            // state, so the body content lands in the output without its wrappers. A flow with any
            // other name returns null and leaves copying off, so its content is skipped.
            if (At(null) && s.equals("root")) {
                return new RootState();
            } else if (At(RootState.class) && s.equals("page-sequence")) {
                return new PageSequenceState();
            } else if (At(PageSequenceState.class) && s.equals("flow")) {
                return host.engine.GetAttribute("flow-name").equals(
                    "xsl-region-body") ? new FlowState(this) :
                    null;
            } else if (canRepeat) {
                return super.StartElement(s);
            }
            return null;
        }

        public void EndElement(String s)
            throws SAXException {
            // The flow end tag is held back because its start tag was never written.
            if (canRepeat
                && !s.equals("flow")) {
                super.EndElement(s);
            }
        }

        public void Text(String s)
            throws SAXException {
            if (canRepeat) {
                super.Text(s);
            }
        }

        private boolean canRepeat = false;
    }

    private static final class ResizingFragmentLanguage
        extends FragmentLanguage {

        ResizingFragmentLanguage(FragmentProcessor fp, final PageSize s, boolean b) {
            super(fp, b);
            assert s != null;
            pageSize =
                s;
        }

        /**
         * Drops the source page-width and page-height so that the values from GetFeedback are the
         * only dimensions on the master.
         */
        protected XmlUtility.IAttributeFilter GetSecondaryFilter(final String sName) {
            /* override */
            return new XmlUtility.IAttributeFilter() {
                public boolean Accept(String n, String v) {
                    return ! (n.equals("page-width")
                              || n.equals("page-height"));
                }
            };
        }

        /**
         * Appends the requested size, as FO attribute text, after the attributes that were kept.
         */
        protected XmlUtility.IAttributeProducer GetFeedback(final String sName) {
            /* override */
            try {
                return new XmlUtility.IAttributeProducer() {
                    public void WriteAttributes(Writer w) throws IOException {
                        w.write(pageSize.MakeFOString());
                    }
                };
            } catch (Throwable e) {
                throw Rethrow(e);
            }
        }

        /**
         * Empty, so no end marker is added here; marker blocks already in the source survive only
         * in the last fragment.
         */
        protected void InsertEndBlockConditional(String tagName) {
        }

        public ISaxEngine.IState StartElement(String s)
            throws SAXException {
            // For every fragment except the last, a block with id '_END' enters EndBlockState
            // instead of being copied, and EndElement then drops its end tag.
            return ! isLast && s.equals("block") && "_END".equals(host.engine.GetAttribute("id")) ?
                new EndBlockState() : super.StartElement(s);
        }

        public void EndElement(String s)
            throws SAXException {
            if (! At(EndBlockState.class)) {
                super.EndElement(s);
            }
        }

        private final PageSize pageSize;

        /**
         * Casting to the unchecked type parameter lets a checked exception leave a method that
         * does not declare it. The return type only allows the call site to be written as throw
         * Rethrow(e).
         */
        private static <T extends Throwable> RuntimeException Rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        private static final class EndBlockState
            extends DefaultState {

        }

    }

    private static class FragmentLanguage
        extends RepeatingLanguage {

        FragmentLanguage(FragmentProcessor fp, boolean isLast) {
            super(fp, isLast);
        }

        public ISaxEngine.IState StartElement(final String s)
            throws SAXException {
            try {
                final Writer w =
                    host.GetWriter();
                // The root only sets RootState. Its start tag, its end tag and any text directly
                // under it are not written, because the caller supplies the enclosing root.
                if (At(null) && s.equals("root")) {
                    return new RootState();
                } else if (s.equals("simple-page-master")) {
                    (new XmlUtility.StartTagWriter(Qualify(s),
                                                   host.engine.
                                                   GetAttributes(), w,
                                                   new XmlUtility.
                                                   IAttributeFilter() {
                        public boolean Accept(String name, String value) {
                            // Each master-name is replaced by a freshly generated symbol, and the
                            // pair (original, generated) is recorded in masters. This keeps
                            // masters from different fragments from clashing inside one fo:root;
                            // other attributes go through GetSecondaryFilter.
                            if (name.equals("master-name")) {
                                String g = Substitutions.gensym();
                                masters.put(value, g);
                                try {
                                    FopUtility.WriteAttribute(w, name, g);
                                } catch (IOException x) {
                                    throw new RuntimeException(x);
                                }
                                return false;
                            } else {
                                return GetSecondaryFilter(s).Accept(name,
                                    value);
                            }
                        }
                    }, GetFeedback(s))).Write();
                    return null;
                } else if (s.equals("page-sequence") || s.endsWith("-page-master-reference")) {
                    (new XmlUtility.StartTagWriter(Qualify(s),
                                                   host.engine.
                                                   GetAttributes(), w,
                                                   new XmlUtility.
                                                   IAttributeFilter() {
                        public boolean Accept(String name, String value) {
                            // A reference is mapped only if its master appeared earlier in this
                            // document. An unknown name, such as one defined by a master copied
                            // unchanged, is written as is.
                            if (name.equals("master-reference")) {
                                try {
                                    String g = (String) masters.get(value);
                                    FopUtility.WriteAttribute(w, name,
                                                              g != null ? g : value);
                                } catch (IOException x) {
                                    throw new RuntimeException(x);
                                }
                                return false;
                            } else {
                                return true;
                            }
                        }
                    }, null)).Write();
                    return null;
                }
                return super.StartElement(s);
            } catch (RuntimeException x) {
                if (x.getCause() instanceof IOException) {
                    throw new SAXException((IOException)x.getCause());
                } else {
                    throw x;
                }
            } catch (IOException x) {
                throw new SAXException(x);
            }
        }

        public void EndElement(String s)
            throws SAXException {
            try {
                // Runs before the end tag is written, so the marker block becomes the last child
                // of the flow.
                InsertEndBlockConditional(s);
            } catch (IOException x) {
                throw new SAXException(x);
            }
            // The root end tag is skipped to match its skipped start tag.
            if (!At(RootState.class)) {
                super.EndElement(s);
            }
        }

        public void Text(String s)
            throws SAXException {
            if (!At(RootState.class)) {
                super.Text(s);
            }
        }

        protected void InsertEndBlockConditional(String s)
            throws IOException {
            // Uses the source document's prefix, so the marker block shares the namespace prefix
            // of the surrounding elements.
            if (isLast && s.equals("flow")) {
                Writer w =
                    host.GetWriter();
                w.write("<");
                w.write( GetPrefix() );
                w.write(":block ");
                w.write("id='_END'");
                w.write("/>");
            }
        }

        /**
         * Hook for subclasses that accepts every attribute by default.
         */
        protected XmlUtility.IAttributeFilter GetSecondaryFilter(
            final String sName) {
            return new XmlUtility.IAttributeFilter() {
                public boolean Accept(String n, String v) {
                    return true;
                }
            };
        }

        /**
         * Hook for extra attributes on simple-page-master. It returns null by default, the same
         * value passed for reference tags.
         */
        protected XmlUtility.IAttributeProducer GetFeedback(final String sName) {
            return null;
        }

        /**
         * Maps each original master-name to its generated name; it lives for one processor run.
         */
        private final Map masters = new HashMap();

    }

    private static class RepeatingLanguage
        extends DefaultLanguage
    {

        protected RepeatingLanguage(FragmentProcessor fp, boolean b) {
            host = fp;
            isLast = b;
        }

        /**
         * Copies the start tag, qualified with the source prefix, together with all its attributes
         * as read.
         */
        public ISaxEngine.IState StartElement(String s)
            throws SAXException {
            String q =
                Qualify(s);
            try {
                Writer w =
                    host.GetWriter();
                w.write("<");
                w.write(q);
                FopUtility.WriteAttributes(w, host.engine.GetAttributes());
                w.write(">");
            } catch (IOException x) {
                throw new SAXException(x);
            }
            return null;
        }

        public void EndElement(String s) throws SAXException {
            try {
                Writer w =
                    host.GetWriter();
                w.write("</");
                w.write(Qualify(s));
                w.write(">");
            } catch (IOException x) {
                throw new SAXException(x);
            }
        }

        /**
         * Text is escaped again on output, since the parser delivers it with entities already
         * resolved.
         */
        public void Text(String s) throws SAXException {
            try {
                FopUtility.EscapeChars(s, host.GetWriter());
            } catch (IOException x) {
                throw new SAXException(x);
            }
        }

        protected final FragmentProcessor host;
        /**
         * Tells whether this fragment is the last one written into the summary document; the
         * caller sets it for each run.
         */
        protected final boolean isLast;
    }

    /**
     * Feeds the engine the Reader and Writer from Run; the function and execution hooks do
     * nothing.
     */
    private static final class SimpleEnvironment
        extends AbstractEnvironment
        implements IFlavor {

        SimpleEnvironment(Reader r, Writer w) {
            assert r != null && w != null;
            reader = r;
            writer = w;
        }

        public IFlavor CreateFlavor() {
            return this;
        }

        public Reader GetReader() {
            return reader;
        }

        public Writer GetWriter() {
            return writer;
        }

        public Class GetResultClass() {
            return null;
        }

        public void ModifyFunction(IFunction f) {
        }

        public void BeginExecution() {
        }

        public void EndExecution() {
        }

        private final Reader reader;
        private final Writer writer;

    }
    
    static Class fragmentProcessorClass;
    
    /**
     * Resolves a class by name, turning ClassNotFoundException into NoClassDefFoundError with the
     * same message.
     */
    static Class LoadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
