/*
 * Sets up the application process: onCreate records the singleton, starts tracking activities and
 * initialises xUtils, the environment and settings, while initSDK and initEook run further library
 * setup that uses the instance and current settings, so both need onCreate to have run first.
 * Login state (tokens, key, user bean, cancellation flag) lives in fields that clearUser resets.
 * Settings changes flow back through the three listener callbacks into the bitmap, backup and
 * cache managers, and onDestoryAll tears user data, activities and caches down together.
 */
package org.melrodex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import android.text.TextUtils;

import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.bean.NewLoginBean;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.tencent.bugly.crashreport.CrashReport;

import app.util.AppUtils;
import com.fenmevo.yxd.data.BaseData;
import app.helper.PrefsHelper;
import lib.log.core.AppLogger;
import lib.log.core.LogFilter;

import java.io.File;
import java.util.LinkedList;
import java.util.Locale;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.utils.AutoSizeLog;

import org.melrodex.common.bitmaps.BitmapManager;
import org.melrodex.common.settings.AppSettings;
import org.melrodex.common.settings.BackupSettings;
import org.melrodex.common.settings.LibSettings;
import org.melrodex.common.settings.SettingsManager;
import org.melrodex.common.settings.listeners.IAppSettingsChangeListener;
import org.melrodex.common.settings.listeners.IBackupSettingsChangeListener;
import org.melrodex.common.settings.listeners.ILibSettingsChangeListener;
import org.emdev.BaseDroidApp;
import org.emdev.common.android.VMRuntimeHack;
import org.emdev.common.backup.BackupManager;
import org.emdev.common.cache.CacheManager;
import org.emdev.common.fonts.FontManager;
import org.xutils.x;

public class AnySignApp  extends BaseDroidApp
        implements IAppSettingsChangeListener, IBackupSettingsChangeListener, ILibSettingsChangeListener {
    /**
     * Open activities, newest first; filled and emptied by mCallbacks and null until onCreate
     * runs.
     */
    private static LinkedList<Activity> mActivityLinkedList;
    public static int sortWay = 1;
    private static AnySignApp instance;
    /**
     * Login credentials held in memory; clearUser sets all three to null.
     */
    public String aesKey;
    public String apiToken;
    public String accessToken;
    public NewLoginBean userBean = null;
    private boolean accountCancellation;
    private LoginSuccessInfo userInfo;
    public static final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024; // 100M
    public static final int MAX_DISK_CACHE_LOW_SIZE = 30 * 1024 * 1024; // 30M
    public static final int MAX_DISK_CACHE_VERY_LOW_SIZE = 10 * 1024 * 1024; // 10M
    /**
     * Keeps mActivityLinkedList in step with the activity lifecycle so finishAllActivity can close
     * every tracked screen; WebViewActivity instances are never added.
     */
    private Application.ActivityLifecycleCallbacks mCallbacks = new ActivityLifecycleCallbacks(){

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            if(activity instanceof WebViewActivity){
                return;
            }

            if(null != mActivityLinkedList && null != activity){
                // 打开后的activity加到第一位
                mActivityLinkedList.addFirst(activity);
                Log.e(">>", "============addFirst=============");
            }

        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.e(">>", "============onActivityStarted=============");
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.e(">>", "============onActivityStopped=============");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {


        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The contains check lets activities that were never added, such as WebViewActivity
            // ones, pass through without logging.
            if (null != mActivityLinkedList && null != activity && mActivityLinkedList.contains(activity)) {
                mActivityLinkedList.remove(activity);
                Log.e(">>", "============onActivityDestroyed remove=============");
            }
        }
    };

    /**
     * Logs the user out locally: clears the login flag and in-memory credentials, then the stored
     * user name and token via AppUtils and the "loginname" and "IdCard" entries of the private
     * "YXD" preferences.
     */
    public void clearUser() {

        BaseData.isLogin = false;

        apiToken = null;
        aesKey = null;
        accessToken = null;

        AppUtils.savePreference(this, "username", null);
        getInstance().setAccessToken(null);
        AppUtils.saveToken(this,null);

        SharedPreferences uSp = getSharedPreferences("YXD", MODE_PRIVATE);
        SharedPreferences.Editor editor = uSp.edit();
        // Putting null through SharedPreferences.Editor removes the key, and commit writes
        // synchronously before returning.
        editor.putString("loginname", null);
        editor.commit();

         uSp = getSharedPreferences("YXD", MODE_PRIVATE);
         editor = uSp.edit();
        editor.putString("IdCard", null);
        editor.commit();

    }

    /**
     * Uses the static instance that onCreate sets, so it has to be called after onCreate; the
     * PrefsHelper singleton is created only if none exists yet.
     */
    public void initSDK() {
        initUIConfig();

        CrashReport.initCrashReport(instance, "YOUR_BUGLY_APP_ID", false);
        MelroDexLibraryLoader.load();
        final Application app = instance;
        if (PrefsHelper.instance == null) {
            PrefsHelper.instance = new PrefsHelper(app, app.getPackageName());
        }
        FontManager.init();
        SettingsManager.addListener(this);
        initSetting();
        CacheManager.init(instance);
        // The preallocation size is read from the current app settings, which SettingsManager
        // loads in onCreate.
        VMRuntimeHack.preallocateHeap(AppSettings.current().heapPreallocate);

        //此行代码为缓存到本地的内存分配
        final String imagesPath = AppUtils.getCachePath() + File.separator + "yxd" + File.separator + "images";
        // The directory is made only when missing; ensureDirectory is called again below to supply
        // the builder's base path.
        if (!new File(imagesPath).exists()) {
            AppUtils.ensureDirectory(imagesPath);
        }
        // Disk cache tiers are 100 MiB normally, 30 MiB on low disk space and 10 MiB on very low;
        // Fresco keeps its files in an "images" folder under imagesPath.
        final DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(instance)
                .setBaseDirectoryPath(AppUtils.ensureDirectory(imagesPath))
                .setBaseDirectoryName("images")
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERY_LOW_SIZE)
                .build();

        // The build ships no native image libraries, so the pipeline keeps its buffers in Java
        // memory and decodes without native code.
        ImagePipelineConfig.Builder pipelineBuilder = ImagePipelineConfig.newBuilder(instance)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        pipelineBuilder.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(instance, pipelineBuilder.build());

    }

    public static AnySignApp getInstance() {
        return instance;
    }
    /**
     * Reads the integer CHANNEL meta-data from the application's manifest entry; 1 comes back only
     * when the package lookup fails, and a bundle without the key gives 0 from Bundle.getInt.
     */
    public static int getChanel() {
        ApplicationInfo appInfo = null;
        int chanelId = 1;
        try {
            appInfo = BaseDroidApp.context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            chanelId = appInfo.metaData.getInt("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return chanelId;
    }
    /**
     * Needs onCreate to have set instance; before that, instance is null.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code reached from the rest of onCreate can already use getInstance().
        instance = this;
        // Created before the callbacks are registered, so the first activity's creation is
        // recorded.
        mActivityLinkedList = new LinkedList<>();
        registerActivityLifecycleCallbacks(mCallbacks);
        // The fragments were written for the support library's FragmentManager, which runs each
        // transaction to its end before the next (MainActivity commits two replaces in onCreate).
        FragmentManager.enableNewStateManager(false);
        x.Ext.init(this);
        x.Ext.setDebug(true);
        BaseData.setEnvironment(4);
        SettingsManager.init(instance);
        // A filter that answers false for every priority and tag, added to AppLogger's shared
        // filter list.
        LogFilter logFilter = new LogFilter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        };
        AppLogger.LogRegistryHolder.filters.add(logFilter);

    }

    private void initUIConfig() {

        // AutoSize screen adaptation, enabled for custom fragments too; the listener only logs
        // each target's class name before and after adapting.
        AutoSize.initCompatMultiProcess(this);
        AutoSizeConfig.getInstance().setCustomFragment(true).setOnAdaptListener(new onAdaptListener() {
            @Override
            public void onAdaptBefore(Object target, Activity activity) {
                AutoSizeLog.d(String.format(Locale.ENGLISH, "%s onAdaptBefore!", target.getClass().getName()));
            }

            @Override
            public void onAdaptAfter(Object target, Activity activity) {
                AutoSizeLog.d(String.format(Locale.ENGLISH, "%s onAdaptAfter!", target.getClass().getName()));
            }
        });

    }

    /**
     * Terminates the application only when the close was canceled and no books are open; a close
     * that was not canceled does nothing.
     */
    public static void onActivityClose(boolean canceled) {
        if (canceled) {
            if (!SettingsManager.hasOpenedBooks()) {
                if (instance != null) {
                    instance.onTerminate();
                }
            }
            return;
        }
    }

    /**
     * 销毁所有Activity
     */
    public void finishAllActivity() {
        // finish is called on each non-null tracked activity, newest first.
        if (null != mActivityLinkedList) {
            for (Activity activity : mActivityLinkedList) {
                if (null != activity) {
                    activity.finish();
                }
            }
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public NewLoginBean getUserBean() {
        return userBean;
    }

    /**
     * Repeats the settings, cache and font setup with this object as context, then pushes the
     * current settings through the change handlers once. The handlers get null for the old
     * settings and diff, which works because both read only newSettings.
     */
    public void initEook() {
        final Context context = this;

        SettingsManager.init(context);
        CacheManager.init(context);
        FontManager.init();

        VMRuntimeHack.preallocateHeap(AppSettings.current().heapPreallocate);

        SettingsManager.addListener(this);

        onAppSettingsChanged(null, AppSettings.current(), null);
        onBackupSettingsChanged(null, BackupSettings.current(), null);
    }

    @Override
    public void onAppSettingsChanged(final AppSettings oldSettings, final AppSettings newSettings, final AppSettings.Diff diff) {
        // The part size is fixed at 32 whatever the settings say; the three flags follow the new
        // settings.
        BitmapManager.setPartSize(32);
        BitmapManager.setUseEarlyRecycling(newSettings.useEarlyRecycling);
        BitmapManager.setUseBitmapHack(newSettings.useBitmapHack);
        BitmapManager.setUseNativeTextures(newSettings.useNativeTextures);
    }

    @Override
    public void onBackupSettingsChanged(final BackupSettings oldSettings, final BackupSettings newSettings,
                                        final BackupSettings.Diff diff) {
        BackupManager.setMaxNumberOfAutoBackups(newSettings.maxNumberOfAutoBackups);
    }

    /**
     * User data is cleared and activities finished before the lifecycle callbacks are
     * unregistered, and only then are bitmaps and settings released.
     */
    public void onDestoryAll() {
        AppUtils.logVerbose("============onDestoryAll===============");
        clearUser();
        finishAllActivity();

        unregisterActivityLifecycleCallbacks(mCallbacks);

        BitmapManager.clear("on Low Memory: ");
        SettingsManager.onTerminate();

    }

    @Override
    public void onLibSettingsChanged(final LibSettings oldSettings, final LibSettings newSettings, final LibSettings.Diff diff) {
        if (diff.isCacheLocationChanged()) {
            // Fully qualified because the imported CacheManager is a different class; the second
            // argument is false only on the first notification.
            org.melrodex.common.cache.CacheManager.setCacheLocation(newSettings.cacheLocation, !diff.isFirstTime());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees cached bitmaps when the system reports low memory.
        BitmapManager.clear("on Low Memory: ");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Also reached directly from onActivityClose, not only from the system.
        SettingsManager.onTerminate();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserBean(NewLoginBean userBean) {
        this.userBean = userBean;
    }

    public String getAesKey() {
        return aesKey;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    /** The login reply's accountCancellation flag ("1" sets it). */
    public boolean isAccountCancellation() {
        return accountCancellation;
    }

    public void setAccountCancellation(String accountCancellation) {
        // Any other value, null included, gives false, since "1".equals(null) is false.
        this.accountCancellation = "1".equals(accountCancellation);
    }

    public LoginSuccessInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(LoginSuccessInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** True when a first private key is stored for this user (ID card) and seal code. */
    public boolean checkFirstPrivateKey(String idCard, String sealCode) {
        // The lookup key is the two strings joined, e.g. "12" and "A" give "12A";
        // TextUtils.isEmpty counts a null or empty stored value as absent.
        return !TextUtils.isEmpty(SharedPreferencesTools.getFirstPrivateKey(this, idCard + sealCode));
    }


}
