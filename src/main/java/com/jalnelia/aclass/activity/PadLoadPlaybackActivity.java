package com.jalnelia.aclass.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * Large-screen (HD) twin of the playback loader: the same screen, which already names its own design size.
 */
@Route(path = "/pxx/activity/LoadPlaybackActivityForHD")
public class PadLoadPlaybackActivity extends LoadPlaybackActivity {
}
