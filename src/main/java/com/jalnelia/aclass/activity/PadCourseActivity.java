package com.jalnelia.aclass.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * Large-screen (HD) twin of the classroom: the same screen, which already names its own design size.
 */
@Route(path = "/pxx/activity/CourseActivityForHD")
public class PadCourseActivity extends CourseActivity {
}
