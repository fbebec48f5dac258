package android.support.v4.app;

import android.os.Bundle;

/**
 * Stand-in for the support library's Fragment, for ARouter 1.5.2 (see ActivityCompat here): the support type that ARouter tests a fragment
 * route's instance against. The app's fragments are AndroidX fragments, never this type, so ARouter hands them back
 * without setting arguments (a jetified ARouter would set the postcard's extras); callers set arguments themselves.
 */
public class Fragment {

    /**
     * Stores nothing, unlike the support Fragment, whose getArguments would return this bundle.
     */
    public void setArguments(Bundle args) {
    }
}
