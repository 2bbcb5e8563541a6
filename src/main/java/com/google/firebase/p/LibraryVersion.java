/*
 * Holds a library's name and version as an immutable pair, built only through create() because the
 * constructor is private. The version components publish these values into the container.
 */
package com.google.firebase.p;

/** Name and version of a library. */
public final class LibraryVersion {
  private final String libraryName;
  private final String version;

  private LibraryVersion(String name, String version) {
    this.libraryName = name;
    this.version = version;
  }

  public static LibraryVersion create(String name, String version) {
    return new LibraryVersion(name, version);
  }

  /** The library name. */
  public String getLibraryName() {
    return libraryName;
  }

  /** The library version. */
  public String getVersion() {
    return version;
  }
}
