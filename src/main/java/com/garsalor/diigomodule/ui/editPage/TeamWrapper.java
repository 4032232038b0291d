/*
 * Pairs a team with whether the item already shares to it and a selection flag.
 */
package com.garsalor.diigomodule.ui.editPage;

import com.garsalor.diigomodule.database.model.Team;

public class TeamWrapper {
    public Team team;
    public boolean isAdded;
    public boolean isSelect;

    public TeamWrapper(Team team, boolean isAdded) {
        this.team = team;
        this.isAdded = isAdded;
    }
}
