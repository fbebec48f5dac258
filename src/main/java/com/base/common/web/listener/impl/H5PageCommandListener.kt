/*
 * Handles H5 page commands, with most handlers left as empty hooks for subclasses. A badge count
 * goes to the hosting activity if it implements BadgeListener. An open-page command builds a
 * bundle and navigates to the in-app H5 page route. Commands with an unknown number are routed by
 * their event string to four overridable hooks.
 */
package com.base.common.web.listener.impl

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.extensions.navigate
import com.base.common.web.listener.BadgeListener
import com.base.utils.JsonUtils2
import com.velnovio.data_module.enitiy.JSCommandPageFinishData
import org.json.JSONException
import org.json.JSONObject

open class H5PageCommandListener : AbstractJsCommandListener() {

    @Throws(JSONException::class)
    override fun onCountChanged(context: Context?, jsonObject: JSONObject) {
        if (context == null) {
            return
        }
        // This is an unchecked cast, so a context that is not an Activity throws
        // ClassCastException, which the dispatcher in AbstractJsCommandListener catches.
        val activity = context as Activity
        if (activity is BadgeListener) {
            // getInt throws if "count" is missing, and then no badge update happens.
            val count = jsonObject.getInt("count")
            activity.updateBadge(count)
        }
    }

    override fun onRefresh(context: Context?, jsonObject: JSONObject) {
    }

    override fun onShare(context: Context?, jsonObject: JSONObject) {

    }

    /**
     * Commands without a known number are told apart by their "event" (the courseware page's pageReady,
     * pageChanged, scroll and closeBoard).
     */
    override fun onUnknownCommand(context: Context?, jsonObject: JSONObject) {
        // optString returns an empty string when the event key is absent, which matches no branch,
        // so the message is dropped.
        when (jsonObject.optString(JsCommandAdapter.KEY_EVENT)) {
            "pageReady" -> onPageReady(context, jsonObject)
            "pageChanged" -> onPageChanged(context, jsonObject)
            "scroll" -> onScroll(context, jsonObject)
            "closeBoard" -> onCloseBoard(context, jsonObject)
        }
    }

    open fun onPageReady(context: Context?, jsonObject: JSONObject) {
    }

    open fun onPageChanged(context: Context?, jsonObject: JSONObject) {
    }

    open fun onScroll(context: Context?, jsonObject: JSONObject) {
    }

    open fun onCloseBoard(context: Context?, jsonObject: JSONObject) {
    }

    override fun onClose(context: Context?, jsonObject: JSONObject) {

    }

    override fun onNotify(context: Context?, jsonObject: JSONObject) {

    }

    override fun onPageFinish(context: Context?, jsonObject: JSONObject) {
        // The nested "data" value is turned back into text so that JsonUtils2 can map it onto
        // JSCommandPageFinishData.
        val data = JsonUtils2.fromJson(jsonObject.opt("data")
                .toString(), JSCommandPageFinishData::class.java)
        val finished = data.finished
        val pageKey = data.pageKey
    }

    @Throws(JSONException::class)
    override fun onOpenPage(context: Context?, jsonObject: JSONObject) {
        // "url" is required: getString throws if it is missing, and nothing navigates. The
        // optional fields default to showNav "0" and an empty title.
        val address = jsonObject.getString("url")
        val showNav = if (jsonObject.has("showNav")) jsonObject.getString("showNav") else "0"
        val title = if (jsonObject.has("bcNavTitle")) jsonObject.getString("bcNavTitle") else ""
        val bundle = Bundle()
        bundle.putString("url", address)
        // Only the exact string "1" stores true. "0", "true" or an absent showNav all store false,
        // which makes BaseWebViewFragment hide its title container.
        bundle.putBoolean("show_title_container_view", "1" == showNav)
        bundle.putString("title", title)
        if (context != null) {
            // Navigation is skipped when the context is null. The keys url, title and
            // show_title_container_view are the ones BaseWebViewFragment.loadArguments reads.
            ARouter.getInstance().navigate(context, "/pxx/h5page", bundle)
        }
    }

    override fun onTypeOne(context: Context?, jsonObject: JSONObject) {
    }

    override fun onTypeTwo(context: Context?, jsonObject: JSONObject) {
    }

    override fun onTypeThree(context: Context?, jsonObject: JSONObject) {
    }

    override fun onTypeFour(context: Context?, jsonObject: JSONObject) {
    }

}
