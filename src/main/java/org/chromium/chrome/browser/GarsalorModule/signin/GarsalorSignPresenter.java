/*
 * Drives the account screens: each public method runs blocking UserService calls on an RxJava io
 * thread and reports the outcome to the DSignUpateUI on the main thread as a LoginStatus plus a
 * message. Sign-up, third-party sign-up and both login paths share one chain. A successful sign-up
 * is followed by a login, and the returned id and token go to the GarsalorServiceimpl singleton.
 * The user profile is then loaded, and cacheUserInfo stores it in preferences and on that same
 * singleton. Any response whose code is not CODE_OK becomes an error carrying the server's msg,
 * which ends the chain. Device details for every request come from the singleton through
 * getDevice.
 */
package org.chromium.chrome.browser.GarsalorModule.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.AccessToken;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.User;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.UserService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Pattern;

import org.chromium.base.ContextUtils;

public class GarsalorSignPresenter implements DSigninInterface {
    /**
     * Value that loginBy hands to its callback on success; on failure the callback gets the error
     * message instead, so the callback can tell the two apart only by comparing against this
     * string.
     */
    public static final String CODE_SUCEES="OK";
    /**
     * Receives every status and progress change and is set once by the constructor; results of the
     * background work reach it on the main thread through observeOn.
     */
    DSignUpateUI upateUI;

    public GarsalorSignPresenter(DSignUpateUI upateUI) {
        this.upateUI = upateUI;
    }

    /**
     * True only when the whole string is letters, so the empty string passes and "ab1" fails; null
     * gives false.
     */
    static boolean checkHeadLetter(String string){
        Pattern p = Pattern.compile("^[a-zA-Z]*$");
        return string != null && p.matcher(string).matches();
    }

    /**
     * A letter followed by 5 to 15 letters, digits or underscores, so 6 to 16 characters in all:
     * "a_1234" passes, while "1abcde" and "abcde" fail; null gives false.
     */
    static boolean checkUserForm(String string) {
        Pattern p = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{5,15}$");
        return string != null && p.matcher(string).matches();
    }

    static boolean checkEmailForm(String string) {
        Pattern p = Pattern.compile("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{1,4}$");
        return string != null && p.matcher(string).matches();
    }
    /**
     * Accepts 6 to 16 characters inclusive; unlike the regex checks it has no null guard and
     * throws on null.
     */
    static boolean checkUserLength(String string){
        if (string.length() < 6) return false;
        return string.length() <= 16;
    }

    /**
     * Validates the fields in sign-up mode before any network call; on a bad field only that
     * status is reported, with an empty message, and no progress bar is shown.
     */
    @Override
    public void logUpBy(String username, String useremail, String pwd)  {
        LoginUser logupuser=new LoginUser(username,useremail,pwd);
        LoginStatus loginStatus= logupuser.checkInputField();
        if(loginStatus!= LoginStatus.InputOk){
            upateUI.loginStatus(loginStatus,"");
        }
        else{
            upateUI.onSetProgressBarVisibility(View.VISIBLE);
            Observable<Boolean> observable = Observable.create((ObservableEmitter<Boolean> emitter)->{
                Result r= UserService.signup(getDevice(),username,useremail,pwd,"");
                if(r.code.equals("CODE_OK")){
                    // On success the chain logs in with the same username and password to obtain
                    // the access token.
                    AccessToken token = UserService.login(getDevice(),username,pwd);
                    if (token.code.equals("CODE_OK")) {
                        // Stores the new id and token on the shared service before load_user_info
                        // runs, and that call is passed only the device.
                        GarsalorServiceimpl.getInstance().updateUserInfo(token.user_id,token.access_token);
                        User mu=UserService.load_user_info(getDevice());
                        if(mu.code.equals("CODE_OK")){
                            // Runs on the io thread; an exception thrown here reaches the error
                            // handler like a failed response, because Observable.create routes it
                            // to onError.
                            cacheUserInfo(token.access_token,mu.user_id,mu.name,mu.email);
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                        else{
                            emitter.onError(new Throwable(mu.msg));
                        }
                    } else {
                        emitter.onError(new Throwable(token.msg));
                    }
                }
                else{
                    emitter.onError(new Throwable(r.msg));

                }
            });
            // Network calls run on the io scheduler and both handlers run on the main thread, so
            // they can update the UI directly.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> {
                         this.upateUI.loginStatus(LoginStatus.LoginSuccess,"");
                         trySync();
                    },
                            error -> this.upateUI.loginStatus(LoginStatus.LoginFailed,error.getMessage()));
        }

    }

    /**
     * Same chain as logUpBy without the sign-up step: the third-party account and type are
     * exchanged for a token directly, with no local input check.
     */
    @Override
    public void loginByThirdParty(String account, String type, String name) {
        upateUI.onSetProgressBarVisibility(View.VISIBLE);
        Observable<Boolean> observable = Observable.create((ObservableEmitter<Boolean> emitter)->{
            AccessToken token = UserService.loginByThirdParty(getDevice(),account,type);
            if (token.code.equals("CODE_OK")) {
                GarsalorServiceimpl.getInstance().updateUserInfo(token.user_id,token.access_token);
                User mu=UserService.load_user_info(getDevice());
                if(mu.code.equals("CODE_OK")){
                    cacheUserInfo(token.access_token,mu.user_id,mu.name,mu.email);
                    emitter.onNext(true);
                    emitter.onComplete();
                }
                else{
                    emitter.onError(new Throwable(mu.msg));
                }
            } else {
                emitter.onError(new Throwable(token.msg));
            }
        });
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                this.upateUI.loginStatus(LoginStatus.LoginSuccess,"");
                trySync();
                    },
                        error -> this.upateUI.loginStatus(LoginStatus.LoginFailed,error.getMessage()));
    }

    /**
     * Registers a third-party account with the chosen username and email, then logs in with the
     * same account and type; neither field is checked locally first.
     */
    @Override
    public void logUpByThirdParty(String account, String type, String username, String useremail) {
        upateUI.onSetProgressBarVisibility(View.VISIBLE);
        Observable<Boolean> observable = Observable.create((ObservableEmitter<Boolean> emitter)->{
            Result r= UserService.signup_3rdparty(getDevice(),account,type,username,useremail);
            if(r.code.equals("CODE_OK")){
                AccessToken token = UserService.loginByThirdParty(getDevice(),account,type);
                if (token.code.equals("CODE_OK")) {
                    GarsalorServiceimpl.getInstance().updateUserInfo(token.user_id,token.access_token);
                    User mu=UserService.load_user_info(getDevice());
                    if(mu.code.equals("CODE_OK")){
                        cacheUserInfo(token.access_token,mu.user_id,mu.name,mu.email);
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                    else{
                        emitter.onError(new Throwable(mu.msg));
                    }
                } else {
                    emitter.onError(new Throwable(token.msg));
                }
            }
            else{
                emitter.onError(new Throwable(r.msg));

            }
        });
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    this.upateUI.loginStatus(LoginStatus.LoginSuccess,"");
                    // Starts the sync directly rather than through trySync, so this path does not
                    // check the service context first.
                    Injection.provideDataRepository().syncDataSource.newSyncAction();
                },
                        error -> this.upateUI.loginStatus(LoginStatus.LoginFailed,error.getMessage()));

    }

    /**
     * Asks the server to send a password reset for the account; unlike the login paths it hides
     * the progress bar on both outcomes and reports SendSuccess or SendFailed.
     */
    @Override
    public void findPwdBy(String account) {
        upateUI.onSetProgressBarVisibility(View.VISIBLE);
        Observable<Boolean> o = Observable.create((ObservableEmitter<Boolean> emitter) -> {
            Result result= UserService.forgot_password(getDevice(),account);
            if(result.code.equals("CODE_OK")){
                emitter.onNext(true);
                emitter.onComplete();
            }
            else{
                emitter.onError(new Throwable(result.msg));
            }
                });
        o.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    upateUI.onSetProgressBarVisibility(View.INVISIBLE);
                    if(success)upateUI.loginStatus(LoginStatus.SendSuccess,"");
                    },
                        error -> {upateUI.onSetProgressBarVisibility(View.INVISIBLE);
                                    upateUI.loginStatus(LoginStatus.SendFailed,error.getMessage());});

    }




    /**
     * Plain login that reports through the callback instead of upateUI and never touches the
     * progress bar; a null callback is allowed, and the sync still starts on success.
     */
    @Override
    public void loginBy(String account, String pwd,DSigninInterface.DSignCallback<String> callback) {
        Observable<String> observable = Observable.create((ObservableEmitter<String> emitter)->{
        AccessToken token = UserService.login(getDevice(),account,pwd);
        if (token.code.equals("CODE_OK")) {
            GarsalorServiceimpl.getInstance().updateUserInfo(token.user_id,token.access_token);
            User mu=UserService.load_user_info(getDevice());
            if(mu.code.equals("CODE_OK")){
                cacheUserInfo(token.access_token,mu.user_id,mu.name,mu.email);
                emitter.onNext(CODE_SUCEES);
                emitter.onComplete();
            }
            else{
                emitter.onError(new Throwable(mu.msg));
            }
            emitter.onNext(CODE_SUCEES);
            emitter.onComplete();

        } else {
            emitter.onError(new Throwable(token.msg));
        }
         });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                            // The sync is started before the callback runs.
                            trySync();
                            if (callback != null) {
                                callback.onResult(message);
                            }
                        },
                        error -> {
                            if (callback != null) {
                                callback.onResult(error.getMessage());
                            }
                        });

    }


    @Override
    public void checkUserByserver(String username) {
        // Only a name the server refuses is reported, as Useristoken with its msg.
        Observable<Result> o = Observable.create((ObservableEmitter<Result> emitter) -> {
            // The Result is passed on whatever its code, so the check happens in the subscriber
            // rather than in the emitter.
            emitter.onNext(UserService.check_username(getDevice(), username));
            emitter.onComplete();
        });
        o.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (!"CODE_OK".equals(result.code)) upateUI.loginStatus(LoginStatus.Useristoken, result.msg);
                });
    }

    /**
     * Reports SendSuccess when the server accepts the address and SendFailed with the server's msg
     * otherwise, reusing the password-reset statuses.
     */
    @Override
    public void checkEmailByserver(String username) {
        Observable<Boolean> o = Observable.create((ObservableEmitter<Boolean> emitter) -> {
            Result result= UserService.checkEmail(getDevice(),username);
            if(result.code.equals("CODE_OK")){
                emitter.onNext(true);
                emitter.onComplete();
            }
            else{
                emitter.onError(new Throwable(result.msg));
            }
        });
        o.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    if(success)upateUI.loginStatus(LoginStatus.SendSuccess,"");
                        },
                        error ->upateUI.loginStatus(LoginStatus.SendFailed,error.getMessage()));

    }

    /**
     * Every UserService request in this class takes its device from here.
     */
    @Override
    public Device getDevice() {
        return GarsalorServiceimpl.getInstance().getDevice();
    }

    /**
     * Starts a repository sync only when the shared service has a context.
     */
    private void trySync() {

        if(GarsalorServiceimpl.getInstance().getContext()!=null){

        Injection.provideDataRepository().syncDataSource.newSyncAction();

        }
    }

    /**
     * Writes the profile to the private "user" preferences, then onto the shared service. apply()
     * updates the in-memory values at once and writes to disk in the background. putInt unboxes
     * userId, so a null id throws here.
     */
    private void cacheUserInfo(String token, Integer userId,String name, String email) {
        Context cxt= ContextUtils.getApplicationContext();
        SharedPreferences sp=cxt.getSharedPreferences("user",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("userid", userId);
        editor.putString("accesstoken",token);
        editor.putString("username",name);
        editor.putString("email",email);
        editor.apply();
        GarsalorServiceimpl.getInstance().updateUserInfo(name,email,userId,token);
    }
}
