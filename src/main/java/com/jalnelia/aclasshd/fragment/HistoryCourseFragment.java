/*
 * Shows a paged, sectioned grid of past courses and lets the user open a replay or a report for
 * each one. Page requests go through the activity-scoped CourseViewModel, and results come back
 * through LiveData observers registered in onPostInit. onCourseList either replaces the shared
 * categories list or extends it when the refresh layout is loading more. The same categories list
 * is handed to every adapter built here, so edits to it show once the adapter is notified.
 * finishRefresh closes whichever refresh or load-more gesture is pending and switches between the
 * empty view and the list, while a replay must pass status checks, a course fetch and a disk-space
 * check before the playback activity opens with request code 1007.
 */
package com.jalnelia.aclasshd.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.activity.SingleFragmentActivity;
import com.base.view.LottieRefreshHeader;
import com.base.view.MessageDialog;
import com.luck.picture.lib.R;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.enitiy.CourseInfo;
import com.velnovio.data_module.enitiy.CourseList;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.utils.ThreadUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.jalnelia.aclass.YkService;
import com.jalnelia.aclass.fragment.ActivityAwareFragment;
import com.jalnelia.aclass.fragment.ClassCodeFragment;
import com.jalnelia.aclass.log.UploadLogManager;
import com.jalnelia.aclass.utils.CacheManager;
import com.jalnelia.aclass.utils.DebouncedClickListener;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.PxxAppCacheManager;
import com.jalnelia.aclass.utils.ToastUtils;
import com.jalnelia.aclass.view_model.CourseViewModel;
import com.jalnelia.aclasshd.adapter.HistoryCourseNewAdapter;
import com.jalnelia.aclasshd.adapter.base.BaseSectionedRecyclerAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HistoryCourseFragment extends ActivityAwareFragment<CourseViewModel, ViewDataBinding> {

    private final String TAG = HistoryCourseFragment.class.getSimpleName();
    /**
     * Always 0; passed as the offset argument for a from-the-start request in loadPage, and as the
     * fallback offset in onLoadMore.
     */
    private final int defaultPage = 0;
    private int loadedPage = 0;
    // course categories shown in the list
    private ArrayList<CourseList.Category> categories = new ArrayList<>();
    /**
     * Last value given to loadPage; passed as the second argument of every history request,
     * including refresh, retry and load-more.
     */
    private int pageIndex = 0;
    private SmartRefreshLayout refreshLayout;
    private ViewGroup noNetworkView;
    private TextView playbackButton;
    private LinearLayout emptyLayout;
    private HistoryCourseNewAdapter adapter;
    private MessageDialog commonDialog;
    /**
     * Class-code dialog opened by the playback button; kept so onStop can dismiss it.
     */
    private com.base.fragment.BaseFragment dialogFragment;

    /**
     * Walks the fetched categories in order, comparing each with the list's current last entry, so
     * a category appended earlier in the same page becomes the new comparison target. A matching
     * category's courses go into the existing category object. Example: list [A, B] and page [B,
     * C] give [A, B with both pages' courses, C].
     */
    private void appendCategories(CourseList cloned) {
        for (int i = 0; i < cloned.getCategoryList().size(); i++) {
            CourseList.Category theCategory = cloned.getCategoryList().get(i);
            // Merges a fetched page into the list: a category whose name matches the current last
            // category continues that section, so a section split across two pages shows as one.
            // Any other category is appended, and so is every category while the list is still
            // empty.
            if (!categories.isEmpty() && theCategory.getCategoryName().equals(categories.get(categories.size() - 1).getCategoryName())) {
                for (CourseInfo courseInfo : theCategory.getCourseList()) {
                    categories.get(categories.size() - 1).getCourseList().add(courseInfo);
                }
            } else {
                categories.add(theCategory);
            }
        }
    }

    /**
     * Null when the layout has no rv_list; onConfigurationChanged and finishRefresh stop early in
     * that case.
     */
    private RecyclerView recyclerView;

    /**
     * Must run before any load result arrives, because finishRefresh and the height observer use
     * the views found here directly.
     */
    private void initViews(View rootView) {
        initRecyclerView(rootView);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.course_stay_no_class);
        noNetworkView = (ViewGroup) rootView.findViewById(R.id.history_nonetwork);
        TextView btnRefresh = (TextView) rootView.findViewById(R.id.history_click_refresh);
        playbackButton = rootView.findViewById(R.id.v_playback);
        // This button opens the class-code dialog through the debounced listener; replays start
        // from the adapter's playback callback instead.
        playbackButton.setEnabled(true);
        playbackButton.setOnClickListener(clickListener);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new LottieRefreshHeader(getContext()));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        // The retry button acts only while YkService.hasNetwork is set; showNoNetwork(true) then
        // hides the no-network view and reloads the current page.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (YkService.hasNetwork) {
                    showNoNetwork(true);
                }
            }
        });

        // Observed with the activity as lifecycle owner, so the observer stays registered for the
        // activity's lifetime rather than this fragment's view.
        getViewModel().getCourseHistoryCount().observe(getActivity(), heightObserver);
    }


    /**
     * The position array is ignored; only the course decides what is played.
     */
    kotlin.Unit onReplay(CourseInfo course, int[] pos) {
        playReplay(course);
        return null;
    }

    kotlin.Unit onReport(CourseInfo course, int[] pos) {
        openReport(course);
        return null;
    }

    /**
     * The adapter is built over this fragment's own categories list, and the span count comes from
     * the resource provider's device type. Example: with 3 spans, a header fills the row and three
     * courses share each following row.
     */
    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        if (recyclerView == null) return;

        adapter = new HistoryCourseNewAdapter(categories);
        adapter.setOnPlaybackClickListener(new OpenCloudFileAction2(this));
        adapter.setOnReportClickListener(new OpenCloudFileAction(this));
        GridLayoutManager layoutManager = new GridLayoutManager(activity, ServiceLocator.getResourceProvider().deviceType());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // section headers take the whole row
                if (HistoryCourseFragment.this.adapter.getItemViewType(position) ==
                        BaseSectionedRecyclerAdapter.Companion.getHeaderViewType()) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void showClearCacheToast() {
        Toast.makeText(getContext(), getString(R.string.str_clear_cache_ok), Toast.LENGTH_SHORT).show();
    }

    /**
     * Each accepted click builds a new class-code dialog and overwrites dialogFragment with it.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onSafeClick(View v) {
            dialogFragment = ClassCodeFragment.newInstance(null);
            dialogFragment.show(getFragmentManager());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1007 is the request code passed when onLoadPlayback opens the playback activity, and -1
        // is Activity.RESULT_OK, so only a successful return reaches the playback service.
        if (requestCode == 1007 && resultCode == -1) {
            ServiceLocator.getPlaybackService().onPlaybackFinished();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (recyclerView == null) return;

        // A large screen in portrait gets a fresh adapter over the same categories list. The new
        // adapter gets the playback and report listeners and becomes the shared adapter. Other
        // orientations switch back to the shared adapter.
        if (ServiceLocator.getFeatureToggle().isActive() && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adapter = new HistoryCourseNewAdapter(categories);
            adapter.setOnPlaybackClickListener(new OpenCloudFileAction2(this));
            adapter.setOnReportClickListener(new OpenCloudFileAction(this));
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setAdapter(adapter);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a low-disk dialog still on screen and drops the reference so it does not
        // outlive the fragment.
        if (commonDialog != null) {
            if (commonDialog.isShowing()) {
                commonDialog.dismiss();
            }
            commonDialog = null;
        }
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    public void onStop() {
        super.onStop();
        // dismissAllowingStateLoss lets the dialog close even after the activity may have saved
        // its state; the reference stays set.
        if (dialogFragment != null) dialogFragment.dismissAllowingStateLoss();
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        // Both observers are bound to this fragment: one for history pages, one for the course
        // fetched when a replay is requested.
        ResultBuilderKt.observeState(getViewModel().getCourseHistoryResult(), this, new CoursesResultAction2(this));
        ResultBuilderKt.observeState(getViewModel().getVideoCourseResult(), this, new CourseClickAction2(this));
    }

    @Override
    protected void initView(View rootView) {
        initViews(rootView);
        // The first request goes out right after the views exist, using the current pageIndex.
        loadPage(pageIndex);
    }

    @Override
    public void onViewDestroyed() {
        loadPage(pageIndex);
    }

    /**
     * A Loading state means this result answers a load-more gesture, so the page is merged; any
     * other state, such as pull-to-refresh or the first load, replaces the whole list. The
     * response offset then goes to finishRefresh, and course logs are renamed for every course now
     * held, not only the new page.
     */
    kotlin.Unit onCourseList(CourseList courseList) {
        if (refreshLayout.getState() == RefreshState.Loading) {
            appendCategories(courseList);
        } else {
            categories.clear();
            categories.addAll(courseList.getCategoryList());
        }
        finishRefresh(courseList.getOffset());
        for (CourseList.Category category : categories) {
            UploadLogManager.getInstance().renameCourseLogs(category.getCourseList());
        }
        return null;
    }

    /**
     * Handled like a response with offset -1: the pending gesture ends and load-more is marked as
     * out of data. The false value is what goes back to the result builder.
     */
    private Boolean onError(Integer code, String message, Throwable throwable) {
        finishRefresh(-1);
        return false;
    }

    kotlin.Unit onCourseHistoryResult(ResultBuilder<CourseList> builder) {
        builder.setOnSuccess(new CoursesLoadedAction2(this));
        builder.setOnFailedOrError(this::onError);
        return null;
    }

    kotlin.Unit onResult(ResultBuilder<ConnectCourse> builder) {
        builder.setOnSuccess(new ConnectCourseAction2(this));
        return null;
    }

    kotlin.Unit onLoadPlayback(ConnectCourse connectCourseInfo) {
        // The playback activity opens only when the disk check passes; otherwise checkDiskSpace
        // has already shown the low-disk dialog.
        if (checkDiskSpace(connectCourseInfo)) {
            ARouter.getInstance().build("/pxx/activity/LoadPlaybackActivity")
                    .withSerializable("ConnectCourse", connectCourseInfo)
                    .navigation(getActivity2(), 1007);
        }
        return null;
    }

    /**
     * Requires free space of at least the video size plus CacheManager.reserveCacheSize, summed as
     * BigDecimal so the addition cannot overflow a long. Example: 500 free, video 400 and reserve
     * 200 give 500 < 600, so the dialog shows and false is returned; exactly 600 free passes.
     */
    private boolean checkDiskSpace(ConnectCourse connectCourseInfo) {
        long freeMemory = FileUtils.getFreeMemory(getContext().getApplicationContext());
        BigDecimal availableDisk = new BigDecimal(freeMemory);
        BigDecimal courseDisk = new BigDecimal(connectCourseInfo.getCourseInfo().getCourseRecordInfo().getVideoSize());
        if (availableDisk.compareTo(courseDisk.add(new BigDecimal(CacheManager.reserveCacheSize))) < 0) {
            showLowDiskDialog();
            return false;
        }
        return true;
    }

    private void clearCache() {
        PxxAppCacheManager.INSTANCE.clearAllCache(getContext());
        ThreadUtils.postToMainThread(() -> showClearCacheToast());
    }

    private void onClearCacheClick(View view) {
        clearCache();
        // commonDialog is set here, since this listener is only attached to the dialog built in
        // showLowDiskDialog.
        commonDialog.dismiss();
    }

    private void showLowDiskDialog() {
        // Only one low-disk dialog is kept: one still showing is dismissed before the reference is
        // replaced.
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
        commonDialog = new MessageDialog
                .Builder(getContext(), R.style.CommonDialog)
                .setSubtitle(getString(R.string.low_disk_not_playback))
                .setTitle(getString(R.string.go_setting_management_disk))
                .setConfirmText(getString(R.string.str_clear_cache))
                .setConfirmListener(this::onClearCacheClick)
                .build();
        commonDialog.show();
    }

    private void playReplay(CourseInfo courseInfo) {
        // Only replay status 1 lets a replay continue, and an empty record URL stops it with a
        // different toast. Passing both checks asks the view model for the course, whose result
        // arrives through the second observer set in onPostInit.
        if (courseInfo.getCourseRecordInfo().getReplayStatus() != 1) {
            ToastUtils.showToastResIdWithOffset(getActivity2(), R.string.course_not_support_replay, 0, Gravity.CENTER);
            return;
        }
        if (TextUtils.isEmpty(courseInfo.getCourseRecordInfo().getRecordUrl())) {
            ToastUtils.showToastResIdWithOffset(getActivity2(), R.string.course_replay_producing, 0, Gravity.CENTER);
            return;
        }
        CourseViewModel viewModel = getViewModel();
        viewModel.getVideoCourse(courseInfo.getCourseBaseInfo().getCourseId());
    }

    private void openReport(CourseInfo courseInfo) {
        // With no report URL, report status 1 and 2 each pick their own toast and any other value
        // a general one. With a URL, the report opens in the H5 page activity, titled with the
        // report string and with show_title_container_view off.
        String reportUrl = courseInfo.getCourseBaseInfo().getReportUrl();
        if (TextUtils.isEmpty(reportUrl)) {
            int hasReport = courseInfo.getCourseBaseInfo().getReportStatus();
            if (hasReport == 1) {
                ToastUtils.showToastResIdWithOffset(getActivity2(), R.string.course_report_noteacher, 0, Gravity.CENTER);
            } else if (hasReport == 2) {
                ToastUtils.showToastResIdWithOffset(getActivity2(), R.string.course_report_nostudent, 0, Gravity.CENTER);
            } else {
                ToastUtils.showToastResIdWithOffset(getActivity2(), R.string.course_report_no, 0, Gravity.CENTER);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url", reportUrl);
            bundle.putString("title", getString(R.string.str_report));
            bundle.putBoolean("show_title_container_view", false);
            SingleFragmentActivity.startFragmentWithArgs(getActivity2(),
                    "/pxx/h5page", bundle);
        }
    }

    /**
     * The provider is scoped to the activity, so every call returns the one CourseViewModel that
     * activity holds rather than a new instance.
     */
    public CourseViewModel getViewModel() {
        return new ViewModelProvider(getActivity()).get(CourseViewModel.class);
    }

    /**
     * Does nothing while the fragment is not added. The offset is always defaultPage, so this
     * reloads from the start; p is stored in pageIndex for later refresh, retry and load-more
     * requests.
     */
    public void loadPage(int p) {
        if (!isAdded()) return;
        this.pageIndex = p;
        getViewModel().getCourseHistoryList(defaultPage, pageIndex);
    }

    /**
     * Replaces the first course with the same course id in place, rebuilds the adapter's flat
     * items and notifies a single row; with no match nothing changes. lineNum counts one per
     * course visited plus one per finished section. Example: sections A with 2 courses and B with
     * 3, matching B's second course, gives 2 + 1 + 2 = 5.
     */
    public void updateCourse(CourseInfo mCourse) {
        if (mCourse == null) return;
        int[] targetPos = new int[]{};
        int lineNum = 0;
        loop:
        for (int i = 0; i < categories.size(); ++i) {
            for (int k = 0; k < categories.get(i).getCourseList().size(); ++k) {
                lineNum += 1;
                if (TextUtils.equals(mCourse.getCourseBaseInfo().getCourseId(),
                        categories.get(i).getCourseList().get(k).getCourseBaseInfo().getCourseId())
                ) {
                    targetPos = new int[]{i, k};
                    break loop;
                }
            }
            // one more line for the section header
            lineNum += 1;
        }
        if (targetPos.length > 0) {
            categories.get(targetPos[0]).getCourseList().set(targetPos[1], mCourse);
            adapter.buildFlatItems();
            adapter.notifyItemChanged(lineNum);
            updateEmptyState();
        }
    }

    /**
     * Same visibility switch as the end of finishRefresh; it returns early only when no adapter
     * was built.
     */
    private void updateEmptyState() {
        if (adapter == null) return;
        if (categories.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Centers the empty view by a top margin of half the difference between the reported height
     * and its own height, and gives the no-network view's first child that height. Example: height
     * 800 and an empty layout of 300 give a margin of 250; the absolute value keeps the margin
     * non-negative when the empty layout is taller.
     */
    private Observer<Integer> heightObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer height) {
            int emptyLayoutHeight = emptyLayout.getHeight();
            int margin = Math.abs(height - emptyLayoutHeight) / 2;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyLayout.getLayoutParams();
            params.topMargin = margin;
            View view = noNetworkView.getChildAt(0);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = height;
        }
    };

    /**
     * Returns early until initViews has set the refresh layout. true brings back the list and
     * reloads the current page; false hides the whole refresh layout behind the no-network view.
     */
    public void showNoNetwork(boolean isLoad) {
        if (refreshLayout == null) return;
        if (isLoad) {
            noNetworkView.setVisibility(View.GONE);
            loadPage(pageIndex);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }

    private void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        loadPage(pageIndex);
    }

    private void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // The next request starts at the offset of the last stored history result; this reads
        // getValue() directly, so a result must already be stored. With no data it falls back to
        // offset defaultPage.
        CourseList list = getViewModel().getCourseHistoryResult().getValue().getData();
        if (list != null) {
            getViewModel().getCourseHistoryList(list.getOffset(), pageIndex);
        } else {
            getViewModel().getCourseHistoryList(defaultPage, pageIndex);
        }
    }

    /**
     * costTime carries the response offset, and -1 marks the end of the data. During load-more, -1
     * stops further paging and any other value just closes the footer. After a refresh, a real
     * offset re-enables load-more and clears the no-more-data flag, so a list that had run out can
     * page again; for example, offset 20 means the next pull-up requests from 20.
     */
    private void finishRefresh(int costTime) {

        if (refreshLayout.getState() == RefreshState.Loading) {
            if (costTime != -1) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            refreshLayout.finishRefresh();
            if (costTime != -1) {
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.setNoMoreData(false);
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        if (recyclerView == null) return;

        if (categories.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        // A full redraw, because onCourseList may have replaced the list or merged sections into
        // it.
        adapter.notifyDataSetChanged();
    }
}
