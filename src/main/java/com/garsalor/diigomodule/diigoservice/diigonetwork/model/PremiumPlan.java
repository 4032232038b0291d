/*
 * Result that describes a user's plan. It holds the plan name as one of the four constants, along
 * with feature flags and count limits for outliner, capture, PDF and image use.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

public class PremiumPlan extends Result {
    public final static String PREMIUM_PLAN_Free = "Free";
    public final static String PREMIUM_PLAN_Standard = "Standard";
    public final static String PREMIUM_PLAN_Professional = "Professional";
    public final static String PREMIUM_PLAN_Social = "Social";
    public String premium_plan; // 用户premium plan: Free, Standard, Professional or Social
    public Boolean outliner; // 大纲权限
    public Boolean capture; // 网页快照权限
    public Integer capture_total; // 快照数目上限
    public Boolean pdf; // pdf上传权限
    public Integer pdf_total; // pdf数目上限
    public Boolean image; // 图片上传权限
    public Integer image_total; // 图片上传数目上限
    /**
     * Transient, so Gson neither reads nor writes it. It stays null after parsing unless code sets
     * it.
     */
    public transient Boolean annotation;
    public PremiumPlan() {
        class_name = "PremiumPlan";
    }
}
