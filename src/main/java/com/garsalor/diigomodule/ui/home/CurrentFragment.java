/*
 * Lists the actions a hosting screen can forward to the fragment currently shown: volume-key
 * scrolling, add, edit, delete, share and clearing the item selection.
 */
package com.garsalor.diigomodule.ui.home;

public interface CurrentFragment {
    /**
     * 按音量键滚动
     */
    void volumeScrollAction(boolean isDown, int barHeight);

    /**
     * 添加书签
     */
    void addItemAction();

    /**
     * 修改时候调用
     */
    void editAction();

    /**
     * 删除时候调用
     */
    void deleteAction();

    /**
     * 分享到其他app
     */
    void shareItemAction();

    /**
     * 清除item选择状态
     */
    void clearSelection();
}
