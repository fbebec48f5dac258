// Stand-in for jsbridge (com.github.lzyzsd:jsbridge 1.0.x, not served): a handler the page's messages are given to.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
