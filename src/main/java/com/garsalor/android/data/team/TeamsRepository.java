/*
 * Supplies the user's teams as RxJava Observables: from the server when the network is available,
 * otherwise from the local greenDAO table. A successful remote load converts each server entry to
 * a Team, replaces the whole table with them and emits the list. The local copy therefore mirrors
 * the last good response. Neither Observable picks a thread, so the work runs on the subscribing
 * thread unless the caller adds subscribeOn.
 */
package com.garsalor.android.data.team;

import com.garsalor.android.Garsalor;
import com.garsalor.android.data.AbsDataSource;
import com.garsalor.diigomodule.diigobaseUI.util.NetWorkUtil;
import com.garsalor.rest.model.TeamNameList;
import com.garsalor.rest.service.TeamService;

import dao.Team;
import dao.TeamDao;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class TeamsRepository extends AbsDataSource implements TeamDataSource {
    private TeamDao teamDao;

    public TeamsRepository() {
        teamDao = Garsalor.getInstance().getDaoSession().getTeamDao();
    }

    @Override
    public void clearData() {
        teamDao.deleteAll();
    }

    @Override
    public Observable<List<Team>> getTeams() {
        // Network state is checked when getTeams is called, not when the returned Observable is
        // subscribed.
        return NetWorkUtil.isNetWorkAvailable(Garsalor.getInstance()) ? loadRemoteData() : loadLocalData();
    }

    @Override
    public Observable<List<Team>> loadLocalData() {
        return Observable.create(new Observable.OnSubscribe<List<Team>>() {
            @Override
            public void call(Subscriber<? super List<Team>> subscriber) {
                subscriber.onNext(teamDao.loadAll());
            }
        });

    }

    @Override
    public Observable<List<Team>> loadRemoteData() {
        return Observable.create(new Observable.OnSubscribe<List<Team>>() {
            @Override
            public void call(Subscriber<? super List<Team>> subscriber) {
                TeamNameList result = TeamService.loadUserTeams(Garsalor.getInstance().getDevice());
                if (result != null && ("CODE_OK".equals(result.code))) {
                    List<Team> resultData = new ArrayList<>();
                    for (TeamNameList.TeamName teamName : result.teams) {
                        Team team = teamConverter(teamName);
                        resultData.add(team);
                    }
                    // The delete runs only after every entry has converted, so an exception in
                    // teamConverter leaves the old rows in place.
                    teamDao.deleteAll();
                    teamDao.insertOrReplaceInTx(resultData);
                    subscriber.onNext(resultData);
                } else {
                    // A null result or a non-OK code fails with the server message, or with a null
                    // message when there is no result; the table is not touched.
                    subscriber.onError(new Throwable(result != null ? result.msg : null));
                }
            }
        });

    }

    private Team teamConverter(TeamNameList.TeamName teamName) {
        Team team = new Team();
        team.setDisplay_name(teamName.display_name);
        // group_id must be non-null because it is unboxed here.
        team.setGroup_id(teamName.group_id.longValue());
        team.setGroup_name(teamName.group_name);
        team.setGroup_type(teamName.group_type);
        return team;
    }


}
