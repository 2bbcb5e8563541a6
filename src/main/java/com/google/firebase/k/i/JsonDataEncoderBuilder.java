/*
 * Builds a JSON encoder from two maps keyed by exact class: value encoders that emit one
 * primitive, and object encoders that emit named fields inside braces. Every registration path
 * keeps a class in at most one map. These paths are registerObjectEncoder, registerValueEncoder,
 * registerEncoder and a Configurator. On each call, the encoder from build() creates a
 * JsonValueObjectEncoderContext over the caller's writer and hands it the same two maps, the
 * fallback and the null flag. It then writes one top-level value and flushes. Any non-Number type
 * without an encoder reaches the fallback, so the call ends in EncodingException.
 */
package com.google.firebase.k.i;

import com.google.firebase.k.*;
import com.google.firebase.k.h.*;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Collects object and value encoders per type and creates an encoder that writes values with
 * them. {@link String}, {@link Boolean} and {@link Date} have value encoders registered by default.
 */
public final class JsonDataEncoderBuilder implements EncoderConfig {

  /**
   * Fallback for values whose type has no registered encoder; it always throws and names the
   * value's type.
   */
  private static final ObjectEncoder<Object> DEFAULT_FALLBACK_ENCODER =
      (value, context) -> {
        // Unchecked, so it passes out of both encode methods unwrapped, since those catch only
        // IOException; the test expects exactly this message.
        throw new EncodingException(
            "Couldn't find encoder for type " + value.getClass().getCanonicalName());
      };
  /**
   * Passes the string to the context's string add, so a String value becomes one quoted JSON
   * string.
   */
  private static final ValueEncoder<String> STRING_ENCODER = (value, context) -> context.add(value);
  /**
   * The Boolean is unboxed into the context's boolean add, giving an unquoted true or false.
   */
  private static final ValueEncoder<Boolean> BOOLEAN_ENCODER =
      (value, context) -> context.add(value);
  /**
   * A single instance serves every builder and every encode call.
   */
  private static final TimestampEncoder TIMESTAMP_ENCODER = new TimestampEncoder();

  /**
   * Lookups use value.getClass() exactly, so an encoder registered for a superclass or interface
   * is never found for its subclasses.
   */
  private final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
  /**
   * Consulted before objectEncoders for each value, though a class sits in only one of the two
   * maps at a time.
   */
  private final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();

  /**
   * Starts as the throwing fallback, and no method of this builder replaces it.
   */
  private ObjectEncoder<Object> fallbackEncoder = DEFAULT_FALLBACK_ENCODER;
  /**
   * When true, only named fields whose value is null are left out; a null top-level value is still
   * written as null.
   */
  private boolean ignoreNullValues = false;

  /** Creates a builder with the default value encoders registered. */
  public JsonDataEncoderBuilder() {
    // Registered in the constructor so that any later registration for these classes, of either
    // kind, replaces the default; e.g. registerObjectEncoder(Date.class, e) drops the timestamp
    // encoder.
    this.registerValueEncoder(String.class, STRING_ENCODER);
    this.registerValueEncoder(Boolean.class, BOOLEAN_ENCODER);
    this.registerValueEncoder(Date.class, TIMESTAMP_ENCODER);
  }

  /**
   * Raw parameter types satisfy the generic EncoderConfig method, so nothing here checks that the
   * encoder fits the class.
   */
  @Override
  public EncoderConfig registerEncoder(
      Class clazz, ObjectEncoder encoder) {
    // Same effect as registerObjectEncoder, so any value encoder for the class is removed too.
    this.registerObjectEncoder(clazz, encoder);
    // Returns the builder itself so a configurator can chain registrations.
    return this;
  }

  /** Creates an encoder from this builder configuration. */
  public DataEncoder build() {
    // The returned encoder reads the builder's fields on each call to encode, not once here.
    // Registrations made after build() can therefore still affect later encodes.
    return new DataEncoder() {
      @Override
      public String encode(Object value) {
        // Collects the output in memory and returns it; e.g. encoding the String hi returns it
        // quoted as "hi".
        StringWriter stringWriter = new StringWriter();
        try {
          // Here this is the anonymous encoder, so the call goes to the writer overload below.
          this.encode(value, stringWriter);
        } catch (IOException e) {
          // Should not happen on StringWriter.
        }
        return stringWriter.toString();
      }

      // Every call gets its own context, so that context's one-top-level-value check is never
      // tripped from here.
      @Override
      public void encode(Object value, Writer writer) throws IOException {
        // A new writer is built for every top-level value.
        final JsonValueObjectEncoderContext objectWriter = new JsonValueObjectEncoderContext(writer,
            objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues);
        // Write the value first, then flush the same writer.
        objectWriter.add(value, false);
        objectWriter.flush();
      }
    };
  }

  /**
   * Lets the given holder configure this builder.
   *
   * @return this builder.
   */
  public JsonDataEncoderBuilder configureWith(Configurator holder) {
    // The holder registers into this same builder, so for a given class a later registration
    // replaces an earlier one.
    holder.configure(this);
    return this;
  }

  /**
   * Sets the flag that is passed on to every created writer.
   *
   * @return this builder.
   */
  public JsonDataEncoderBuilder ignoreNullValues(boolean ignoreNullValues) {
    // Only fields added by name are affected, both here and in encoders already built.
    this.ignoreNullValues = ignoreNullValues;
    return this;
  }

  /**
   * Registers an object encoder for the given type.
   *
   * @param clazz Object type
   * @param objectEncoder Object encoder
   * @param <T> Object type
   * @return this builder.
   */
  public <T> JsonDataEncoderBuilder registerObjectEncoder(
      Class<T> clazz, ObjectEncoder<? super T> objectEncoder) {
    // Keys are exact classes. A class has either an object encoder or a value encoder, never both,
    // so registering one kind drops the other.
    objectEncoders.put(clazz, objectEncoder);
    // remove if there is a value encoder for the same class.
    valueEncoders.remove(clazz);
    return this;
  }

  /**
   * Registers a value encoder for the given type.
   *
   * @param clazz Value type
   * @param valueEncoder Value encoder
   * @param <T> Value type
   * @return this builder.
   */
  public <T> JsonDataEncoderBuilder registerValueEncoder(
      Class<T> clazz, ValueEncoder<? super T> valueEncoder) {
    // This replaces any earlier value encoder for the same class.
    valueEncoders.put(clazz, valueEncoder);
    // remove if there is an object encoder for the same class.
    objectEncoders.remove(clazz);
    return this;
  }

  /** Writes {@link Date} as an ISO 8601 string in UTC. */
  private static final class TimestampEncoder implements ValueEncoder<Date> {

    /**
     * One format instance is shared by every encode. For example, the Date at epoch millisecond 0
     * is written as "1970-01-01T00:00:00.000Z".
     */
    private static final DateFormat ISO_FORMAT =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
      // Without UTC, the literal 'Z' suffix would be attached to local time.
      ISO_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Date value, ValueEncoderContext context) throws IOException {
      // Formats with the shared UTC format and writes the result as one JSON string.
      context.add(ISO_FORMAT.format(value));
    }
  }
}
