package com.velnovio.cloud.adapter;

import com.chad.library.adapter.base.d;
import com.velnovio.data_module.enitiy.CloudDiverFile;

import java.util.List;

public class CloudFileAdapter3 extends d {

    public CloudFileAdapter3(List<CloudDiverFile> data) {
        super(data);
        // Called after super(data), so both providers are added from g0.
        d0();
    }

    @Override
    public void g0() {
        K.b(new FileTitleProvider());
        K.b(new CloudFileEmptyProvider(this));
    }

    /**
     * Items must be CloudDiverFile. Any other object throws ClassCastException.
     */
    @Override
    protected int f0(Object item) {
        return f0((CloudDiverFile) item);
    }

    /**
     * The returned value comes from the item's getItemType().
     */
    protected int f0(CloudDiverFile cloudDiverFile) {
        return cloudDiverFile.getItemType();
    }
}
