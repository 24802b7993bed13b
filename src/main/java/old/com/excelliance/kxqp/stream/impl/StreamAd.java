/*
 * Callback pair through which the adapter reports a row's position when it is bound and when it is
 * clicked.
 */
package old.com.excelliance.kxqp.stream.impl;

import android.view.View;

/**
 * Receives the exposure and click reports of the rows that NewsStreamAdapter binds. The adapter's
 * caller hands it in.
 */
public interface StreamAd {
    void expouseView(View view, int position);

    void clickView(View view, int position);
}
