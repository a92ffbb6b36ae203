/*
 * Three item kinds, each with a fixed integer code read through getValue.
 */
package com.ralbetec.asdk.items;

public enum ItemType {
    SINGLE(0),
    MULTIPLE(1),
    SUBSCRIPTION(2);

    private int value;

    private ItemType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
