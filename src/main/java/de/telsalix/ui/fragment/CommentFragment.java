/*
 * Collects a title and text for a comment on one article and posts them to the server. The article
 * id arrives through getInstance's arguments and is read in onActivityCreated, where the submit
 * button is also wired up. Each click re-enables the shared callback and calls postComment with
 * the progress view, and onPause disables it again. The server's message is shown as a toast, and
 * the screen closes only on success.
 */
package de.telsalix.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import de.telsalix.R;
import de.telsalix.server.response.SimpleResult;
import de.telsalix.utils.RequestCallback;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

/**
 * Allows the user to send a comment related to some article.
 *
 */
public class CommentFragment extends BaseFragment {

    public static final String TAG = CommentFragment.class.getSimpleName();

    private static final String EXTRA_ARTICLE_ID = "EXTRA_ARTICLE_ID";

    /**
     * Keeps the empty string when the fragment has no arguments bundle; onStart logs it, and runs
     * after onActivityCreated has read the argument.
     */
    private String mArticleId = "";

    public static CommentFragment getInstance(String articleId) {
        final CommentFragment fragment = new CommentFragment();
        final Bundle args = new Bundle();
        args.putString(EXTRA_ARTICLE_ID, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    public CommentFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        (getView().findViewById(R.id.fragment_comment_button)).setOnClickListener(mCommentClickListener);
        final Bundle args = getArguments();
        if (args != null) {
            mArticleId = args.getString(EXTRA_ARTICLE_ID);
        }
        getActionBarController().setTitle(R.string.comment_article);
    }

    @Override
    public void onPause() {
        mSubmitCommentCallback.isEnabled = false;
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Comment", "Article id: " + mArticleId);
    }

    private RequestCallback<SimpleResult> mSubmitCommentCallback = new RequestCallback<SimpleResult>() {
        @Override
        public void onResult(final SimpleResult result) {
            Log.d(TAG, String.format("Received post comment response with status = %s, message = %s", result.isSuccess, result.message));
            Toast.makeText(getSupportActivity(), result.message, Toast.LENGTH_SHORT).show();
            // A failed post keeps the screen open with the typed text, so the user can try again.
            if (result.isSuccess) {
                getSupportActivity().getSupportFragmentManager().popBackStack();
            }
        }
    };

    private View.OnClickListener mCommentClickListener = v -> {
        // Set before every post because onPause clears it; the fields are read at click time, so
        // the text sent is whatever is typed at that moment.
        mSubmitCommentCallback.isEnabled = true;
        final EditText comment = getView().findViewById(R.id.fragment_comment_text);
        final EditText title = getView().findViewById(R.id.fragment_comment_title);
        final View progressBar = getView().findViewById(android.R.id.progress);
        getServer().postComment(progressBar, mArticleId, title.getText().toString(), comment.getText().toString(), mSubmitCommentCallback);
    };
}
