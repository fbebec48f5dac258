/*
 * Holds one int set at construction; DEFAULT_VALUE starts at 1.
 */
package com.jalnelia.aclass.utils;

public class ValueHolder {
    public static int DEFAULT_VALUE = 1;
    private int value;
    public ValueHolder(int value) {
        this.value = value;
    }
}
