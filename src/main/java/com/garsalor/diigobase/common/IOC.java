/*
 * Runtime-retained annotation for fields that carries an id and a click flag defaulting to false,
 * so both can be read through reflection while the app runs.
 */
package com.garsalor.diigobase.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation:
 * 依赖activity或fragment的类
 * <p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IOC {
    int id();

    boolean click() default false;
}
