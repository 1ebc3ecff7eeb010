/*
 * Abstract root of the substitution errors, with nested subtypes for image writes, graph setup and
 * unexpected I/O.
 */
package tools.xmlreport.substitutions;

import tornetro.lib.AException;

import java.io.IOException;

public abstract class SubstitutionException extends AException {
    public static class NoFopDirectoryException extends SubstitutionException { }

    public static class PngImageWriteException extends SubstitutionException {
        public PngImageWriteException() { super(); }
        public PngImageWriteException(Exception x) { super(x); }
    }

    public static class JpegImageWriteException extends SubstitutionException {
        public JpegImageWriteException() { super(); }
        public JpegImageWriteException(Exception x) { super(x); }
    }

    public static class GraphicServerException extends SubstitutionException {
        public GraphicServerException(Exception x) { super(x); }
    }

    public static class UnexpectedIOException extends SubstitutionException {
        public UnexpectedIOException(IOException x) { super(x); }
    }

    /**
     * Holds the wrapped exception, or null when built from a message. The Exception constructor
     * calls AException's no-argument constructor implicitly, so the cause is held only here.
     */
    final Exception infoCause;

    /**
     * The no-argument form uses an empty message.
     */
    public SubstitutionException() { this(""); }
    public SubstitutionException(String s) {
        super(s);
        infoCause = null;
    }
    public SubstitutionException(Exception x) { infoCause = x; }
}
