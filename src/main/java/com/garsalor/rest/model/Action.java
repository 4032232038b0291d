/*
 * An Item tagged with a sync command (add, update or delete) and an action id.
 */
package com.garsalor.rest.model;

public class Action extends Item {
    public final static int CMD_ADD=1;
    public final static int CMD_UPDATE=2;
    public final static int CMD_DELETE=3;

    public Integer action_id=0;
    public Integer cmd;
}
