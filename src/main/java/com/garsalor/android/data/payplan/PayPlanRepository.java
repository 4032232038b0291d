/*
 * Keeps the signed-in user's pay plan in a local DAO table keyed by user id and refreshes it from
 * the server on demand. getUserPlan chooses between the stored row and a remote fetch. The remote
 * path converts the server response, stores it, and then re-runs isPremiumPlan so the shared
 * UserUtil.isPremium flag matches the new row. isPremiumPlan and loadLocalData read only the local
 * table, so they see a remote result only after loadRemoteData has been subscribed and has
 * succeeded.
 */
package com.garsalor.android.data.payplan;

import android.support.annotation.NonNull;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.util.UserUtil;
import com.garsalor.android.data.AbsDataSource;
import com.garsalor.rest.model.PremiumPlan;
import com.garsalor.rest.service.UserService;

import dao.PayPlan;
import dao.PayPlanDao;

import rx.Observable;
import rx.Subscriber;

public class PayPlanRepository extends AbsDataSource implements PayPlanDataSource {

    /**
     * DAO for the local pay plan table; rows are keyed by the user id as a Long.
     */
    private PayPlanDao payPlanDao;

    public PayPlanRepository() {
        payPlanDao = Garsalor.getInstance().getDaoSession().getPayPlanDao();
    }

    @Override
    public void clearData() {
        // Removes the stored plans of every user, not just the current one.
        payPlanDao.deleteAll();
    }

    /**
     * 是否高级付费用户（同时更新 UserUtil.isPremium 变量）
     */
    @Override
    public boolean isPremiumPlan() {
        // The initial true is never returned as such, because every branch below assigns flag.
        boolean flag = true;
        Integer userId = Garsalor.getInstance().getUserId_2();
        // A user id of zero or less means no signed-in user; the method then returns false and
        // leaves UserUtil.isPremium unchanged.
        if (userId > 0) {
            PayPlan payPlan = payPlanDao.load(Long.valueOf(userId));
            // Only the plan names Professional and Standard count as premium; a missing row or any
            // other name, including null, gives false and clears UserUtil.isPremium.
            if (payPlan != null && ("Professional".equals(payPlan.getPremium_plan())
                    || "Standard".equals(payPlan.getPremium_plan()))) {
                flag = true;
                UserUtil.isPremium = true;
            } else {
                UserUtil.isPremium = false;
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public Observable<PayPlan> getUserPlan(boolean needRefresh) {
        Observable<PayPlan> result;
        // A needRefresh of true always goes to the server; false serves the stored row wrapped in
        // Observable.just and falls back to the server only when no row exists, e.g. for a user id
        // of 0.
        if (needRefresh) {
            result = loadRemoteData();
        } else {
            PayPlan payPlan = loadLocalData();
            if (payPlan != null) {
                result = Observable.just(payPlan);
            } else {
                result = loadRemoteData();
            }
        }
        return result;
    }

    /**
     * 获取本地保存的用户付费计划
     */
    @Override
    public PayPlan loadLocalData() {
        PayPlan payPlan = null;
        Integer userId = Garsalor.getInstance().getUserId_2();
        if (userId > 0) {
            payPlan = payPlanDao.load(Long.valueOf(userId));
        }
        return payPlan;
    }

    @Override
    public Observable<PayPlan> loadRemoteData() {
        // Nothing runs until a subscriber subscribes, and the network call runs on the subscribing
        // thread, since no scheduler is set here.
        return Observable.create(new Observable.OnSubscribe<PayPlan>() {
            @Override
            public void call(Subscriber<? super PayPlan> subscriber) {
                PremiumPlan mPlan = UserService.load_premium_plan(getDevice());
                // When the code is anything other than CODE_OK, the subscriber gets neither an
                // item nor any other signal from this method.
                if (mPlan.code.equals("CODE_OK")) {
                    // 保存到本地
                    PayPlan payPlan = payPlanConverter(mPlan);
                    // The row must be stored before isPremiumPlan runs, because that method reads
                    // the plan back from the DAO to set UserUtil.isPremium.
                    payPlanDao.insertOrReplace(payPlan);
                    isPremiumPlan();
                    subscriber.onNext(payPlan);
                }
            }
        });
    }


    /**
     * 用户付费计划bean类 转换为数据库bean
     */
    @NonNull
    private PayPlan payPlanConverter(PremiumPlan mPlan) {
        // The key is the current user id, so insertOrReplace overwrites that user's earlier plan
        // instead of adding a second row.
        PayPlan payPlan = new PayPlan(Long.valueOf(Garsalor.getInstance().getUserId_2()));
        payPlan.setCanNewAnnotation(mPlan.annotation);
        payPlan.setPremium_plan(mPlan.premium_plan);
        payPlan.setCanNewCapture(mPlan.capture);
        payPlan.setCanNewImage(mPlan.image);
        payPlan.setCanNewAnnotation(mPlan.annotation);
        payPlan.setCapture_total(mPlan.capture_total);
        payPlan.setImage_total(mPlan.image_total);
        payPlan.setPdf_total(mPlan.pdf_total);
        return payPlan;
    }
}
