package com.velnovio.proxy;

/**
 * The core module's service, made by ServiceLocator.createCoreService().
 */
public interface CoreService {
}
