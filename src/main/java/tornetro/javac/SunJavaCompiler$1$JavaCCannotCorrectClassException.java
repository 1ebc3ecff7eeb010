/*
 * Defines an exception bound to an enclosing SunJavaCompiler instance, created through
 * outer.super(). It calls the inherited clear() and then sets one fixed message saying a compiled
 * class file could not be recognized and corrected.
 */
package tornetro.javac;

class SunJavaCompiler$1$JavaCCannotCorrectClassException
        extends SunJavaCompiler.LocalException
{
        @SuppressWarnings("unused")
        private final SunJavaCompiler outer;

        SunJavaCompiler$1$JavaCCannotCorrectClassException(final SunJavaCompiler outer)
        {
            outer.super();
            this.outer = outer;
            clear();
            setMessage("Internal error in SunJavaCompiler.eval(): " +
                    "cannot recognize and correct Java class file. " +
                    "Maybe, current version of Java compiler is incompatible " +
                    "with tornetro.javac.SunJavaCompiler class");
        }
    }
