package com.garsalor.diigobase.common.mvp;

/**
 * - presenter
 * <p>
 */
public interface IPresenter<VIEW extends IView> {
    /**
     * Unsubscribe from presenter
     */
    void unSubscribe();
}
