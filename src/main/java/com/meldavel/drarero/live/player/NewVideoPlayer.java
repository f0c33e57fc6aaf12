/*
 * Hosts NewEmbeddedScreen. start launches the activity with the timeline id plus the caller's view
 * path, position and dot as extras. initData reads the id back and adds a new fragment carrying it
 * into fl_fragment. Activity results are forwarded to that fragment.
 */
package com.meldavel.drarero.live.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseActivity;

public class NewVideoPlayer  extends BaseActivity {
    public static final String EXTRA_TIMELINE_ID="timelineId";

    private NewEmbeddedScreen embeddedScreen;
    public String timelineId;

    /**
     * viewPath is taken from the launching activity. sourcePath and sourceDot are stored under
     * view_pos and view_dot.
     */
    public static void start(BaseActivity context,String timelineId, String sourcePath, String sourceDot) {
        Intent intent = new Intent(context, NewVideoPlayer.class);
        intent.putExtra(EXTRA_TIMELINE_ID, timelineId);
        intent.putExtra("view_path",context.viewPath);
        intent.putExtra("view_pos", sourcePath);
        intent.putExtra("view_dot", sourceDot);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_fragment_video);
    }

    @Override
    public void initViews() {


    }

    @Override
    public void initData() {
        // With no intent, timelineId stays null and the fragment is still added, carrying a null
        // id.
        if (getIntent() != null) {
            timelineId = getIntent().getStringExtra(EXTRA_TIMELINE_ID);
        }
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction ft=fragmentManager.beginTransaction();
        embeddedScreen=new NewEmbeddedScreen();
        // The id is set before the transaction commits, so the fragment has it by the time its own
        // loads run.
        embeddedScreen.setTimelineId(timelineId);
        ft.add(R.id.fl_fragment,embeddedScreen);
        ft.commit();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is forwarded until initData has created the fragment.
        if (embeddedScreen != null) {
            embeddedScreen.onActivityResult(requestCode, resultCode, data);
        }

    }
}
