package com.google.firebase.components;

/** Creates a component's instance from the container. */
public interface l<T> {
  T a(e container);
}
