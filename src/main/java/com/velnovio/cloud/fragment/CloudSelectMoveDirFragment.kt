/*
 * A fragment for picking the destination folder of a move, opened with the starting folder and the
 * items to move in its arguments. initView must run before initData, because initData's null-safe
 * calls on the views and viewModel do nothing until initView has set them. initData registers the
 * moveDirListResult observer and then calls loadData, so each listing replaces the rows,
 * currentDir, the title and the path. Tapping a row opens another instance of this route for that
 * folder with the same move list. Confirm sends the move for the folder shown, and onMoveFinished
 * announces it and navigates after a dialog.
 */
package com.velnovio.cloud.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.dialog.LoadingDialog
import com.base.common.extensions.navigate
import com.base.common.extensions.navigateFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velnovio.base.extensions.visibleOrGone
import com.velnovio.cloud.CloudIds
import com.velnovio.cloud.CloudImages
import com.velnovio.cloud.CloudLayouts
import com.velnovio.cloud.CloudMoveFileActivity
import com.velnovio.cloud.CloudStrings
import com.velnovio.cloud.PadCloudMoveFileActivity
import com.velnovio.cloud.adapter.CloudFileAdapter3
import com.velnovio.cloud.viewmodel.CloudViewModel
import com.velnovio.data_module.observeState
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.enitiy.CloudOperationFile
import com.velnovio.proxy.AppConfig
import java.util.ArrayList

/**
 * 移动文件到时候选择路径
 */
@Route(path = "/cloud/cloudDirPathSelect")
class CloudSelectMoveDirFragment: BaseCloudListFragment<CloudDiverFile, CloudFileAdapter3>() {

    /**
     * These views are looked up in initView, so writes to them before that are skipped by the safe
     * calls.
     */
    private var titleView: TextView?=null
    private var pathView: TextView?=null
    private var emptyView: TextView?=null

    /**
     * 移动的目标文件夹
     */
    private var currentDir: CloudDiverFile?=null
    /**
     * 被移动文件
     */
    private var moveList:List<CloudDiverFile?>?=null

    private var viewModel: CloudViewModel?=null


    override fun getLayoutId(): Int {
        // The pad layout is used when isActive() is true, and the phone layout otherwise.
        return if(AppConfig.getAppUtils().isActive()) CloudLayouts.fragmentSelectMoveDirPad else CloudLayouts.fragmentSelectMoveDir
    }

    override fun initData() {
        // Without a folder argument the screen starts at the root; a dirId of 0 is treated as the
        // root everywhere in this class.
        currentDir=(arguments?.getSerializable("cloud_file_dir") as CloudDiverFile?)?:CloudDiverFile.newRootDir()
        // The same list is passed unchanged to every nested selection screen, so each level
        // confirms the same items.
        moveList=arguments?.getSerializable("cloud_move_list") as List<CloudDiverFile?>
        titleView?.text=if(currentDir?.dirId==0) getString(CloudStrings.rootDir) else currentDir?.dirName
        val backPath:View?=getView()?.findViewById(CloudIds.backButton)
        // The back button is hidden at the root and shown in any subfolder.
        backPath?.visibleOrGone(currentDir?.dirId!=0)
        // Until the listing arrives, the path line shows only the parent folder's name, or the
        // root label at the root.
        val currentPath:String?=if(currentDir?.dirId==0) getString(
            CloudStrings.rootDir) else currentDir?.parentDirName
        pathView?.text=currentPath
        // The observer is registered before loadData below, so the first result is handled.
        viewModel?.moveDirListResult?.observeState(this){
            onSuccess = {resp->
                items.clear()

                if(resp!=null){
                    // parentDirList is the chain from the root down to the listed folder. Its last
                    // entry replaces currentDir, so the server's folder wins over the argument. If
                    // the chain is empty, currentDir becomes null, which turns confirm and
                    // loadData into no-ops.
                    val list=resp.parentDirList
                    val removedDir=list?.lastOrNull()
                    currentDir= removedDir?.let { CloudDiverFile(it) }
                    titleView?.text=if(currentDir?.dirId==0) getString(CloudStrings.rootDir) else currentDir?.dirName

                    val pb:StringBuilder= StringBuilder()
                    // Builds the breadcrumb. For the chain [root (0), "Docs", "Work"], index 0
                    // appends the root label and "/", index 1 appends "Docs/", and index 2 appends
                    // "Work" with no slash.
                    list!!.forEachIndexed { index,file->
                        if(file.dirId==0){
                            pb.append(getString(CloudStrings.rootDir))
                        }else{
                            pb.append(file.dirName)
                        }
                        // A slash is added only between entries, never after the last one.
                        if((list.size>0) &&(index<list.size-1)){
                            pb.append("/")
                        }
                    }
                    pathView?.text=pb
                    // The rows are the entries of resp.list converted by fromDirs. A null response
                    // leaves the list cleared.
                    items.addAll(CloudDiverFile.fromDirs(resp.list))
                }
                adapter?.notifyDataSetChanged()
                refreshLayout?.finishRefresh()
                if(items.isEmpty()){
                    emptyView?.text= getString(CloudStrings.emptyFolderFormat,
                        currentDir?.dirName)
                }else{
                    emptyView?.text= getString(CloudStrings.emptyFolder)
                }
            }
        }
        loadData()
    }



    override fun initView(view: View) {
        super.initView(view)
        viewModel=ViewModelProvider(this)[CloudViewModel::class.java]
        titleView=getView()?.findViewById(CloudIds.titleText)
        pathView=getView()?.findViewById(CloudIds.pathText)
        emptyView=getView()?.findViewById(CloudIds.emptyText)

        val backIcon:View?=getView()?.findViewById(CloudIds.backButton)
        backIcon?.setOnClickListener {
            // Back closes the hosting activity instead of going up one folder level.
            activity?.finish()
        }
        val cancel:View?=getView()?.findViewById(CloudIds.cancelButton)
        cancel?.setOnClickListener(MoveFileActivityClearListener)
        val save:View?=getView()?.findViewById(CloudIds.confirmButton)
        save?.setOnClickListener {
            // Null entries are skipped. Folders (itemType 1) are sent by dirId and all other types
            // by fileId; for example, a folder with dirId 12 becomes CloudOperationFile(1, 12).
            val g=ArrayList<CloudOperationFile>()
            moveList?.forEach {file->
                if(file!=null){
                    if(file.itemType==1){
                        g.add(CloudOperationFile(file.itemType,file.dirId))
                    }else{
                        g.add(CloudOperationFile(file.itemType,file.fileId))
                    }
                }
            }
            val dirId=currentDir?.dirId
            // The move is requested only when a destination folder is known.
            if(dirId!=null){
                viewModel?.moveFileAndDir(g,dirId){
                    onSuccess = {r->
                        onMoveFinished(r?.destDirId)
                    }
                }
            }
        }
        adapter = CloudFileAdapter3(items)
        recyclerView?.setAdapter(adapter)
        // Tapping a row opens a nested selection for that folder rather than choosing it; confirm
        // always uses the folder currently shown.
        adapter?.setOnItemClickListener { _, _, position ->
            navigateToDirSelect(items[position]!!)
        }
        emptyLayout?.findViewById<ImageView>(CloudIds.emptyImage)?.setImageResource(CloudImages.emptyFolder)

    }


    /**
     * Stateless listener shared by cancel; onMoveFinished makes the same two openActivity calls on
     * dismiss.
     */
    private object MoveFileActivityClearListener: View.OnClickListener {
        override fun onClick(v: View?) {
            AppConfig.app().openActivity(CloudMoveFileActivity::class.java)
            AppConfig.app().openActivity(PadCloudMoveFileActivity::class.java)

        }

    }

    /**
     * The result arrives through the moveDirListResult observer set up in initData.
     */
    override fun loadData() {
        currentDir?.let{
            viewModel?.moveDirList(it.dirId)
        }
    }


    private fun onMoveFinished(integer: Int?){
        // HomeCloudDriverNewFragment refreshes when it sees this event.
        LiveEventBus.get<Int>("update_home_cloud").post(integer)
        context?.let {c->
            LoadingDialog.create(c, true, getString(CloudStrings.moveSuccess), object : LoadingDialog.DismissListener { override fun onDismiss() {
                AppConfig.app().openActivity(CloudMoveFileActivity::class.java)
                AppConfig.app().openActivity(PadCloudMoveFileActivity::class.java)
                val params=Bundle()
                if(currentDir!=null){
                    // currentDir is the folder the items were moved into; if it is null, the route
                    // opens without a folder argument.
                    params.putSerializable("cloud_file_dir",currentDir)
                }
                context?.let {ARouter.getInstance().navigate(it,"/cloud/CLOUD_OPEN_FILE",params)}
            } })
        }
    }

    protected fun navigateToDirSelect(clickedDir: CloudDiverFile) {
        context?.let{
            val params= Bundle()
            params.putSerializable("cloud_file_dir", clickedDir)
            // The cast to ArrayList lets the list go into the Bundle as a Serializable.
            params.putSerializable("cloud_move_list", moveList as ArrayList<CloudDiverFile?>)
            ARouter.getInstance().navigateFragment(it,"/cloud/cloudDirPathSelect", params)

        }
    }


}
