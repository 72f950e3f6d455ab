/*
 * Robolectric run that builds HomeActivity on a 3000dp-tall screen and pumps the main looper for
 * about five seconds. It then walks each fragment's view tree and prints the tab's first
 * RecyclerView with its item count, the texts of each row laid out, and the item count of any list
 * nested in a row. findList and collectTexts do the depth-first searches. Nothing is asserted, so
 * the run fails only on an exception.
 */
package com.live.screen.locker.wallpaper.applock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.live.screen.locker.wallpaper.applock.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app (README: mvn test -Dtest=RunApp; left out of the test suite): the stand-in server
 * starts with TestLockerApplication, the launcher screen opens, and what it loaded is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class, qualifiers = "w400dp-h3000dp")
public class RunApp {

    @Test
    public void run() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // 100 rounds of a 50 ms sleep and a looper idle give background loads about five seconds
        // to post their results to the main thread.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            // A fragment with no view has no list to report, and casting its view would fail.
            if (tab.getView() == null) {
                continue;
            }
            // This takes the first RecyclerView in depth-first order and assumes each tab with a
            // view holds one.
            RecyclerView list = findList((ViewGroup) tab.getView());
            System.out.println("== Tab " + tab.getClass().getSimpleName() + ": "
                    + list.getAdapter().getItemCount() + " items");
            // getChildCount counts only the rows actually laid out, not every adapter item, which
            // is why the tall screen qualifier is used.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                List<String> texts = new ArrayList<>();
                collectTexts(row, texts);
                RecyclerView inner = row instanceof ViewGroup ? findList((ViewGroup) row) : null;
                // Rows that have no text and no nested list print nothing.
                if (inner != null || !texts.isEmpty()) {
                    System.out.println("  " + row.getClass().getSimpleName() + " " + texts
                            + (inner != null ? " (" + inner.getAdapter().getItemCount() + " items)" : ""));
                }
            }
        }
    }

    /**
     * Each child is checked before its own subtree is searched. When a subtree holds a list, that
     * subtree is searched a second time to return it. The result is null when no list is found.
     */
    private static RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null) {
                return findList((ViewGroup) child);
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A TextView with empty text is skipped entirely, because a TextView is not a ViewGroup
        // and the else branch does not descend into it.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
