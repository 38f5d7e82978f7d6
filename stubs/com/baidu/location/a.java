package com.baidu.location;

/**
 * Stand-in for a location result of Baidu's location SDK (not served by any registry): its type
 * code (61 satellite fix, 161 network fix, anything else a failure) and, on a fix, its address.
 */
public class a {
    public final Address b;
    private final int type;

    public a(int type, String city) {
        this.type = type;
        this.b = city == null ? null : new Address(city);
    }

    public int e() {
        return type;
    }

    /** The address of a fix; b is its city name. */
    public static final class Address {
        public final String b;

        Address(String city) {
            this.b = city;
        }
    }
}
