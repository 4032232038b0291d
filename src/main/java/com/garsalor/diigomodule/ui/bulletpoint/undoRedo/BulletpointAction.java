/*
 * Holds one outliner edit for undo or redo: an action type string, the action's JSON data, the
 * JSON data it had before, the outliner id and an extra numeric code. The constructor sets every
 * field and getters only read them; there are no setters.
 */
package com.garsalor.diigomodule.ui.bulletpoint.undoRedo;

import org.json.JSONObject;

public  class BulletpointAction {
    private String actionType ;
    private JSONObject actionData;
    private JSONObject prevData;
    private Integer outlinerId;
    private long extraCode = 0;

    /**
     * The extraCode argument always replaces the field's default of 0.
     */
    public BulletpointAction(Integer outlinerId , String actionType, JSONObject actionData,JSONObject prevData,long extraCode) {
        this.actionType = actionType;
        this.actionData = actionData;
        this.prevData = prevData;
        this.outlinerId = outlinerId;
        this.extraCode = extraCode;
    }

    public long getExtraCode() {
        return extraCode;
    }

    public String getActionType() {
        return actionType;
    }

    public JSONObject getActionData() {
        return actionData;
    }

    public JSONObject getPrevData() {
        return prevData;
    }

    public Integer getOutlinerId() {
        return outlinerId;
    }
}
