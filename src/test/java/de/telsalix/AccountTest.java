/*
 * Robolectric tests of the account features. Each test starts MainActivity through AppTest, opens
 * the login dialog from the drawer, and checks toasts, form texts, the shared LoginRepository
 * singleton and its encrypted preferences file. The helpers openLogin and submit drive the dialog;
 * submit returns only once the login progress has ended. repo and prefs read the singleton and its
 * file. The requests go to the local server on the AppTest port.
 */
package de.telsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import de.telsalix.db.ILoginRepository;
import de.telsalix.db.KeyValueEncryptor;
import de.telsalix.db.LoginRepository;
import de.telsalix.server.Server;
import de.telsalix.server.response.SimpleResult;
import de.telsalix.ui.activity.RegistrationActivity;
import de.telsalix.ui.fragment.ArticlesFragment;
import de.telsalix.ui.fragment.CommentFragment;
import de.telsalix.ui.fragment.LoginFragment;
import de.telsalix.utils.NavigationUtils;
import de.telsalix.utils.RequestCallback;

/** J17-J20: login and logout, password reset, registration and comments, against the stand-in's users. */
public class AccountTest extends AppTest {
    /**
     * The server accepts only this pair; the tests get each refusal message from another email or
     * password.
     */
    private static final String EMAIL = "doctor@example.org";
    private static final String PASSWORD = "secret";

    @Test
    public void loginKeepsTheCredentialsEncryptedAndLogoutClearsThem() {
        startApp();
        View form = openLogin();
        submit(form, EMAIL, PASSWORD);
        assertEquals("You are logged in.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(EMAIL, "Cancel", "Log out"), texts(form));
        // getAll().toString() renders every key and value, so a plain email or password anywhere
        // in the file would appear in this string.
        String stored = prefs().getAll().toString();
        assertTrue(stored.contains(LoginRepository.KEY_PASSWORD));
        assertFalse(stored.contains(EMAIL) || stored.contains(PASSWORD));
        // a rotation keeps the logged-in form
        app.recreate();
        // After recreate the controller holds a new activity, so it is read again before the
        // fragment is found by its tag.
        activity = app.get();
        form = activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG).requireView();
        assertEquals(List.of(EMAIL, "Cancel", "Log out"), texts(form));

        click(form, "Log out");
        assertEquals(List.of(EMAIL, "Forgot password?", "Cancel", "Register"), texts(form));
        // After logout the username field takes email input again.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) form.findViewById(R.id.fragment_login_username)).getInputType());
        // Logout removes both the stored login and the stored password.
        assertFalse(prefs().contains(LoginRepository.KEY_LOGIN) || prefs().contains(LoginRepository.KEY_PASSWORD));
    }

    @Test
    public void eachRefusedLoginShowsItsMessageInTheFormAndAsToast() {
        startApp();
        View form = openLogin();
        // Each row holds the email, the password and the message expected both in the form's error
        // view and as a toast. After each refusal the repository stays unauthorised.
        String[][] answers = {{"nobody@example.org", PASSWORD, "Unknown user."}, {EMAIL, "wrong", "Wrong password."},
                {"new@example.org", "welcome", "This user is not registered."}};
        for (String[] answer : answers) {
            submit(form, answer[0], answer[1]);
            assertEquals(answer[2], ((TextView) form.findViewById(R.id.fragment_login_error_message)).getText().toString());
            assertEquals(answer[2], ShadowToast.getTextOfLatestToast());
            assertFalse(repo().isAuthorised());
        }
    }

    @Test
    public void theStoredLoginIsReadBackAndUsedSilentlyWhenTheAppStartsAgain() {
        startApp();
        submit(openLogin(), EMAIL, PASSWORD);
        // the app starts again: its Application builds a new repository on the same preferences and logs in silently
        RuntimeEnvironment.getApplication().onCreate();
        // Right after onCreate the silent login has started, so its progress is already true.
        assertTrue(repo().getLoginProgress().getValue());
        startApp();
        waitFor(() -> !repo().getLoginProgress().getValue());
        // getPassword returns the decrypted value read back from the preferences.
        assertEquals(PASSWORD, repo().getPassword());
        assertEquals(List.of(EMAIL, "Cancel", "Log out"), texts(openLogin()));
    }

    @Test
    public void forgotPasswordRequestsANewOneOrTellsWhyNot() {
        startApp();
        View form = openLogin();
        EditText email = form.findViewById(R.id.fragment_login_username);
        email.setText(EMAIL);
        click(form, "Forgot password?");
        // The reset request is answered asynchronously, so the test polls for its toast. The two
        // refusals below are compared with contentEquals because getText returns a CharSequence.
        waitFor(() -> "A new password has been sent to your e-mail address.".equals(ShadowToast.getTextOfLatestToast()));
        TextView error = form.findViewById(R.id.fragment_login_error_message);
        email.setText("nobody@example.org");
        click(form, "Forgot password?");
        waitFor(() -> "Unknown user.".contentEquals(error.getText()));
        email.setText("new@example.org");
        click(form, "Forgot password?");
        waitFor(() -> "This user is not registered.".contentEquals(error.getText()));
    }

    @Test
    public void registerOpensTheRegistrationPage() {
        startApp();
        click(openLogin(), "Register");
        // getNextStartedActivity yields the intent MainActivity started, so RegistrationActivity
        // is built as it was launched.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Register", registration.getSupportActionBar().getTitle());
        WebView page = registration.findViewById(R.id.activity_register_webview);
        assertEquals(NavigationUtils.URL_BASE_ROOT + "register", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void commentIsPostedWhenLoggedInOnly() throws Exception {
        startApp();
        String title = "Parliament passes hospital reform";
        // The article title appears once the news list has loaded. The test then waits for
        // ArticlesFragment to add its child fragments before it uses the menu.
        waitFor(() -> find(content().requireView(), title) != null);
        click(content().requireView(), title);
        waitFor(() -> content() instanceof ArticlesFragment && !content().getChildFragmentManager().getFragments().isEmpty());
        menu(R.id.action_comment);
        // Logged out, the comment action only shows this toast.
        assertEquals("Please log in to write a comment.", ShadowToast.getTextOfLatestToast());

        // The login goes through the repository directly, without the dialog.
        repo().login(EMAIL, PASSWORD);
        waitFor(() -> repo().isAuthorised());
        menu(R.id.action_comment);
        View form = content().requireView();
        assertTrue(content() instanceof CommentFragment);
        // nanoTime keeps the text unique, so the server's list ends with this run's comment even
        // after earlier runs. The ampersand, percent, hash and plus signs check that the text
        // arrives unchanged.
        String text = "Night shifts & rest: 100% agreed #" + System.nanoTime();
        ((EditText) form.findViewById(R.id.fragment_comment_title)).setText("Ward + rounds");
        ((EditText) form.findViewById(R.id.fragment_comment_text)).setText(text);
        click(form, "Send");
        waitFor(() -> content() instanceof ArticlesFragment);
        assertEquals("Your comment has been published.", ShadowToast.getTextOfLatestToast());
        String received;
        // The server returns the stored comments for news-101; the last line is expected to read
        // login;title;text.
        try (InputStream in = new URL(Server.SERVER + "/comments?id=news-101").openStream()) {
            received = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(received, received.endsWith(EMAIL + ";Ward + rounds;" + text));
    }

    @Test
    public void failedRequestsEndTheProgressAndCommentRefusalsAreTold() {
        startApp();
        View form = openLogin();
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the login cannot be sent. The enabled fields show that the form
        // has left its progress state.
        shadowOf(network).setActiveNetworkInfo(null);
        submit(form, EMAIL, PASSWORD);
        assertTrue(form.findViewById(R.id.fragment_login_username).isEnabled());
        assertTrue(form.findViewById(R.id.fragment_login_forgot_password).isEnabled());
        shadowOf(network).setActiveNetworkInfo(online);

        // The wrong password makes news-101 answer with a failed result. news-999 ends in onError.
        // Waiting for each answer in turn fixes their order in got.
        repo().setLogin(EMAIL);
        repo().setPassword("wrong");
        List<String> got = new ArrayList<>();
        RequestCallback<SimpleResult> callback = new RequestCallback<SimpleResult>() {
            @Override
            public void onResult(SimpleResult result) {
                got.add(result.isSuccess + " " + result.message);
            }

            @Override
            public void onError() {
                got.add("error");
            }
        };
        Server server = new Server(activity);
        server.postComment(null, "news-101", "Title", "Text", callback);
        waitFor(() -> got.size() == 1);
        server.postComment(null, "news-999", "Title", "Text", callback);
        waitFor(() -> got.size() == 2);
        assertEquals(List.of("false Wrong password.", "error"), got);
    }

    @Test
    public void valuesAreEncryptedWithTheKeystoreKeyAndDecryptedBack() {
        Context app = RuntimeEnvironment.getApplication();
        // The encrypted string differs from the plain one; the byte array overloads below must
        // round-trip the same way.
        String encrypted = new KeyValueEncryptor(app).encrypt(PASSWORD);
        assertNotEquals(PASSWORD, encrypted);
        // a later instance, as after a new start, finds the same key pair
        assertEquals(PASSWORD, new KeyValueEncryptor(app).decrypt(encrypted));
        byte[] bytes = EMAIL.getBytes(StandardCharsets.UTF_8);
        assertEquals(EMAIL, new String(new KeyValueEncryptor(app).decrypt(new KeyValueEncryptor(app).encrypt(bytes)),
                StandardCharsets.UTF_8));
    }

    @Test
    public void plainCredentialsOfAnOlderVersionMoveToTheEncryptedStoreOnce() {
        // The plain values sit under username and password in the default preferences. Removing
        // KEY_VERSION makes init move them into the encrypted store and delete them there.
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences legacy = PreferenceManager.getDefaultSharedPreferences(app);
        legacy.edit().putString("username", EMAIL).putString("password", PASSWORD).apply();
        prefs().edit().remove(LoginRepository.KEY_VERSION).apply();
        LoginRepository.init(app);
        assertEquals(EMAIL, repo().getLogin());
        assertEquals(PASSWORD, repo().getPassword());
        assertFalse(legacy.contains("username") || legacy.contains("password"));

        // applied once: a later start leaves what it finds
        legacy.edit().putString("username", "other@example.org").apply();
        // KEY_VERSION is now set, so init skips the move and ignores the new legacy username.
        LoginRepository.init(app);
        assertEquals(EMAIL, repo().getLogin());
        // a blank old value does not count as a login
        legacy.edit().putString("username", "").putString("password", "").apply();
        // With KEY_VERSION removed again the move runs, but the blank values leave no login and no
        // authorisation.
        prefs().edit().remove(LoginRepository.KEY_VERSION).apply();
        LoginRepository.init(app);
        assertNull(repo().getLogin());
        assertFalse(repo().isAuthorised());
    }

    private static ILoginRepository repo() {
        return LoginRepository.getInstance();
    }

    /**
     * This is the file LoginRepository writes its encrypted values to. It is not the default
     * preferences that the legacy credentials use.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LoginRepository.PREFS_FILE, Context.MODE_PRIVATE);
    }

    /** The drawer's login entry; returns the form of the login dialog. */
    private View openLogin() {
        // The home button opens the drawer, whose list holds the Login entry.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        click(activity.findViewById(R.id.sidesheet_recycler), "Login");
        return activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG).requireView();
    }

    /** Fills the form and sends it with the keyboard's action key, which reaches the field as Enter. */
    private static void submit(View form, String email, String password) {
        ((EditText) form.findViewById(R.id.fragment_login_username)).setText(email);
        // Before the action the field gets focus in a focused window, as it has when a keyboard
        // sends the action.
        EditText field = form.findViewById(R.id.fragment_login_password);
        field.setText(password);
        field.requestFocus();
        field.getViewRootImpl().windowFocusChanged(true);
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        // idle runs the posted work. Waiting until the progress is false lets callers check the
        // outcome at once.
        idle();
        waitFor(() -> !repo().getLoginProgress().getValue());
    }

    /**
     * The toolbar action is performed by its id, then the looper runs so that any fragment
     * transaction completes.
     */
    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }
}
