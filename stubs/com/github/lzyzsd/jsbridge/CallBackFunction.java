// Stand-in for jsbridge (com.github.lzyzsd:jsbridge 1.0.x, not served): the callback that receives a handler's answer.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
