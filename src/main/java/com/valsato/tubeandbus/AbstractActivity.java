/*
 * Activity base whose extra onCreate overload ignores its boolean flag and only forwards the
 * bundle.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.os.Bundle;

public class AbstractActivity extends Activity {
    public void onCreate(final Bundle savedInstanceState,
            final boolean queryFeedBack) {
        super.onCreate(savedInstanceState);

    }

}
