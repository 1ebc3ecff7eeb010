/*
 * Models a file type by its extension and tests, adds, strips or swaps that extension on file
 * names. The name as given drives equality and hashing. A lowercase dotted form drives
 * case-insensitive suffix matching and is the text that decorate appends.
 */
package com.dorlavik.text;

import tornetro.lib.ATools;

import java.io.File;

/**
 * Describes a file type, i.e. its extension or other distinguishing feature
 */
public final
class FileType {
  private final String simpleName;
  private final String dottedName;

  public FileType(final String name) {
    assert name != null && !name.startsWith(".");
    this.simpleName = name;
    // Lowercased once here so matching ignores case: type "TXT" matches "a.txt" and "a.TXT".
    this.dottedName = "." + name.toLowerCase();
  }

  public boolean isMember(final File file) {
    return Strings.EndsWithIgnoreCase(file.getName(), dottedName);
  }

  public boolean isMember(final String fileName) {
    return isMember(new File(fileName));
  }

  public File undecorate(final File file) {
    if (!isMember(file))
      throw new IllegalArgumentException("'" + file +
                                         "' is not a member of type '" + this +
                                         "'");
    return changeType(file, null);
  }

  public File decorate(final File file) {
    if (isMember(file))
      throw new IllegalArgumentException("'" + file +
                                         "' is already a member of type '" +
                                         this + "'");
    // Appends the dotted form through toString, so "a" with type "txt" becomes "a.txt".
    return new File(file.getParent(), file.getName() + this);
  }

  public String decorate(final String fileName) {
    return decorate(new File(fileName)).getPath();
  }

  public File transform(final File file) {
    // Members come back as they are; for others the text from the last dot on is cut before this
    // type is appended.
    return isMember(file) ? file : changeType(file, this);
  }

  public String transform(final String fileName) {
    return transform(new File(fileName)).getPath();
  }

  public String getName() {
    return simpleName;
  }

  public String toString() {
    return dottedName;
  }

  public int hashCode() {
    // Hashes the name as given, in line with equals, so "TXT" and "txt" are unequal types that
    // match the same files.
    return simpleName.hashCode();
  }

  public boolean equals(final Object o) {
    if (o == this)
      return true;
    else if (o == null || o.getClass() != FileType.class)
      return false;
    else
      return simpleName.equals(((FileType)o).simpleName);
  }

  public static FileType create(final File file) {
    final String name = file.getName();

    if (name.indexOf(".") == -1)
      throw new IllegalArgumentException("File name '" + file +
                                         "' has no extension");

    // The extension is the text after the last dot, so "a.tar.gz" yields type "gz".
    return new FileType(Strings.ExtractFromLast(name, "."));
  }

  private static File changeType(final File file, final FileType type) {
    final String name = file.getName();
    // An empty name is returned unchanged.
    if (name.length() == 0)
      return file;

    // A name of exactly "." keeps its dot rather than being cut to empty.
    return new File(file.getParent(),
                    (name.equals(".") ? name : Strings.ExtractToLast(name, ".")) + ATools.toS(type));
  }
}
