/*
 * Keeps two last-in-first-out stacks of BulletpointAction, one for undo and one for redo, each an
 * ArrayList whose last element is the top. Callers push with RecordUndoOrRedo, pop with undoAction
 * or redoAction, and peek with the top methods. getUndoRedoStauts folds both sizes into one state
 * code. The manager never moves an action from one stack to the other, so the caller must record a
 * popped action on the opposite stack itself.
 */
package com.garsalor.diigomodule.ui.bulletpoint.undoRedo;

import java.util.ArrayList;
import java.util.List;

public class UndoManager {
    private List<BulletpointAction> undoList = new ArrayList<>();
    private List<BulletpointAction> redoList = new ArrayList<>();
    private Integer outlinerId;


    public UndoManager(Integer m_mainLevelId) {
        outlinerId = m_mainLevelId;
    }

    /**
     * With isAsync true only the redo stack is emptied and undo history is kept; otherwise both
     * stacks are cleared.
     */
    public void clearAction(boolean isAsync) {
        if (isAsync) {
            redoList.clear();
        } else {
            undoList.clear();
            redoList.clear();
        }
    }

    /**
     * isUndo picks the target stack; false pushes onto the redo stack.
     */
    public void RecordUndoOrRedo(BulletpointAction item, boolean isUndo) {
        if (isUndo) {
            undoList.add(item);
        } else {
            redoList.add(item);
        }
    }

    /**
     * Pops the most recent undo action, or returns null when the stack is empty; topUndoAction
     * returns the same item without removing it.
     */
    public BulletpointAction undoAction() {
        if (undoList.size() > 0) {
            int index = undoList.size() - 1;
            BulletpointAction item = undoList.get(index);
            undoList.remove(index);
            return item;
        }
        return null;
    }

    public BulletpointAction topUndoAction() {
        if (undoList.size() > 0) {
            int index = undoList.size() - 1;
            return undoList.get(index);
        }
        return null;
    }

    public BulletpointAction topRedoAction() {
        if (redoList.size() > 0) {
            int index = redoList.size() - 1;
            return redoList.get(index);
        }
        return null;
    }

    public BulletpointAction redoAction() {
        if (redoList.size() > 0) {
            int index = redoList.size() - 1;
            BulletpointAction item = redoList.get(index);
            redoList.remove(index);
            return item;
        }
        return null;
    }

    /**
     * Encodes stack state as 0 when both are empty, 1 when only undo has items, 2 when both do,
     * and 3 when only redo does; for example, two undo items and an empty redo stack give 1.
     */
    public int getUndoRedoStauts() {
        int type = 0;
        if (undoList.size() > 0 && redoList.size() == 0) {
            type = 1;
        } else if (undoList.size() > 0 && redoList.size() > 0) {
            type = 2;
        } else if (undoList.size() == 0 && redoList.size() > 0) {
            type = 3;
        }
        return type;
    }



}
