package com.ximalaya.ting.android.framework.mvp.presenter;

import com.ximalaya.ting.android.framework.mvp.model.Model;
import com.ximalaya.ting.android.framework.mvp.view.BaseView;

/**
 * Presenter基类: holds its view between attachView and detachView, and its model, made by
 * createModel on first use. The hosting activity or fragment calls init, start, pause and destroy
 * from its own lifecycle.
 */
public abstract class BasePresenter<V extends BaseView, M extends Model> {
	private V view;
	private M model;

	public void attachView(V view) {
		this.view = view;
	}

	/**
	 * @param retainView true while the host lives on: the view stays attached.
	 */
	public void detachView(boolean retainView) {
		if (!retainView) {
			view = null;
		}
	}

	public V getView() {
		// Null before attachView and after detachView(false).
		return view;
	}

	@SuppressWarnings("unchecked")
	public M getModel() {
		// The model is created once, on first use. If createModel returns null, it is asked again
		// on every call.
		if (model == null) {
			// Unchecked: a model of the wrong type fails with ClassCastException where the caller
			// uses it as M.
			model = (M) createModel();
		}
		return model;
	}

	public abstract Model createModel();

	public abstract void loadData();

	public void init() {
	}

	public void start() {
	}

	public void pause() {
	}

	public void destroy() {
	}

	/**
	 * Called again when the network comes back.
	 */
	public void reload() {
	}
}
