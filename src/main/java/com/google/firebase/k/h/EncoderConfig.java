package com.google.firebase.k.h;

import com.google.firebase.k.ObjectEncoder;

/** Configuration that object encoders are registered with. */
public interface EncoderConfig {
  <U> EncoderConfig registerEncoder(Class<U> clazz, ObjectEncoder<? super U> encoder);
}
