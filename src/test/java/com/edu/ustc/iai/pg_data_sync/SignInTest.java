/*
 * Drives sign-in and sign-out through the screens, and the platform calls through RetrofitNetwork
 * directly, against the host App.running starts before each test. setUp empties OAuthHolder first
 * because it is static and would otherwise carry credentials from an earlier test. Carried-over
 * credentials would spoil the 401 and refusal checks.
 */
package com.edu.ustc.iai.pg_data_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.edu.ustc.iai.pg_data_sync.network.HttpResponse;
import com.edu.ustc.iai.pg_data_sync.network.OAuthHolder;
import com.edu.ustc.iai.pg_data_sync.network.RetrofitNetwork;
import com.edu.ustc.iai.pg_data_sync.network.dto.Clazz;
import com.edu.ustc.iai.pg_data_sync.network.dto.Teacher;
import com.edu.ustc.iai.pg_data_sync.network.dto.UserAuthInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Response;

/** Sign-in, sign-out and the platform calls, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final TestRule running = App.running();

    @Before
    public void setUp() {
        OAuthHolder.setUserAuthInfo(null);
    }

    @Test
    public void signInKeepsTheSessionAndOpensHome() {
        LoginActivity login = App.signIn("teacher01", "123456");
        // getNextStartedActivity pops the last intent the activity recorded, proving LoginActivity
        // asked for MainActivity.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // t1 is the user id the platform returns for teacher01, written by LoginActivity's success
        // path.
        assertEquals("t1", login.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("userId", null));
        assertEquals("teacher01", OAuthHolder.getUserAuthInfo().getUsername());
        assertEquals("pad-app", OAuthHolder.getUserAuthInfo().getClientId());
    }

    @Test
    public void refusedLoginOrEmptyFieldStaysWithAMessage() {
        // A wrong password yields an answer without a token. The platform's message is toasted,
        // nothing is started, and OAuthHolder stays null.
        LoginActivity login = App.signIn("teacher01", "wrong");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(OAuthHolder.getUserAuthInfo());

        // An empty password never reaches the network; the local blank check shows its own
        // message.
        login = App.signIn("teacher01", "");
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signOutClearsTheSessionAndReturnsToLogin() throws Exception {
        // Sign-out is tested from a fully loaded home screen, reached through a real sign-in.
        MainActivity main = App.home();
        main.findViewById(R.id.login_exist).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // An empty getAll shows clear removed userId and every other key, not just the one
        // LoginActivity wrote.
        assertTrue(main.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(OAuthHolder.getUserAuthInfo());
    }

    @Test
    public void unauthorizedCallLogsInAgainAndRetries() throws Exception {
        // the first request carries no token: the platform answers 401
        Response<HttpResponse<Teacher>> refused = RetrofitNetwork.getUserService().getTeacherInfo("t1").execute();
        assertEquals(401, refused.code());

        // With credentials in OAuthHolder, the same call is expected to succeed through the
        // renewal on 401 that RetrofitNetwork's client performs.
        OAuthHolder.setUserAuthInfo(credentials("teacher01", "123456"));
        HttpResponse<Teacher> teacher = RetrofitNetwork.getUserService().getTeacherInfo("t1").execute().body();
        assertEquals("王老师", teacher.getData().getTeacherName());

        OAuthHolder.setUserAuthInfo(credentials("teacher01", "wrong"));
        // With wrong stored credentials the renewal fails as well, and the caller gets the 401 as
        // a response code, not an exception.
        assertEquals(401, RetrofitNetwork.getUserService().getTeacherInfo("t1").execute().code());
    }

    @Test
    public void queryAllClassesInSchool() throws Exception {
        OAuthHolder.setUserAuthInfo(credentials("teacher01", "123456"));
        // The school lists three classes in platform order, one more than the teacher's spinner
        // shows in HomeTest.
        List<Clazz> classes = RetrofitNetwork.getDataService().queryAllClassesInSchool("s1").execute().body().getData();
        assertEquals(List.of("三年级一班", "三年级二班", "四年级一班"),
                classes.stream().map(Clazz::getClassName).collect(Collectors.toList()));
    }

    /**
     * The client id stays null, unlike in LoginActivity, so these calls check renewal with only
     * user name and password.
     */
    private static UserAuthInfo credentials(String username, String password) {
        UserAuthInfo info = new UserAuthInfo();
        info.setUsername(username);
        info.setPassword(password);
        return info;
    }
}
