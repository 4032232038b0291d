/*
 * Caches the signed-in user's premium plan in the PayPlanDao table, one row keyed by user id. It
 * mirrors whether that plan is a paid tier into the static UserUtil.isPremium flag. getUserPlan
 * serves the stored row unless a refresh is requested or no row is stored. In those cases
 * loadRemoteData fetches and stores the plan, then reruns isPremiumPlan so the flag follows the
 * new row.
 */
package com.garsalor.diigomodule.database.Repositorys.payplan;

import android.support.annotation.NonNull;

import com.garsalor.diigomodule.database.greenDao.PayPlanDao;
import com.garsalor.diigomodule.database.model.PayPlan;
import com.garsalor.diigomodule.diigobaseUI.util.UserUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.PremiumPlan;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.UserService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class PayPlanRepository implements PayPlanDataSource {
    private PayPlanDao payPlanDao;

    public PayPlanRepository() {
        payPlanDao = GarsalorServiceimpl.getInstance().getDaoSession().getPayPlanDao();
    }

    @Override
    public void clearData() {
        payPlanDao.deleteAll();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean isPremiumPlan() {
        Integer user_id = GarsalorServiceimpl.getInstance().getUserId();
        // A user id of 0 or less counts as signed out. It returns false without touching
        // UserUtil.isPremium, so the flag keeps its last value.
        if (user_id > 0) {
            PayPlan payPlan = payPlanDao.load(user_id.longValue());
            if (payPlan != null) {
                // Only the Professional and Standard plan names count as premium. A missing row or
                // any other name falls through and clears the flag.
                if ("Professional".equals(payPlan.getPremium_plan()) || "Standard".equals(payPlan.getPremium_plan())) {
                    UserUtil.isPremium=true;
                    return true;
                }
            }
        } else {
            return false;
        }
        UserUtil.isPremium=false;
        return false;
    }

    @Override
    public Observable<PayPlan> getUserPlan(boolean needRefresh) {

        if (needRefresh) {
            return loadRemoteData();
        } else {
            PayPlan localPlan = loadLocalData();
            if (localPlan != null) {
                return Observable.just(localPlan);
            } else {
                return loadRemoteData();
            }
        }
    }


    @Override
    public PayPlan loadLocalData() {
        Integer user_id = GarsalorServiceimpl.getInstance().getUserId();
        // Returns null both when signed out and when no row is stored; getUserPlan treats either
        // case as a reason to go remote.
        if (user_id > 0) {
            PayPlan payPlan = payPlanDao.load(user_id.longValue());
            return payPlan;
        } else {
            return null;
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Observable<PayPlan> loadRemoteData() {
        return Observable.create(new ObservableOnSubscribe<PayPlan>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<PayPlan> emitter) {
                PremiumPlan plan = UserService.load_premium_plan(GarsalorServiceimpl.getInstance().getDevice());
                // On any other code nothing is stored or emitted, and the stream completes empty:
                // no value and no error.
                if (plan.code.equals("CODE_OK")) {
                    PayPlan payPlan = payPlanConverter(plan);
                    payPlanDao.insertOrReplace(payPlan);
                    // Runs after insertOrReplace so the premium flag is recomputed from the plan
                    // just saved; the return value is not used.
                    isPremiumPlan();
                    emitter.onNext(payPlan);
                }
                emitter.onComplete();
            }
        });
    }


    @NonNull
    private PayPlan payPlanConverter(PremiumPlan plan) {
        PayPlan payPlan = new PayPlan();
        // The current user id is the primary key, so a later fetch replaces this user's row rather
        // than adding another.
        payPlan.setUser_id(GarsalorServiceimpl.getInstance().getUserId().longValue());
        payPlan.setCanNewAnnotation(plan.annotation);
        payPlan.setPremium_plan(plan.premium_plan);
        payPlan.setCanNewCapture(plan.capture);
        payPlan.setCanNewImage(plan.image);
        payPlan.setCanNewAnnotation(plan.annotation);
        payPlan.setCapture_total(plan.capture_total);
        payPlan.setImage_total(plan.image_total);
        payPlan.setPdf_total(plan.pdf_total);
        return payPlan;
    }
}
