// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, not served on Maven Central): asks the Activity and emits the answers.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;
    private final RxPermissionsFragment fragment;

    public RxPermissions(Activity activity) {
        this.activity = activity;
        FragmentManager fm = activity.getFragmentManager();
        RxPermissionsFragment found = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (found == null) {
            found = new RxPermissionsFragment();
            fm.beginTransaction().add(found, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        fragment = found;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true once when every permission is granted, else false. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> results) {
                for (Permission p : results) {
                    if (!p.granted) {
                        return false;
                    }
                }
                return true;
            }
        }).toObservable();
    }

    /** Emits one Permission per name, in the order given; asks the user only for those not yet granted. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                List<Observable<Permission>> answers = new ArrayList<>();
                List<String> toAsk = new ArrayList<>();
                for (String name : permissions) {
                    if (isGranted(name)) {
                        answers.add(Observable.just(new Permission(name, true)));
                        continue;
                    }
                    PublishSubject<Permission> subject = fragment.subjects.get(name);
                    if (subject == null) {
                        subject = PublishSubject.create();
                        fragment.subjects.put(name, subject);
                        toAsk.add(name);
                    }
                    answers.add(subject);
                }
                if (!toAsk.isEmpty()) {
                    fragment.requestPermissions(toAsk.toArray(new String[0]), RxPermissionsFragment.REQUEST_CODE);
                }
                return Observable.concat(Observable.fromIterable(answers));
            }
        });
    }
}
