/*
 * Adapter for the whiteboard toolbar's appliance list. It passes the list to the multi-type base
 * adapter and keeps the owning toolbar view.
 */
package com.velnovio.eduui.whiteboard;

import com.velnovio.eduui.whiteboard.adpater.ApplianceInfoProvider;
import com.velnovio.eduui.whiteboard.adpater.WhiteboardMultiAdapter;

import java.util.List;

public final class WhiteboardItemAdapter extends WhiteboardMultiAdapter {

    final  WhiteboardToolbarView owner;

    WhiteboardItemAdapter(WhiteboardToolbarView owner,List whiteboardAppliances) {
        super(whiteboardAppliances);
        this.owner = owner;
    }


    /**
     * Registers ApplianceInfoProvider with the base adapter's provider delegate; it is the only
     * provider added here.
     */
    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new ApplianceInfoProvider());
    }
}
