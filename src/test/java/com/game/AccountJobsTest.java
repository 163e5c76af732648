/*
 * Every test begins with the game that play() returns and drives the SDK as a player would. It
 * sends platform messages through the activity, taps and types on views named by id through
 * GameHost, and waits by polling the screen text, new toasts or the engine log. The helpers build
 * on each other: openLogin waits for the login dialog, guest and register log in from it, and
 * loggedIn counts LoginResponse lines, so callers pass the running login count. BackendServer
 * supplies the mailed codes and the recorded events.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.mitetor.Bean.ULURole;
import com.mitetor.ULUManager;
import com.mitetor.ui.UserCenterActivity;
import com.mitetor.ui.WebviewActivity;
import com.mitetor.utils.UluHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubserver.BackendServer;

/** The account jobs, each from the start as a player runs them, against the backend stand-in. */
public class AccountJobsTest extends GameTest {
    /**
     * The messages passed to jniPlatformMessage on this activity (OpenLogin, Logout,
     * SwitchAccount) drive the SDK from the game side.
     */
    private MainActivity game;

    @Before
    public void playing() throws Exception {
        game = play();
    }

    /** The engine's log as one text. */
    static String log() {
        // The trailing newline lets a check match a message as a whole last line, as job10 does
        // with the false LoginResponse followed by a newline.
        return String.join("\n", engine()) + "\n";
    }

    static int count(String text, String part) {
        // Pattern.quote makes part match literally, and limit -1 keeps trailing empty pieces:
        // "a;b;" split on ";" gives three pieces, so two matches.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** Waits for the top window to show what; fails with the screen it shows instead. */
    static void shows(String what) throws Exception {
        boolean shown = GameHost.until(() -> GameHost.screen().contains(what));
        // The assertion message is the screen text at the time of failure.
        assertTrue(GameHost.screen(), shown);
    }

    /** Waits for the engine's n-th LoginResponse true; the userId of the LoginExtData before it. */
    static String loggedIn(int n) throws Exception {
        // n is the running count of successful logins in this test, not a count for this call
        // alone.
        boolean in = GameHost.until(() -> count(log(), "{\"LoginResponse\":\"true\"}") >= n);
        assertTrue(log(), in);
        // The LoginExtData sits in the log as an escaped JSON string, so the pattern matches
        // backslash-quote pairs: a numeric userId followed by a 32-character token.
        Matcher m = Pattern.compile("\\\\\"userId\\\\\":\\\\\"(\\d+)\\\\\",\\\\\"token\\\\\":\\\\\"\\w{32}").matcher(log());
        String uid = null;
        while (m.find()) uid = m.group(1);
        return uid;
    }

    /** Waits for a toast with that text; fails with the toasts shown instead. */
    static void toasted(String text) throws Exception {
        List<String> seen = new ArrayList<>();
        boolean shown = GameHost.until(() -> {
            // Toasts are collected over all polls, so one shown before a later poll still counts.
            seen.addAll(GameHost.newToasts());
            return seen.contains(text);
        });
        assertTrue(seen.toString(), shown);
    }

    private void openLogin() throws Exception {
        game.jniPlatformMessage("{\"key\":\"OpenLogin\"}");
        shows("ll_guest");
    }

    /** A guest login from the start, through the bind prompt; the guest's userId. */
    private String guest(int logins) throws Exception {
        openLogin();
        GameHost.tap("ll_guest", 0);
        // A guest login first shows the bind prompt, which must be continued past.
        shows("tv_prompt_continue");
        GameHost.tap("tv_prompt_continue", 0);
        return loggedIn(logins);
    }

    /** The register dialog from the login dialog, filled in, with the code the server mailed. */
    private void fillRegister(String mail, String password, String again) throws Exception {
        openLogin();
        GameHost.tap("tv_regiest", 0);
        shows("regist_send_email");
        GameHost.type("editUserName", mail);
        GameHost.tap("regist_send_email", 0);
        // The code is mailed, and the loading overlay gone from over the dialog.
        assertTrue(GameHost.until(() -> BackendServer.mailCode(mail) != null && GameHost.screen().contains("regist_verify_code")));
        GameHost.type("regist_verify_code", BackendServer.mailCode(mail));
        GameHost.type("editPassword", password);
        GameHost.type("editPassword_sec", again);
    }

    private String register(String mail, String password, int logins) throws Exception {
        fillRegister(mail, password, password);
        // Ticks the agreement; without it the commit is refused, as the last test shows.
        GameHost.tap("iv_check", 0);
        GameHost.tap("tv_commit", 0);
        return loggedIn(logins);
    }

    private void logout(int times) throws Exception {
        game.jniPlatformMessage("{\"key\":\"Logout\"}");
        // Using == rather than >= makes an extra Logout fail the wait.
        assertTrue(GameHost.until(() -> count(log(), "{\"Logout\":\"true\"}") == times));
    }

    private String mailLogin(String mail, String password, int logins) throws Exception {
        GameHost.type("editUserName", mail);
        GameHost.type("editPassword", password);
        GameHost.tap("tv_login", 0);
        return loggedIn(logins);
    }

    /** The Google sign-in screen the app started answers as the library does for a signed-in account. */
    static void googleSignsIn(String id) throws Exception {
        // The app must have started the sign-in for a result with request code 10000.
        ShadowActivity.IntentForResult signIn = shadowOf(GameHost.top()).getNextStartedActivityForResult();
        assertEquals(10000, signIn.requestCode);
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", id).put("tokenId", "idtoken-" + id)
                .put("email", id + "@gmail.com").put("expirationTime", "4102444800").put("grantedScopes", new JSONArray())
                .put("obfuscatedIdentifier", id).toString());
        Intent data = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivers RESULT_OK with the account and a success status to the top activity.
        shadowOf(GameHost.top()).receiveResult(signIn.intent, Activity.RESULT_OK, data);
    }

    /** Google's library finds no Play services here and says so: the player taps OK. */
    static void playServicesMissing() throws Exception {
        shows("won't run without Google Play services");
        // Keeps tapping button1 while any Play services message is on screen.
        while (GameHost.screen().contains("Google Play services")) {
            GameHost.tap("button1", 0);
            GameHost.until(() -> true);
        }
    }

    private void userCenter() throws Exception {
        // Opened directly by intent; tv_logout on screen means the user center is up.
        game.startActivity(new Intent(game, UserCenterActivity.class));
        shows("tv_logout");
    }

    @Test
    public void job1ConsentThenTheLoginDialogWithTheInitListsRows() throws Exception {
        game.runOnUiThread(() -> ULUManager.getInstance().login(true)); // the login that asks for consent
        shows("cb_has_read");
        GameHost.tap("btn_commit_protocol", 0); // not ticked: the notice stays
        GameHost.tap("cb_has_read", 0);
        GameHost.tap("tv_protocol_web", 0);
        assertTrue(GameHost.until(() -> GameHost.top() instanceof WebviewActivity));
        // The protocol link opens WebviewActivity on the policy page, and back returns to the
        // notice.
        assertTrue(GameHost.top().getIntent().getStringExtra("url").endsWith("/page/policy/policyen.html"));
        GameHost.back();
        shows("btn_commit_protocol");
        GameHost.tap("btn_commit_protocol", 0);
        // The screen text lists the tappable ids in order, so the whole set of rows in the login
        // dialog is checked.
        shows("taps: editUserName editPassword tv_find_password tv_regiest tv_login ll_guest ll_google_login ll_faccebook_login");
    }

    @Test
    public void job2GuestLoginAfterTheBindPromptWhichDontRemindStops() throws Exception {
        game.jniPlatformMessage("{\"key\":\"OpenLogin\"}");
        shows("ll_guest");
        GameHost.tap("ll_guest", 0);
        shows("tv_prompt_continue");
        GameHost.tap("iv_check", 0); // don't remind
        GameHost.tap("tv_prompt_continue", 0);
        String first = loggedIn(1);
        // The engine gets LoginExtData before the true LoginResponse.
        assertTrue(log(), log().indexOf("LoginExtData") < log().indexOf("{\"LoginResponse\":\"true\"}"));

        game.jniPlatformMessage("{\"key\":\"Logout\"}");
        game.jniPlatformMessage("{\"key\":\"OpenLogin\"}");
        shows("ll_guest");
        GameHost.tap("ll_guest", 0); // no prompt now: a new guest account
        // A second guest login makes a new account, so the userId differs.
        assertTrue(!first.equals(loggedIn(2)));
    }

    @Test
    public void job3MailLoginRefusedByTheServerThenLoggedInAndFilledInNextTime() throws Exception {
        String uid = register("ann@example.com", "secret123", 1);
        logout(1);
        openLogin();
        // Only the wrong password is typed, leaving the mail field as the dialog filled it.
        GameHost.type("editPassword", "wrongpass1");
        GameHost.tap("tv_login", 0);
        toasted("Wrong account or password.");
        // A refused login reaches the engine as a false LoginResponse, and the login dialog stays
        // open.
        assertTrue(GameHost.until(() -> log().contains("{\"LoginResponse\":\"false\"}")));
        shows("ll_guest");
        assertEquals(uid, mailLogin("ann@example.com", "secret123", 2));
        shows("screen: MainActivity\n"); // no login screen left over the game
        logout(2);
        openLogin();
        // After a mail login, the dialog comes back filled with that mail and password.
        shows("ann@example.com | secret123");
    }

    @Test
    public void job4AutoLoginWithTheStoredAccountShowsNoDialog() throws Exception {
        String uid = guest(1);
        game.jniPlatformMessage("{\"key\":\"OpenLogin\"}");
        // The stored guest logs in again with the same userId and no dialog, and the backend
        // records sdk_auto_login.
        assertEquals(uid, loggedIn(2));
        assertTrue(GameHost.until(() -> GameHost.top() == game));
        assertTrue(BackendServer.events().toString().contains("sdk_auto_login"));
    }

    @Test
    public void job5RegisterWithTheMailCode() throws Exception {
        fillRegister("bob@example.com", "secret123", "secret123");
        GameHost.tap("iv_check", 0);
        GameHost.tap("tv_commit", 0);
        loggedIn(1);
        logout(1);
        openLogin();
        GameHost.tap("tv_regiest", 0);
        shows("regist_send_email"); // drawn, as a player sees it before tapping
        GameHost.type("editUserName", "bob@example.com");
        GameHost.tap("regist_send_email", 0); // the mail now has an account
        // Asking for a code for an address that is already registered is refused with a toast.
        toasted("This mail address is already registered.");
    }

    @Test
    public void job6ForgotPasswordResetsItAtTheServer() throws Exception {
        String uid = register("ann@example.com", "secret123", 1);
        logout(1);
        openLogin();
        GameHost.tap("tv_find_password", 0);
        GameHost.type("editUserName", "ann@example.com");
        // The reset mails a code to the address; the code field must show before the code is
        // typed.
        GameHost.tap("tv_commit", 0);
        shows("verification_code");
        GameHost.type("verification_code", BackendServer.mailCode("ann@example.com"));
        GameHost.type("editPassword", "newsecret9");
        GameHost.tap("tv_commit", 0);
        toasted("Password changed.");
        shows("ll_guest");
        GameHost.type("editPassword", "secret123");
        GameHost.tap("tv_login", 0);
        // After the reset, the old password is refused and the new one logs into the same account.
        toasted("Wrong account or password.");
        shows("ll_guest");
        assertEquals(uid, mailLogin("ann@example.com", "newsecret9", 2));
    }

    @Test
    public void job7AGuestBindsAMailAndThenLogsInByMail() throws Exception {
        String uid = guest(1);
        userCenter();
        GameHost.tap("tv_bind_mail", 0);
        // Binding needs the mailed code and a password, after which the user center shows the
        // mail.
        shows("Bind mail");
        GameHost.type("editUserName", "cat@example.com");
        GameHost.tap("tv_commit", 0);
        shows("verification_code");
        GameHost.type("verification_code", BackendServer.mailCode("cat@example.com"));
        GameHost.type("editPassword", "catsecret1");
        GameHost.tap("tv_commit", 0);
        toasted("Bound.");
        shows("cat@example.com");
        GameHost.tap("tv_logout", 0);
        assertTrue(GameHost.until(() -> log().contains("{\"Logout\":\"true\"}")));
        openLogin();
        // The mail login reaches the guest's account, with the same userId.
        assertEquals(uid, mailLogin("cat@example.com", "catsecret1", 2));
    }

    @Test
    public void job8LogoutAndSwitchAccountInitAgainAndShowTheLoginDialog() throws Exception {
        guest(1);
        // The auth code before logout, kept to see a new one appear after the init that logout
        // triggers.
        String authCode = UluHelper.getAuthCode();
        logout(1);
        // Logout first tells the engine LoginResponse false, then Logout true.
        assertTrue(log().indexOf("{\"LoginResponse\":\"false\"}") < log().indexOf("{\"Logout\":\"true\"}"));
        assertTrue(GameHost.until(() -> !UluHelper.getAuthCode().equals(authCode))); // a new init
        guest(2);
        game.jniPlatformMessage("{\"key\":\"SwitchAccount\"}");
        // SwitchAccount also logs out, bringing the Logout count to 2.
        assertTrue(GameHost.until(() -> count(log(), "{\"Logout\":\"true\"}") == 2));
        openLogin();
    }

    @Test
    public void job9GoogleAndFacebookSignInFailHereAndASignedInGoogleAccountLogsIn() throws Exception {
        openLogin();
        GameHost.tap("ll_faccebook_login", 0);
        // Facebook sign-in is cancelled here, and the backend records sdk_login_cancel.
        assertTrue(GameHost.until(() -> BackendServer.events().toString().contains("sdk_login_cancel")));
        GameHost.tap("ll_google_login", 0);
        // The first Google tap fails with the network toast and a false LoginResponse; the second
        // is answered by googleSignsIn and logs in.
        toasted("The network is unavailable. Please try again.");
        assertTrue(GameHost.until(() -> log().contains("{\"LoginResponse\":\"false\"}")));
        shows("ll_google_login");
        GameHost.tap("ll_google_login", 0);
        googleSignsIn("g-1001");
        loggedIn(1);
    }

    @Test
    public void job10UserCenterShowsBindsAndUnbindsGoogleAndLogsOut() throws Exception {
        guest(1);
        userCenter();
        // A guest account shows as not safe until it is bound.
        shows("Guest/Not safe");
        GameHost.tap("tv_go_binder_google", 0);
        googleSignsIn("g-2002");
        toasted("Bound.");
        playServicesMissing(); // the bind signs out of Google
        shows("Google | Unbind");
        GameHost.tap("tv_go_binder_google", 0);
        shows("Unbind this account?");
        // button1 confirms the unbind dialog.
        GameHost.tap("button1", 0);
        toasted("Unbinding failed."); // the last way in
        shows("Google | Unbind");
        GameHost.tap("tv_logout", 0);
        // Logging out from the user center sends LoginResponse false and Logout true to the
        // engine.
        assertTrue(GameHost.until(() -> log().contains("{\"LoginResponse\":\"false\"}\n")));
        assertTrue(log().contains("{\"Logout\":\"true\"}"));
    }

    @Test
    public void job11GiftCodeRedeemedOnceThenRefused() throws Exception {
        ULURole role = new ULURole();
        role.setRoleId("r1");
        role.setRoleName("Ann");
        role.setServerId("s1");
        role.setServerName("One");
        // The gift dialog is opened on the UI thread for this role.
        game.runOnUiThread(() -> ULUManager.getInstance().GiftPackDialog(game, role));
        shows("tv_gift_pack");
        GameHost.tap("tv_gift_pack", 0);
        // An empty code is refused with a toast.
        toasted("Please enter a gift code.");
        GameHost.type("et_input", "FIRSTTHREE");
        GameHost.tap("tv_gift_pack", 0);
        toasted("Gift code redeemed.");
        // The field still holds FIRSTTHREE, so this redeems the same code again.
        GameHost.tap("tv_gift_pack", 0);
        toasted("This gift code has already been used.");
        GameHost.type("et_input", "NOSUCHCODE");
        GameHost.tap("tv_gift_pack", 0);
        // An unknown code gets its own message.
        toasted("Wrong gift code.");
    }

    @Test
    public void mailLoginRefusesABadMailAndAShortPasswordOnTheScreen() throws Exception {
        openLogin();
        GameHost.type("editUserName", "ann@");
        GameHost.type("editPassword", "secret123");
        GameHost.tap("tv_login", 0);
        toasted("Please enter a valid mail address.");
        GameHost.type("editUserName", "ann@example.com");
        // " short1  " is 9 characters but 6 once trimmed, and is refused as under 8, so the length
        // is counted without the outer spaces.
        GameHost.type("editPassword", " short1  ");
        GameHost.tap("tv_login", 0);
        toasted("The password must have at least 8 characters.");
        // Neither attempt sent a LoginResponse to the engine.
        assertTrue(!log().contains("LoginResponse"));
    }

    @Test
    public void registerRefusesNoAgreementUnequalPasswordsAndAWrongCode() throws Exception {
        fillRegister("dan@example.com", "secret123", "secret124");
        GameHost.tap("tv_commit", 0);
        // The checks run in this order: agreement, then equal passwords, then the code at the
        // server.
        toasted("Please agree to the user agreement first.");
        GameHost.tap("iv_check", 0);
        GameHost.tap("tv_commit", 0);
        toasted("The two passwords are not the same.");
        GameHost.type("editPassword_sec", "secret123");
        // A leading 0 makes the mailed code wrong.
        GameHost.type("regist_verify_code", "0" + BackendServer.mailCode("dan@example.com"));
        GameHost.tap("tv_commit", 0);
        toasted("Wrong verification code.");
        // The register dialog stays open, and no login took place.
        shows("regist_send_email");
        assertTrue(!log().contains("LoginResponse"));
    }
}
