/*
 * Writes JSON for one top-level value by recursion. add(Object, boolean) looks up the value's
 * exact class. Value and object encoders are handed this same instance as their context, so all
 * their adds write into the one JsonWriter. Object encoders call add(name, value), which writes
 * the field name and recurses with nested set. Value encoders end the recursion with a string or
 * boolean. One instance takes one non-nested add, then flush.
 */
package com.google.firebase.k.i;

import android.util.JsonWriter;

import com.google.firebase.k.ObjectEncoder;
import com.google.firebase.k.ObjectEncoderContext;
import com.google.firebase.k.ValueEncoder;
import com.google.firebase.k.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/** Writes one top-level value as JSON; it is both the object and the value context. */
final class JsonValueObjectEncoderContext implements ObjectEncoderContext, ValueEncoderContext {
  private final JsonWriter jsonWriter;
  /**
   * The builder's maps are held by reference, not copied.
   */
  private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
  private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
  private final ObjectEncoder<Object> fallbackEncoder;
  private final boolean ignoreNullValues;
  /** Whether the top-level value has been written. */
  private boolean topLevelWritten;

  JsonValueObjectEncoderContext(
      Writer writer,
      Map<Class<?>, ObjectEncoder<?>> objectEncoders,
      Map<Class<?>, ValueEncoder<?>> valueEncoders,
      ObjectEncoder<Object> fallbackEncoder,
      boolean ignoreNullValues) {
    this.jsonWriter = new JsonWriter(writer);
    // android.util.JsonWriter only accepts a top-level value that is not an object when lenient.
    this.jsonWriter.setLenient(true);
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
    this.ignoreNullValues = ignoreNullValues;
  }

  @Override
  public JsonValueObjectEncoderContext add(String name, Object value) throws IOException {
    // Returning before name() is called keeps an ignored field from leaving a name with no value
    // after it.
    if (value == null && ignoreNullValues) {
      return this;
    }
    jsonWriter.name(name);
    // Field values recurse as nested, so they never touch the top-level flag.
    return add(value, true);
  }

  @Override
  public JsonValueObjectEncoderContext add(String value) throws IOException {
    jsonWriter.value(value);
    return this;
  }

  @Override
  public JsonValueObjectEncoderContext add(boolean value) throws IOException {
    jsonWriter.value(value);
    return this;
  }

  /**
   * Writes a value: a registered value encoder first, then a registered object encoder, then
   * numbers, and anything else through the fallback encoder. {@code nested} is true for a field's
   * value and false for the top-level value, which a writer takes only once.
   */
  @SuppressWarnings("unchecked")
  JsonValueObjectEncoderContext add(Object value, boolean nested) throws IOException {
    if (!nested) {
      if (topLevelWritten) {
        throw new IllegalStateException("Only one top-level value can be written");
      }
      topLevelWritten = true;
    }
    // JSON null at any depth; a named field reaches this only when ignoreNullValues is false.
    if (value == null) {
      jsonWriter.nullValue();
      return this;
    }
    // Exact-class lookup: a subclass of String or Date has no entry here and goes on down the
    // chain.
    ValueEncoder<Object> valueEncoder = (ValueEncoder<Object>) valueEncoders.get(value.getClass());
    if (valueEncoder != null) {
      valueEncoder.encode(value, this);
      return this;
    }
    ObjectEncoder<Object> objectEncoder =
        (ObjectEncoder<Object>) objectEncoders.get(value.getClass());
    if (objectEncoder == null) {
      // A Number with no object encoder of its own is written as a plain JSON number, e.g. Integer
      // 5 gives 5; a registered object encoder for that class wins over this.
      if (value instanceof Number) {
        jsonWriter.value((Number) value);
        return this;
      }
      // The fallback is still wrapped in braces below, and the default one throws before adding
      // any field.
      objectEncoder = fallbackEncoder;
    }
    // Every object encoder's fields land between these braces; e.g. an Inner field gives
    // "inner":{"flag":true}.
    jsonWriter.beginObject();
    objectEncoder.encode(value, this);
    jsonWriter.endObject();
    return this;
  }

  /** Flushes what was written; the underlying writer stays open. */
  void flush() throws IOException {
    jsonWriter.flush();
  }
}
