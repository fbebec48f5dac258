/*
 * Shows two tabbed pages, a MemberListController and a CourseMemberListView, inside a
 * MainViewPager, with tab titles taken from resources. The titles array and the views array are
 * paired by index, so the tabs, the pager pages and TabChangeListener all depend on the same
 * order. Selecting a tab jumps the pager without animation and reloads the member list page each
 * time it becomes selected.
 */
package com.jalnelia.aclass.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.R

class CourseMemberInfoView : FrameLayout {
    lateinit var tabLayout: TabLayout
    var titles: Array<String>
    lateinit var userInfoListView: MemberListController
    lateinit var courseMemberListView: CourseMemberListView
    constructor(context: Context, attrs : AttributeSet?, defStyleAttr : Int)
        : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs : AttributeSet?) : this(context, attrs, 0)

    /**
     * Runs after the super constructor call, so resources and context are already usable here.
     */
    init {
        titles = arrayOf(resources.getString(R.string.str_user_info_list)
                        , resources.getString(R.string.course_member_info_list)
        )
        LayoutInflater.from(context).inflate(R.layout.view_course_member_info, this)
        tabLayout = findViewById<TabLayout>(R.id.tab_indicator)!!
        val viewPager = findViewById<MainViewPager>(R.id.view_pager)!!
        viewPager.setScrollValue(false)
        userInfoListView = MemberListController(context)
        courseMemberListView = CourseMemberListView(context)
        val views = arrayOf<View>(userInfoListView, courseMemberListView)
        // One tab per title, in titles order, which has to match the order of views.
        for (title in titles) {
            val tab = tabLayout.newTab()
            tab.setCustomView(R.layout.tab_course_member_indicator)
            val tabTextView = tab.view.findViewById<TextView>(R.id.page_title)!!
            tabTextView.text = title
            tabLayout.addTab(tab)
        }
        tabLayout.addOnTabSelectedListener(TabChangeListener(viewPager, views))
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return views.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            // The same two view instances are reused, so a view still attached to another parent
            // is detached first; adding a view that already has a parent would throw.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = views[position]
                if (view.parent != null) {
                    (view.parent as ViewGroup).removeView(view)
                }
                container.addView(view)
                return view
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }
        }
        // Consume clicks on the panel itself
        setOnClickListener { }
    }

    private class TabChangeListener(
        private val viewPager: MainViewPager, private val views: Array<View>) :
        TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // A null tab falls back to position 0.
            viewPager.setCurrentItem(tab?.position ?: 0, false)
            val view = views[tab?.position ?: 0]
            // Only the member list page reloads on selection; the other page keeps its current
            // content.
            if (view is CourseMemberListView) {
                view.refresh()
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}

        override fun onTabReselected(tab: TabLayout.Tab?) {

        }
    }
}
