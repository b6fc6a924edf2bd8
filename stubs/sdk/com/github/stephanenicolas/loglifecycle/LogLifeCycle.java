/* Stand-in for the loglifecycle annotation, which no registry serves here: it marks a class whose lifecycle would be logged. */
package com.github.stephanenicolas.loglifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface LogLifeCycle {
}
