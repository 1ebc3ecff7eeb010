package tornetro.lib;

import tornetro.ASysEnv;
import tornetro.ASystem;

import java.io.File;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * General static tools: number and text formatting, arithmetic helpers, timing, buffered console
 * output, garbage collection and the status line. Its public static methods are cell procedures.
 */
public class ATools {

    /**
     * Receives the status texts of ATools.setStatus / setSystemStatus (the program's status line).
     */
    public interface StatusProducer {
        void setStatus(String key, String text);
        void setSystemStatus(String key, String text);
        String getStatus(String key);
    }

    /**
     * Process-wide settings.
     */
    public static class TrueStatics {
        public static int debugLevel = 0;
        public static volatile StatusProducer statusProducer = null;
    }

    /**
     * Immutable pair of image sizes.
     */
    public static class Sizes {
        private final int sx, sy;

        public Sizes(int sx, int sy) {
            this.sx = sx;
            this.sy = sy;
        }

        public int sx() {
            return sx;
        }

        public int sy() {
            return sy;
        }

        public boolean equals(Object o) {
            return o instanceof Sizes && ((Sizes)o).sx == sx && ((Sizes)o).sy == sy;
        }

        public int hashCode() {
            return 31 * sx + sy;
        }
    }

    public static final String lineSeparator = System.getProperty("line.separator");

    /**
     * The time (timems()) when the program started.
     */
    public static long timeStart = System.currentTimeMillis();

    // Formatting

    /**
     * v with exactly digits decimals (rounded half up), with '.' whatever the locale.
     */
    public static String toS(double v, int digits) {
        if (Double.isNaN(v) || Double.isInfinite(v))
            return Double.toString(v);
        return BigDecimal.valueOf(v).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * With exp, scientific notation with digits decimals in the mantissa, e.g. "1.250E-3";
     * otherwise the same as toS(v, digits).
     */
    public static String toS(double v, int digits, boolean exp) {
        if (!exp || Double.isNaN(v) || Double.isInfinite(v))
            return toS(v, digits);
        String s = String.format(Locale.ROOT, "%." + digits + "E", v);
        int p = s.indexOf('E');
        return s.substring(0, p + 1) + Integer.parseInt(s.substring(p + 1).replace("+", ""));
    }

    /**
     * o.toString(), or "" for null.
     */
    public static String toS(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * The elements of an array (of any component type) or a collection, joined by sep;
     * any other object as toS(o).
     */
    public static String toS(Object o, String sep) {
        if (o instanceof Collection)
            return toS(((Collection)o).toArray(), sep, false);
        if (o == null || !o.getClass().isArray())
            return toS(o);
        Object[] a = new Object[Array.getLength(o)];
        for (int k = 0; k < a.length; k++)
            a[k] = Array.get(o, k);
        return toS(a, sep, false);
    }

    /**
     * The elements joined by sep; with sepAfterEach, sep also follows the last one.
     */
    public static String toS(Object[] a, String sep, boolean sepAfterEach) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < a.length; k++) {
            if (k > 0)
                sb.append(sep);
            sb.append(toS(a[k]));
        }
        if (sepAfterEach && a.length > 0)
            sb.append(sep);
        return sb.toString();
    }

    public static String toSOrNull(Object o) {
        return o == null ? null : o.toString();
    }

    /**
     * Digits grouped in threes by spaces: 67108864 gives "67 108 864".
     */
    public static String toSSpaced(long v) {
        String digits = Long.toString(v);
        int start = v < 0 ? 1 : 0;
        StringBuilder sb = new StringBuilder(digits.substring(0, start));
        for (int k = start; k < digits.length(); k++) {
            if (k > start && (digits.length() - k) % 3 == 0)
                sb.append(' ');
            sb.append(digits.charAt(k));
        }
        return sb.toString();
    }

    /**
     * Upper-case hex digits, at least 6 (an RGB color gives "RRGGBB").
     */
    public static String toSHex(int v) {
        return String.format("%06X", v);
    }

    public static String leftPad(String s, int len, char c) {
        StringBuilder sb = new StringBuilder();
        for (int k = s.length(); k < len; k++)
            sb.append(c);
        return sb.append(s).toString();
    }

    public static String replaceLFToLineSeparator(String s) {
        return s.replace("\n", lineSeparator);
    }

    /**
     * Column letters (bijective base 26) to a 0-based index: A gives 0, Z gives 25, AA gives 26.
     */
    public static long parseLongAbc(String s) {
        if (s.length() == 0)
            throw new NumberFormatException("Empty column name");
        long result = 0;
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c < 'A' || c > 'Z')
                throw new NumberFormatException("Invalid column name \"" + s + "\"");
            try {
                result = Math.addExact(Math.multiplyExact(result, 26), c - 'A' + 1);
            } catch (ArithmeticException x) {
                throw new NumberFormatException("Too long column name \"" + s + "\"");
            }
        }
        return result - 1;
    }

    private static final AtomicLong uniqueCounter = new AtomicLong();

    /**
     * A token unique within the process, usable in file names.
     */
    public static String uniqueString() {
        return Long.toString(timeStart, 36) + "_" + Long.toString(uniqueCounter.incrementAndGet(), 36);
    }

    /**
     * The rest of the iterator in an array of the template's type.
     */
    public static Object[] toA(Iterator it, Object[] template) {
        List<Object> list = new ArrayList<Object>();
        while (it.hasNext())
            list.add(it.next());
        return list.toArray(template);
    }

    /**
     * The string for key, or the key itself if the bundle is null or has no such key.
     */
    public static String bundleGet(ResourceBundle b, String key) {
        if (b == null)
            return key;
        try {
            return b.getString(key);
        } catch (MissingResourceException x) {
            return key;
        }
    }

    // Arithmetic

    public static int median(int a, int b, int c) {
        return Math.max(Math.min(a, b), Math.min(Math.max(a, b), c));
    }

    public static long median(long a, long b, long c) {
        return Math.max(Math.min(a, b), Math.min(Math.max(a, b), c));
    }

    public static float median(float a, float b, float c) {
        return Math.max(Math.min(a, b), Math.min(Math.max(a, b), c));
    }

    public static double median(double a, double b, double c) {
        return Math.max(Math.min(a, b), Math.min(Math.max(a, b), c));
    }

    public static int iround(double v) {
        return (int)Math.round(v);
    }

    public static int iround(float v) {
        return Math.round(v);
    }

    public static long round(double v) {
        return Math.round(v);
    }

    public static int sqr(int v) {
        return v * v;
    }

    public static float sqr(float v) {
        return v * v;
    }

    public static double sqr(double v) {
        return v * v;
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    public static long max(long a, long b) {
        return Math.max(a, b);
    }

    public static long max(long a, long b, long c) {
        return Math.max(Math.max(a, b), c);
    }

    public static double max(double a, double b) {
        return Math.max(a, b);
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    public static double min(double a, double b) {
        return Math.min(a, b);
    }

    public static double sin(double v) {
        return Math.sin(v);
    }

    public static double cos(double v) {
        return Math.cos(v);
    }

    public static double abs(double v) {
        return Math.abs(v);
    }

    public static double pow(double a, double b) {
        return Math.pow(a, b);
    }

    /**
     * Whether x lies between a and b (in either order) with tolerance eps.
     */
    public static boolean between(double x, double a, double b, double eps) {
        return Math.min(a, b) - eps <= x && x <= Math.max(a, b) + eps;
    }

    /**
     * The unsigned value of b (0..255).
     */
    public static int toI(byte b) {
        return b & 0xFF;
    }

    // Time

    public static long timems() {
        return System.currentTimeMillis();
    }

    public static long timemcs() {
        return System.nanoTime() / 1000;
    }

    public static long timens() {
        return System.nanoTime();
    }

    public static double timemsDouble() {
        return System.nanoTime() * 1e-6;
    }

    public static double timesecDouble() {
        return System.nanoTime() * 1e-9;
    }

    /**
     * Moves timeStart back by ms, for time spent before this class was loaded.
     */
    public static void decreaseTimeStart(long ms) {
        timeStart -= ms;
    }

    // Buffered printing to System.out

    private static final StringBuilder printBuffer = new StringBuilder();
    private static int printDelay = 0;
    private static boolean printFlushScheduled = false;
    private static boolean printShutdownHookAdded = false;
    private static Timer timer = null;

    private static synchronized Timer timer() {
        if (timer == null)
            timer = new Timer("ATools", true);
        return timer;
    }

    /**
     * Output is written at most ms milliseconds after print (and at exit); 0 writes at once.
     */
    public static void setPrintDelay(int ms) {
        synchronized (printBuffer) {
            printDelay = ms;
            if (ms > 0 && !printShutdownHookAdded) {
                printShutdownHookAdded = true;
                Runtime.getRuntime().addShutdownHook(new Thread(ATools::flushPrinting));
            }
        }
        if (ms <= 0)
            flushPrinting();
    }

    public static void print(String s) {
        synchronized (printBuffer) {
            printBuffer.append(s);
            if (printDelay <= 0) {
                flushPrinting();
            } else if (!printFlushScheduled) {
                printFlushScheduled = true;
                timer().schedule(new TimerTask() {
                    public void run() {
                        flushPrinting();
                    }
                }, printDelay);
            }
        }
    }

    public static void println(String s) {
        print(s + lineSeparator);
    }

    public static void println() {
        print(lineSeparator);
    }

    /**
     * Writes the buffered output now.
     */
    public static void flushPrinting() {
        synchronized (printBuffer) {
            printFlushScheduled = false;
            if (printBuffer.length() > 0) {
                System.out.print(printBuffer);
                printBuffer.setLength(0);
            }
            System.out.flush();
        }
    }

    // Garbage collection

    public static void gc() {
        System.gc();
        System.runFinalization();
    }

    /**
     * thorough: repeats collection (up to 5 times) while it still frees memory.
     */
    public static void gc(boolean thorough) {
        gc();
        if (!thorough)
            return;
        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        for (int k = 0; k < 4; k++) {
            gc();
            long newUsed = rt.totalMemory() - rt.freeMemory();
            if (newUsed >= used)
                break;
            used = newUsed;
        }
    }

    /**
     * verbose: prints the used memory before and after.
     */
    public static void gc(boolean thorough, boolean verbose) {
        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        gc(thorough);
        if (verbose)
            println("GC: used memory " + toSSpaced(used) + " -> "
                + toSSpaced(rt.totalMemory() - rt.freeMemory()) + " bytes");
    }

    /**
     * Collects with the probability p: 1.0 always, 0.03 on about every 33rd call.
     */
    public static void gc(double p) {
        if (p >= 1.0 || Math.random() < p)
            gc();
    }

    private static boolean gcScheduled = false;

    /**
     * One gc() after ms milliseconds; calls while one is pending are joined to it.
     */
    public static synchronized void sheduleGc(long ms) {
        if (gcScheduled)
            return;
        gcScheduled = true;
        timer().schedule(new TimerTask() {
            public void run() {
                synchronized (ATools.class) {
                    gcScheduled = false;
                }
                gc();
            }
        }, ms);
    }

    // Status line (through TrueStatics.statusProducer; nothing happens while it is null)

    public static void setStatus(String key, String text) {
        StatusProducer p = TrueStatics.statusProducer;
        if (p != null)
            p.setStatus(key, text);
    }

    /**
     * The status of the panel whose environment the current thread uses (/local/folder).
     */
    public static void setStatus(String text) {
        ASysEnv env = ASystem.getEnv();
        setStatus(env == null ? null : env.getEnvString("/local/folder"), text);
    }

    public static void setSystemStatus(String key, String text) {
        StatusProducer p = TrueStatics.statusProducer;
        if (p != null)
            p.setSystemStatus(key, text);
    }

    /**
     * The current status text; "" (never null) when none is set.
     */
    public static String getStatus(String key) {
        StatusProducer p = TrueStatics.statusProducer;
        String result = p == null ? null : p.getStatus(key);
        return result == null ? "" : result;
    }

    // Class files

    /**
     * The class file of c. For a class not in a directory (e.g. in a jar) the result does not
     * exist; it is never null.
     */
    public static File getClassFile(Class c) {
        URL url = getClassURL(c);
        if (url != null) {
            if (url.getProtocol().equals("file")) {
                try {
                    return new File(url.toURI());
                } catch (URISyntaxException | IllegalArgumentException x) {
                    // falls to the name-based result
                }
            } else if (url.getProtocol().equals("jar")) {
                // jar:file:/x.jar!/a/B.class gives /x.jar/a/B.class, which cannot exist
                String s = url.getPath();
                int p = s.indexOf("!/");
                if (p != -1) {
                    try {
                        return new File(new File(new URL(s.substring(0, p)).toURI()), s.substring(p + 2));
                    } catch (Exception x) {
                        // falls to the name-based result
                    }
                }
            }
        }
        return new File(c.getName().replace('.', File.separatorChar) + ".class");
    }

    public static URL getClassURL(Class c) {
        String name = c.getName();
        return c.getResource(name.substring(name.lastIndexOf('.') + 1) + ".class");
    }
}
