package tornetro.s7;

/**
<p>This class is used by the library to check, that the constructor of tornetro.lib.xxx class is intended
to be called by the library.
*/
public final class S7ConstructorSignature {}
