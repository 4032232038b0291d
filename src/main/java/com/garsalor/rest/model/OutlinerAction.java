package com.garsalor.rest.model;

public class OutlinerAction {
    public Integer action_id;
    public Integer outliner_id;
    /**
     * Every field is boxed and stays null when the key is missing.
     */
    public Integer contributor_id;	//整型	该Action的执行人ID
    public String data;	//字符串	Action数据
    public Integer status;	//整型	Action状态
}
