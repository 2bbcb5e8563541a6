package com.google.firebase.components;

/** Provider that computes its value once, on the first get, from another provider. */
public class w<T> implements com.google.firebase.n.b_2<T> {
  private static final Object c = new Object();
  private volatile Object a = c;
  private com.google.firebase.n.b_2<T> b;

  public w(com.google.firebase.n.b_2<T> provider) {
    this.b = provider;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    Object result = a;
    if (result == c) {
      synchronized (this) {
        result = a;
        if (result == c) {
          result = b.get();
          a = result;
          b = null;
        }
      }
    }
    return (T) result;
  }
}
