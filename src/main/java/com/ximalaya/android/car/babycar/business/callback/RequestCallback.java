package com.ximalaya.android.car.babycar.business.callback;

import com.ximalaya.android.car.babycar.base.BasePresenter;
import com.ximalaya.android.car.babycar.util.AsyncTasks;
import com.ximalaya.android.car.babycar.util.Callback2;
import com.ximalaya.ting.android.opensdk.b.f;

import java.lang.ref.SoftReference;

/**
 * Wraps an SDK callback so success and error are delivered on the main thread.
 */
public abstract class RequestCallback {

    /**
     * Only a soft reference holds the listener, so it can be collected under memory pressure and
     * its results dropped.
     */
    SoftReference callbackRef = new SoftReference<>(new f() {
        @Override
        public void a(Object o) {
            AsyncTasks.postOnMain(new Callback2() {
                @Override
                public void onDone() {
                    onSuccess(o);
                }
            });
        }

        @Override
        public void a(int i, String s) {
            AsyncTasks.postOnMain(new Callback2() {
                @Override
                public void onDone() {
                    onError(i, s);
                }
            });
        }
    });

    public abstract void onSuccess(Object object);


    public abstract void onError(int code, String msg);

    /**
     * Registers the wrapped callback with the presenter and returns this for chaining.
     */
    public <T extends BasePresenter> RequestCallback attach(T presenter) {
        presenter.attachCallback(getCallback());
        return this;
    }

    public SoftReference<f> getCallback() {
        return callbackRef;
    }
}
