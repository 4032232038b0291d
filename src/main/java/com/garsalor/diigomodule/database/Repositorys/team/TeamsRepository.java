/*
 * Supplies the user's teams as RxJava Observables. With a network connection it fetches the teams
 * from the server and rewrites the local greenDAO team table. Without one, it emits whatever that
 * table holds. Nothing runs until a caller subscribes, and no scheduler is set here, so the
 * network and database work run on the subscribing thread.
 */
package com.garsalor.diigomodule.database.Repositorys.team;

import com.garsalor.diigomodule.database.greenDao.TeamDao;
import com.garsalor.diigomodule.database.model.Team;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.NetWorkUtil;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.TeamNameList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.TeamService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class TeamsRepository implements TeamDataSource {

    private TeamDao teamDao ;

    public TeamsRepository() {
        teamDao = GarsalorServiceimpl.getInstance().getDaoSession().getTeamDao();
    }

    @Override
    public Observable<List<Team>> getTeams() {
          // Connectivity is checked when getTeams is called, not when the returned Observable is
          // subscribed.
          if (NetWorkUtil.isNetWorkAvailable(GarsalorServiceimpl.getInstance().getContext())) {

              return loadRemoteData();

          } else {

              return loadLocalData();

          }
    }


    @Override
    public Observable<List<Team>> loadLocalData() {
        Observable<List<Team>> observable = Observable.create(new ObservableOnSubscribe<List<Team>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Team>> e) {
                // Emits an empty list when no teams are stored.
                List<Team> teams = teamDao.loadAll();
                e.onNext(teams);
                e.onComplete();
            }
        });
        return observable  ;

    }

    @Override
    public Observable<List<Team>> loadRemoteData() {
        Observable<List<Team>> observable = Observable.create(new ObservableOnSubscribe<List<Team>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Team>> e) {
                TeamNameList teams = TeamService.loadUserTeams(GarsalorServiceimpl.getInstance().getDevice());
                // A non-OK code ends in onError and leaves the stored teams as they were.
                if (teams != null && "CODE_OK".equals(teams.code)) {
                    List<Team> teamList = new ArrayList<>();
                    for (TeamNameList.TeamName t : teams.teams) {
                        teamList.add(teamConverter(t));
                    }
                    // Old rows are deleted before the new list is inserted, so teams no longer
                    // returned by the server disappear locally.
                    teamDao.deleteAll();
                    teamDao.insertOrReplaceInTx(teamList);
                    e.onNext(teamList);
                } else {
                    e.onError(new Throwable(teams.msg));
                }
                // After onError the emitter has already terminated and ignores this call, so each
                // subscriber sees one terminal event.
                e.onComplete();
            }
        });
        return observable;
    }

    @Override
    public void clearData() {
        teamDao.deleteAll();
    }

    /**
     * Copies the display name, group id, group name and group type into a new Team; the id is
     * unboxed with longValue.
     */
    private Team teamConverter(TeamNameList.TeamName teamName) {
        Team team = new Team();
        team.setDisplay_name(teamName.display_name);
        team.setGroup_id(teamName.group_id.longValue());
        team.setGroup_name(teamName.group_name);
        team.setGroup_type(teamName.group_type);
        return team;
    }

}
