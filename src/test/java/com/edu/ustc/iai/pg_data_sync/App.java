package com.edu.ustc.iai.pg_data_sync;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.edu.ustc.iai.pg_data_sync.host.Host;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

/** What a teacher does on the screens, for the tests. */
final class App {

    private App() {
    }

    /** The host started before each test, and what the test started destroyed after it. */
    static TestRule running() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                Host.start();
            }

            @Override
            protected void after() {
                Host.stop();
            }
        };
    }

    /** Types the credentials and presses 登录; returns the login screen once the answer is in. */
    static LoginActivity signIn(String username, String password) {
        LoginActivity login = Host.launch(LoginActivity.class);
        ((TextView) login.findViewById(R.id.textview_username)).setText(username);
        ((TextView) login.findViewById(R.id.textview_password)).setText(password);
        login.findViewById(R.id.login_button_confirm).performClick();
        Host.idleUntil(login::isFinishing, 3000);
        return login;
    }

    /** Signs in as the sample teacher and waits for the first class's cards. */
    static MainActivity home() throws Exception {
        signIn("teacher01", "123456");
        MainActivity main = (MainActivity) Host.follow();
        RecyclerView cards = main.findViewById(R.id.student_device_recycler);
        Host.idleUntil(() -> cards.getAdapter().getItemCount() == 3, 10000);
        Host.idle(1000);
        return main;
    }

    /** A view in the n-th card, as the screen lays it out now. */
    static <T extends View> T cardView(Activity activity, int n, int viewId) {
        Host.layout(activity);
        RecyclerView cards = activity.findViewById(R.id.student_device_recycler);
        return cards.getChildAt(n).findViewById(viewId);
    }

    /** The text of a view in the n-th card. */
    static String card(Activity activity, int n, int viewId) {
        return App.<TextView>cardView(activity, n, viewId).getText().toString();
    }
}
