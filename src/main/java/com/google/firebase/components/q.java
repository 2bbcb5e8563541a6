package com.google.firebase.components;

/** Dependency of a component on one required instance or on the set of a class. */
public final class q {
  private final Class<?> a;
  private final boolean b;

  private q(Class<?> clazz, boolean set) {
    this.a = clazz;
    this.b = set;
  }

  /** Depends on a required single instance of the class. */
  public static q i(Class<?> clazz) {
    return new q(clazz, false);
  }

  /** Depends on the set of the class. */
  public static q j(Class<?> clazz) {
    return new q(clazz, true);
  }

  public Class<?> a() {
    return a;
  }

  public boolean b() {
    return b;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof q && ((q) o).a == a && ((q) o).b == b;
  }

  @Override
  public int hashCode() {
    return a.hashCode() * 2 + (b ? 1 : 0);
  }
}
