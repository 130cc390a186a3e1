// Stand-in for RxPermissions 0.9 (RxJava 1 line), which no registry here serves: asks Android for
// the permissions through a headless fragment and emits one Permission per name.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.subjects.AsyncSubject;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * For each item from upstream, requests the permissions not yet granted and emits one
     * Permission for each name, in the order given.
     */
    public Observable.Transformer<Object, Permission> ensureEach(final String... permissions) {
        return new Observable.Transformer<Object, Permission>() {
            @Override
            public Observable<Permission> call(Observable<Object> trigger) {
                return trigger.concatMap(new Func1<Object, Observable<Permission>>() {
                    @Override
                    public Observable<Permission> call(Object ignored) {
                        return request(permissions);
                    }
                });
            }
        };
    }

    private Observable<Permission> request(final String... permissions) {
        return Observable.defer(new Func0<Observable<Permission>>() {
            @Override
            public Observable<Permission> call() {
                RequestFragment fragment = RequestFragment.getOrAdd(activity);
                List<Observable<Permission>> answers = new ArrayList<>();
                List<String> asked = new ArrayList<>();
                for (String name : permissions) {
                    if (activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                        answers.add(Observable.just(new Permission(name, true)));
                    } else {
                        answers.add(fragment.answerFor(name));
                        asked.add(name);
                    }
                }
                if (!asked.isEmpty()) {
                    fragment.requestPermissions(asked.toArray(new String[0]), RequestFragment.REQUEST_CODE);
                }
                return Observable.concat(Observable.from(answers));
            }
        });
    }

    public static final class RequestFragment extends Fragment {
        static final int REQUEST_CODE = 42;
        private static final String TAG = "RxPermissionsRequest";
        private final Map<String, AsyncSubject<Permission>> pending = new HashMap<>();

        static RequestFragment getOrAdd(Activity activity) {
            FragmentManager fm = activity.getFragmentManager();
            RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        Observable<Permission> answerFor(String name) {
            AsyncSubject<Permission> subject = pending.get(name);
            if (subject == null) {
                subject = AsyncSubject.create();
                pending.put(name, subject);
            }
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                AsyncSubject<Permission> subject = pending.remove(permissions[i]);
                if (subject != null) {
                    subject.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
                    subject.onCompleted();
                }
            }
        }
    }
}
