/*
 * Item extended with a server action id, starting at 0, and a cmd code: 1 add, 2 update, 3 delete.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

public class Action extends Item {
    // action, cmd
    public final static int CMD_ADD = 1;
    public final static int CMD_UPDATE = 2;
    public final static int CMD_DELETE = 3;

    public Long action_id; // server返回的action_id
    public Integer cmd;

    public Action() {
        action_id = 0L;
    }

}
