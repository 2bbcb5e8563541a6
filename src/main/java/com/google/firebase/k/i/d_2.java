package com.google.firebase.k.i;

import com.google.firebase.k.f;
import com.google.firebase.k.g;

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
public final class d_2 implements com.google.firebase.k.h.b_2 {

  /**
   * Fallback for values whose type has no registered encoder; it always throws and names the
   * value's type.
   */
  private static final com.google.firebase.k.d_2<Object> e =
      (value, context) -> {
        throw new com.google.firebase.k.b_2(
            "Couldn't find encoder for type " + value.getClass().getCanonicalName());
      };
  private static final f<String> f = (value, context) -> context.d(value);
  private static final f<Boolean> g = (value, context) -> context.e(value);
  private static final b_2 h = new b_2();

  private final Map<Class<?>, com.google.firebase.k.d_2<?>> a = new HashMap<>();
  private final Map<Class<?>, f<?>> b = new HashMap<>();

  /**
   * Starts as the throwing fallback, and no method of this builder replaces it.
   */
  private com.google.firebase.k.d_2<Object> c = d_2.e;
  private boolean d = false;

  /** Creates a builder with the default value encoders registered. */
  public d_2() {
    this.m(String.class, f);
    this.m(Boolean.class, g);
    this.m(Date.class, h);
  }

  @Override
  public com.google.firebase.k.h.b_2 a(
      Class clazz, com.google.firebase.k.d_2 encoder) {
    this.l(clazz, encoder);
    return this;
  }

  /** Creates an encoder from this builder configuration. */
  public com.google.firebase.k.a_2 f() {
    // The returned encoder reads the builder's fields on each call to b, not once here.
    // Registrations made after f() can therefore still affect later encodes.
    return new com.google.firebase.k.a_2() {
      @Override
      public String a(Object value) {
        StringWriter stringWriter = new StringWriter();
        try {
          this.b(value, stringWriter);
        } catch (IOException e) {
          // Should not happen on StringWriter.
        }
        return stringWriter.toString();
      }

      @Override
      public void b(Object value, Writer writer) throws IOException {
        // A new writer is built for every top-level value.
        final e_2 objectWriter =
            new e_2(writer, d_2.this.a, d_2.this.b, d_2.this.c, d_2.this.d);
        // Write the value first, then call r on the same writer.
        objectWriter.i(value, false);
        objectWriter.r();
      }
    };
  }

  /**
   * Lets the given holder configure this builder.
   *
   * @return this builder.
   */
  public d_2 g(com.google.firebase.k.h.a_2 holder) {
    holder.a(this);
    return this;
  }

  /**
   * Sets the flag that is passed on to every created writer.
   *
   * @return this builder.
   */
  public d_2 h(boolean ignoreNullValues) {
    this.d = ignoreNullValues;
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
  public <T> d_2 l(
      Class<T> clazz, com.google.firebase.k.d_2<? super T> objectEncoder) {
    // Keys are exact classes. A class has either an object encoder or a value encoder, never both,
    // so registering one kind drops the other.
    a.put(clazz, objectEncoder);
    // remove if there is a value encoder for the same class.
    b.remove(clazz);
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
  public <T> d_2 m(
      Class<T> clazz, f<? super T> valueEncoder) {
    // This replaces any earlier value encoder for the same class.
    b.put(clazz, valueEncoder);
    // remove if there is an object encoder for the same class.
    a.remove(clazz);
    return this;
  }

  /** Writes {@link Date} as an ISO 8601 string in UTC. */
  private static final class b_2 implements f<Date> {

    /**
     * One format instance is shared by every encode. For example, the Date at epoch millisecond 0
     * is written as "1970-01-01T00:00:00.000Z".
     */
    private static final DateFormat a =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
      // Without UTC, the literal 'Z' suffix would be attached to local time.
      a.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void a(Date value, g context) throws IOException {
      context.d(a.format(value));
    }
  }
}
