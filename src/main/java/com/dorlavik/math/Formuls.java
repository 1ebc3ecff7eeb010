/*
 * Evaluates a formula string to a double with SunJavaCompiler.evalDouble, passing a Context that
 * holds five public double fields a through e.
 */
package com.dorlavik.math;

import tornetro.AParameters;
import tornetro.APlugin;
import tornetro.javac.SunJavaCompiler;

public class Formuls implements APlugin {
    public static class Context implements AParameters {
        public double a, b, c, d, e;
    }

    public static double simpleDouble5(Context c, String formula)
            throws Exception{
        SunJavaCompiler compiler = new SunJavaCompiler();
        return compiler.evalDouble(formula, c);
    }

}
