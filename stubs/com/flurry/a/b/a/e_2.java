package com.flurry.a.b.a;

import org.codehaus.jackson.JsonGenerator;

import java.io.IOException;
import java.io.UncheckedIOException;

/*
 * Stand-in for the vendored Jackson 1.9 JsonGenerator that n writes to: the calls n makes, handed
 * on to the served org.codehaus.jackson.JsonGenerator. n's methods declare no checked exceptions,
 * so an IOException travels as UncheckedIOException (ac.serialize turns it back).
 */
public class e_2 {

  public final JsonGenerator jackson;

  public e_2(JsonGenerator jackson) {
    this.jackson = jackson;
  }

  /** writeStartObject */
  public void d() {
    try {
      jackson.writeStartObject();
    } catch (IOException x) {
      throw new UncheckedIOException(x);
    }
  }

  /** writeEndObject */
  public void e() {
    try {
      jackson.writeEndObject();
    } catch (IOException x) {
      throw new UncheckedIOException(x);
    }
  }
}
