package com.google.firebase.p;

/** Name and version of a library. */
public final class f {
  private final String a;
  private final String b;

  private f(String name, String version) {
    this.a = name;
    this.b = version;
  }

  public static f a(String name, String version) {
    return new f(name, version);
  }

  /** The library name. */
  public String b() {
    return a;
  }

  /** The library version. */
  public String c() {
    return b;
  }
}
