/*
 * Checks the egg screen under Robolectric by seeding the saved egg length and progress in shared
 * preferences, launching the app through StartApp.launch, and then reading back the views, the
 * button's background resource and the saved values. Each tap is a step. Every tenth tap shows one
 * of the activity's messages. The tap after progress reaches the length hatches a creature from
 * the pool for that length. Back presses go through pressBack, and SystemClock.sleep advances
 * Robolectric's clock, so the gaps between presses are exact.
 */
package com.qualeto.pokmongoeggs;

import static com.qualeto.pokmongoeggs.StartApp.launch;
import static com.qualeto.pokmongoeggs.StartApp.pressBack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the preferences file the activity keeps its egg in: tests write it before a launch
     * and read it afterwards.
     */
    private SharedPreferences save;

    @Before
    public void setUp() {
        save = RuntimeEnvironment.getApplication()
                .getSharedPreferences("POGO_EGG_SAVE_FILE", Context.MODE_PRIVATE);
        // A device has been up a while when the app starts; Robolectric's clock starts near zero.
        SystemClock.sleep(60_000);
    }

    private MainActivity start(int length, int progress) throws Exception {
        // commit() writes synchronously, so the values are in place before the activity reads them
        // at startup.
        save.edit().putInt("egg_length", length).putInt("egg_progress", progress).commit();
        return (MainActivity) launch().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(MainActivity activity) {
        activity.findViewById(R.id.button_egg).performClick();
    }

    private static int picture(MainActivity activity) {
        // This is the resource id the background drawable was inflated from, so a hatched picture
        // can be matched against a pool's ids.
        return shadowOf(activity.findViewById(R.id.button_egg).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startRollsANewEggAndShowsTheScreen() throws Exception {
        MainActivity activity = (MainActivity) launch().get();

        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(R.drawable.button_egg, picture(activity));
        // The -1 default makes a missing save fail the membership check below.
        int length = save.getInt("egg_length", -1);
        assertTrue(List.of(2000, 5000, 10000).contains(length));
        // For 5000 this expects "0.000 / 5.0 km": integer division gives 5, and the length is
        // written with a fixed ".0".
        assertEquals("0.000 / " + length / 1000 + ".0 km", text(activity, R.id.text_statbar));
    }

    @Test
    public void eachTapIsAStepAndEveryTenthShowsAMessage() throws Exception {
        MainActivity activity = start(5000, 0);
        tap(activity);
        assertEquals("...", text(activity, R.id.text_funny_comment));
        // Nine more taps make ten in all, so progress is 10 and the status reads 0.010.
        for (int i = 1; i < 10; i++) tap(activity);

        assertEquals(10, save.getInt("egg_progress", -1));
        assertEquals("0.010 / " + save.getInt("egg_length", -1) / 1000 + ".0 km",
                text(activity, R.id.text_statbar));
        assertTrue(Arrays.asList(activity.messages).contains(text(activity, R.id.text_funny_comment)));
        // The eleventh tap is not a tenth, so the comment goes back to "...".
        tap(activity);
        assertEquals("...", text(activity, R.id.text_funny_comment));
    }

    @Test
    public void aRelaunchResumesTheSavedEggUnlessItHasNoProgress() throws Exception {
        assertEquals("2.345 / 5.0 km", text(start(5000, 2345), R.id.text_statbar));

        // A save with zero progress is dropped. 7000 is none of the three lengths, so finding one
        // of them shows that a new egg was rolled.
        start(7000, 0);
        assertTrue(List.of(2000, 5000, 10000).contains(save.getInt("egg_length", -1)));
    }

    @Test
    public void statusBarSplitsKmAndPadsTheRest() throws Exception {
        // Progress splits into whole km and a remainder padded to three digits: 1007 gives 1 and
        // 007, and 3042 gives 3 and 042.
        assertEquals("1.007 / 10.0 km", text(start(10000, 1007), R.id.text_statbar));
        assertEquals("3.042 / 10.0 km", text(start(10000, 3042), R.id.text_statbar));
        assertEquals("9.999 / 10.0 km", text(start(10000, 9999), R.id.text_statbar));
        // Progress beyond the length shows as the length: 10500 of 10000 reads 10.000.
        assertEquals("10.000 / 10.0 km", text(start(10000, 10500), R.id.text_statbar));
    }

    @Test
    public void theTapAfterTheLengthHatchesAndTheNextOnlyShowsTheEggAgain() throws Exception {
        MainActivity activity = start(2000, 1999);
        // This tap brings progress to 2000, equal to the length, yet the egg is still shown
        // because hatching waits for the next tap.
        tap(activity);
        assertEquals(R.drawable.button_egg, picture(activity));
        tap(activity);

        assertHatchedFrom(activity, activity.pokemonArray2, activity.pokeName2);
        // A hatch resets progress to zero and rolls a new length, so the expected text is built
        // from the length read back from the save.
        assertEquals(0, save.getInt("egg_progress", -1));
        assertEquals("0.000 / " + save.getInt("egg_length", -1) / 1000 + ".0 km",
                text(activity, R.id.text_statbar));

        // The first tap after a hatch only brings the egg picture back and does not count as a
        // step.
        tap(activity);
        assertEquals(R.drawable.button_egg, picture(activity));
        assertEquals(0, save.getInt("egg_progress", -1));
    }

    @Test
    public void aHatchTakesThePoolOfItsOwnLength() throws Exception {
        // When progress already equals the length, the first tap hatches.
        MainActivity five = start(5000, 5000);
        tap(five);
        assertHatchedFrom(five, five.pokemonArray5, five.pokeName5);

        MainActivity ten = start(10000, 10000);
        tap(ten);
        assertHatchedFrom(ten, ten.pokemonArray10, ten.pokeName10);
    }

    /** The picture shown comes from the pool, and the comment names the entry at its index. */
    private static void assertHatchedFrom(MainActivity activity, int[] pool, String[] names) {
        // boxed() turns the int ids into Integers so indexOf can search them; -1 means the picture
        // is not in this pool.
        int index = Arrays.stream(pool).boxed().toList().indexOf(picture(activity));
        assertNotEquals("picture from another pool", -1, index);
        assertEquals("Congratulations with your " + names[index] + "!",
                text(activity, R.id.text_funny_comment));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity activity = (MainActivity) launch().get();
        pressBack(activity);
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A press 1000 ms after the first falls inside the two-second window, so this press
        // finishes the activity.
        SystemClock.sleep(1000);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBackPressTwoSecondsAfterTheLastOnlyToastsAgain() throws Exception {
        MainActivity activity = (MainActivity) launch().get();
        pressBack(activity);
        // A gap of exactly 2000 ms falls outside the window, so this press only shows a second
        // toast.
        SystemClock.sleep(2000);
        pressBack(activity);
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // A press 1999 ms after the second one falls inside the window again, so the window runs
        // from the latest press, not from the first.
        SystemClock.sleep(1999);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
