/*
 * Click listener that routes any click to the held WebActivity's back handling, as if the system
 * back key were pressed.
 */
package app.callback;

import android.view.View;

import com.garrero.app.partGeneral.activity.WebActivity;

public final class BackClickListener implements View.OnClickListener {

    public final WebActivity activity;

    public BackClickListener(WebActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) { activity.onBackPressed(); }
}
