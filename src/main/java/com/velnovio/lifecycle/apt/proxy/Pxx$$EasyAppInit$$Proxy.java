/*
 * Implements AppInit by forwarding appInit and attach to one EasyAppInit created in the
 * constructor, so both calls reach the same instance and whatever state it keeps.
 */
package com.velnovio.lifecycle.apt.proxy;

import android.content.Context;

import com.easy.common.EasyAppInit;
import com.velnovio.lifecycle.api.AppInit;

public class Pxx$$EasyAppInit$$Proxy implements AppInit {

    private EasyAppInit easyAppInit;

    public Pxx$$EasyAppInit$$Proxy(){
        easyAppInit = new EasyAppInit();
    }

    @Override
    public int appInit() {
        return easyAppInit.appInit();
    }


    @Override
    public void attach(Context context) {
       easyAppInit.attach(context);
    }

}
