/*
 * Contract for getting the user's teams as RxJava Observables from the network or the local store,
 * and for clearing the local copy.
 */
package com.garsalor.diigomodule.database.Repositorys.team;

import com.garsalor.diigomodule.database.model.Team;

import io.reactivex.Observable;

import java.util.List;

public interface TeamDataSource {

    Observable<List<Team>> getTeams();

    Observable<List<Team>> loadLocalData();

    Observable<List<Team>> loadRemoteData();

    void clearData();

}
