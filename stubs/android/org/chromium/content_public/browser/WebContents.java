// Stand-in of the host browser's org.chromium.content_public.browser.WebContents: the contents of
// a tab. The module uses the type only (a JSInterface constructor parameter).
package org.chromium.content_public.browser;

public interface WebContents {
}
