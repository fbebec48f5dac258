/*
 * Shows the waiting courses grouped by category, backed by the activity-scoped CourseViewModel.
 * refreshCourses requests offset 0, and load-more requests the offset of the last result. The
 * result observer set up in onPostInit either replaces the categories list passed to the adapter
 * or appends to it, then rebuilds and notifies the adapter. Tapping a course asks the view model
 * to connect to the room; a successful connect checks free storage, then either opens the course
 * activity or shows a low-disk dialog that offers to clear the cache. The static pendingState can
 * hold back a refresh until onResume, and the small Function wrapper classes send adapter and
 * observer callbacks to the public handle methods.
 */
package com.jalnelia.aclasshd.fragment;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.base.common.extensions.ArouterExtensions;
import com.base.utils.ItemClickListener;
import com.base.view.LottieRefreshHeader;
import com.base.view.MessageDialog;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.YkService;
import com.jalnelia.aclass.extensions.EventTrackingKt;
import com.jalnelia.aclass.fragment.ActivityAwareFragment;
import com.jalnelia.aclass.fragment.InviteCodeFragment;
import com.jalnelia.aclass.log.LogFileWriter;
import com.jalnelia.aclass.log.UploadLogManager;
import com.jalnelia.aclass.utils.AppEnvironment;
import com.jalnelia.aclass.utils.DebouncedClickListener;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.PxxAppCacheManager;
import com.jalnelia.aclass.view_model.CourseViewModel;
import com.jalnelia.aclasshd.adapter.CourseNewAdapter;
import com.jalnelia.aclasshd.adapter.base.BaseSectionedRecyclerAdapter;
import com.drariza.rtc.pellemex.RecorderLog;
import com.luck.picture.lib.R;
import com.velnovio.base.log.DebugLog;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.enitiy.CourseInfo;
import com.velnovio.data_module.enitiy.CourseList;
import com.velnovio.data_module.utils.EventTool;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.utils.ThreadUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.util.ArrayList;

import me.jessyan.autosize.utils.ScreenUtils;

public class CourseFragment extends ActivityAwareFragment<CourseViewModel, ViewDataBinding>
{
      private TextView refreshButton;
      private LinearLayout noClassView;
      /**
       * Static and public, so it is shared by every instance and can be set from outside. With 0,
       * onFragmentVisible refreshes at once. With 1, onFragmentVisible turns it into 2. With 2,
       * checkPendingRefresh refreshes and resets it to 0.
       */
      public static int pendingState = 0;
      private RecyclerView recyclerView;

      /**
       * Height of the no-class view at the last layout, so the listener only reacts when that
       * height changes.
       */
      private int lastHeight;
      /**
       * On each layout of the root view, this posts the root's visible height to
       * getCourseHistoryCount. It also centres the no-class view vertically and sizes the
       * no-network view's first child to that visible height.
       */
      private android.view.View.OnLayoutChangeListener layoutChangeListener = new android.view.View.OnLayoutChangeListener()
      {
            @Override
            public void onLayoutChange(android.view.View v, int left, int top, int right, int bottom, int oldLeft,
                  int oldTop, int oldRight, int oldBottom)
            {
                  // The new height is stored before the check so the next layout compares against
                  // this one.
                  int lastHeightTmp = lastHeight;
                  lastHeight = noClassView.getHeight();
                  // A zero height or an unchanged height skips the work, so the margin update only
                  // repeats when the height really changes.
                  if (lastHeight > 0 && lastHeight != lastHeightTmp)
                  {
                        Rect rect = new Rect();
                        getView().getGlobalVisibleRect(rect);
                        getCourseViewModel().getCourseHistoryCount().postValue(rect.height());
                        // Example: a visible height of 800 and a view height of 200 give (800 -
                        // 200) / 2 = 300. abs keeps the margin non-negative if the view is taller
                        // than the visible area.
                        int margin = (Math.abs(rect.height() - lastHeight)) / 2;
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)noClassView.getLayoutParams();
                        layoutParams.topMargin = margin;
                        // Posted so that requestLayout runs after the current layout pass rather
                        // than inside it.
                        noClassView.post(noClassView::requestLayout);
                        // Requires noNetworkView to have at least one child.
                        noNetworkView.getChildAt(0).getLayoutParams().height = rect.height();
                  }
            }
      };
      /**
       * Built in setupRecyclerView and replaced in onConfigurationChanged for portrait when the
       * feature toggle is active. It stays null if the layout has no rv_list.
       */
      private CourseNewAdapter courseAdapter;
      /**
       * The last invite-code dialog opened; onStop dismisses it.
       */
      private InviteCodeFragment activeFragment;
      /**
       * Holds the low-disk dialog built by showLowDiskDialog. onDestroyView dismisses it and sets
       * it to null.
       */
      private com.base.view.MessageDialog loadingDialog;
      /**
       * Static, and computed once when the class loads: true if the feature toggle was inactive
       * then. In checkPendingRefresh, either this flag or an active toggle lets a deferred refresh
       * run.
       */
      public static boolean isFirstLoad = !ServiceLocator.getFeatureToggle().isActive();
      /**
       * Clears all app caches, then passes the clear-cache success string to the share launcher's
       * launchText with centre gravity.
       */
      private void clearCache()
      {
            PxxAppCacheManager.INSTANCE.clearAllCache(getContext());
            ServiceLocator.getShareLauncher().launchText(YKApplication.getInstance(), YKApplication.getInstance()
                        .getString(R.string.str_clear_cache_ok),
                  Gravity.CENTER);
      }

      /**
       * Merges a load-more page into the current list. When categories is empty, every category
       * of the page is added.
       */
      private void appendCategories(CourseList list)
      {
            for (int i = 0; i < list.getCategoryList().size(); i++)
            {
                  CourseList.Category category = list.getCategoryList().get(i);
                  // Each incoming category is compared against the current last one, which may
                  // have just been added. Example: stored [A, B] and page [B, C] give B the page's
                  // B courses and add C, so the result is [A, B, C].
                  if (!categories.isEmpty() && category.getCategoryName()
                        .equals(categories.get(categories.size() - 1).getCategoryName()))
                  {
                        for (CourseInfo courseInfo : category.getCourseList())
                        {
                              categories.get(categories.size() - 1).getCourseList().add(courseInfo);
                        }
                  } else
                  {
                        categories.add(category);
                  }
            }
      }

      /**
       * Must run before anything that touches refreshLayout, noClassView or noNetworkView.
       * initView calls it right before the first refreshCourses.
       */
      private void bindViews(View view)
      {
            // Runs first so courseAdapter exists before any result reaches refreshListState.
            setupRecyclerView(view);
            TextView enterCodeView = view.findViewById(R.id.course_code_enter);
            noClassView = view.findViewById(R.id.course_stay_no_class);
            TextView debugShow = view.findViewById(R.id.main_debug_show);
            refreshLayout = view.findViewById(R.id.refreshLayout);
            noNetworkView = view.findViewById(R.id.course_nonetwork);
            refreshButton = view.findViewById(R.id.course_click_refresh);
            refreshLayout.setRefreshHeader(new LottieRefreshHeader(getContext()));
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener()
            {
                  @Override
                  public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout)
                  {
                        refreshCourses();
                  }
            });
            refreshLayout.setOnLoadMoreListener(this::onLoadMore);
            if (AppEnvironment.peekInstance().getNetworkType() == 0)
            {
                  debugShow.setVisibility(android.view.View.VISIBLE);
            } else
            {
                  debugShow.setVisibility(android.view.View.GONE);
            }
            enterCodeView.setOnClickListener(new DebouncedClickListener()
            {
                  @Override
                  public void onSafeClick(android.view.View v)
                  {
                        // A new dialog is made on each click and kept so onStop can dismiss it.
                        activeFragment = InviteCodeFragment.newInstance(null);
                        activeFragment.show(getFragmentManager());
                  }
            });
            enterCodeView.setEnabled(true);
            refreshButton.setOnClickListener(new android.view.View.OnClickListener()
            {
                  @Override
                  public void onClick(android.view.View v)
                  {
                        // The retry button only acts when YkService.hasNetwork is true.
                        // showNetworkState(true) then hides the no-network view, refreshes and
                        // shows the list.
                        if (YkService.hasNetwork)
                        {
                              showNetworkState(true);
                        }
                  }
            });
            // onDestroyView removes this listener again.
            getView().addOnLayoutChangeListener(layoutChangeListener);
      }

      /**
       * Continues from the offset carried by the last waiting-list result, or from 0 when that
       * result has no data. Requires getCourseWaitingResult to already hold a value.
       */
      private void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout layout)
      {
            CourseList courseList = getCourseViewModel().getCourseWaitingResult().getValue().getData();
            if (courseList != null)
            {
                  getCourseViewModel().getCourseWaitingList(courseList.getOffset());
            } else
            {
                  getCourseViewModel().getCourseWaitingList(0);
            }
      }

      /**
       * Only starts the room connection. The answer comes back through getConnectRoomResult, then
       * bindCourseClick and ConnectCourseAction, and finally reaches onConnectCourse.
       */
      private kotlin.Unit onEnterCourse(CourseInfo courseInfo, int[] position)
      {
            getCourseViewModel().connectRoom(courseInfo.getCourseBaseInfo().getCourseId(), getContext());
            return null;
      }

      /**
       * Opens the cloud file-selection route, passing the course and a new root directory.
       */
      private kotlin.Unit onOpenCloudFile(CourseInfo courseInfo, int[] position)
      {
            Bundle data = new Bundle();
            data.putSerializable("courseInfo", courseInfo);
            data.putSerializable("cloud_file_dir", CloudDiverFile.Companion.newRootDir());
            ArouterExtensions.navigate(com.alibaba.android.arouter.launcher.ARouter.getInstance(), getContext(),
                  "/cloud/CLOUD_SELECT_FILE", data);
            return null;
      }

      /**
       * Opens the course log if a LogFileWriter exists; otherwise it logs a warning. If storage
       * capacity is below 300, it reports an enter-room event with a low-space reason and shows
       * the low-disk dialog instead of navigating.
       */
      private kotlin.Unit onConnectCourse(ConnectCourse course)
      {
            if (LogFileWriter.peekInstance() != null)
            {
                  LogFileWriter.peekInstance().openCourse(course.getCourseInfo().getCourseBaseInfo().getCourseId());
            } else
            {
                  RecorderLog.logWarn("error", " init wenspct waps failed, LogFileWriter.instance()");
            }
            if (FileUtils.getStorageCapacity() < 300L)
            {
                  EventTrackingKt.sendEnterRoomEvent(EventTool.Companion.obtain(),
                        course.getCourseInfo().getCourseBaseInfo().getCourseId(),
                        "1",
                        "存储空间不足");
                  showLowDiskDialog();
                  return null;
            }
            // The enter-room event with an empty reason is sent only from onArrival, that is, once
            // the course-activity route has been reached.
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/pxx/activity/CourseActivity")
                  .withSerializable("courseInfo", course)
                  .navigation(getActivity(), new ItemClickListener()
                  {
                        @Override
                        public void onArrival(Postcard postcard)
                        {
                              EventTrackingKt.sendEnterRoomEvent(EventTool.Companion.obtain(),
                                    course.getCourseInfo().getCourseBaseInfo().getCourseId(),
                                    "1",
                                    "");
                        }
                  });
            return null;
      }

      /**
       * The success handler for the connect-room result, which sends the ConnectCourse to
       * onConnectCourse.
       */
      private kotlin.Unit bindCourseClick(ResultBuilder builder)
      {
            builder.setOnSuccess(new ConnectCourseAction(this));
            return null;
      }

      /**
       * A load-more result (refresh state Loading) is merged by appendCategories; any other result
       * replaces the whole list. Log renaming then covers the courses of every category, not just
       * the new page.
       */
      private kotlin.Unit onCoursesLoaded(CourseList list)
      {
            int[] size = ScreenUtils.getScreenSize(getActivity());
            DebugLog.info("AndroidAutoSize",
                  "setOnSuccess：after," + getClass() + ",setOnSuccess,currentScreen:" + size[0] + "*" + size[1]);
            if (refreshLayout.getState() == RefreshState.Loading)
            {
                  appendCategories(list);
            } else
            {
                  categories.clear();
                  categories.addAll(list.getCategoryList());
            }
            // The result's offset is passed as the count; only -1 means there is no more data.
            finishRefresh(list.getOffset());
            for (CourseList.Category category : categories)
            {
                  UploadLogManager.getInstance().renameCourseLogs(category.getCourseList());
            }
            return null;
      }

      /**
       * Ends the refresh or load-more with -1, so the refresh layout is marked as having no more
       * data.
       */
      private Boolean onCoursesFailed(Integer integer, String message, Throwable throwable)
      {
            finishRefresh(-1);
            return Boolean.FALSE;
      }

      private kotlin.Unit bindCoursesResult(ResultBuilder builder)
      {
            builder.setOnSuccess(new CoursesLoadedAction(this));
            builder.setOnFailedOrError((kotlin.jvm.functions.Function3<Integer, String, Throwable, Boolean>)(code, message, throwable) -> onCoursesFailed(code, message, throwable));
            return null;
      }
      /**
       * Finds the first course with the same id (TextUtils.equals also accepts nulls). Type 3
       * removes that course and drops its category if the category becomes empty; any other type
       * replaces the course in place. If no course matches, nothing changes and the list is not
       * refreshed. Example: [[a, b]] updated with b of type 3 becomes [[a]].
       */
      private void updateCourse(CourseInfo courseInfo)
      {
            // An empty array means the course was not found; the labelled break leaves both loops
            // at the first match.
            int[] ids = new int[0];
            search:
            {
                  for (int i = 0; i < categories.size(); i++)
                  {
                        for (int j = 0; j < categories.get(i).getCourseList().size(); j++)
                        {
                              if (TextUtils.equals(courseInfo.getCourseBaseInfo().getCourseId(),
                                    categories.get(i).getCourseList().get(j).getCourseBaseInfo().getCourseId()))
                              {
                                    ids = new int[] { i, j };
                                    break search;
                              }
                        }
                  }
            }
            if (ids.length > 0)
            {
                  if (courseInfo.getCourseBaseInfo().getCourseType() == 3)
                  {
                        // ids[1] is an int, so this removes by index, not by object.
                        categories.get(ids[0]).getCourseList().remove(ids[1]);
                        if (categories.get(ids[0]).getCourseList().size() == 0)
                        {
                              // 分类为空时一并移除
                              categories.remove(ids[0]);
                        }
                  } else
                  {
                        categories.get(ids[0]).getCourseList().set(ids[1], courseInfo);
                  }
                  refreshListState();
            }
      }

      /**
       * Confirm action of the low-disk dialog.
       */
      private void onClearCacheClicked(android.view.View view)
      {
            clearCache();
            loadingDialog.dismiss();
      }

      /**
       * If the layout has no rv_list, this returns and leaves courseAdapter null, and
       * refreshListState then does nothing.
       */
      private void setupRecyclerView(View view)
      {
            recyclerView = view.findViewById(R.id.rv_list);
            if (recyclerView == null)
            {
                  return;
            }
            courseAdapter = new CourseNewAdapter(categories);
            courseAdapter.setOnChildClickListener(new EnterCourseAction2(this));
            courseAdapter.setOnCoursewareClickListener(new EnterCourseAction(this));

            GridLayoutManager layoutManager = new GridLayoutManager(activity,
                  ServiceLocator.getResourceProvider().deviceType());
            // Items of the content view type span every column; every other item takes one cell.
            // Example: with a span count of 3, a content item fills a row, while three other items
            // share a row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                  @Override
                  public int getSpanSize(int position)
                  {
                        if (courseAdapter.getItemViewType(position) == BaseSectionedRecyclerAdapter.Companion.getContentViewType())
                        {
                              return layoutManager.getSpanCount();
                        } else
                        {
                              return 1;
                        }
                  }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(courseAdapter);
      }

      /**
       * Only acts when pendingState is 2. If the first-load flag or the active toggle allows it,
       * this refreshes and resets the state to 0; otherwise it checks again every 200 ms until
       * allowed. refreshCourses itself does nothing once the fragment is not added.
       */
      private void checkPendingRefresh()
      {
            if (pendingState == 2)
            {
                  if (isFirstLoad || ServiceLocator.getFeatureToggle().isActive())
                  {
                        refreshCourses();
                        pendingState = 0;
                  } else
                  {
                        ThreadUtils.postToMainThreadDelayed(new Runnable()
                        {
                              @Override
                              public void run()
                              {
                                    checkPendingRefresh();
                              }
                        }, 200L);
                  }
            }
      }

      /**
       * Any dialog already showing is dismissed before a new one replaces it in loadingDialog.
       * Confirming clears the cache and dismisses the dialog.
       */
      private void showLowDiskDialog()
      {
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                  loadingDialog.dismiss();
            }
            loadingDialog = new com.base.view.MessageDialog.Builder(getActivity(), R.style.CommonDialog)
                  .setSubtitle(getString(R.string.low_disk_not_enter))
                  .setTitle(getString(R.string.go_setting_management_disk))
                  .setConfirmText(getString(R.string.str_clear_cache))
                  .setConfirmListener(this::onClearCacheClicked).build();
            loadingDialog.show();
      }

      /**
       * The no-class view shows only when there are no categories, while the list stays visible
       * either way. Positions are rebuilt before notifyDataSetChanged so the rebind reads the
       * current categories.
       */
      private void refreshListState()
      {
            if (courseAdapter == null)
            {
                  return;
            }
            if (categories.size() > 0)
            {
                  noClassView.setVisibility(View.GONE);
                  recyclerView.setVisibility(View.VISIBLE);
            } else
            {
                  noClassView.setVisibility(View.VISIBLE);
                  recyclerView.setVisibility(View.VISIBLE);
            }

            courseAdapter.rebuildPositions();
            courseAdapter.notifyDataSetChanged();
      }

      /**
       * count is a result offset or -1. Loading with an offset finishes load-more, and loading
       * with -1 marks no more data. A refresh always finishes; with an offset it re-enables
       * load-more and clears the no-more flag, and with -1 it marks no more data.
       */
      private void finishRefresh(int count)
      {
            if (refreshLayout.getState() == RefreshState.Loading)
            {
                  if (count != -1)
                  {
                        refreshLayout.finishLoadMore();
                  } else
                  {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                  }
            } else
            {
                  refreshLayout.finishRefresh();
                  if (count != -1)
                  {
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.setNoMoreData(false);
                  } else
                  {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                  }
            }
            // Skips the list update when there is no recycler view.
            if (recyclerView == null)
            {
                  return;
            }
            refreshListState();
      }
      private static final String TAG = CourseFragment.class.getSimpleName();

      @Override
      protected void initView(View contentView)
      {
            bindViews(contentView);
            refreshCourses();
      }

      @Override
      protected boolean isStatusBarEnabled()
      {
            return false;
      }

      /**
       * Scoped to the activity, so every call returns the same instance, which other fragments of
       * that activity share. Requires an attached activity.
       */
      public CourseViewModel getCourseViewModel()
      {
            return new ViewModelProvider(getActivity()).get(CourseViewModel.class);
      }

      @Override
      protected int getLayoutId()
      {
            return R.layout.fragment_course;
      }

      /**
       * With pendingState 1, the refresh is held back: the state becomes 2, and the next onResume
       * runs it through checkPendingRefresh. With 2, nothing happens here.
       */
      public void onFragmentVisible()
      {
            if (pendingState == 0)
            {
                  refreshCourses();
            } else if (pendingState == 1)
            {
                  pendingState = 2;
            }
      }

      /**
       * Requests a fresh list; refreshCourses skips it if the fragment is not added.
       */
      @Override
      public void onViewDestroyed()
      {
            refreshCourses();
      }

      /**
       * The isAdded guard protects getCourseViewModel, which needs the activity. Offset 0 asks for
       * the list from the start.
       */
      public void refreshCourses()
      {
            if (!isAdded())
            {
                  return;
            }
            getCourseViewModel().getCourseWaitingList(0);
      }

      /**
       * postValue can be called from any thread, and the observer in onPostInit runs updateCourse
       * on the main thread. Several posts made before that run deliver only the last value.
       */
      public void postCourseInfo(CourseInfo courseInfo)
      {
            if (courseInfo == null)
            {
                  return;
            }
            getCourseViewModel().getCourseInfo().postValue(courseInfo);
      }

      private SmartRefreshLayout refreshLayout;
      private ViewGroup noNetworkView;
      /**
       * The one list handed to every CourseNewAdapter built here. Loads, appends and updates all
       * change it in place.
       */
      private ArrayList<CourseList.Category> categories = new ArrayList<>();

      /**
       * Does nothing before bindViews has found the no-network view.
       */
      public void showNetworkState(boolean hasNetwork)
      {
            if (noNetworkView == null)
            {
                  return;
            }
            if (hasNetwork)
            {
                  noNetworkView.setVisibility(View.GONE);
                  refreshCourses();
                  refreshLayout.setVisibility(View.VISIBLE);
            } else
            {
                  refreshLayout.setVisibility(View.GONE);
                  noNetworkView.setVisibility(View.VISIBLE);
            }
      }

      @Override
      public void onConfigurationChanged(Configuration newConfig)
      {
            if (recyclerView == null)
            {
                  return;
            }
            // Portrait tablets get a new adapter over the same list, which becomes the current
            // adapter; any other layout gets back the current adapter.
            if (ServiceLocator.getFeatureToggle()
                  .isActive() && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                  // The new adapter gets the same click listeners and rebuilt positions before it
                  // is attached.
                  courseAdapter = new CourseNewAdapter(categories);
                  courseAdapter.setOnChildClickListener(new EnterCourseAction2(this));
                  courseAdapter.setOnCoursewareClickListener(new EnterCourseAction(this));
                  courseAdapter.rebuildPositions();
                  recyclerView.setAdapter(courseAdapter);
            } else
            {
                  recyclerView.setAdapter(courseAdapter);
            }
            super.onConfigurationChanged(newConfig);
      }

      @Override
      public void onDestroyView()
      {
            super.onDestroyView();
            if (loadingDialog != null)
            {
                  if (loadingDialog.isShowing())
                  {
                        loadingDialog.dismiss();
                  }
                  loadingDialog = null;
            }
            getView().removeOnLayoutChangeListener(layoutChangeListener);
      }

      /**
       * Runs a deferred refresh when pendingState is 2.
       */
      @Override
      public void onResume()
      {
            super.onResume();
            ServiceLocator.getLogger().logDebug("fixAutoSize", "onResume : " + pendingState);
            checkPendingRefresh();
      }

      @Override
      public void onStop()
      {
            super.onStop();
            if (activeFragment != null)
            {
                  // dismissAllowingStateLoss is used because the state may already be saved by the
                  // time onStop runs.
                  activeFragment.dismissAllowingStateLoss();
            }
      }

      /**
       * Wires three observers, with this fragment as lifecycle owner: the connect-room result, the
       * waiting-list result and single-course updates from postCourseInfo.
       */
      @Override
      public void onPostInit()
      {
            super.onPostInit();

            ResultBuilderKt.observeState(getCourseViewModel().getConnectRoomResult(), this, new CourseClickAction(this));
            ResultBuilderKt.observeState(getCourseViewModel().getCourseWaitingResult(), this, new CoursesResultAction(this));
            getCourseViewModel().getCourseInfo().observe(this, courseInfo -> {
                  updateCourse(courseInfo);
            });
      }

      /**
       * Public entry point for EnterCourseAction2, since onEnterCourse is private.
       */
      public kotlin.Unit handleEnterCourse(CourseInfo courseInfo, int[] position)
      {
            onEnterCourse(courseInfo, position);
            return null;
      }

      /**
       * Public entry point for EnterCourseAction, which the adapter uses as its courseware click
       * listener.
       */
      public kotlin.Unit handleOpenCloudFile(CourseInfo courseInfo, int[] position)
      {
            onOpenCloudFile(courseInfo, position);
            return null;
      }

      /**
       * Public entry point for ConnectCourseAction, the connect-room success handler.
       */
      public kotlin.Unit handleConnectCourse(ConnectCourse course)
      {
            onConnectCourse(course);
            return null;
      }

      /**
       * Public entry point for CourseClickAction, the builder block of the connect-room observer.
       */
      public kotlin.Unit handleCourseClick(ResultBuilder builder)
      {
            bindCourseClick(builder);
            return null;
      }

      /**
       * Public entry point for CoursesLoadedAction, the waiting-list success handler.
       */
      public kotlin.Unit handleCoursesLoaded(CourseList list)
      {
            onCoursesLoaded(list);
            return null;
      }

      /**
       * Public entry point for CoursesResultAction, which attaches the success and failure
       * handlers for the waiting list.
       */
      public kotlin.Unit handleCoursesResult(ResultBuilder builder)
      {
            bindCoursesResult(builder);
            return null;
      }
}
