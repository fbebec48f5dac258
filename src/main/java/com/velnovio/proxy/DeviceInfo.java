/*
 * Contract for reading the device id, model and OS as strings.
 */
package com.velnovio.proxy;

public interface DeviceInfo {
    String getDeviceId();
    String getDeviceModel();
    String getDeviceOs();
}
