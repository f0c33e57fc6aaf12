package com.meldavel.drarero.live.view.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meldavel.drarero.live.MiroRoTV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import release.AppHarness;

/** J08: a game tile of the home list opens its zone (api/gamezone/remix-index) with its rooms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GameActivityTest {

    @Test
    public void gameTileOpensZoneWithItsRooms() throws Exception {
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        try {
            MiroRoTV main = controller.get();
            com.meldavel.drarero.live.utils.ListItemRoutingTest.row(main.getWindow().getDecorView(), "MOBA Legends").performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
            try {
                AppHarness.idle(3000);
                String text = AppHarness.visibleText(game.get().getWindow().getDecorView());
                assertTrue(text, text.contains("MOBA Legends"));
                assertTrue(text, text.contains("Alice plays MOBA"));
                assertFalse(text, text.contains("Bob races"));
            } finally {
                game.pause().stop().destroy();
            }
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
