/*
 * Interface for getting the user's teams, from the server or from the local table, as Observables.
 */
package com.garsalor.android.data.team;

import dao.Team;

import java.util.List;

import rx.Observable;

public abstract interface TeamDataSource {
    public Observable<List<Team>> getTeams();

    Observable<List<Team>> loadLocalData();

    Observable<List<Team>> loadRemoteData();


}
