package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Component: a class it provides, its dependencies and the factory that creates it. */
public final class d_2<T> {
  private final Class<T> a;
  private final Set<q> b;
  private final l<T> c;
  private final boolean d;

  private d_2(Class<T> clazz, Set<q> dependencies, l<T> factory, boolean set) {
    this.a = clazz;
    this.b = Collections.unmodifiableSet(new HashSet<>(dependencies));
    this.c = factory;
    this.d = set;
  }

  /** Starts a component that provides one instance of the class. */
  public static <T> b_2<T> a(Class<T> clazz) {
    return new b_2<>(clazz, false);
  }

  /** Starts a component that provides a member of the set of the class. */
  public static <T> b_2<T> h(Class<T> clazz) {
    return new b_2<>(clazz, true);
  }

  /** Creates a set-member component that provides the given value. */
  public static <T> d_2<T> g(T value, Class<T> clazz) {
    return h(clazz).e(container -> value).c();
  }

  /** The provided class. */
  public Class<T> b() {
    return a;
  }

  /** The dependencies. */
  public Set<q> c() {
    return b;
  }

  /** Whether the component is a set member. */
  public boolean d() {
    return d;
  }

  /** Creates the instance with the container's dependencies. */
  public T f(e container) {
    return c.a(container);
  }

  /** Builder of a component. */
  public static final class b_2<T> {
    private final Class<T> a;
    private final Set<q> b = new HashSet<>();
    private l<T> c;
    private final boolean d;

    private b_2(Class<T> clazz, boolean set) {
      this.a = clazz;
      this.d = set;
    }

    /** Adds a dependency. */
    public b_2<T> b(q dependency) {
      b.add(dependency);
      return this;
    }

    /** Sets the factory. */
    public b_2<T> e(l<T> factory) {
      c = factory;
      return this;
    }

    /** Builds the component; a factory must have been set. */
    public d_2<T> c() {
      if (c == null) {
        throw new IllegalStateException("Missing factory");
      }
      return new d_2<>(a, b, c, d);
    }
  }
}
