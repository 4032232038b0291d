// Stand-in of the host browser's org.chromium.content.browser.JavascriptInterface: marks the
// methods of an object the host exposes to a page's JavaScript.
package org.chromium.content.browser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface JavascriptInterface {
}
