/*
 * Downloads a cloud file as a PDF into the cache and previews it page by page. initView reads the
 * file argument and starts the download. Completion stores the local path, initPdfCore opens it
 * with MuPdfCore and builds the PdfRecyclerView, and alignPdfView sizes that view and places it in
 * the page container. The core and the view are created at most once, and onDestroy cancels the
 * download and frees the core.
 */
package com.velnovio.cloud.fragment;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.common.BaseLayouts;
import com.base.common.StringIds;
import com.base.common.ViewIds;
import com.base.common.download.DownloadManager;
import com.base.common.download.bean.DownloadInfo;
import com.base.common.download.listener.NoOpDownloadListener;
import com.base.common.utils.FileUtils;
import com.velnovio.framework.fragment.BaseFragment2;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.proxy.MuPdfCore;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.proxy.ShareLauncher;
import com.pellemex.pdf.PdfRecyclerView;

@Route(path = "/cloud/CLOUD_PRE_VIEW_PDF")
public class PdfPreviewFragment extends BaseFragment2<ViewModel, ViewDataBinding> {
    /**
     * Id returned by the download manager, kept so onDestroy can cancel the transfer.
     */
    int downloadId;

    private String filePath;
    private MuPdfCore pdfCore;
    ImageView thumbnailView;
    private PdfRecyclerView pdfView;
    private CloudDiverFile file;
    private int viewWidth;
    private int viewHeight;
    FrameLayout pageContainer;
    /**
     * Adds the PDF view to the container, sized from the first page's aspect ratio, and returns at
     * once when opening failed and no view exists.
     */
    private void alignPdfView() {



        if(pdfView == null) return;
        // The view must leave any earlier parent first, because addView rejects a child that
        // already has one.
        if(pdfView.getParent()!=null){
            ((ViewGroup) pdfView.getParent()).removeView(pdfView);
        }
        PointF size = pdfCore.getPageSize(0);
        // Local height scaled to the screen width: a 600 by 800 page on a screen 1080 wide gives
        // 1080 * 800 / 600 = 1440, while the field of the same name still holds the screen height.
        int viewHeight = (int) (viewWidth * size.y / size.x);
        pageContainer.addView(pdfView,0, new FrameLayout.LayoutParams(-1,-1));
        pdfView.setPivotX(0);
        pdfView.setPivotY(0);
        pdfView.setScaleX(1f);
        pdfView.setScaleY(1f);
        pdfView.setPageSize(viewWidth, viewHeight,viewWidth,this.viewHeight);
        pdfView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastDy =0;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {//滑动状态变化时调用
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops, reports the first visible page and how far its top has
                // moved past the view's top; a child whose top is -250 gives an offset of 250.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                        int firstVisible = linearManager.findFirstVisibleItemPosition();
                        View childAt = pdfView.getLayoutManager().findViewByPosition(firstVisible);
                        int top = childAt.getTop();
                        pdfView.setVisiblePage(firstVisible,-top);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {//滑动过程中调用
                super.onScrolled(recyclerView, dx, dy);
                lastDy = dy;
            }
        });

    }

    private void startDownload(View v){

        String url = pickFilePath(file);
        // The cache name is built from the URL with preview.pdf as the default, and the file is
        // stored under the courseware cache directory.
        String cacheName = FileUtils.Companion.buildCacheFileName(url,"preview.pdf",true,v.getContext());
        String localPath = FileUtils.Companion.getCoursewareCacheDir(v.getContext()) + cacheName;
        downloadId =  DownloadManager.INSTANCE.startDownload(url, localPath, new NoOpDownloadListener(){
            @Override
            public void onComplete(DownloadInfo downloadInfo) {
                super.onComplete(downloadInfo);
                // Order matters: the path must be set before initPdfCore, which returns on an
                // empty path, and initPdfCore must build the view before alignPdfView, which
                // returns on a null view.
                PdfPreviewFragment.this.findViewById2(ViewIds.loadingView).setVisibility(View.GONE);
                //TODO: 展示缩略图
                PdfPreviewFragment.this.filePath = localPath;
                Log.e("PdfViewFragment","downloadFile");
                initPdfCore();//打开pdf
                alignPdfView();//显示pdf
            }
        });

    }

    /**
     * Resource type 3 reads the transcoded URL; any other type reads the original file URL.
     */
    private String pickFilePath(CloudDiverFile f){
        return f.getResourceType() == 3 ? f.getTransUrl() : f.getFileUrl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a download that may still be running, then destroys the PDF core and clears the
        // reference.
        DownloadManager.INSTANCE.cancel(downloadId);
        if(pdfCore != null){
            pdfCore.destroy();
            pdfCore = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return BaseLayouts.fragmentPdfPreview;
    }

    @Override
    protected void initView(View view) {

        // The screen width sets the page width, and the screen height is the visible height passed
        // to setPageSize.
        viewWidth = getScreenWidth();
        viewHeight = getScreenHeight();
        // The file must arrive as the serializable argument CLOUD_FILE_INFO, since its name
        // becomes the activity title.
        file = (CloudDiverFile) getArguments().getSerializable("CLOUD_FILE_INFO");
        getActivity().setTitle(file.getFileName());
        thumbnailView = (ImageView) findViewById2(ViewIds.thumbnailImage);
        startDownload(view);
        pageContainer = (FrameLayout) findViewById2(ViewIds.pageContainer);

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onViewDestroyed() {
    }

    private void initPdfCore(){

        // Proceeds only while both the core and the view are null, so a second call after success
        // does nothing.
        if(!(pdfCore == null && pdfView == null)){
            return;
        }
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        if(pdfCore == null){
            try {
                pdfCore = MuPdfCore.open(getContext(),filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A document with zero pages is closed and treated like one that failed to open.
        if(pdfCore!=null && pdfCore.countPages()==0){
            pdfCore.destroy();
            pdfCore = null;
        }
        // Failure shows the pdfOpenFailed message and leaves pdfView null, which makes
        // alignPdfView return early.
        if(pdfCore == null){
            ShareLauncher l = ServiceLocator.getShareLauncher();
            l.launchText(getContext(),getContext().getString(StringIds.pdfOpenFailed),0);
            return;
        }
        if(getContext()!=null) {
            pdfView = new PdfRecyclerView(getContext());
            pdfView.setCore(pdfCore);
        }

    }



}
