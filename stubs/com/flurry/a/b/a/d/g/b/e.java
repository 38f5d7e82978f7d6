package com.flurry.a.b.a.d.g.b;

import com.flurry.a.b.a.d.ac;
import com.flurry.a.b.a.d.aw;
import com.flurry.a.b.a.d.az;

import org.codehaus.jackson.map.JsonMappingException;

import java.io.UncheckedIOException;

/*
 * Stand-in for the vendored Jackson 1.9 ContainerSerializerBase, n's superclass. Its constructor
 * takes the (Class, byte) form that n calls; like the served one, the second argument is a dummy.
 */
public abstract class e<T> extends ac<T> {

  protected e(Class<?> type, byte dummy) {
  }

  /** _withValueTypeSerializer */
  public abstract e<?> a(az typeSer);

  /**
   * wrapAndThrow: rethrows t as a served JsonMappingException whose path names the failing entry,
   * carried unchecked since n declares no exceptions.
   */
  public void a(aw provider, Throwable t, Object bean, String key) {
    if (t instanceof UncheckedIOException) {
      t = t.getCause();
    }
    throw new UncheckedIOException(JsonMappingException.wrapWithPath(t, bean, key));
  }
}
