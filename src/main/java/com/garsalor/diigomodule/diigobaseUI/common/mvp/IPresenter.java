/*
 * Presenter contract for a view type; it requires only unSubscribe.
 */
package com.garsalor.diigomodule.diigobaseUI.common.mvp;

public interface IPresenter<V extends IView> {
    void unSubscribe();
}
