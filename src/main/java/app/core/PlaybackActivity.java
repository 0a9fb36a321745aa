/*
 * Opens the playback screen from an incoming intent. onCreate turns the intent's URI, or its first
 * clip item, into items stored in the shared ArgsStore, and finishes when no "items" list is
 * stored. It then optionally attaches a swipe-to-close layout and hides the system bars, while
 * onResume sizes the swipe edge from preferences. Because restoring from saved state is not
 * supported, onCreate and onDestroy both end the activity instead of recreating it.
 */
package app.core;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.gw.swipeback.SwipeBackLayout;

public class PlaybackActivity extends BaseActivity
{
    public SwipeBackLayout swipeBackLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // If the superclass fails while restoring state, the activity is finished and the rest of
        // setup is skipped.
        try { super.onCreate(savedInstanceState); }
        catch(Exception e) { Log.e("PlaybackActivity", "FragmentActivity.onCreate got exception (restore after process died?), abort."); finish(); return; }

        // Prepare the playback items from the intent's data, or else from its first clip item.
        if(getIntent().getData() != null)
        {
            ArgsStore argsStore = ArgsStore.getInstance(this);
            argsStore.prepare(argsStore.createItems(getIntent().getData(), getIntent().getType(), getIntent().getStringExtra(Intent.EXTRA_TITLE)));
        }
        else if(getIntent().getClipData() != null)
        {
            ClipData clipData = getIntent().getClipData();
            // Only the first clip item is used; any further items are ignored.
            ClipData.Item clipDataItem = clipData.getItemAt(0);
            ArgsStore argsStore = ArgsStore.getInstance(this);
            argsStore.prepare(argsStore.createItems(clipDataItem.getUri(), getIntent().getType(), getIntent().getStringExtra(Intent.EXTRA_TITLE)));
        }

        Bundle bundle = ArgsStore.getInstance(this).args;
        // Checks ArgsStore rather than the intent, so an intent with neither data nor clip data
        // still proceeds if items were prepared earlier.
        if((bundle == null ? null : bundle.getParcelableArrayList("items")) == null)
        {
            Log.e("PlaybackActivity", "No item prepared (restore after process died?), abort.");
            finish();
        }

        if(AppConfig.prefs.getBoolean(AppConfig.KEY_SWIPE_TO_CLOSE, true))
        {
            SwipeBackLayout layout = new SwipeBackLayout(this);
            layout.attachToActivity(this);
            layout.setDirectionMode(8);
            // Edge-only swiping is on when the edge fraction is below 1; with the default "0.1" it
            // is true.
            layout.setSwipeFromEdge(Float.parseFloat(AppConfig.prefs.getString(AppConfig.KEY_SWIPE_TO_CLOSE_EDGE_SIZE, "0.1")) < 1);
            layout.setMaskAlpha(125);
            layout.setSwipeBackFactor(0.5f);
            layout.setSwipeBackListener(new SwipeBackCallback(this));

            swipeBackLayout = layout;
        }

        // Hide also navigation bar.
        View decorView = getWindow().getDecorView();
        if(decorView != null) decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(swipeBackLayout != null)
        {
            // Edge size is the display height times the fraction, e.g. 2000 px × 0.1 = 200 px;
            // values outside (0, 1) leave the edge size unchanged. It is read on each resume, so a
            // changed preference takes effect.
            float sizePercent = Float.parseFloat(AppConfig.prefs.getString(AppConfig.KEY_SWIPE_TO_CLOSE_EDGE_SIZE, "0.1"));
            if(sizePercent > 0 && sizePercent < 1)
            {
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                swipeBackLayout.setEdgeSize((int)(size.y * sizePercent));
            }
        }
    }

    @Override
    public void onDestroy()
    {
        try { super.onDestroy(); } catch(Exception e) { Log.w("PlaybackActivity", "Exception detected in FragmentActivity.onDestroy (restore after process died?), ignore."); }

        // When destroyed without finishing, as on a configuration change, the activity finishes
        // instead of being recreated, because restoring saved state is not supported.
        if(!isFinishing())
        {
            Log.w("PlaybackActivity", getClass().getSimpleName() + " onDestroy() but not finishing, finish it since restore from saved instance state is not supported.");
            finish();
        }
    }
}
