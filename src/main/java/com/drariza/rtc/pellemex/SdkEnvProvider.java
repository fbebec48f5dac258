/*
 * Supplies the SDK environment object and the SDK name to whatever holds an implementation.
 */
package com.drariza.rtc.pellemex;

public interface SdkEnvProvider {

  SdkEnv getEnv();

  String getSdkName();
}
