/*
 * Operations the module exposes to its host: saving and opening links, sign-in state and user
 * data, the shared Device, job queue and database session, and tab updates.
 */
package com.garsalor.diigomodule.diigoservice;

import com.birbit.android.jobqueue.JobManager;
import com.garsalor.diigomodule.database.greenDao.DaoSession;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;

public interface GarsalorService {
    void savelink(String link);
    void openUrl(String url);
    void showLoginUI(Class<?> targetcls);
    boolean isLoginGarsalor();
    Device getDevice();
    JobManager getJobManager();
    DaoSession getDaoSession();
    void updateTab(String selectTab,String selectBgColor);
    void updateTabsStatus();
    String getSessionId();
    Integer getUserId();
    void clearData();
    String getCopyLink();
    void updateUserInfo(Integer userId, String token);
    void updateUserInfo(String name, String email, Integer userId, String token);
    GarsalorPreferences.UserInfo getUser();

    /**
     * Single-method callback that hands back one result of type T.
     */
    interface GarsalorCallback<T>{
        void onResult(T t);
    }
}
