package com.flurry.a.b.a.d.g.a;

import com.flurry.a.b.a.d.ac;
import com.flurry.a.b.a.d.aw;
import com.flurry.a.b.a.d.f_2;

import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ser.impl.PropertySerializerMap;

import java.io.UncheckedIOException;

/*
 * Stand-in for the vendored Jackson 1.9 PropertySerializerMap: wraps the served one. A lookup that
 * leaves the served map as it was returns this same instance, as n compares them by identity.
 */
public class d {

  private final PropertySerializerMap jackson;

  private d(PropertySerializerMap jackson) {
    this.jackson = jackson;
  }

  /** emptyMap */
  public static d a() {
    return new d(PropertySerializerMap.emptyMap());
  }

  /** serializerFor */
  public ac<Object> a(Class<?> type) {
    return ac.wrap(jackson.serializerFor(type));
  }

  /** findAndAddSerializer(JavaType, SerializerProvider, BeanProperty) */
  public h a(com.flurry.a.b.a.g.a type, aw provider, f_2 property) {
    try {
      return result(jackson.findAndAddSerializer(type.jackson, provider.jackson,
          f_2.unwrap(property)));
    } catch (JsonMappingException x) {
      throw new UncheckedIOException(x);
    }
  }

  /** findAndAddSerializer(Class, SerializerProvider, BeanProperty) */
  public h a(Class<?> type, aw provider, f_2 property) {
    try {
      return result(jackson.findAndAddSerializer(type, provider.jackson, f_2.unwrap(property)));
    } catch (JsonMappingException x) {
      throw new UncheckedIOException(x);
    }
  }

  private h result(PropertySerializerMap.SerializerAndMapResult r) {
    return new h(ac.wrap(r.serializer), r.map == jackson ? this : new d(r.map));
  }
}
