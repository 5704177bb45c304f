/*
 * Checks UpdateChecker under Robolectric from two sides. Selecting the drawer's update item starts
 * a store lookup on a background thread behind a progress dialog. When the store cannot be
 * reached, that lookup ends in a toast and the dialog closes. Calling onPostExecute directly with
 * a version string picks one of three results: no dialog, a latest-version dialog, or a
 * new-version dialog whose negative button opens the market listing.
 */
package com.ellera.bubblelevel.controller;

import static com.ellera.bubblelevel.Host.idle;
import static com.ellera.bubblelevel.Host.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.activity.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * Reads the body text that AlertDialog puts in the framework's android.R.id.message view, so
     * both dialogs below can be checked by their text.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void updateCheckFromTheDrawerSaysWhenTheStoreCannotBeReached() throws InterruptedException {
        MainActivity main = startMain();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_update));
        // The cast holds only while the progress dialog is the latest one, so nothing may open
        // another dialog between the selection and this line.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The scrape runs on a background thread; the proxy settings keep it on this machine.
        String expected = main.getString(R.string.check_new_version);
        // Waits at most 300 turns of 50 ms, about 15 s, calling idle() after each sleep, and stops
        // as soon as the expected toast text appears.
        for (int i = 0; i < 300 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        // The unreachable-store path must close the progress dialog as well as show the toast.
        assertFalse(progress.isShowing());
    }

    @Test
    public void theStoreVersionGivesTheLatestOrTheNewVersionDialog() {
        MainActivity main = startMain();
        // Whatever dialog is latest after start serves as a marker: if it is still latest later,
        // no new dialog opened.
        Dialog consentForm = ShadowDialog.getLatestDialog();
        // Store version 1.0 with false opens nothing, while the same version with true shows the
        // latest-version message.
        new UpdateChecker(main, false).onPostExecute("1.0");
        assertEquals(consentForm, ShadowDialog.getLatestDialog());
        new UpdateChecker(main, true).onPostExecute("1.0");
        assertEquals(main.getString(R.string.update_lastet), message(ShadowDialog.getLatestDialog()));

        // Store version 2.0 gives the new-version dialog even with false.
        new UpdateChecker(main, false).onPostExecute("2.0");
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.update_new), message(update));
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // getNextStartedActivity consumes what it returns, so the null on the next read proves the
        // click started exactly one activity.
        assertEquals("market://details?id=com.ellera.bubblelevel", shadowOf(main).getNextStartedActivity().getDataString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
