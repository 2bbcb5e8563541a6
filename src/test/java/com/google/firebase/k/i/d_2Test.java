package com.google.firebase.k.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.k.b_2;

import java.util.Date;

import org.junit.Test;

public class d_2Test {
    static class Inner {
        boolean flag = true;
    }

    static class Outer {
        Inner inner = new Inner();
        Date when = new Date(0);
    }

    static class Unregistered {
    }

    private static String encode(boolean ignoreNulls, Object value) {
        return new d_2()
                .l(Outer.class, (o, ctx) -> ctx.a("name", "x").a("inner", o.inner)
                        .a("note", null).a("when", o.when))
                .l(Inner.class, (i, ctx) -> ctx.a("flag", i.flag))
                .h(ignoreNulls).f().a(value);
    }

    @Test
    public void writesNestedNullAndDateFields() {
        assertEquals("{\"name\":\"x\",\"inner\":{\"flag\":true},\"note\":null,"
                + "\"when\":\"1970-01-01T00:00:00.000Z\"}", encode(false, new Outer()));
        assertEquals("{\"name\":\"x\",\"inner\":{\"flag\":true},"
                + "\"when\":\"1970-01-01T00:00:00.000Z\"}", encode(true, new Outer()));
    }

    @Test
    public void typeWithoutEncoderThrowsNamingIt() {
        b_2 e = assertThrows(b_2.class, () -> encode(false, new Unregistered()));
        assertEquals("Couldn't find encoder for type " + Unregistered.class.getCanonicalName(),
                e.getMessage());
    }
}
