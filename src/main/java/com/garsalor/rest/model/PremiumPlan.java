/*
 * A Result describing the user's plan name and which features it includes, with a total for each
 * limited feature.
 */
package com.garsalor.rest.model;

public class PremiumPlan extends Result{
    /**
     * This is expected to match one of the PREMIUM_PLAN constants below; the comparison is exact,
     * including case.
     */
    public String premium_plan;
    public static final String PREMIUM_PLAN_Free="Free";
    public static final String PREMIUM_PLAN_Professional="Professional";
    public static final String PREMIUM_PLAN_Social="Social";
    public static final String PREMIUM_PLAN_Standard="Standard";


    public Boolean image;
    public Integer image_total;
    public Boolean capture;
    public Integer capture_total;
    public Boolean pdf;
    public Integer pdf_total;
    public Boolean outliner;
    /**
     * transient, so this value is never read from or written to JSON and can only be set locally.
     */
    public transient Boolean annotation;
    public PremiumPlan(){
        super();
        class_name = "PremiumPlan";
    }


}
