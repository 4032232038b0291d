/*
 * Declares how the current user's pay plan is checked, fetched with optional refresh, and read
 * locally or remotely.
 */
package com.garsalor.android.data.payplan;

import dao.PayPlan;

import rx.Observable;

public interface PayPlanDataSource {

    boolean isPremiumPlan();

    Observable<PayPlan> getUserPlan(boolean needRefresh);

    PayPlan loadLocalData();

    Observable<PayPlan> loadRemoteData();

}
