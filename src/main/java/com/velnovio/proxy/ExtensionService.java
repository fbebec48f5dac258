package com.velnovio.proxy;

/**
 * Optional extension point read through ServiceLocator.getExtensionService(); null when no module registers one.
 */
public interface ExtensionService {
}
