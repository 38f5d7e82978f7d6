package com.flurry.a.b.a.d.g.b;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ResolvableSerializer;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.TypeSerializer;
import org.codehaus.jackson.map.annotate.JacksonStdImpl;
import org.codehaus.jackson.map.ser.impl.PropertySerializerMap;
import org.codehaus.jackson.map.ser.std.ContainerSerializerBase;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

/*
 * Serializer implementation for java Map types
 */
@JacksonStdImpl
public final class n
    extends ContainerSerializerBase
    implements ResolvableSerializer {

  /*
   Constants
  */
  protected static final JavaType UNSPECIFIED_TYPE = TypeFactory.unknownType();

  /*
   Members
  */

  // Key/Value serializers
  /**
   * Serializer to use for keys; looked up when this serializer is resolved if null
   */
  protected JsonSerializer<Object> _keySerializer;
  protected JsonSerializer<Object> _valueSerializer;
  // Serializers already looked up for runtime value classes
  protected PropertySerializerMap _dynamicValueSerializers;


  // Type Descriptors
  protected final JavaType _keyType;
  protected final JavaType _valueType;
  protected final BeanProperty _property;

  protected final TypeSerializer _valueTypeSerializer;

  protected final HashSet<String> _ignoredEntries;

  protected final boolean _valueTypeIsStatic;

  // Constructors

  protected n() {
    this(null, null, null, false, null, null, null, null);
  }


  private n(HashSet<String> ignored, JavaType keyType, JavaType valueType,
            boolean staticTyping, TypeSerializer typeSer, JsonSerializer<Object> keySer,
            JsonSerializer<Object> valueSer, BeanProperty property) {

    super(Map.class, false);
    _property = property;
    _ignoredEntries = ignored;

    _keyType = keyType;
    _valueType = valueType;

    _valueTypeIsStatic = staticTyping;

    _valueTypeSerializer = typeSer;
    _keySerializer = keySer;
    _valueSerializer = valueSer;
    _dynamicValueSerializers = PropertySerializerMap.emptyMap();
  }


  /**
   * @param ignored Names of entries to omit from serialization
   * @param type Map type descriptor
   * @param staticTyping Whether values are written with the serializer of the declared value type
   */
  public static n construct(String[] ignored, JavaType type,
                    boolean staticTyping, TypeSerializer typeSer, BeanProperty property,
                    JsonSerializer<Object> keySer, JsonSerializer<Object> valueSer) {
    HashSet<String> ignoredKeys = null;
    // A null or empty array leaves the set null, and the entry loops test for null rather than for
    // emptiness.
    if (ignored != null && ignored.length != 0) {
      ignoredKeys = new HashSet<String>(ignored.length);
      for (String key : ignored) {
        ignoredKeys.add(key);
      }
    }

    JavaType keyType;
    JavaType valueType;

    // Without a map type, key and value both fall back to the shared default type UNSPECIFIED_TYPE.
    if (type == null) {
      keyType = UNSPECIFIED_TYPE;
      valueType = keyType;
    } else {
      keyType = type.getKeyType();
      valueType = type.getContentType();
    }
    // Static typing is also switched on when valueType.isFinal() returns true, so _valueSerializer
    // is resolved in resolve(provider).
    if (!staticTyping) {
      staticTyping = (valueType != null && valueType.isFinal());
    }

    return new n(ignoredKeys, keyType, valueType, staticTyping, typeSer, keySer, valueSer, property);
  }

  private void serializeFieldsUsing(Map<?, ?> value, JsonGenerator jsonGenerator,
                 SerializerProvider provider, JsonSerializer<Object> valueSer) throws IOException {
    JsonSerializer<Object> keySer = _keySerializer;
    HashSet<String> ignored = _ignoredEntries;
    TypeSerializer typeSer = _valueTypeSerializer;
    boolean skipNulls = !provider.isEnabled(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES);

    for (Map.Entry<?, ?> entry : value.entrySet()) {
      Object valueElem = entry.getValue();
      Object keyElem = entry.getKey();

      if (keyElem == null) {
        provider.getNullKeySerializer().serialize(null, jsonGenerator, provider);
      } else {
        // Only non-null keys reach this check, so a null key is always written along with its
        // value, even when nulls are skipped. While WRITE_NULL_MAP_VALUES is off, a null value
        // drops the whole entry, key included. contains() matches only keys equal to one of the
        // ignored Strings.
        if (skipNulls && valueElem == null || ignored != null && ignored.contains(keyElem)) {
          continue;
        }

        keySer.serialize(keyElem, jsonGenerator, provider);
      }

      if (valueElem == null) {
        provider.defaultSerializeNull(jsonGenerator);
      } else {
        try {
          if (typeSer == null) {
            valueSer.serialize(valueElem, jsonGenerator, provider);
            continue;
          }

          valueSer.serializeWithType(valueElem, jsonGenerator, provider, typeSer);
        } catch (Exception e) {
          // The key's string form names the failing entry. A null key gives "null". If this call
          // returns, the loop moves on to the next entry.
          wrapAndThrow(provider, e, value, "" + keyElem);
        }
      }
    }
  }

  /*
   Overrides
  */

  @Override
  public final ContainerSerializerBase<?> _withValueTypeSerializer(TypeSerializer typeSer) {
    // The copy shares the ignored set and both serializers; only the type serializer differs.
    n mSer = new n(_ignoredEntries, _keyType, _valueType, _valueTypeIsStatic, typeSer, _keySerializer, _valueSerializer, _property);

    if (_valueSerializer != null) {
      mSer._valueSerializer = _valueSerializer;
    }
    return mSer;
  }

  @Override
  public final void resolve(SerializerProvider provider) throws JsonMappingException {
    // The value serializer is looked up here once, and only under static typing. Otherwise
    // _valueSerializer stays null and each value is resolved by its runtime class. The key
    // serializer must be set before any non-null key is written, or keySer.serialize fails.
    if (_valueTypeIsStatic && _valueSerializer == null) {
      _valueSerializer = provider.findValueSerializer(_valueType, _property);
    }

    if (_keySerializer == null) {
      _keySerializer = provider.findKeySerializer(_keyType, null);
    }
  }

  /*
   * Writes the map as an object
   */
  @Override
  public final void serialize(Object value, JsonGenerator jsonGenerator, SerializerProvider provider)
      throws IOException {
    Map<?, ?> map = (Map<?, ?>) value;

    jsonGenerator.writeStartObject();

    // An empty map still gets its opening and closing calls, with no entries between them.
    if (!map.isEmpty()) {
      if (_valueSerializer != null) {
        serializeFieldsUsing(map, jsonGenerator, provider, _valueSerializer);
      } else {
        serializeFields(map, jsonGenerator, provider);
      }
    }

    jsonGenerator.writeEndObject();
  }

  @Override
  public final void serializeWithType(Object value, JsonGenerator jsonGenerator, SerializerProvider provider,
                      TypeSerializer typeSer) throws IOException {
    Map<?, ?> map = (Map<?, ?>) value;
    // The type serializer's calls bracket the entries in place of writeStartObject() and
    // writeEndObject().
    typeSer.writeTypePrefixForObject(map, jsonGenerator);

    if (!map.isEmpty()) {
      if (_valueSerializer != null) {
        serializeFieldsUsing(map, jsonGenerator, provider, _valueSerializer);
      } else {
        serializeFields(map, jsonGenerator, provider);
      }
    }

    typeSer.writeTypeSuffixForObject(map, jsonGenerator);
  }

  /*
   * Writes the entries, looking up a serializer for each value's runtime class
   */
  public final void serializeFields(Map<?, ?> map, JsonGenerator jsonGenerator, SerializerProvider provider)
      throws IOException {
    if (_valueTypeSerializer != null) {
      JsonSerializer<Object> keySer = _keySerializer;
      HashSet<String> ignored = _ignoredEntries;

      boolean skipNulls = !provider.isEnabled(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES);

      JsonSerializer<Object> valueSer = null;
      Class<?> prevClass = null;

      for (Map.Entry<?, ?> entry : map.entrySet()) {
        Object valueElem = entry.getValue();
        Object keyElem = entry.getKey();

        if (keyElem == null) {
          provider.getNullKeySerializer().serialize(null, jsonGenerator, provider);
        } else {
          if (skipNulls && valueElem == null || ignored != null && ignored.contains(keyElem)) {
            continue;
          }

          keySer.serialize(keyElem, jsonGenerator, provider);
        }

        if (valueElem == null) {
          provider.defaultSerializeNull(jsonGenerator);
        } else {
          Class<?> valueClass = valueElem.getClass();
          // Only the previous entry's class is remembered here, so alternating value classes cause
          // a lookup on every entry.
          if (valueClass == prevClass) {
            valueClass = prevClass;
          } else {
            valueSer = provider.findValueSerializer(valueClass, _property);
          }

          try {
            valueSer.serializeWithType(valueElem, jsonGenerator, provider, _valueTypeSerializer);
            prevClass = valueClass;
          } catch (Exception e) {
            wrapAndThrow(provider, e, map,
                    "" + keyElem);
            // prevClass is updated after a failure too, so the next entry of the same class reuses
            // this serializer.
            prevClass = valueClass;
          }
        }
      }
    } else {
      JsonSerializer<Object> keySer = _keySerializer;
      HashSet<String> ignored = _ignoredEntries;

      boolean skipNulls = !provider.isEnabled(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES);

      JsonSerializer<Object> valueSer = null;
      PropertySerializerMap dynSerializerMap = _dynamicValueSerializers;

      for (Map.Entry<?, ?> entry : map.entrySet()) {
        Object valueElem = entry.getValue();
        Object keyElem = entry.getKey();

        if (keyElem == null) {
          provider.getNullKeySerializer().serialize(null, jsonGenerator, provider);
        } else {
          if (skipNulls && valueElem == null || ignored != null && ignored.contains(keyElem)) {
            continue;
          }

          keySer.serialize(keyElem, jsonGenerator, provider);
        }

        if (valueElem == null) {
          provider.defaultSerializeNull(jsonGenerator);
        } else {
          Class<?> valueClass = valueElem.getClass();
          valueSer = dynSerializerMap.serializerFor(valueClass);
          if (valueSer == null) {
            // When _valueType.hasGenericTypes() holds, the lookup uses the type built from the
            // declared value type and the runtime class, not the bare class.
            if (_valueType.hasGenericTypes()) {
              JavaType fullType = provider.constructSpecializedType(_valueType, valueClass);
              PropertySerializerMap.SerializerAndMapResult result = dynSerializerMap.findAndAddSerializer(fullType, provider,
                      _property);

              // The lookup can return a different map instance than the one it searched. Storing
              // that instance in _dynamicValueSerializers keeps the new entry for later entries and
              // later calls.
              if (dynSerializerMap != result.map) {
                _dynamicValueSerializers = result.map;
              }

              valueSer = result.serializer;
            } else {
              PropertySerializerMap.SerializerAndMapResult result = dynSerializerMap.findAndAddSerializer(valueClass, provider, _property);
              if (dynSerializerMap != result.map) {
                _dynamicValueSerializers = result.map;
              }

              valueSer = result.serializer;
            }
            // Refresh the local copy so the next entry searches the map that was just stored in
            // _dynamicValueSerializers.
            dynSerializerMap = _dynamicValueSerializers;
          }

          try {
            valueSer.serialize(valueElem, jsonGenerator, provider);
          } catch (Exception e) {
            wrapAndThrow(provider, e, map, "" + keyElem);
          }
        }
      }
    }
  }

}
