/*
 * Holds an int handle to a native object in __IUnknown, with zero meaning none. dispose calls the
 * native __Release only for a nonzero handle, and its finally block zeroes the field even if that
 * call throws. finalize falls back to dispose. cutInterface moves a handle from another wrapper to
 * this one and marks the donor as cleared.
 */
package tornetro.s7;

import tornetro.lib.AImage;

public class S7IUnknown {

    public static int debugLevel = 0;

    protected int __IUnknown;

    protected boolean __clearedByCutInterface;

    public native long __AddRef();

    public native long __Release();

    public boolean isAlive() {
        return __IUnknown != 0;
    }

    protected synchronized boolean cutInterface(S7IUnknown object) {
        if (object == null)
            return false;
        __IUnknown = object.__IUnknown;
        object.__IUnknown = 0;
        object.__clearedByCutInterface = true;
        return true;
    }

    public synchronized void dispose() {
        try {
            if (__IUnknown != 0) {
                // Level 2 traces every release, while level 1 traces only AImage releases; the
                // trace calls toString before __Release runs.
                if (debugLevel >= 2 || debugLevel >= 1 && this instanceof AImage)
                    System.out.print("Releasing " + this);
                long c = __Release();
                if (debugLevel >= 2 || debugLevel >= 1 && this instanceof AImage)
                    System.out.println(" (" + c + ")");
            }
        } finally {
            __IUnknown = 0;
        }
    }

    protected synchronized void finalize() {
        if (__IUnknown != 0 && debugLevel >= 3)
            System.out.println(this + " finalized");
        dispose();
    }
}
