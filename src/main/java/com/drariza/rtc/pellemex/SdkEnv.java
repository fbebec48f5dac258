/*
 * Lists three environments, each tied to a fixed lowercase code that getValue returns.
 */
package com.drariza.rtc.pellemex;

public enum SdkEnv {
    RD("rd"),
    QA("qa"),
    PD("pd");

    private String value;

    SdkEnv(String input) {
        this.value = input;
    }

    public String getValue() {
        return value;
    }
}
