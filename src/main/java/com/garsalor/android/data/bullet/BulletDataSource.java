/*
 * Contract for the bullet points of one outliner: Rx loads from local storage or the server, a
 * forced-or-cached getter, and one synchronous local read.
 */
package com.garsalor.android.data.bullet;

import com.garsalor.android.ui.bulletpoint.model.BulletPointWrapper;

import java.util.List;

import rx.Observable;

public interface BulletDataSource {

    Observable<List<BulletPointWrapper>> getBullets(Long id, boolean isForce);

    List<BulletPointWrapper> loadLocalDataList(Long outlinerId);

    Observable<List<BulletPointWrapper>> loadLocalData(Long id);

    Observable<List<BulletPointWrapper>> loadRemoteData(Long id);

}
