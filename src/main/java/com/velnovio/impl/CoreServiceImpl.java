/*
 * Empty implementation of CoreService; it adds no members, so an instance carries no behaviour of
 * its own.
 */
package com.velnovio.impl;

import com.velnovio.proxy.CoreService;

public class CoreServiceImpl implements CoreService {
}
