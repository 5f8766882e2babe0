/*
 * Receives the outcome of a runtime permission request and, when granted, opens the held file for
 * signing through AppUtils.openPdfForSign; when denied, it shows a toast asking the user to allow
 * the permission in settings.
 */
package app.ui.handler;

import app.util.AppUtils;
import com.fenmevo.yxd.activity.LocalFileSignActivity;

import java.io.File;

/**
 * 处理权限请求结果
 */
public class ExportPermissionHandler implements rx.functions.Action1<Boolean> {

    public final LocalFileSignActivity activity;
    public final File file;
    public final boolean signAfterExport;

    public ExportPermissionHandler(LocalFileSignActivity activity, File file, boolean signAfterExport) {
        this.activity = activity;
        this.file = file;
        this.signAfterExport = signAfterExport;
    }

    /**
     * granted must not be null, or the unboxing throws.
     */
    @Override
    public void call(Boolean granted) {
        if (granted) {
            // getAbsoluteFile resolves a relative path against the working directory, so the
            // viewer always gets an absolute path string.
            String pdfPath = file.getAbsoluteFile().toString();
            // Mode 4 is passed while the activity's isOpeningFile flag is set, otherwise 1; the
            // remaining arguments are null except signAfterExport, which is forwarded unchanged.
            AppUtils.openPdfForSign(
                    activity,
                    pdfPath,
                    null,
                    null,
                    null,
                    activity.isOpeningFile ? 4 : 1,
                    null,
                    signAfterExport);
        } else {
            // 拒绝权限申请
            AppUtils.showToast(activity, "禁止此权限无法读取到PDF文档，请在设置中对本App开放权限");
        }
    }
}
