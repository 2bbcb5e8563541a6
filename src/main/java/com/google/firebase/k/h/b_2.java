package com.google.firebase.k.h;

/** Configuration that object encoders are registered with. */
public interface b_2 {
  <U> b_2 a(Class<U> clazz, com.google.firebase.k.d_2<? super U> encoder);
}
