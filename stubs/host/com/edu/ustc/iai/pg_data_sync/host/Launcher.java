/*
 * The start: runs the app under Robolectric, which stands in for Android. It does the host's part
 * (Host), puts the sample wristbands in range (stubs/wristbands.json, or another file by the
 * setting wristbands), starts LoginActivity as the launcher icon would, plays the steps given in
 * the setting steps (separated by ';'), and prints what the screen shows after each "show" and at
 * the end, saving it as target/screen-<n>.png. Steps:
 *   type <view id> <text>      click <view id> [n-th match]      select <spinner id> <position>
 *   wait <seconds>             show
 */
package com.edu.ustc.iai.pg_data_sync.host;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.edu.ustc.iai.pg_data_sync.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private Activity screen;
    private int shown;

    @Test
    public void start() throws Exception {
        Host.start();
        Host.putInRange(Paths.get(System.getProperty("wristbands", "stubs/wristbands.json")));
        screen = Host.launch(LoginActivity.class);
        Host.idle(500);
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split("\\s+", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + step.trim());
            play(words);
            Host.idle(1000);
            Activity next = Host.follow();
            if (next != null) {
                screen = next;
                Host.idle(2000);
            }
        }
        show();
        Host.stop();
    }

    private void play(String[] words) throws Exception {
        switch (words[0]) {
            case "type":
                ((TextView) find(words[1], 0)).setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0).performClick();
                break;
            case "select":
                ((AdapterView<?>) find(words[1], 0)).setSelection(Integer.parseInt(words[2]));
                break;
            case "wait":
                Host.idle((long) (Double.parseDouble(words[1]) * 1000));
                break;
            case "show":
                show();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + words[0]);
        }
    }

    private View find(String idName, int n) {
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        List<View> matches = new ArrayList<>();
        collect(Host.layout(screen), id, matches);
        if (n >= matches.size()) {
            throw new IllegalArgumentException("no view " + idName + " #" + n + " on " + screen.getClass().getSimpleName());
        }
        return matches.get(n);
    }

    private static void collect(View view, int id, List<View> matches) {
        if (view.getId() == id) {
            matches.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), id, matches);
            }
        }
    }

    private void show() throws Exception {
        String png = "target/screen-" + (++shown) + ".png";
        System.out.println("=== " + screen.getClass().getSimpleName() + " (" + png + ")");
        Host.screenText(screen).forEach(System.out::println);
        Host.screenshot(screen, Paths.get(png));
    }
}
