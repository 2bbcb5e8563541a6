package com.google.firebase.components;

import java.util.Set;

/** Container that resolves the dependencies a component factory asks for. */
public interface e {
  /** Returns the single instance provided for the given class. */
  <T> T a(Class<T> clazz);

  /** Returns every set member provided for the given class. */
  <T> Set<T> b(Class<T> clazz);
}
