/*
 * Contract for reading the user's pay plan from local storage or the remote service, and for
 * checking premium status.
 */
package com.garsalor.diigomodule.database.Repositorys.payplan;

import com.garsalor.diigomodule.database.model.PayPlan;

import io.reactivex.Observable;

public interface PayPlanDataSource {

    boolean isPremiumPlan();

    Observable<PayPlan> getUserPlan(boolean needRefresh);

    PayPlan loadLocalData();

    Observable<PayPlan> loadRemoteData();

    void clearData();
    
}
