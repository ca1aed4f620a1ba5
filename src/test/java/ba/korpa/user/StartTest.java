/*
 * Runs the app from its launcher against the stub server, tapping start_btn and then guest_btn. It
 * checks that the screen left at the end is MainActivity and that it lists an expected restaurant.
 * The server is stopped even when an assertion fails.
 */
package ba.korpa.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ba.korpa.user.ui.MainActivity;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void firstOpenReachesTheRestaurantsAsAGuest() throws Exception {
        StubServer server = Start.serve();
        try {
            Activity top = new Start().run("start_btn,guest_btn");

            assertEquals(MainActivity.class, top.getClass());
            assertTrue(Start.texts(top.getWindow().getDecorView()).contains("Pizzeria Lipa"));
        } finally {
            server.stop();
        }
    }
}
