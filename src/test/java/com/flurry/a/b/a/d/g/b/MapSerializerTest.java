/*
 * Tests Map serialization in Jackson 1 when the n built by construct is registered for Map.class
 * through a SimpleModule. Each test builds its own ObjectMapper, sets the options it needs and
 * compares the JSON string. LinkedHashMap keeps insertion order, so the expected text is fixed.
 */
package com.flurry.a.b.a.d.g.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.module.SimpleModule;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapSerializerTest {

    /**
     * Registered for Map.class, so nested maps such as the size entry in the first test go through
     * it too.
     */
    @SuppressWarnings("unchecked")
    private static ObjectMapper mapperWith(n ser) {
        return new ObjectMapper().withModule(
                new SimpleModule("flurry-map", Version.unknownVersion()).addSerializer(Map.class, ser));
    }

    /**
     * All arguments are null or false; the first test shows this form writes every entry, nulls
     * included.
     */
    private static n plain() {
        return n.construct(null, null, false, null, null, null, null);
    }

    @Test
    public void writesMapEntriesAsJsonObject() throws IOException {
        Map<String, Object> scene = new LinkedHashMap<>();
        scene.put("name", "dandelion");
        scene.put("downloads", 42);
        scene.put("tags", Arrays.asList("spring", "wind"));
        scene.put("size", Collections.singletonMap("w", 480));
        // A null value is written as null while WRITE_NULL_MAP_VALUES keeps its default.
        scene.put("author", null);
        assertEquals("{\"name\":\"dandelion\",\"downloads\":42,\"tags\":[\"spring\",\"wind\"],"
                + "\"size\":{\"w\":480},\"author\":null}",
                mapperWith(plain()).writeValueAsString(scene));
    }

    @Test
    public void skipsNullValuesAndIgnoredKeysButKeepsNullKey() throws IOException {
        // With "secret" as the first argument, the expected output leaves that key out.
        ObjectMapper mapper = mapperWith(n.construct(new String[] {"secret"}, null, false, null, null, null,
                null)).configure(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES, false);
        // By default, Jackson 1 refuses a null map key; this serializer writes it as the empty
        // field name "".
        mapper.getSerializerProvider().setNullKeySerializer(new JsonSerializer<Object>() {
            @Override
            public void serialize(Object value, JsonGenerator gen, SerializerProvider provider)
                    throws IOException {
                gen.writeFieldName("");
            }
        });
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(null, null);
        map.put("author", null);
        map.put("secret", "x");
        map.put("name", "d");
        // Only "author":null is dropped as a null value, and "secret" is dropped as an ignored
        // key; the null key's entry stays even though its value is null.
        assertEquals("{\"\":null,\"name\":\"d\"}", mapper.writeValueAsString(map));
    }

    /**
     * A bean whose only getter throws, so serializing it fails partway through the map.
     */
    public static class Broken {
        public String getState() {
            throw new IllegalStateException("broken");
        }
    }

    @Test
    public void failingValueIsReportedWithItsKey() throws IOException {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("ok", 1);
        map.put("bad", new Broken());
        try {
            mapperWith(plain()).writeValueAsString(map);
            fail();
        } catch (JsonMappingException e) {
            // The exception's path names the entry whose value failed, "bad", not the "ok" entry
            // written before it.
            assertEquals("bad", e.getPath().get(0).getFieldName());
        }
    }

    @Test
    public void staticValueTypeAndTypeInformation() throws IOException {
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("a", 1);
        // LinkedHashMap<String, Integer> is the declared type given with the third argument set to
        // true.
        JavaType type = TypeFactory.defaultInstance()
                .constructMapType(LinkedHashMap.class, String.class, Integer.class);
        n staticSer = n.construct(null, type, true, null, null, null, null);
        assertEquals("{\"a\":1}", mapperWith(staticSer).writeValueAsString(map));

        ObjectMapper typed = mapperWith(plain());
        // NON_FINAL default typing wraps the map as a two-element array of class name and object,
        // the wrapper-array form of Jackson 1.
        typed.enableDefaultTyping(ObjectMapper.DefaultTyping.NON_FINAL);
        assertEquals("[\"java.util.LinkedHashMap\",{\"a\":1}]", typed.writeValueAsString(map));
    }
}
