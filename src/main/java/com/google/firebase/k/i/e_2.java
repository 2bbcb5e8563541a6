package com.google.firebase.k.i;

import android.util.JsonWriter;

import com.google.firebase.k.e;
import com.google.firebase.k.f;
import com.google.firebase.k.g;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/** Writes one top-level value as JSON; it is both the object and the value context. */
final class e_2 implements e, g {
  private final JsonWriter a;
  private final Map<Class<?>, com.google.firebase.k.d_2<?>> b;
  private final Map<Class<?>, f<?>> c;
  private final com.google.firebase.k.d_2<Object> d;
  private final boolean e;
  /** Whether the top-level value has been written. */
  private boolean h;

  e_2(
      Writer writer,
      Map<Class<?>, com.google.firebase.k.d_2<?>> objectEncoders,
      Map<Class<?>, f<?>> valueEncoders,
      com.google.firebase.k.d_2<Object> fallbackEncoder,
      boolean ignoreNullValues) {
    this.a = new JsonWriter(writer);
    // android.util.JsonWriter only accepts a top-level value that is not an object when lenient.
    this.a.setLenient(true);
    this.b = objectEncoders;
    this.c = valueEncoders;
    this.d = fallbackEncoder;
    this.e = ignoreNullValues;
  }

  @Override
  public e_2 a(String name, Object value) throws IOException {
    if (value == null && e) {
      return this;
    }
    a.name(name);
    return i(value, true);
  }

  @Override
  public e_2 d(String value) throws IOException {
    a.value(value);
    return this;
  }

  @Override
  public e_2 e(boolean value) throws IOException {
    a.value(value);
    return this;
  }

  /**
   * Writes a value: a registered value encoder first, then a registered object encoder, then
   * numbers, and anything else through the fallback encoder. {@code nested} is true for a field's
   * value and false for the top-level value, which a writer takes only once.
   */
  @SuppressWarnings("unchecked")
  e_2 i(Object value, boolean nested) throws IOException {
    if (!nested) {
      if (h) {
        throw new IllegalStateException("Only one top-level value can be written");
      }
      h = true;
    }
    if (value == null) {
      a.nullValue();
      return this;
    }
    f<Object> valueEncoder = (f<Object>) c.get(value.getClass());
    if (valueEncoder != null) {
      valueEncoder.a(value, this);
      return this;
    }
    com.google.firebase.k.d_2<Object> objectEncoder =
        (com.google.firebase.k.d_2<Object>) b.get(value.getClass());
    if (objectEncoder == null) {
      if (value instanceof Number) {
        a.value((Number) value);
        return this;
      }
      objectEncoder = d;
    }
    a.beginObject();
    objectEncoder.a(value, this);
    a.endObject();
    return this;
  }

  /** Flushes what was written; the underlying writer stays open. */
  void r() throws IOException {
    a.flush();
  }
}
