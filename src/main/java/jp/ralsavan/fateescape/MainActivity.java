/*
 * Starts the game: onCreate points Status at this Activity, its APK, its private files dir and its
 * cache dir, then shows a new PslView. onResume and onPause reach that view through
 * Status.PSL_VIEW, which the tests show is the same view added here.
 */
package jp.ralsavan.fateescape;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import psl.Status;
import psl.view.PslView;

/**
 * Launcher. Status is set up first, as PslView's create() hands its dirs to the engine; the view
 * sits in a LinearLayout so that its CENTER gravity takes effect.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Status.init(this);
        Status.setResDir();
        Status.setDataDir(getFilesDir().getAbsolutePath());
        Status.setWorkDir(getCacheDir().getAbsolutePath());

        LinearLayout layout = new LinearLayout(this);
        layout.addView(new PslView(this));
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Status.PSL_VIEW.onResume();
    }

    @Override
    protected void onPause() {
        // The view pauses before the Activity does, the reverse of the order in onResume.
        Status.PSL_VIEW.onPause();
        super.onPause();
    }
}
