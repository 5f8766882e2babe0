/*
 * Each subscription rechecks the permissions and emits one flag, true only when none is missing
 * after the request; unlike RxPermissions, there is no requestEach or other per-permission result
 * here.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Stand-in for RxPermissions (RxJava 1 API; not served). request(...) emits one flag, true when
 * every permission asked for is granted. Permissions already granted (ContextCompat
 * .checkSelfPermission) are not asked again; for an Activity the missing ones are requested from
 * Android through a headless fragment, for any other context they count as denied.
 */
public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissionsRequest";
    private static final int REQUEST_CODE = 42;

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new object around the given context, unlike RxPermissions' getInstance,
     * which keeps one shared instance built on the application context.
     */
    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                // With no permissions passed this emits true, where RxPermissions throws
                // IllegalArgumentException for an empty request.
                if (missing.isEmpty()) {
                    emit(subscriber, true);
                } else if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    FragmentManager fm = ((Activity) context).getFragmentManager();
                    RequestFragment fragment = new RequestFragment();
                    fragment.subscriber = subscriber;
                    fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
                    fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
                } else {
                    emit(subscriber, false);
                }
            }
        });
    }

    private static void emit(Subscriber<? super Boolean> subscriber, boolean granted) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(granted);
            subscriber.onCompleted();
        }
    }

    /** Receives Android's answer to one request, then removes itself. */
    public static class RequestFragment extends Fragment {
        Subscriber<? super Boolean> subscriber;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || subscriber == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            Subscriber<? super Boolean> s = subscriber;
            subscriber = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            emit(s, granted);
        }
    }
}
