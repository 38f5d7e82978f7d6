package com.flurry.a.b.a.d;

import com.flurry.a.b.a.e_2;

import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.SerializerProvider;

import java.io.IOException;
import java.io.UncheckedIOException;

/*
 * Stand-in for the vendored Jackson 1.9 SerializerProvider: the calls n makes, handed on to the
 * served provider. n looks up the key serializer with one argument, so no property goes with it.
 */
public class aw {

  public final SerializerProvider jackson;

  public aw(SerializerProvider jackson) {
    this.jackson = jackson;
  }

  /** isEnabled */
  public boolean a(at feature) {
    return jackson.isEnabled(SerializationConfig.Feature.valueOf(feature.name()));
  }

  /** getNullKeySerializer */
  public ac<Object> c() {
    return ac.wrap(jackson.getNullKeySerializer());
  }

  /** defaultSerializeNull */
  public void a(e_2 gen) {
    try {
      jackson.defaultSerializeNull(gen.jackson);
    } catch (IOException x) {
      throw new UncheckedIOException(x);
    }
  }

  /** findValueSerializer(JavaType, BeanProperty) */
  public ac<Object> a(com.flurry.a.b.a.g.a type, f_2 property) {
    try {
      return ac.wrap(jackson.findValueSerializer(type.jackson, f_2.unwrap(property)));
    } catch (JsonMappingException x) {
      throw new UncheckedIOException(x);
    }
  }

  /** findValueSerializer(Class, BeanProperty) */
  public ac<Object> a(Class<?> type, f_2 property) {
    try {
      return ac.wrap(jackson.findValueSerializer(type, f_2.unwrap(property)));
    } catch (JsonMappingException x) {
      throw new UncheckedIOException(x);
    }
  }

  /** findKeySerializer */
  public ac<Object> a(com.flurry.a.b.a.g.a keyType) {
    try {
      return ac.wrap(jackson.findKeySerializer(keyType.jackson, null));
    } catch (JsonMappingException x) {
      throw new UncheckedIOException(x);
    }
  }

  /** constructSpecializedType */
  public com.flurry.a.b.a.g.a a(com.flurry.a.b.a.g.a baseType, Class<?> subclass) {
    return new com.flurry.a.b.a.g.a(jackson.constructSpecializedType(baseType.jackson, subclass));
  }
}
