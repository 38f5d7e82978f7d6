package com.flurry.a.b.a.d;

import com.flurry.a.b.a.e_2;

import org.codehaus.jackson.map.TypeSerializer;

import java.io.IOException;
import java.io.UncheckedIOException;

/*
 * Stand-in for the vendored Jackson 1.9 TypeSerializer: hands on to the served one.
 */
public class az {

  public final TypeSerializer jackson;

  public az(TypeSerializer jackson) {
    this.jackson = jackson;
  }

  /** writeTypePrefixForObject */
  public void b(Object value, e_2 gen) {
    try {
      jackson.writeTypePrefixForObject(value, gen.jackson);
    } catch (IOException x) {
      throw new UncheckedIOException(x);
    }
  }

  /** writeTypeSuffixForObject */
  public void e(Object value, e_2 gen) {
    try {
      jackson.writeTypeSuffixForObject(value, gen.jackson);
    } catch (IOException x) {
      throw new UncheckedIOException(x);
    }
  }
}
