/*
 * Builds a form in code with user name and password fields, a send button and a red error line. A
 * tap checks that both fields are filled, then runs send off the UI thread; only when send
 * succeeds is the pair written to the credential store for the module's account, so a refused pair
 * is never kept. Success sets RESULT_OK and finishes, which makes MainActivity reload the account
 * screen; any failure leaves the activity open with the exception's message in the error line.
 * Subclasses change the button label and what send does.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videos.musicales.de.tom.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.BaseTask;
import com.wellaren.util.ErrorLogger;

/**
 * Signs in to the forum module in ARG_MODULE_ID with a user name and a password. A pair that the
 * forum takes is stored and the activity returns RESULT_OK; otherwise the reason shows.
 */
public class ForumSignInActivity extends AppCompatActivity {

    protected ApplicationContext context;
    protected long moduleId;
    private EditText userName;
    private EditText password;
    private TextView error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        userName = new EditText(this);
        // The framework ids let the views be found by id, as the tests do with text1, text2,
        // button1 and message.
        userName.setId(android.R.id.text1);
        userName.setHint(R.string.user_name);
        password = new EditText(this);
        password.setId(android.R.id.text2);
        password.setHint(R.string.password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        // A subclass hook, so sign-up reuses the whole form under its own label.
        send.setText(getSendLabelId());
        error = new TextView(this);
        error.setId(android.R.id.message);
        error.setTextColor(Color.RED);
        form.addView(userName);
        form.addView(password);
        form.addView(send);
        form.addView(error);
        setContentView(form);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on the UI thread and captured as finals, because the background task must
                // not touch the views.
                final String name = userName.getText().toString();
                final String pass = password.getText().toString();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
                    // An empty field is refused here, before any request is made.
                    error.setText(R.string.empty_fields);
                } else {
                    new BaseTask() {
                        @Override
                        protected Object doInBackground() {
                            try {
                                send(name, pass);
                                ForumAccount account = context.forumManager.getAccount(moduleId);
                                // Stored only after send returned without throwing; keys follow
                                // the account's moduleId.
                                context.credentialStore.setUserName(account, name);
                                context.credentialStore.setPassword(account, pass);
                                return null;
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                                return String.valueOf(ex.getMessage());
                            }
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            // A null result is the success signal; any failure returns the message
                            // string instead.
                            if (result == null) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                error.setText((String) result);
                            }
                        }
                    }.execute();
                }
            }
        });
    }

    protected int getSendLabelId() {
        return R.string.sign_in;
    }

    /**
     * Signs in with the pair; runs off the UI thread and throws the forum's refusal.
     */
    protected void send(String userName, String password) throws Exception {
        // The manager's credentials are set first because signIn reads them from there; a refused
        // sign-in clears them again.
        context.forumManager.setCredentials(userName, password);
        context.forumManager.signIn(moduleId);
    }
}
