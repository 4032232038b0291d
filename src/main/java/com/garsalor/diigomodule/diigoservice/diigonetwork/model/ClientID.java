/*
 * Result that carries a client id prefix, which defaults to 0; it is parsed from JSON by
 * from_json.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

public class ClientID extends Result {
    public Long client_id_prefix; // client id前缀
    public ClientID() {
        client_id_prefix = 0L;
        class_name = "ClientID";
    }

    /**
     * For empty input Gson returns null. That becomes a new ClientID with prefix 0 and code
     * CODE_CLIENT_JSON_ERROR.
     */
    static public ClientID from_json(String json) {
        Gson gson = new Gson();
        ClientID co = gson.fromJson(json, ClientID.class);
        if (co == null) {
            co = new ClientID();
            co.code = "CODE_CLIENT_JSON_ERROR";
        }
        return co;
    }
}
