/*
 * Keeps the signed-in user and the default highlight color in the private "user" SharedPreferences
 * file, reaching it through the GarsalorServiceimpl singleton's context. Every method therefore
 * needs setContext to have run on that singleton; before that the context is null and the call
 * throws. Writes go through apply, which commits asynchronously.
 */
package com.garsalor.diigomodule.diigoservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class GarsalorPreferences{
  public static final String GARSALOR_USER = "user";

   public static void cacheDefaultColor(String defaultColor){
       SharedPreferences sp = GarsalorServiceimpl.getInstance().getContext().getSharedPreferences(GARSALOR_USER,
               Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = sp.edit();
       editor.putString("defaultHighLightColor", defaultColor);
       editor.apply();
   }

   public static String getDefaultColor(){
       SharedPreferences sp = GarsalorServiceimpl.getInstance().getContext().getSharedPreferences(GARSALOR_USER,
               Context.MODE_PRIVATE);
       // Falls back to "yellow" when no color was cached, or after clear.
       return sp.getString("defaultHighLightColor", "yellow");
   }

  public static void cacheUserInfo(String accesstoken, int userid) {
    SharedPreferences sp = GarsalorServiceimpl.getInstance().getContext().getSharedPreferences(GARSALOR_USER,
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putInt("userid", userid);
    editor.putString("accesstoken", accesstoken);
    editor.apply();
  }

  public static UserInfo loadCacheUser() {
    SharedPreferences sp = GarsalorServiceimpl.getInstance().getContext().getSharedPreferences(GARSALOR_USER,
        Context.MODE_PRIVATE);
    String token  = sp.getString("accesstoken", "");
    String email = sp.getString("email", "");
    String name = sp.getString("username", "");

    int userId =  sp.getInt("userid", 0);
    // A missing or non-positive user id counts as signed out and yields null, whatever token is
    // stored; email and name default to empty strings.
    if(userId <= 0){
      return null;
    }else {
      UserInfo userInfo = new UserInfo();
      userInfo.acesstoken = token;
      userInfo.userId = userId;
      userInfo.email = email;
      userInfo.userName  = name;
      return userInfo;
    }
  }

  public static void clear(){
    SharedPreferences sp = GarsalorServiceimpl.getInstance().getContext().getSharedPreferences(GARSALOR_USER,
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    // Removes every key in the file, the highlight color included, not only the user fields.
    editor.clear();
    editor.apply();
  }

  public static class UserInfo{
    public Integer userId;
    public String acesstoken;
    public String userName;
    public String email;
    private String sessionId;

    /**
     * Built once per UserInfo from the token, the current time in milliseconds and a random
     * fraction, then reused; a new UserInfo gets a new id, and a null token is concatenated as the
     * text "null".
     */
    public String getSessionId(){
      if(TextUtils.isEmpty(sessionId)){
        sessionId = acesstoken+ System.currentTimeMillis()+ Math.random();
      }
      return sessionId;
    }
  }
}
