/*
 * Changes only FileDownloadProperties' constructor: the real constructor runs first, so every
 * setting is loaded as the library loads it, and then the processNonSeparate field is forced to
 * true.
 */
package host;

import com.liulishuo.filedownloader.util.FileDownloadProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for FileDownloader under Robolectric: the app and its services share one process here, so the
 * download service can't run in its own ":filedownloader" process (the library's default, where its message flow
 * would take over the app's). The library runs as it does with its own "process.non-separate" setting; every other
 * setting is read as the library reads it. Registered in robolectric.properties (shadows=).
 */
@Implements(value = FileDownloadProperties.class, isInAndroidSdk = false)
public class ShadowFileDownloadProperties {
    @RealObject
    private FileDownloadProperties real;

    @Implementation
    protected void __constructor__() {
        Shadow.invokeConstructor(FileDownloadProperties.class, real);
        // Set after the real constructor on purpose: set before it, the library's own reading of
        // its settings would overwrite the value.
        ReflectionHelpers.setField(real, "processNonSeparate", true);
    }
}
