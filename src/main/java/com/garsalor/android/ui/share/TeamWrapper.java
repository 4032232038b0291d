/*
 * Holds a team with a mutable selection flag, starting false, and an added flag.
 */
package com.garsalor.android.ui.share;

import dao.Team;

public class TeamWrapper {

  public boolean isSelect;
  public Team team;
  public boolean isAdded;

  public TeamWrapper(Team team, boolean isAdded) {
    this.team = team;
    this.isAdded = isAdded;
  }
}
