/*
 * Declares an empty package-private class with no fields or methods.
 */
package dorlavik.frame.print;

class PrintUtility$1
{
}
