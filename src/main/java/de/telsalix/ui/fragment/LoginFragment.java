/*
 * Runs a dialog for signing in, resetting a password, opening registration and signing out, all
 * backed by the singleton login repository. User actions call the repository, and results return
 * through the ILoginListener callbacks, which are registered only while the view exists. Login and
 * reset progress are combined into one observable flag that disables the inputs while either
 * request runs. Visibility and input type are rebuilt from the repository's authorised state after
 * view creation, each login result and logout. On a successful login the dialog closes and
 * notifies the parent fragment, but only when that parent implements OnAuthorizedListener.
 */
package de.telsalix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;

import de.telsalix.R;
import de.telsalix.db.ILoginListener;
import de.telsalix.db.ILoginRepository;
import de.telsalix.db.LoginRepository;
import de.telsalix.ui.activity.RegistrationActivity;
import de.telsalix.utils.ExtensionsKt;
import de.telsalix.utils.ViewUtils;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class LoginFragment extends BaseDialogFragment implements ILoginListener {

    /**
     * Tag under which show adds the dialog to the fragment manager.
     */
    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * A shared singleton, so each addListener must be paired with removeListener, which happens in
     * onViewCreated and onDestroyView.
     */
    private ILoginRepository mLoginRepo = LoginRepository.getInstance();

    private TextView mErrorMessageView;

    private TextInputLayout mEmailInputLayout;

    private EditText mEmailInputView;

    private TextInputLayout mPasswordInputLayout;

    private EditText mPasswordInputView;

    private View mForgetPasswordButton;

    private View mRegisterButton;

    private View mLogoutButton;

    private OnAuthorizedListener mListener;

    /**
     * Sends the trimmed email text to the repository; the outcome arrives in
     * onPasswordResetResult.
     */
    private View.OnClickListener mResetPasswordClickListener = view -> {
        String userName = getEmailInput();
        mLoginRepo.resetPassword(userName);
    };

    private View.OnClickListener mRegisterClickListener = view -> {
        RegistrationActivity.show(requireContext());
    };

    /**
     * Clears the repository's login state, then switches the views back to the logged-out layout.
     */
    private View.OnClickListener mLogoutClickListener = view -> {
        mLoginRepo.clear();
        updateViewsVisibilityAccordingLoginState();
    };

    /**
     * Once an error is shown, editing either field clears the message and both field error
     * markers; when no error is shown, nothing is done.
     */
    private TextWatcher mInputsTextWatcher = new ViewUtils.TextWatcherBase() {
        @Override
        public void afterTextChanged(Editable s) {
            if (isErrorTriggered()) {
                setError(null, mEmailInputLayout, mPasswordInputLayout);
            }
        }
    };

    public static void show(@NonNull FragmentManager fragmentManager) {
        LoginFragment fragment = new LoginFragment();
        fragment.show(fragmentManager, TAG);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is taken only from a parent fragment. When the dialog is shown from an
        // activity's fragment manager, mListener stays null and a successful login neither
        // dismisses nor notifies.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof OnAuthorizedListener) {
            mListener = (OnAuthorizedListener) parentFragment;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.LoginDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mErrorMessageView = view.findViewById(R.id.fragment_login_error_message);

        ImageView topIconView = view.findViewById(R.id.fragment_login_top_icon);
        Glide.with(requireContext())
                .load(ContextCompat.getDrawable(requireContext(), R.drawable.ic_login_top))
                .apply(RequestOptions.circleCropTransform())
                .into(topIconView);

        mEmailInputLayout = view.findViewById(R.id.fragment_login_username_input_Layout);
        mEmailInputView = view.findViewById(R.id.fragment_login_username);
        mEmailInputView.addTextChangedListener(mInputsTextWatcher);

        mPasswordInputLayout = view.findViewById(R.id.fragment_login_password_input_Layout);
        mPasswordInputView = view.findViewById(R.id.fragment_login_password);
        mPasswordInputView.addTextChangedListener(mInputsTextWatcher);
        // Reacts only to ACTION_DOWN so that the matching key-up does not start a second login,
        // and returns true to consume Enter.
        mPasswordInputView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                login();
                return true;
            }
            return false;
        });

        mForgetPasswordButton = view.findViewById(R.id.fragment_login_forgot_password);
        mForgetPasswordButton.setOnClickListener(mResetPasswordClickListener);

        mRegisterButton = view.findViewById(R.id.fragment_login_forgot_register);
        mRegisterButton.setOnClickListener(mRegisterClickListener);

        View cancelButton = view.findViewById(R.id.fragment_login_cancel);
        cancelButton.setOnClickListener(v -> dismiss());

        mLogoutButton = view.findViewById(R.id.fragment_login_logout);
        mLogoutButton.setOnClickListener(mLogoutClickListener);

        // Also after recreation, since neither the visibilities nor the input type are restored.
        updateViewsVisibilityAccordingLoginState();

        mLoginRepo.addListener(this);

        // The flag is true while either request runs; login true and reset false give true, which
        // disables the inputs. It is observed with the view's lifecycle owner, so observation ends
        // with the view.
        ExtensionsKt.combineAndCompute(mLoginRepo.getLoginProgress(), mLoginRepo.getResetPasswordProgress(),
                        (loginProgress, passwordResetProgress) -> loginProgress || passwordResetProgress)
                .observe(getViewLifecycleOwner(), inProgress -> enableItems(!inProgress));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops callbacks once the views they update are gone.
        mLoginRepo.removeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Login", null);
    }

    @Override
    public void onLoginResult(boolean success, String msg) {
        // On success the password field is cleared and the repository's message is shown as a
        // toast. Dismissal and onAuthorized happen only when a parent listener exists.
        if (success) {
            mPasswordInputView.setText(null);
            Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
            if (mListener != null) {
                dismiss();
                mListener.onAuthorized();
            }
        } else {
            // On failure the repository state is cleared, and both fields are marked under the
            // shared message.
            mLoginRepo.clear();
            setError(msg, mEmailInputLayout, mPasswordInputLayout);
        }
        // Runs on both paths, so success switches to the logged-in layout and failure keeps the
        // login form.
        updateViewsVisibilityAccordingLoginState();
    }


    @Override
    public void onPasswordResetResult(boolean success, String msg) {
        if (success) {
            Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // Only the email field is marked, since the reset request uses nothing else.
            setError(msg, mEmailInputLayout);
        }
        enableItems(true);
    }

    /**
     * When disabling, focus is also dropped from the fields. The clear-text end icons are shown
     * only when the fields are enabled and their text is non-empty, so a field holding only spaces
     * gets no icon.
     */
    private void enableItems(boolean enable) {
        mEmailInputView.setEnabled(enable);
        mPasswordInputView.setEnabled(enable);
        if (!enable) {
            mEmailInputLayout.clearFocus();
            mPasswordInputView.clearFocus();
        }
        mForgetPasswordButton.setEnabled(enable);
        mRegisterButton.setEnabled(enable);
        mEmailInputLayout.setEndIconVisible(enable && !TextUtils.isEmpty(getEmailInput()));
        mPasswordInputLayout.setEndIconVisible(enable && !TextUtils.isEmpty(getPasswordInput()));
        mLogoutButton.setEnabled(enable);
    }

    private void login() {
        // The keyboard is hidden for both fields' windows before the request; a null
        // InputMethodManager just skips this step.
        InputMethodManager imm = (InputMethodManager) getSupportActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEmailInputView.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mPasswordInputView.getWindowToken(), 0);
        }
        mLoginRepo.login(getEmailInput(), getPasswordInput());
    }

    private String getEmailInput() {
        return getInput(mEmailInputView);
    }

    private String getPasswordInput() {
        return getInput(mPasswordInputView);
    }

    private String getInput(@NonNull EditText editText) {
        return editText.getText().toString().trim();
    }


    /**
     * A null or empty message hides the error view and clears each layout's error. A non-empty one
     * shows it and gives each layout a single-space error, which turns on the error styling
     * without repeating the text. Varargs lets callers mark one field or both.
     */
    private void setError(String message, TextInputLayout ... inputLayouts) {
        mErrorMessageView.setText(message);
        boolean errorTriggered = isErrorTriggered();
        mErrorMessageView.setVisibility(errorTriggered ? View.VISIBLE : View.GONE);
        for (TextInputLayout inputLayout : inputLayouts) {
            inputLayout.setError(errorTriggered ? " " : null);
        }
    }

    /**
     * The error state is the message view's text itself, so setError and the text watcher both
     * read it from there.
     */
    private boolean isErrorTriggered() {
        return !TextUtils.isEmpty(mErrorMessageView.getText());
    }

    /**
     * When authorised, the email field shows the stored login and cannot be edited: its layout is
     * disabled, it has no end icon and TYPE_NULL blocks input. Password, forgot-password and
     * register are hidden and logout is shown. Otherwise the form is restored with an
     * email-address keyboard and a clear-text icon.
     */
    private void updateViewsVisibilityAccordingLoginState() {
        if (mLoginRepo.isAuthorised()) {
            mEmailInputView.setText(mLoginRepo.getLogin());
            mEmailInputLayout.setEnabled(false);
            mEmailInputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
            mEmailInputView.setInputType(InputType.TYPE_NULL);
            mPasswordInputLayout.setVisibility(View.GONE);
            mForgetPasswordButton.setVisibility(View.GONE);
            mRegisterButton.setVisibility(View.GONE);
            mLogoutButton.setVisibility(View.VISIBLE);
        } else {
            mEmailInputLayout.setEnabled(true);
            mEmailInputLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
            mEmailInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mPasswordInputLayout.setVisibility(View.VISIBLE);
            mForgetPasswordButton.setVisibility(View.VISIBLE);
            mRegisterButton.setVisibility(View.VISIBLE);
            mLogoutButton.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by a parent fragment to learn of a successful login; it is called right after
     * the dialog is dismissed.
     */
    public interface OnAuthorizedListener {

        void onAuthorized();

    }

}
