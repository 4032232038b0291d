/*
 * Shared job settings: the priority levels, the group name that serializes user actions, the 30 MB
 * upload cap and the retry limit.
 */
package com.garsalor.diigomodule.diigoservice.jobs;

public class Priority {
    public static int HIGH = 1000;
    public static int MID = 500;
    public static int LOW = 0;

    public static final String USERACTIONGROUP = "user_localAction_group"; //用于组序列化处理

    public static final long UPLOADFILESIZE = 30 * 1024 * 1024; //文件限制30M
    public static final int DEFAULT_JOB_RETRY_COUNT = 5;


}
