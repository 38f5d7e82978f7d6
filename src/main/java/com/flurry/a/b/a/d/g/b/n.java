package com.flurry.a.b.a.d.g.b;

import com.flurry.a.b.a.d.f_2;
import com.flurry.a.b.a.e_2;

import java.util.HashSet;
import java.util.Map;

/*
 * Serializer implementation for java Map types
 */
@com.flurry.a.b.a.d.a.b
public final class n
    extends e
    implements com.flurry.a.b.a.d.ar {

  /*
   Constants
  */
  protected static final com.flurry.a.b.a.g.a a = com.flurry.a.b.a.d.h.k.b();

  /*
   Members
  */

  // Key/Value serializers
  /**
   * Serializer to use for keys; looked up when this serializer is resolved if null
   */
  protected com.flurry.a.b.a.d.ac<Object> g;
  protected com.flurry.a.b.a.d.ac<Object> h;
  // Serializers already looked up for runtime value classes
  protected com.flurry.a.b.a.d.g.a.d j;


  // Type Descriptors
  protected final com.flurry.a.b.a.g.a e;
  protected final com.flurry.a.b.a.g.a f;
  protected final f_2 b;

  protected final com.flurry.a.b.a.d.az i;

  protected final HashSet<String> c;

  protected final boolean d_3;

  // Constructors

  protected n() {
    this(null, null, null, false, null, null, null, null);
  }


  private n(HashSet<String> ignored, com.flurry.a.b.a.g.a keyType, com.flurry.a.b.a.g.a valueType,
            boolean staticTyping, com.flurry.a.b.a.d.az typeSer, com.flurry.a.b.a.d.ac<Object> keySer,
            com.flurry.a.b.a.d.ac<Object> valueSer, f_2 rootType) {

    super(Map.class, (byte) 0);
    b = rootType;
    c = ignored;

    e = keyType;
    f = valueType;

    d_3 = staticTyping;

    i = typeSer;
    g = keySer;
    h = valueSer;
    j = com.flurry.a.b.a.d.g.a.d.a();
  }


  /**
   * @param ignored Names of entries to omit from serialization
   * @param type Map type descriptor
   * @param staticTyping Whether values are written with the serializer of the declared value type
   */
  public static n a(String[] ignored, com.flurry.a.b.a.g.a type,
                    boolean staticTyping, com.flurry.a.b.a.d.az typeSer, f_2 rootType,
                    com.flurry.a.b.a.d.ac<Object> keySer, com.flurry.a.b.a.d.ac<Object> valueSer) {
    HashSet<String> ignoredKeys = null;
    // A null or empty array leaves the set null, and the entry loops test for null rather than for
    // emptiness.
    if (ignored != null && ignored.length != 0) {
      ignoredKeys = new HashSet<String>(ignored.length);
      for (String key : ignored) {
        ignoredKeys.add(key);
      }
    }

    com.flurry.a.b.a.g.a keyType;
    com.flurry.a.b.a.g.a valueType;

    // Without a map type, key and value both fall back to the shared default type a.
    if (type == null) {
      keyType = a;
      valueType = keyType;
    } else {
      keyType = type.k();
      valueType = type.g();
    }
    // Static typing is also switched on when valueType.u() returns true, so h is resolved in
    // a(provider).
    if (!staticTyping) {
      staticTyping = (valueType != null && valueType.u());
    }

    return new n(ignoredKeys, keyType, valueType, staticTyping, typeSer, keySer, valueSer, rootType);
  }

  private void a(Map<?, ?> value, e_2 jsonGenerator,
                 com.flurry.a.b.a.d.aw provider, com.flurry.a.b.a.d.ac<Object> valueSer) {
    com.flurry.a.b.a.d.ac<Object> keySer = g;
    HashSet<String> ignored = c;
    com.flurry.a.b.a.d.az typeSer = i;
    boolean skipNulls = !provider.a(com.flurry.a.b.a.d.at.WRITE_NULL_MAP_VALUES);

    for (Map.Entry<?, ?> entry : value.entrySet()) {
      Object valueElem = entry.getValue();
      Object keyElem = entry.getKey();

      if (keyElem == null) {
        provider.c().a(null, jsonGenerator, provider);
      } else {
        // Only non-null keys reach this check, so a null key is always written along with its
        // value, even when nulls are skipped. While WRITE_NULL_MAP_VALUES is off, a null value
        // drops the whole entry, key included. contains() matches only keys equal to one of the
        // ignored Strings.
        if (skipNulls && valueElem == null || ignored != null && ignored.contains(keyElem)) {
          continue;
        }

        keySer.a(keyElem, jsonGenerator, provider);
      }

      if (valueElem == null) {
        provider.a(jsonGenerator);
      } else {
        try {
          if (typeSer == null) {
            valueSer.a(valueElem, jsonGenerator, provider);
            continue;
          }

          valueSer.a(valueElem, jsonGenerator, provider, typeSer);
        } catch (Exception e) {
          // The key's string form names the failing entry. A null key gives "null". If this call
          // returns, the loop moves on to the next entry.
          a(provider, e, value, "" + keyElem);
        }
      }
    }
  }

  /*
   Overrides
  */

  @Override
  public final e<?> a(com.flurry.a.b.a.d.az typeSer) {
    // The copy shares the ignored set and both serializers; only the type serializer differs.
    n mSer = new n(c, e, f, d_3, typeSer, g, h, b);

    if (h != null) {
      mSer.h = h;
    }
    return mSer;
  }

  @Override
  public final void a(com.flurry.a.b.a.d.aw provider) {
    // The value serializer is looked up here once, and only under static typing. Otherwise h stays
    // null and each value is resolved by its runtime class. The key serializer must be set before
    // any non-null key is written, or keySer.a fails.
    if (d_3 && h == null) {
      h = provider.a(f, b);
    }

    if (g == null) {
      g = provider.a(e);
    }
  }

  /*
   * Writes the map as an object
   */
  @Override
  public final void a(Object value, e_2 jsonGenerator, com.flurry.a.b.a.d.aw provider) {
    Map<?, ?> map = (Map<?, ?>) value;

    jsonGenerator.d();

    // An empty map still gets its opening and closing calls, with no entries between them.
    if (!map.isEmpty()) {
      if (h != null) {
        a(map, jsonGenerator, provider, h);
      } else {
        a(map, jsonGenerator, provider);
      }
    }

    jsonGenerator.e();
  }

  @Override
  public final void a(Object value, e_2 jsonGenerator, com.flurry.a.b.a.d.aw provider,
                      com.flurry.a.b.a.d.az typeSer) {
    Map<?, ?> map = (Map<?, ?>) value;
    // The type serializer's calls bracket the entries in place of d() and e().
    typeSer.b(map, jsonGenerator);

    if (!map.isEmpty()) {
      if (h != null) {
        a(map, jsonGenerator, provider, h);
      } else {
        a(map, jsonGenerator, provider);
      }
    }

    typeSer.e(map, jsonGenerator);
  }

  /*
   * Writes the entries, looking up a serializer for each value's runtime class
   */
  public final void a(Map<?, ?> map, e_2 jsonGenerator, com.flurry.a.b.a.d.aw provider) {
    if (i != null) {
      com.flurry.a.b.a.d.ac<Object> keySer = g;
      HashSet<String> ignored = c;

      boolean skipNulls = !provider.a(com.flurry.a.b.a.d.at.WRITE_NULL_MAP_VALUES);

      com.flurry.a.b.a.d.ac<Object> valueSer = null;
      Class<?> prevClass = null;

      for (Map.Entry<?, ?> entry : map.entrySet()) {
        Object valueElem = entry.getValue();
        Object keyElem = entry.getKey();

        if (keyElem == null) {
          provider.c().a(null, jsonGenerator, provider);
        } else {
          if (skipNulls && valueElem == null || ignored != null && ignored.contains(keyElem)) {
            continue;
          }

          keySer.a(keyElem, jsonGenerator, provider);
        }

        if (valueElem == null) {
          provider.a(jsonGenerator);
        } else {
          Class<?> cc = valueElem.getClass();
          // Only the previous entry's class is remembered here, so alternating value classes cause
          // a lookup on every entry.
          if (cc == prevClass) {
            cc = prevClass;
          } else {
            valueSer = provider.a(cc, b);
          }

          try {
            valueSer.a(valueElem, jsonGenerator, provider, i);
            prevClass = cc;
          } catch (Exception e) {
            a(provider, e, map,
                    "" + keyElem);
            // prevClass is updated after a failure too, so the next entry of the same class reuses
            // this serializer.
            prevClass = cc;
          }
        }
      }
    } else {
      com.flurry.a.b.a.d.ac<Object> keySer = g;
      HashSet<String> ignored = c;

      boolean skipNulls = !provider.a(com.flurry.a.b.a.d.at.WRITE_NULL_MAP_VALUES);

      com.flurry.a.b.a.d.ac<Object> valueSer = null;
      com.flurry.a.b.a.d.g.a.d dynSerializerMap = j;

      for (Map.Entry<?, ?> entry : map.entrySet()) {
        Object valueElem = entry.getValue();
        Object keyElem = entry.getKey();

        if (keyElem == null) {
          provider.c().a(null, jsonGenerator, provider);
        } else {
          if (skipNulls && valueElem == null || ignored != null && ignored.contains(keyElem)) {
            continue;
          }

          keySer.a(keyElem, jsonGenerator, provider);
        }

        if (valueElem == null) {
          provider.a(jsonGenerator);
        } else {
          Class<?> cc = valueElem.getClass();
          valueSer = dynSerializerMap.a(cc);
          if (valueSer == null) {
            // When f.e() holds, the lookup uses the type built from the declared value type and
            // the runtime class, not the bare class.
            if (f.e()) {
              com.flurry.a.b.a.g.a fullType = provider.a(f, cc);
              com.flurry.a.b.a.d.g.a.h p = dynSerializerMap.a(fullType, provider,
                      b);

              // The lookup can return a different map instance than the one it searched. Storing
              // that instance in j keeps the new entry for later entries and later calls.
              if (dynSerializerMap != p.b) {
                j = p.b;
              }

              valueSer = p.a;
            } else {
              com.flurry.a.b.a.d.g.a.h r = dynSerializerMap.a(cc, provider, b);
              if (dynSerializerMap != r.b) {
                j = r.b;
              }

              valueSer = r.a;
            }
            // Refresh the local copy so the next entry searches the map that was just stored in j.
            dynSerializerMap = j;
          }

          try {
            valueSer.a(valueElem, jsonGenerator, provider);
          } catch (Exception e) {
            a(provider, e, map, "" + keyElem);
          }
        }
      }
    }
  }

}
