/*
 * Adapts an SDK DataResultCallback into this class's onSuccess and onError, both posted to the
 * main thread through AsyncTasks.postOnMain. The inner callback is reachable only through a
 * SoftReference, and attach hands that reference to a presenter via addReference. A success is
 * delivered only if the reference is still set when the posted task runs. An error is delivered
 * regardless.
 */
package com.ximalaya.android.car.babycar.business.callback;

import com.ximalaya.android.car.babycar.base.BasePresenter;
import com.ximalaya.android.car.babycar.util.AsyncTasks;
import com.ximalaya.android.car.babycar.util.Callback2;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;

import java.lang.ref.SoftReference;

public abstract class RequestCallback<T> {

    SoftReference<DataResultCallback> callbackRef = new SoftReference<DataResultCallback>(new DataResultCallback<T>() {
        @Override
        public void onSuccess(T o) {
            AsyncTasks.postOnMain(new Callback2() {
                @Override
                public void onDone() {
                    // a reference cleared meanwhile (a retry, the presenter gone) drops the reply
                    if (callbackRef.get() != null) {
                        RequestCallback.this.onSuccess(o);
                    }
                }
            });
        }

        @Override
        public void onError(int code, String message) {
            AsyncTasks.postOnMain(new Callback2() {
                @Override
                public void onDone() {
                    RequestCallback.this.onError(code, message);
                }
            });
        }
    });

    public abstract void onSuccess(T object);


    public abstract void onError(int code, String msg);

    /**
     * Registers the reference with the presenter and returns this, so the call can be chained
     * where the callback is created.
     */
    public <P extends BasePresenter> RequestCallback<T> attach(P presenter) {
        presenter.addReference(getCallback());
        return this;
    }

    public SoftReference<DataResultCallback> getCallback() {
        return callbackRef;
    }
}
