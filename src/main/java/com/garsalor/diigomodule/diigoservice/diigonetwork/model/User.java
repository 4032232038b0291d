/*
 * Account reply: the Result status plus id, names, email, desc and a numeric user_type, with null
 * or empty JSON turned into a CODE_CLIENT_JSON_ERROR instance.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

public class User extends Result {
    public static final int USER_STATUS_INACTIVED = 0;
    public static final int USER_STATUS_ACTIVED = 1;
    public static final int USER_STATUS_DELETED = 2;

    public static final int USER_TYPE_NORMAL = 1;
    public static final int USER_TYPE_TEACHER = 2;
    public static final int USER_TYPE_STUDENT = 3;
    public static final int USER_TYPE_STUDENT_1_13 = 21;

    public Integer user_id;
    public String name;
    public String first_name;
    public String last_name;
    public String email;

    public String desc;

    /**
     * Compared against the USER_TYPE_ constants, which are ints, so the short widens. A reply
     * without this field leaves it 0, a value no USER_TYPE_ constant uses.
     */
    public short user_type;

    public User() {
        this.class_name = "User";
    }

    public static User from_json(String json) {
        User u = (new Gson()).fromJson(json, User.class);
        if(u==null){
            u = new User();
            u.code=CODE_CLIENT_JSON_ERROR;
        }
        return u;
    }
}
