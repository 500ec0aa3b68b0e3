/*
 * Manual launcher: builds the call activity with extras from system properties, defaulting to
 * alice calling bob on audio, and runs it until visible. It then prints the screen's class name
 * and each shown, non-empty text, depth first.
 */
package com.lormelix.chat.call;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the call screen from the app's manifest, with the call's extras from -D properties, and prints
 * the texts it shows. Not part of the test run: pick it with -Dtest=StartCall.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCall {

    @Test
    public void start() {
        // isCaller defaults to true. video uses Boolean.getBoolean, which is true only when the
        // property is "true" ignoring case, so an absent property means audio.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Jitsi_connecting_second.class)
                .putExtra("selfId", System.getProperty("selfId", "alice"))
                .putExtra("userName", System.getProperty("userName", "Alice"))
                .putExtra("roomId", System.getProperty("roomId", "bob"))
                .putExtra("isCaller", Boolean.parseBoolean(System.getProperty("isCaller", "true")))
                .putExtra("toId", System.getProperty("toId", "bob"))
                .putExtra("video", Boolean.getBoolean("video"));
        ViewGroup content = Robolectric.buildActivity(Jitsi_connecting_second.class, intent).setup().get()
                .findViewById(android.R.id.content);
        System.out.println("Screen: " + content.getChildAt(0).getClass().getSimpleName());
        print(content);
    }

    private static void print(View view) {
        // isShown needs the view and every ancestor to be visible, so texts inside an INVISIBLE or
        // GONE view, such as a hidden info view, are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            // Tile labels are built in code without an id and print as "tile"; other texts print
            // their resource entry name, for example call_name.
            String name = view.getId() == View.NO_ID ? "tile" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(name + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Children are visited in index order, so the output follows the layout tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
