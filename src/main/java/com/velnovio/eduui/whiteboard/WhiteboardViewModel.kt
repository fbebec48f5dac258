/*
 * Holds whiteboard tool state shared within one owner: the current drawing config as LiveData, and
 * picked items in a subject that replays the latest.
 */
package com.velnovio.eduui.whiteboard

import androidx.lifecycle.MutableLiveData
import com.base.whiteboard.PxxUIDrawingConfig
import com.velnovio.eduui.whiteboard.adpater.WhiteboardItemInfo
import com.velnovio.framework.viewmodel.BaseViewModel
import io.reactivex.subjects.BehaviorSubject

class WhiteboardViewModel:BaseViewModel() {

     val applianceState = MutableLiveData<PxxUIDrawingConfig>()
    val uiDataSubject: BehaviorSubject<WhiteboardItemInfo> = BehaviorSubject.create()
}
