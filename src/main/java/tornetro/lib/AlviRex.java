/*
 * Declares an empty interface with no members, which DirectoryObject implements.
 */
package tornetro.lib;

public interface AlviRex {
}
