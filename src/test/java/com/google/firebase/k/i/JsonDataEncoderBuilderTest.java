/*
 * Checks the JSON from a builder with object encoders for Outer and Inner. The cases are a nested
 * object, a null field that the ignore-null flag writes or drops, and a Date through the default
 * timestamp encoder. A type with no encoder must raise EncodingException naming its class.
 */
package com.google.firebase.k.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.k.EncodingException;

import java.util.Date;

import org.junit.Test;

public class JsonDataEncoderBuilderTest {
    static class Inner {
        boolean flag = true;
    }

    static class Outer {
        Inner inner = new Inner();
        Date when = new Date(0);
    }

    static class Unregistered {
    }

    /**
     * A fresh builder on every call, so the two flag settings never share state.
     */
    private static String encode(boolean ignoreNulls, Object value) {
        return new JsonDataEncoderBuilder()
                .registerObjectEncoder(Outer.class, (o, ctx) -> ctx.add("name", "x")
                        .add("inner", o.inner).add("note", null).add("when", o.when))
                .registerObjectEncoder(Inner.class, (i, ctx) -> ctx.add("flag", i.flag))
                .ignoreNullValues(ignoreNulls).build().encode(value);
    }

    @Test
    public void writesNestedNullAndDateFields() {
        assertEquals("{\"name\":\"x\",\"inner\":{\"flag\":true},\"note\":null,"
                + "\"when\":\"1970-01-01T00:00:00.000Z\"}", encode(false, new Outer()));
        // With ignoreNulls true the note field disappears entirely, its name included.
        assertEquals("{\"name\":\"x\",\"inner\":{\"flag\":true},"
                + "\"when\":\"1970-01-01T00:00:00.000Z\"}", encode(true, new Outer()));
    }

    @Test
    public void typeWithoutEncoderThrowsNamingIt() {
        EncodingException e = assertThrows(EncodingException.class,
                () -> encode(false, new Unregistered()));
        assertEquals("Couldn't find encoder for type " + Unregistered.class.getCanonicalName(),
                e.getMessage());
    }
}
