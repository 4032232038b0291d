/*
 * Holds an outliner with a mutable selection flag, starting false, and an added flag.
 */
package com.garsalor.android.ui.share;

import dao.Outliner;

public class OutlinerWrapper {

  public Outliner outliner;

  public boolean isSelect;

  public boolean isAdded;

  public OutlinerWrapper(Outliner outliner, boolean isAdded) {
    this.outliner = outliner;
    this.isAdded = isAdded;
  }
}
