/*
 * Contract for outliner lists read locally or remotely, a combined getter, and creation, all as
 * Observables.
 */
package com.garsalor.android.data.outliner;

import dao.Outliner;

import java.util.List;

import rx.Observable;

public interface OutlinerDataSource {

    Observable<List<Outliner>> getOutliners();

    Observable<List<Outliner>> loadLocalData();

    Observable<List<Outliner>> loadRemoteData();

    Observable<Outliner> createOutliner(String title);

}
