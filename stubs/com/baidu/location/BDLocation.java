package com.baidu.location;

/**
 * Stand-in for a location result of Baidu's location SDK (not served by any registry): its type
 * code (61 satellite fix, 161 network fix, anything else a failure) and, on a fix, its address.
 */
public class BDLocation {
    public final Address address;
    private final int type;

    public BDLocation(int type, String city) {
        this.type = type;
        this.address = city == null ? null : new Address(city);
    }

    public int getLocType() {
        return type;
    }

    /** The address of a fix, with its city name. */
    public static final class Address {
        public final String city;

        Address(String city) {
            this.city = city;
        }
    }
}
