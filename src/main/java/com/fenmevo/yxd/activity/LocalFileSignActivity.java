/*
 * Lists and manages the files in a local PDF folder kept under the app cache path plus "/pdfs",
 * into which a bundled manual is copied on creation. Folder navigation uses a stack of path
 * segments whose concatenation is the current folder, and every refresh reads that folder from
 * disk into a shared list backing the adapter. Clicking a folder pushes its name; clicking a file
 * requests storage permissions and hands the file to an export handler. An inner AsyncTask walks a
 * folder tree in the background and replaces the shown list with matching files.
 */
package com.fenmevo.yxd.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevo.yxd.R;

import app.seal.config.ApiResult;
import app.ui.browser.FileListAdapter;
import app.ui.handler.ExportPermissionHandler;
import app.ui.handler.FileListRefresher;
import app.ui.handler.MenuDialogShower;
import app.ui.handler.SearchEditorListener;
import app.util.AppUtils;
import app.helper.AssetCopier;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import org.melrodex.AnySignApp;

/**
 * The activity passes itself to the refresher, menu, search and permission handlers, so its
 * navigation and list state live in public fields.
 */
public class LocalFileSignActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Refilled in place by refreshList and replaced by search results in FileScanTask; openItem
     * looks up clicked positions in this list.
     */
    public ArrayList<File> fileList = new ArrayList<>();
    public AlertDialog generalDialog;

    public RelativeLayout backLayout2, searchLayout, newFolderLayout, sortLayout;

    public FileListAdapter fileAdapter;
    public TextView titleView2;
    public ListView fileListView;
    /**
     * rootPath is the bottom of pathStack; currentPath records the last path given to refreshList
     * and is passed on when creating a PDF.
     */
    public String rootPath, currentPath;
    public static final int ROOT_LEVEL = 0;
    public boolean isOpeningFile = false;
    public int selectedIndex = 0;
    public ArrayList<ApiResult> entries = new ArrayList<>();
    /**
     * The bottom entry is rootPath and each entry above it is "/" plus a folder name, so reading
     * bottom to top gives the full path.
     */
    public Stack<String> pathStack;
    /**
     * Holds the array returned by the adapter's setFiles after each refresh, or a copy of the
     * adapter's files after an unmatched click.
     */
    public File[] currentFiles;
    public EditText folderNameInput, searchEditText;
    public AlertDialog createFolderDialog;
    public LinearLayout searchContainer;

    public TextView pathTextView;

    public TextView hintTextView;

    public Boolean isAdmin;
    /*
     * 为 true 时返回操作只刷新一次，不出栈
     */
    public boolean suppressBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_file_sign_activity);

        // Defaults to false when the caller sends no extra; it only picks the first title text.
        isAdmin = getIntent().getBooleanExtra("isAdmin", false);
        backLayout2 = findTypedView(R.id.document_file_back);
        searchLayout = findTypedView(R.id.action_search);
        newFolderLayout = findTypedView(R.id.action_new_folder);
        sortLayout = findTypedView(R.id.action_sort);
        searchContainer = findTypedView(R.id.document_Relat_search_all);
        RelativeLayout upPathLayout = findTypedView(R.id.document_Relat_bar);
        searchEditText = findTypedView(R.id.document_Edit_search);
        rootPath = AppUtils.getCachePath() + "/pdfs";
        currentPath = rootPath;
        // The copy runs before the first listing so that the manual appears among the initial
        // rows.
        AssetCopier.copyAssets(this, "The_manual_of_sign.pdf", rootPath);

        pathStack = new Stack<>();

        fileListView = findTypedView(R.id.lv);
        pathTextView = findTypedView(R.id.showtv);
        titleView2 = findTypedView(R.id.local_pdf_title);
        if (isAdmin) {
            titleView2.setText("本地文档");
        } else {
            titleView2.setText("本地签署");
        }

        // The root is listed directly, and rootPath is pushed as the stack's bottom before
        // buildCurrentPath is first used.
        currentFiles = new File(rootPath).listFiles();
        pathStack.push(rootPath);
        for (File file : currentFiles) {
            fileList.add(file);
        }
        // With only rootPath on the stack this is just rootPath.
        pathTextView.setText(buildCurrentPath());
        fileAdapter = new FileListAdapter(this, fileList, rootPath);
        fileListView.setAdapter(fileAdapter);
        // The starting sort order comes from the app-wide AnySignApp.sortWay rather than from this
        // screen.
        fileAdapter.setSortWay(AnySignApp.sortWay);
        fileAdapter.notifyDataSetChanged();

        backLayout2.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        newFolderLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        fileAdapter.changeListener = new FileListRefresher(this);
        fileAdapter.actionListener = new MenuDialogShower(this);
        fileListView.setOnItemClickListener(new FileItemClickListener());
        searchEditText.setOnEditorActionListener(new SearchEditorListener(this));
        pathTextView.setVisibility(View.GONE);
        AppUtils.setupActivity(this);
    }

    @Override
    public void onResume() {
        // Rereading the folder here picks up files that changed on disk while another screen was
        // in front.
        refreshList(buildCurrentPath());
        super.onResume();
    }

    @Override
    public void hideLoading() {
        throw null;
    }

    public final void showCreateFolderDialog() {
        createFolderDialog = new AlertDialog.Builder(this).create();
        createFolderDialog.show();
        // 注意此处要放在show之后 否则会报异常
        createFolderDialog.getWindow().setContentView(R.layout.newfloder_dialog);

        // An EditText is set as the dialog view even though the window content was replaced above,
        // which lets the dialog hold a focusable input view.
        EditText ti = new EditText(this);
        createFolderDialog.setView(ti);

        // Clearing these two window flags lets the dialog window take focus and use the input
        // method, and SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open at once.
        createFolderDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        createFolderDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Looked up in the dialog window, not the activity layout, because the field belongs to
        // the newfloder_dialog content.
        folderNameInput = createFolderDialog.getWindow().findViewById(R.id.newfloder_name);

        createFolderDialog.getWindow().findViewById(R.id.newfloder_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFolderDialog.dismiss();
            }
        });

        createFolderDialog.getWindow().findViewById(R.id.newfloder_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a name of only spaces count as empty, so it takes the empty-name
                // branch.
                String folderName = folderNameInput.getText().toString().trim();
                if (folderName != null && !folderName.equals("")) {
                    if (!AppUtils.containsIllegalChars(folderName)) {
                        // The folder goes under the current path; for name "Contracts" inside
                        // folder "a" this is rootPath + "/a/Contracts". mkdirs also makes missing
                        // parents.
                        File file = new File(buildCurrentPath() + "/" + folderName);
                        file.mkdirs();
                        // An existing folder of that name also passes this check and is reported
                        // as created; when creation fails the dialog stays open with no message.
                        if (file.exists()) {
                            Toast.makeText(LocalFileSignActivity.this, "文件夹：" + folderName + " 创建成功", Toast.LENGTH_SHORT).show();
                            refreshList(buildCurrentPath());
                            createFolderDialog.dismiss();
                        }
                    } else {
                        AppUtils.showCenterToast(LocalFileSignActivity.this, "请勿输入%,#,/等特殊字符命名文件");
                    }
                } else {
                    AppUtils.showCenterToast(LocalFileSignActivity.this, "新建文件夹名称不能为空");
                }
            }
        });

    }

    /**
     * Copying into tempStack leaves pathStack intact; popping from the top and prepending rebuilds
     * the path, e.g. [root, "/a", "/b"] gives "/b", then "/a/b", then root + "/a/b".
     */
    public final String buildCurrentPath() {
        Stack<String> tempStack = new Stack<>();
        tempStack.addAll(pathStack);
        String pathBuilder = "";
        while (tempStack.size() != 0) {
            String temp = tempStack.pop();
            pathBuilder = temp + pathBuilder;
        }
        return pathBuilder;
    }

    /**
     * The top is compared with rootPath by identity; the bottom entry is the very rootPath object
     * pushed in onCreate, so this holds once every folder entry has been popped. At the root it
     * finishes without refreshing.
     */
    public final void goBack() {
        if (suppressBack) {
            suppressBack = false;
        } else if (pathStack.peek() == rootPath) { // 如果到达根目录了 那么点返回就退回主界面
            finish();
            return;
        } else {
            pathStack.pop();
        }
        refreshList(buildCurrentPath());
    }

    /**
     * Reads the given folder from disk, feeds it to the adapter and updates the title; callers
     * pass buildCurrentPath() so the list matches the stack.
     */
    public final void refreshList(String currentPath) {
        currentFiles = new File(currentPath).listFiles();
        // listFiles returns null for a missing or unreadable folder; an empty array makes the list
        // simply clear.
        if (currentFiles == null) {
            currentFiles = new File[0];
        }
        fileList.clear();
        for (File file : currentFiles) {
            fileList.add(file);
        }
        currentFiles = fileAdapter.setFiles(fileList);
        this.currentPath = currentPath;
        AppUtils.logVerbose("showChangge:" + this.currentPath);
        if (rootPath.equals(this.currentPath)) {
            this.currentPath = rootPath;
            // The root title is always "本地签署" here, even when onCreate showed the admin title.
            titleView2.setText("本地签署");
        } else {
            titleView2.setText(new File(currentPath).getName());
        }
    }

    /**
     * Same three cases as goBack, but finishing also turns off the exit transition animation.
     */
    @Override
    public void onBackPressed() {
        if (suppressBack) {
            suppressBack = false;
        } else if (pathStack.peek() == rootPath) { // 如果到达根目录了 那么点返回就退回主界面
            finish();
            overridePendingTransition(0, 0);
            return;
        } else {
            pathStack.pop();
        }
        refreshList(buildCurrentPath());
    }

    /**
     * signAfterExport is only forwarded to ExportPermissionHandler along with the file; item
     * clicks pass false.
     */
    public void openItem(int position, boolean signAfterExport) {
        File item = fileList.get(position);
        if (item.isFile()) {
            isOpeningFile = true;

            RxPermissions.getInstance(this)
                    .request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                    .subscribe(new ExportPermissionHandler(this, item, signAfterExport));
        } else {
            // Pushing "/" plus the name keeps the stack's concatenation a valid path for
            // buildCurrentPath.
            pathStack.push("/" + item.getName());
            titleView2.setText(item.getName());
            refreshList(buildCurrentPath());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.document_file_back:
                goBack();
                break;
            case R.id.action_search:
                // Shows the search bar, focuses its field and toggles the soft keyboard so typing
                // can start at once.
                searchContainer.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.action_new_folder:
                showCreateFolderDialog();
                break;
            case R.id.action_sort:
                PopupMenu popupMenu = new PopupMenu(this, view);
                popupMenu.getMenuInflater().inflate(R.menu.action_sort_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_sort_date:
                                // Sort way codes 9 and 5 are passed to the adapter, and
                                // notifyDataSetChanged redraws the rows in the new order.
                                fileAdapter.setSortWay(9);
                                fileAdapter.notifyDataSetChanged();
                                break;

                            case R.id.action_sort_size:
                                fileAdapter.setSortWay(5);
                                fileAdapter.notifyDataSetChanged();
                                break;

                            // The popup menu also offers search and new folder, which repeat the
                            // toolbar actions above.
                            case R.id.action_search:
                                searchContainer.setVisibility(View.VISIBLE);
                                searchEditText.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                break;

                            case R.id.action_new_folder:
                                showCreateFolderDialog();
                                break;
                            case R.id.action_creat_pdf:
                                Intent intent = new Intent();
                                intent.setClass(LocalFileSignActivity.this, CreatePdfActivity.class);
                                // The new PDF screen gets the folder currently shown, as recorded
                                // by the last refreshList.
                                intent.putExtra("path", currentPath);
                                startActivity(intent);
                            default:
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
                break;
            default:
                // Any other clicked view copies the adapter's current files into currentFiles.
                int length = fileAdapter.files.size();
                currentFiles = new File[length];
                for (int i = 0; i < length; i++) {
                    currentFiles[i] = fileAdapter.files.get(i);
                }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed to goBack, so it walks up one folder instead of
        // leaving at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class FileItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openItem(position, false);
        }
    }

    /**
     * Runs the recursive search off the main thread; scannedCount and foundFiles are filled in the
     * background and read in onPostExecute on the main thread.
     */
    public class FileScanTask extends AsyncTask<Integer, Integer, ArrayList<File>> {
        public TextView progressView;
        public String rootDir;
        public String keyword;
        public ArrayList<File> foundFiles;
        public int scannedCount = 0;
        public boolean scanning = true;
        public FileListAdapter adapter;
        public AlertDialog progressDialog;

        public FileScanTask(TextView view, String rootDir, String keyword, FileListAdapter adapter, AlertDialog dialog) {
            this.progressView = view;
            this.rootDir = rootDir;
            this.keyword = keyword;
            this.adapter = adapter;
            this.progressDialog = dialog;
        }

        @Override
        public ArrayList<File> doInBackground(Integer... params) {
            foundFiles = new ArrayList<>();
            scanDirectory(rootDir);
            return foundFiles;
        }

        /**
         * Walks the tree depth first, adding matches to the shared foundFiles and returning that
         * same list. The count adds every listed entry, folders included: a root with three
         * entries, one a folder with two files, gives 3 and then 5.
         */
        public final ArrayList<File> scanDirectory(String path) {
            File dir = new File(path);
            File[] files = dir.listFiles();
            // unreadable directories yield no listing
            if (files == null) {
                return foundFiles;
            }
            scannedCount += files.length;
            publishProgress(scannedCount);
            // Setting scanning to false stops the loop at each level, so the walk unwinds with the
            // matches found so far.
            for (int i = 0; i < files.length && scanning; i++) {
                if (files[i].isDirectory()) {
                    scanDirectory(path + "/" + files[i].getName());
                } else {
                    // The match on the file name is case sensitive and needs checkPdfType to
                    // return 0; an empty keyword matches every name.
                    if (files[i].getName().contains(keyword) && AppUtils.checkPdfType(files[i].getName()) == 0) {
                        foundFiles.add(files[i]);
                    }
                }
            }
            return foundFiles;
        }

        @Override
        public void onPostExecute(ArrayList<File> result) {
            progressView.setText("扫描完成，共扫描文件：" + scannedCount + "个");
            adapter.setFiles(result);
            progressDialog.dismiss();
            if (result.size() == 0) {
                Toast toast = Toast.makeText(LocalFileSignActivity.this, "未搜索到相关的pdf文件", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            fileList = result;

        }
    }


}
