/*
 * Shows the device's PDF documents as one expandable "PDF" group in a RecyclerView, lets the user
 * search them, and returns a tapped file to the host activity. onActivityCreated calls initView,
 * which builds the adapter over fileTypeList and starts a DocScannerUtil scan. The scan callback
 * hands the files to handleFiles, which rebuilds fileTypeList and keeps fileInfos as the
 * unfiltered source for searches. A search puts a separate filtered list into the adapter and
 * leaves fileTypeList alone, so notifyToRefreshUi can bring the full grouping back. The host must
 * be a DocActivity, and the adapter shares that activity's selectedFileInfoList.
 */
package com.fenmevo.yxd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.DocActivity;
import com.fenmevo.yxd.adapter.ExpandableItemAdapter;
import com.fenmevo.yxd.bean.doc.bean.FileInfo;
import com.fenmevo.yxd.bean.doc.bean.FileTypeEnum;
import com.fenmevo.yxd.bean.doc.bean.FolderItem;
import com.fenmevo.yxd.bean.doc.bean.ItemUiTypeEnum;
import com.fenmevo.yxd.common.DocScannerUtil;
import com.fenmevo.yxd.common.UiUtil;
import com.fenmevo.yxd.tools.FileUtil;
import com.fenmevo.yxd.tools.StringUtil;
import com.fenmevo.yxd.tools.ToastTool;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class DocFragment extends Fragment implements ExpandableItemAdapter.OnExpandableItemAdapterListener {

    /**
     * Created in initView. onResume and notifyToRefreshUi check it for null because they can run
     * before it exists. The scan callback and the search paths use it directly.
     */
    ExpandableItemAdapter expandableItemAdapter;
    /**
     * handleFiles refills this with the previous fileTypeList just before rebuilding. It then
     * serves as the snapshot for re-expanding groups that were open before a reload.
     */
    private List<MultiItemEntity> folderItemList = new ArrayList<>();   // 原先的列表数据
    /**
     * The full grouped list shown when no search is active. After handleFiles it is either empty
     * or holds the single "PDF" group, and search results never replace it.
     */
    private List<MultiItemEntity> fileTypeList = new ArrayList<>();     // 过滤后的列表数据
    /**
     * Set from outside through the setter. onResume reloads when it is true, and clears it only if
     * the adapter already exists, so a flag set before initView survives until a later resume.
     */
    public boolean isDeleteThisFragmentFile;                            // 是否删除了当前页签的某个文件
    /**
     * Every file from the last non-empty scan, non-PDF files included. Searches filter from here,
     * and a size of zero makes a submit show the loading toast instead of searching.
     */
    private List<FileInfo> fileInfos = new ArrayList<>();
    private RecyclerView recyclerView;
    private SearchView searchView;
    /**
     * onResume sets this to true. handleFiles then expands group 0 only while it is set, and every
     * path that expands group 0 resets it to false.
     */
    public boolean expanFirstFolder = false;    // 是否需要默认展开第一个分组

    public void setDeleteThisFragmentFile(boolean deleteThisFragmentFile) {
        isDeleteThisFragmentFile = deleteThisFragmentFile;
    }

    public DocFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View photoFragmentView = inflater.inflate(R.layout.fragment_doc_file, container, false);
        return photoFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload runs only once the adapter exists; otherwise the flag stays set for the next
        // resume.
        if (isDeleteThisFragmentFile) {
            if (expandableItemAdapter != null) {
                // 刷新界面
                loadData();
                isDeleteThisFragmentFile = false;
            }
        }
        // Set before expanding so that a scan finishing after this resume also opens the first
        // group. The expand(0) call covers data that is already loaded.
        expanFirstFolder = true;
        if (expandableItemAdapter != null)
            expandableItemAdapter.expand(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView runs before the superclass call and looks its views up through the activity, so
        // they must be in the activity's hierarchy by now.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    public void initView() {
        recyclerView = getActivity().findViewById(R.id.rlv_doc);
        searchView = getActivity().findViewById(R.id.search_doc);
        // The cast makes a DocActivity host a precondition. Passing its selectedFileInfoList lets
        // the adapter share the selection state with the activity.
        expandableItemAdapter = new ExpandableItemAdapter(getActivity(), fileTypeList, ((DocActivity) getActivity()).selectedFileInfoList, getItemUiType());
        expandableItemAdapter.setOnExpandableItemAdapterListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(expandableItemAdapter);
        // A loading placeholder shows while the scan runs. The scan callback or handleFiles swaps
        // it for the empty view when no PDF is found.
        expandableItemAdapter.setEmptyView(UiUtil.getLoadingView(getContext(), (ViewGroup) recyclerView.getParent()));
        loadData();

        // 进行搜索操作的回调
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String keyWord) {
                // fileInfos stays empty until a scan delivers at least one file, so a submit
                // before then only shows a toast. Returning false lets SearchView carry out its
                // default submit action.
                if (fileInfos.size() == 0) {
                    ToastTool.showToast(getActivity(), "文件加载中，请稍后再试");
                    return false;
                }
                // A blank submit does not filter, so whatever list is showing stays as it is.
                if (!StringUtil.isEmpty(keyWord)) {
                    screeningData(keyWord);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Clearing the query puts the full list back. Filtering only happens on submit, so
                // each submit searches from scratch.
                if (StringUtil.isEmpty(s)) {
                    notifyToRefreshUi();
                }
                return false;
            }
        });
    }

    /*
    按文件类型刷新界面
    */
    public void notifyToRefreshUi() {
        // Puts fileTypeList back into the adapter after a search and opens the first group with
        // animation. The null guard allows calls before initView.
        if (expandableItemAdapter != null) {
            expandableItemAdapter.setNewData(fileTypeList);
            expandableItemAdapter.setItemUiType(getItemUiType());
            expandableItemAdapter.notifyDataSetChanged();
            expandableItemAdapter.expand(0, true);
            expanFirstFolder = false;
        }
    }

    /**
     * The single reload entry used by both initView and onResume.
     */
    private void loadData() {
        getDataOfPhone();
    }

    /**
     * 得到表示界面是显示子文件类型的标识。
     **/
    private int getItemUiType() {
        // Always the content item type. Every refresh path passes this value to the adapter.
        return ItemUiTypeEnum.ITEM_UI_TYPE_CONTENT.getItemUiType();
    }

    /**
     * 得到手机中的文档，目前只用了pdf格式
     **/
    private void getDataOfPhone() {
        Log.i("start:", "" + System.currentTimeMillis());
        // Scans with the document file type. The result arrives later through docScannerComplete
        // rather than as a return value.
        DocScannerUtil docScannerUtil = new DocScannerUtil(this, FileTypeEnum.TYPE_DOC.getFileType());
        docScannerUtil.getDocFromLocal(new DocScannerUtil.DocScannerCallBack() {
            @Override
            public boolean docScannerComplete(List<FileInfo> files) {
                Log.i("scanover:", "" + System.currentTimeMillis());
                // A null or empty result only swaps in the empty view, leaving fileInfos,
                // fileTypeList and the adapter data as they were.
                if (files != null && files.size() > 0) {
                    handleFiles(files);
                } else {
                    expandableItemAdapter.setEmptyView(UiUtil.getEmptyView(getContext(), (ViewGroup) recyclerView.getParent()));
                }
                Log.i("stop:", "" + System.currentTimeMillis());
                return false;
            }
        });
    }

    /***
     * 把非空的文档进行赋值
     * @param files*/
    private void handleFiles(List<FileInfo> files) {
        try {
            // Replaces the search source with this scan's files, non-PDF entries included.
            fileInfos.clear();
            fileInfos.addAll(files);

            // Snapshots the groups currently shown, together with their expanded state, before
            // fileTypeList is cleared and rebuilt.
            folderItemList.clear();
            folderItemList.addAll(fileTypeList);

            fileTypeList.clear();

            // Only a "PDF" group is built. For example, a scan of a.pdf, b.pdf and c.txt gives one
            // group with two sub-items, while c.txt stays only in fileInfos.
            FolderItem pdfFolderItem = new FolderItem("PDF");

            for (FileInfo file : files) {
                String filePath = file.getFileLocalPath();
                if (FileUtil.checkSuffix(filePath, new String[]{"pdf"})) {
                    // This mutates the scanner's FileInfo objects, which are the same ones held in
                    // fileInfos.
                    file.fileType = FileTypeEnum.TYPE_DOC_PDF.getFileType();
                    pdfFolderItem.addSubItem(file);
                }
            }
            // An empty group is never added, so a scan without PDFs leaves fileTypeList empty and
            // leads to the empty view below.
            if (pdfFolderItem.getSubItems() != null && pdfFolderItem.getSubItems().size() > 0) {
                fileTypeList.add(pdfFolderItem);
            }

            expandableItemAdapter.setNewData(fileTypeList);
            expandableItemAdapter.setItemUiType(getItemUiType());
            expandableItemAdapter.notifyDataSetChanged();
            // This expands group 0 only after onResume has asked for it, and then consumes the
            // request.
            if (expanFirstFolder) {
                expandableItemAdapter.expand(0, true);
                expanFirstFolder = false;
            }

            // 展开原来已展开的folder
            List<MultiItemEntity> oldFolderItemList = new ArrayList<>();
            oldFolderItemList.addAll(folderItemList);
            for (int i = 0; i < fileTypeList.size(); i++) {
                MultiItemEntity newFolderItem = fileTypeList.get(i);
                if (newFolderItem instanceof FolderItem) {
                    for (int j = 0; j < oldFolderItemList.size(); j++) {
                        MultiItemEntity oldFolderItem = oldFolderItemList.get(j);
                        if (oldFolderItem instanceof FolderItem) {
                            if (((FolderItem) newFolderItem).title.equals(((FolderItem) oldFolderItem).title)) {
                                if (((FolderItem) oldFolderItem).isExpanded()) {
                                    int position = expandableItemAdapter.getData().indexOf(newFolderItem);
                                    expandableItemAdapter.expand(position);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // With no PDF group the adapter has no data, so the empty view replaces the loading
            // view.
            if (fileTypeList == null || fileTypeList.size() == 0) {
                expandableItemAdapter.setEmptyView(UiUtil.getEmptyView(getContext(), (ViewGroup) recyclerView.getParent()));
                return;
            }
        } catch (Exception e) {
            // fileInfos may already hold the new files when an exception lands here, so searches
            // can still run even though the empty view is shown.
            e.printStackTrace();
            expandableItemAdapter.setEmptyView(UiUtil.getEmptyView(getContext(), (ViewGroup) recyclerView.getParent()));
        }
    }

    /**
     * 搜索文档(SearchView)
     **/
    private void screeningData(String keyWord) {
        // Builds a fresh list, so fileTypeList remains the unfiltered grouping that
        // notifyToRefreshUi restores. String.contains is a case-sensitive substring test: "Con"
        // matches "Contract" but not "contract".
        List<MultiItemEntity> docItemList = new ArrayList<>();
        FolderItem pdfFolderItem = new FolderItem("PDF");
        for (FileInfo file : fileInfos) {
            String filePath = file.getFileLocalPath();
            if (FileUtil.checkSuffix(filePath, new String[]{"pdf"})) {
                if (file.fileName.contains(keyWord)) {
                    file.fileType = FileTypeEnum.TYPE_DOC_PDF.getFileType();
                    pdfFolderItem.addSubItem(file);
                }
            }
        }
        if (pdfFolderItem.getSubItems() != null && pdfFolderItem.getSubItems().size() > 0) {
            docItemList.add(pdfFolderItem);
        } else {
            ToastTool.showToast(getActivity(), "未搜索到相关文档");
        }
        expandableItemAdapter.setNewData(docItemList);
        expandableItemAdapter.setItemUiType(getItemUiType());
        expandableItemAdapter.notifyDataSetChanged();
        expandableItemAdapter.expand(0, true);
        expanFirstFolder = false;
    }

//========================(OnExpandableItemAdapterListener)BEGIN================================
    @Override
    public void onFileItemClickedToOpen(FileInfo fileItem) {
        // The caller receives result code 0 with the chosen FileInfo under the "fileInfo" extra,
        // and the host activity closes.
        Intent intent = new Intent();
        intent.putExtra("fileInfo", fileItem);
        getActivity().setResult(0, intent);
        getActivity().finish();
    }

    /**
     * Preview does nothing in this fragment.
     */
    @Override
    public void onPhotoItemClickedToPreview(FileInfo fileItem) {

    }

    /**
     * Long-press deletion does nothing in this fragment.
     */
    @Override
    public void onFileLongPressToDelete(FileInfo fileItem) {
    }
// ========================END====================================================================
}
