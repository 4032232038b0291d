/*
 * Wraps the account endpoints of a remote REST service as static calls. Each method puts its
 * arguments in a string map (subscribe passes a Purchase object instead) and sends it through
 * HTTPRestClient by GET or POST under an endpoint name. The JSON reply is parsed with Gson into
 * Result, AccessToken, User or PremiumPlan. Every call takes the Device that HTTPRestClient
 * receives with the request. Any Exception is caught: all methods but signup_3rdparty pass it,
 * with a newly built empty reply object, to the inherited onError and return what it gives back.
 * Callers therefore inspect the returned object rather than catching.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.service;

import com.garsalor.diigomodule.diigoservice.diigonetwork.HTTPRestClient;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.AccessToken;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.PremiumPlan;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Purchase;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.User;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserService extends BaseService {

    /**
     * Sends only the username, by GET; the caller reads the outcome from the parsed Result.
     */
    public static Result check_username(Device device, String username) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("username", username);
            String jsonString = HTTPRestClient.get(device, "check_username", params);
            return new Gson().fromJson(jsonString, Result.class);
        } catch (Exception e) {
            // A failure in the request or in JSON parsing lands here, so the caller still receives
            // a Result rather than an exception.
            return onError(e, new Result());
        }
    }

    public static Result checkEmail(Device device, String email) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("email", email);
            String jsonString = HTTPRestClient.get(device, "check_email", params);
            return new Gson().fromJson(jsonString, Result.class);
        } catch (Exception e) {
            return onError(e, new Result());
        }
    }

    public static Result get_server_message(Device device) {
        try {
            // This endpoint takes no caller parameters, so it uses the string overload of
            // HTTPRestClient.get with an empty string instead of a map.
            String jsonString = HTTPRestClient.get(device, "get_server_message", "");
            return new Gson().fromJson(jsonString, Result.class);
        } catch (Exception e) {
            return onError(e, new Result());
        }
    }

    /**
     * Registers an account by POST. The verify argument goes out under the key vkey. The password
     * is sent as given, unlike login, which sends only a hash derived from it.
     */
    public static Result signup(Device device, String username, String email, String password, String verify) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("email", email);
            params.put("password", password);
            params.put("vkey", verify);
            String jsonString = HTTPRestClient.post(device, "signup", params);
            return new Gson().fromJson(jsonString, Result.class);
        } catch (Exception e) {
            return onError(e, new Result());
        }
    }

    public static Result forgot_password(Device device, String email) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("email", email);
            String jsonString = HTTPRestClient.get(device, "forgot_password", params);
            return new Gson().fromJson(jsonString, Result.class);
        } catch (Exception e) {
            return onError(e, new Result());
        }
    }

    /**
     * The external token goes out under the key token, next to the provider name, and the reply is
     * parsed as an AccessToken like a normal login.
     */
    public static AccessToken loginByThirdParty(Device device, String name_3rdparty, String tokenID3rd) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("name_3rdparty", name_3rdparty);
            params.put("token", tokenID3rd);
            String jsonString = HTTPRestClient.get(device, "login_3rdparty", params);
            return new Gson().fromJson(jsonString, AccessToken.class);
        } catch (Exception e) {
            return onError(e, new AccessToken());
        }
    }

    public static Result signup_3rdparty(Device device, String name_3rdparty, String tokenID3rd, String username, String email) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("name_3rdparty", name_3rdparty);
            params.put("token", tokenID3rd);
            params.put("username", username);
            params.put("email", email);
            String jsonString = HTTPRestClient.post(device, "signup_3rdparty", params);
            return new Gson().fromJson(jsonString, Result.class);
        } catch (Exception e) {
            // Unlike the other methods, this one skips onError and builds the failure itself: code
            // CODE_FAILED, with the exception message as msg, which may be null.
            Result result = new Result();
            result.code = "CODE_FAILED";
            result.msg = e.getMessage();
            return result;
        }
    }

    /**
     * The password itself never leaves the device. A random check_code and a pass_code computed
     * from it are sent instead, so two logins with the same password send different pass_codes.
     */
    public static AccessToken login(Device device, String account, String password) {
        try {
            // A new random UUID for each call, sent in clear as check_code so the server can
            // repeat the hash over the same value.
            String checkcode = UUID.randomUUID().toString();
            // pass_code = md5(check_code + md5(password))
            String passcode = Utils.getMD5(checkcode + Utils.getMD5(password).toLowerCase()).toLowerCase();

            // pass_code and check_code must travel in the same request, because pass_code can only
            // be checked against the check_code used to build it.
            Map<String, String> params = new HashMap<>();
            params.put("account", account);
            params.put("pass_code", passcode);
            params.put("check_code", checkcode);
            String jsonString = HTTPRestClient.get(device, "login", params);
            return new Gson().fromJson(jsonString, AccessToken.class);
        } catch (Exception e) {
            return onError(e, new AccessToken());
        }
    }

    /**
     * Takes no caller parameters; which account is loaded depends on what HTTPRestClient sends for
     * the device.
     */
    public static User load_user_info(Device device) {
        try {
            String jsonString = HTTPRestClient.get(device, "load_user_info", "");
            return new Gson().fromJson(jsonString, User.class);
        } catch (Exception e) {
            return onError(e, new User());
        }
    }

    public static PremiumPlan load_premium_plan(Device device) {
        try {
            String jsonString = HTTPRestClient.get(device, "load_premium_plan", "");
            return new Gson().fromJson(jsonString, PremiumPlan.class);
        } catch (Exception e) {
            return onError(e, new PremiumPlan());
        }
    }

    /**
     * Unlike the other POSTs, this sends the Purchase object itself, leaving its encoding to
     * HTTPRestClient.post. The reply is parsed as the resulting PremiumPlan.
     */
    public static PremiumPlan subscribe(Device device, Purchase purchase) {
        try {
            String jsonString = HTTPRestClient.post(device, "subscribe", purchase);
            return new Gson().fromJson(jsonString, PremiumPlan.class);
        } catch (Exception e) {
            return onError(e, new PremiumPlan());
        }
    }

}
