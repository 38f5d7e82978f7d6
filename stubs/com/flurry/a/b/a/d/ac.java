package com.flurry.a.b.a.d;

import com.flurry.a.b.a.e_2;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.TypeSerializer;

import java.io.IOException;
import java.io.UncheckedIOException;

/*
 * Stand-in for the vendored Jackson 1.9 JsonSerializer. It is a served org.codehaus.jackson
 * JsonSerializer whose serialize/serializeWithType run the a(...) forms that n overrides, and
 * wrap() gives n the serializers that the served provider hands out in the same a(...) forms.
 */
public abstract class ac<T> extends JsonSerializer<T> {

  /** serialize */
  public abstract void a(T value, e_2 gen, aw provider);

  /** serializeWithType */
  public void a(T value, e_2 gen, aw provider, az typeSer) {
    a(value, gen, provider);
  }

  @Override
  public final void serialize(T value, JsonGenerator gen, SerializerProvider provider)
      throws IOException {
    try {
      a(value, new e_2(gen), new aw(provider));
    } catch (UncheckedIOException x) {
      throw x.getCause();
    }
  }

  @Override
  public final void serializeWithType(T value, JsonGenerator gen, SerializerProvider provider,
                                      TypeSerializer typeSer) throws IOException {
    try {
      a(value, new e_2(gen), new aw(provider), new az(typeSer));
    } catch (UncheckedIOException x) {
      throw x.getCause();
    }
  }

  @SuppressWarnings("unchecked")
  public static ac<Object> wrap(final JsonSerializer<Object> ser) {
    if (ser == null || ser instanceof ac) {
      return (ac<Object>) (JsonSerializer<?>) ser;
    }
    return new ac<Object>() {
      @Override
      public void a(Object value, e_2 gen, aw provider) {
        try {
          ser.serialize(value, gen.jackson, provider.jackson);
        } catch (IOException x) {
          throw new UncheckedIOException(x);
        }
      }

      @Override
      public void a(Object value, e_2 gen, aw provider, az typeSer) {
        try {
          ser.serializeWithType(value, gen.jackson, provider.jackson, typeSer.jackson);
        } catch (IOException x) {
          throw new UncheckedIOException(x);
        }
      }
    };
  }
}
