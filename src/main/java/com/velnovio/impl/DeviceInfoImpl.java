/*
 * Returns constant relative paths that start with "/" and carry no host, so a caller must join
 * them to a base address; the method names do not match the pages, so go by the class comment.
 */
package com.velnovio.impl;

import com.velnovio.proxy.DeviceInfo;

/**
 * The agreement pages' paths on the web host, under the names its callers read: getDeviceId is the privacy
 * policy, getDeviceOs the user agreement and getDeviceModel the account cancellation agreement.
 */
public class DeviceInfoImpl implements DeviceInfo {

    @Override
    public String getDeviceId() {
        return "/agreement/privacy.html";
    }

    @Override
    public String getDeviceModel() {
        return "/agreement/cancellation.html";
    }

    @Override
    public String getDeviceOs() {
        return "/agreement/user.html";
    }
}
