/*
 * Provides the outliner and team lists, with commit and cancel callbacks, to the share view.
 */
package com.garsalor.diigomodule.ui.editPage;

import java.util.List;

 public interface EditInfoContractExtra {
    List<OutlinerWrapper> getOutlinerList();

    List<TeamWrapper> getTeamList();

    void onCommitOutliner();

    void onCancelOutliner();

    void onCommitTeam();

    void onCancelTeam();
}
