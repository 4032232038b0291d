/*
 * Outliner and team lists, with commit and cancel actions, given to the share view.
 */
package com.garsalor.android.ui.share;

import java.util.List;

public interface EditInfoContractExtra {

    List<OutlinerWrapper> getOutlinerList();

    List<TeamWrapper> getTeamList();

    void onCommitOutliner();

    void onCancelOutliner();

    void onCommitTeam();

    void onCancelTeam();
}
