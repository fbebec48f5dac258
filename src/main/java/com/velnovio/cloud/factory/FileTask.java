/*
 * Single-action contract that every task built by the factory fulfils through execute.
 */
package com.velnovio.cloud.factory;

public interface FileTask {
    void execute();
}
