/*
 * Shows one forum module's account screen as two cards. One card holds the user's header and
 * account actions such as sign in, sign up, messages, conversations, profile and sign out; the
 * other holds forum links to people and statistics. onActivityCreated reads the module id, looks
 * up the ForumAccount, hides both cards and starts LoadCardsTask. That task loads the forum config
 * and signs in on a background thread if needed, then rebuilds both cards from the account's
 * current state and fades out the progress bar. The same task runs again from the refresh menu
 * item, after an activity result with request code 111, and after sign-out outside MainActivity.
 * Clicks on items and search submits open forum activities, each given the module id as
 * ARG_MODULE_ID.
 */
package com.wellaren.fragment.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.BaseTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.videos.musicales.de.tom.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for a single forum module; it also listens to its own action bar search view, so query
 * submits and closes arrive in the methods below.
 */
public final class ForumAccountFragment extends BaseFragment
        implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener {

    /**
     * Application object holding forumManager, configManager and credentialStore; assigned in
     * onCreate and read by every inner class, so nothing here may run before onCreate.
     */
    protected ApplicationContext context;
    /**
     * Module id read from the ARG_MODULE_ID argument; passed to every forum manager call and to
     * every activity this fragment opens.
     */
    protected long moduleId;
    /**
     * Search menu item; stays null until onCreateOptionsMenu finds it, and is collapsed after each
     * submitted query.
     */
    protected MenuItem searchItem = null;
    private CardViewNative accountCard;
    private CardViewNative optionsCard;
    private SearchView searchView;
    /**
     * Account for moduleId, shared by the load task and both cards; the cards read its signed-in
     * state and config when they are built, so they show whatever state it had when the load
     * finished.
     */
    private ForumAccount account;

    /**
     * Latest load task; the refresh menu checks its state so a second load is not started while
     * one is running.
     */
    private LoadCardsTask loadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu is not called and the search and refresh
        // items never appear.
        setHasOptionsMenu(true);

        // The cast requires the application object to be an ApplicationContext; any other type
        // throws ClassCastException here.
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen from the theme's primary background: exactly "DARK" picks the dark
        // layout and any other value picks the light one. Inflating with a null parent means the
        // container's layout params are not applied to the root.
        return context.configManager.theme.PrimaryBgColor.equals("DARK") ? inflater.inflate(R.layout.forum_account_dark, null) : inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() must be non-null here; if the ARG_MODULE_ID key is absent, getLong
        // returns 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        // Looked up before the task starts because loadAccount and both card builders dereference
        // account.
        account = context.forumManager.getAccount(moduleId);

        // The cards are looked up in the activity's view tree rather than the fragment's own view,
        // so these ids must be unique within the activity layout.
        accountCard = getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until onPostExecute fills them, so no empty card shows while
        // loading.
        accountCard.setVisibility(View.GONE);
        optionsCard = getActivity().findViewById(R.id.card_forum);
        optionsCard.setVisibility(View.GONE);

        // The load runs on every activity creation, so a recreated fragment always reloads its
        // cards.
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        // Any exception during menu setup, such as a null account, is logged and leaves the items
        // as they were inflated.
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search is shown when guests may search or the user is signed in, and then only
            // inside MainActivity; in every other case it is hidden and the icons keep their
            // inflated look.
            if (account.isGuestSearchEnabled() || account.isSignedIn()) {
                if ((getActivity() instanceof MainActivity)) {
                    searchItem.setVisible(true);

                    searchView = (SearchView) searchItem.getActionView();
                    // This inner try lets a failure while configuring the search view still leave
                    // the icon tinting below to run.
                    try {
                        searchView.setIconifiedByDefault(true);
                        searchView.setQueryHint(getString(R.string.search_hint));

                        SearchManager searchManager = (SearchManager) context
                                .getSystemService(Context.SEARCH_SERVICE);

                        if (searchManager != null) {
                            // The searchable configuration comes from the host activity's
                            // component; a null SearchManager skips this step.
                            SearchableInfo info = searchManager
                                    .getSearchableInfo(getActivity()
                                            .getComponentName());
                            searchView.setSearchableInfo(info);
                        }

                        searchView.setOnQueryTextListener(this);
                        searchView.setOnCloseListener(this);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }

                    // The contrast colour of the action bar background picks the icon set: a WHITE
                    // result gives white icons, any other result gives black. A malformed colour
                    // string makes parseColor throw, which the outer catch logs.
                    int bestTextColorForActionBar = ColorUtils.getContrastColor(
                            Color.parseColor(context.configManager.theme.ActionBarBgColor));
                    if (bestTextColorForActionBar == Color.WHITE) {
                        refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                        searchItem.setIcon(R.drawable.ic_search_white_24dp);
                    } else {
                        refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                        searchItem.setIcon(R.drawable.ic_search_black_24dp);
                    }
                } else {
                    searchItem.setVisible(false);
                }
            } else {
                searchItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only if none exists or the previous one has FINISHED; a
                // refresh tap during a running load is ignored.
                if (loadTask == null || loadTask.state == BaseTask.TaskState.FINISHED) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
                break;
        }
        // The super result is returned even after handling refresh, so this method does not itself
        // mark the event as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 reloads the cards; results with any other code are ignored here.
        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    @Override
    public final boolean onClose() {
        // Returning false lets the SearchView carry out its default close behaviour.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Opens the search screen with the module id and the raw query text.
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        // Collapsing turns the search back into its icon; returning true marks the submit as
        // handled, so the SearchView's own searchable intent is not sent.
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Nothing happens per keystroke; false leaves suggestion handling to the SearchView.
        return false;
    }

    /**
     * Background loader that makes sure the account has its config and user, then rebuilds both
     * cards on the UI thread.
     */
    private final class LoadCardsTask extends BaseTask {

        @Override
        protected final Object doInBackground() {
            return loadAccount();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The task can finish after the fragment is detached, and then getString and
            // getActivity inside the card builders would fail, so nothing is built in that case.
            if (isAdded()) {
                // The cards are built even when loadAccount returned false, because onPostExecute
                // ignores result; they then reflect whatever state the account holds.
                AccountCard card = new AccountCard(context);
                card.init();
                // The first load attaches a card to the view; later loads replace the existing
                // card in the same view.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(card);
                } else {
                    accountCard.replaceCard(card);
                }
                accountCard.setVisibility(View.VISIBLE);

                OptionsCard forumCard = new OptionsCard(context);
                forumCard.init();
                if (optionsCard.getCard() == null) {
                    optionsCard.setCard(forumCard);
                } else {
                    optionsCard.replaceCard(forumCard);
                }
                optionsCard.setVisibility(View.VISIBLE);
                try {
                    // getView is null once the fragment's view is destroyed. FadeOutListener sets
                    // the bar to GONE when the fade ends, so it does not stay on screen
                    // afterwards.
                    if (getView() != null) {
                        ProgressBar progressBar = getView().findViewById(R.id.progress);
                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        fadeOut.setAnimationListener(new FadeOutListener(progressBar));
                        progressBar.startAnimation(fadeOut);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        /**
         * Loads the config only when it is missing, and attempts sign-in only when there is no
         * user. Stored credentials are passed to the forum manager only if it has none already.
         * Any exception is logged and gives false; otherwise the result is true.
         */
        private Boolean loadAccount() {
            try {
                if (account.config == null) {
                    context.forumManager.loadConfig(moduleId);
                }

                if (account.user == null) {
                    if (!context.forumManager.hasCredentials()) {
                        // After a sign-out from this screen the store holds null for both values,
                        // and those nulls are passed on unchanged.
                        String username = context.credentialStore.getUserName(account);
                        String password = context.credentialStore.getPassword(account);
                        context.forumManager.setCredentials(username, password);
                    }
                    // The cards built afterwards only check account.isSignedIn(), so the outcome
                    // of this call shows up only through the account's state.
                    context.forumManager.signIn(moduleId);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }

            return true;
        }

        @Override
        protected final void onPreExecute() {
            try {
                // If getView is null the exception is logged and loading goes on without the
                // progress bar shown.
                getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Card of account actions; its header and rows are taken from the account when init() runs in
     * onPostExecute, so a new card must be built to show any sign-in change.
     */
    public final class AccountCard extends CardWithList {

        private List<CardWithList.ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            AccountHeaderCard header = new AccountHeaderCard(mContext);
            // The username and avatar appear only when signed in with a non-empty username;
            // otherwise the generic title is used, imageUrl stays null and the header falls back
            // to the default avatar.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.mTitle = account.user.userName;
                header.imageUrl = account.user.avatarUrl;
            } else {
                header.mTitle = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            // Rows come in a fixed order: sign in and then sign up when signed out; messages,
            // conversations, profile and sign out when signed in. For example, a signed-in user
            // with messages off and conversations on gets conversations, profile and sign out.
            items = new ArrayList<CardWithList.ListObject>();

            if (!account.isSignedIn()) {
                AccountItem signIn = new AccountItem(this);
                signIn.label = getString(R.string.sign_in);
                signIn.tag = "SIGNIN";
                signIn.icon = R.drawable.ic_person_grey600_18dp;
                items.add(signIn);
            }

            if (!account.isSignedIn()) {
                // Sign up is listed only when the config is loaded and signUpEnabled is exactly
                // "1"; a null config, a null flag or any other value hides it.
                if (account.config != null && account.config.signUpEnabled != null
                        && account.config.signUpEnabled.equals("1")) {
                    AccountItem signUp = new AccountItem(this);
                    signUp.label = getString(R.string.sign_up);
                    signUp.tag = "SIGNUP";
                    signUp.icon = R.drawable.ic_person_grey600_18dp;
                    items.add(signUp);
                }
            }

            if (account.isSignedIn() && account.isMessageEnabled()) {
                AccountItem message = new AccountItem(this);
                message.label = getString(R.string.messages);
                message.tag = "MESSAGE";
                message.icon = R.drawable.ic_message_grey600_18dp;
                items.add(message);
            }

            if (account.isSignedIn() && account.isConversationEnabled()) {
                AccountItem conversation = new AccountItem(this);
                conversation.label = getString(R.string.conversations);
                conversation.tag = "CONVERSATION";
                conversation.icon = R.drawable.ic_message_grey600_18dp;
                items.add(conversation);
            }

            if (account.isSignedIn()) {
                AccountItem profile = new AccountItem(this);
                profile.label = getString(R.string.profile);
                profile.tag = "PROFILE";
                profile.icon = R.drawable.ic_account_circle_grey600_48dp;
                items.add(profile);
            }

            if (account.isSignedIn()) {
                AccountItem signOut = new AccountItem(this);
                signOut.label = getString(R.string.sign_out);
                signOut.tag = "SIGNOUT";
                signOut.icon = R.drawable.ic_person_grey600_18dp;
                items.add(signOut);
            }

            return items;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject item, View convertView) {
            // convertView is inflated from getChildLayoutId and must contain all three ids, or the
            // setText calls below throw NullPointerException.
            TextView row_label = convertView.findViewById(R.id.row_label);
            TextView row_value = convertView.findViewById(R.id.row_value);
            ImageView icon = convertView.findViewById(R.id.icon);

            // The icon must be a drawable resource id.
            AccountItem linkItem = (AccountItem) item;
            row_label.setText(linkItem.label);
            row_value.setText(linkItem.value);
            icon.setImageResource(linkItem.icon);

            // The same translucent blue tint (alpha 200 of 255) goes over every icon, whatever the
            // theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            // Uses the same "DARK" check as onCreateView, so the rows match the fragment's theme.
            return context.configManager.theme.PrimaryBgColor.equals("DARK")
                    ? R.layout.forum_account_cardwithlist_item_dark : R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Row model: label text, optional value text, a drawable id, and the tag that chooses the
         * action when clicked.
         */
        public final class AccountItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int icon;
            public String tag;

            public AccountItem(Card card) {
                super(card);
                // The click listener is attached in the constructor, so each row already carries
                // its dispatch before it is added to the list.
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject item) {
                        // Dispatch is by the tag string; an unmatched tag does nothing.
                        AccountItem linkItem = (AccountItem) item;
                        if (linkItem.tag.equals("MESSAGE")) {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (linkItem.tag.equals("CONVERSATION")) {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (linkItem.tag.equals("SETTINGS")) {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (linkItem.tag.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (linkItem.tag.equals("PROFILE")) {
                            // Signed-in state is checked again at click time because account.user
                            // may have been cleared since the card was built.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                getActivity().startActivity(intent);
                            }
                        } else if (linkItem.tag.equals("SIGNIN")) {
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Both sign-in and sign-up start through the activity, so their
                            // results, with codes 3 and 7, go to the activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (linkItem.tag.equals("SIGNUP")) {
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (linkItem.tag.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; the negative button only
                            // closes the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            // The user is cleared and the stored credentials are
                                            // erased before the background sign-out starts, so the
                                            // refresh that follows already sees a signed-out
                                            // account. The refresh does not wait for
                                            // ClearAccountTask.
                                            account.user = null;
                                            context.credentialStore.setUserName(account, null);
                                            context.credentialStore.setPassword(account, null);

                                            new ClearAccountTask().execute();
                                            // Inside MainActivity the host's refresh handles the
                                            // reload; any other host reloads this fragment's cards
                                            // directly.
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).refresh();
                                            } else {
                                                loadTask = new LoadCardsTask();
                                                loadTask.execute();
                                            }
                                        }

                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }

        /**
         * Card header with an avatar image and a theme-coloured title.
         */
        public final class AccountHeaderCard extends CardHeader {

            public String imageUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                // Every child view is null-checked, so a header layout without the icon or title
                // still sets up whatever it has.
                if (view != null) {
                    SimpleDraweeView imageTopbar = view.findViewById(R.id.card_header_ico);
                    if (imageTopbar != null) {
                        try {
                            // A null or empty URL shows the theme's default avatar resource;
                            // otherwise the URL is parsed and loaded. Passing the old controller
                            // lets Fresco reuse it, and autoplay is off so animated images are not
                            // played.
                            if (TextUtils.isEmpty(imageUrl)) {
                                if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
                                    imageTopbar.setController(Fresco.newDraweeControllerBuilder()
                                            .setOldController(imageTopbar.getController())
                                            .setAutoPlayAnimations(false)
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .build());
                                } else {
                                    imageTopbar.setController(Fresco.newDraweeControllerBuilder()
                                            .setOldController(imageTopbar.getController())
                                            .setAutoPlayAnimations(false)
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .build());
                                }
                            } else {
                                imageTopbar.setController(Fresco.newDraweeControllerBuilder()
                                        .setOldController(imageTopbar.getController())
                                        .setAutoPlayAnimations(false)
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
                                        .build());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                    TextView headerTextView = view.findViewById(R.id.card_header_title);
                    if (headerTextView != null) {
                        headerTextView.setText(mTitle);
                        if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
                            // Title colour follows the same "DARK" rule as the rest of the theme.
                            headerTextView.setTextColor(context.getResources().getColor(
                                    R.color.theme_dark_title));
                        } else {
                            headerTextView.setTextColor(context.getResources().getColor(
                                    R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Card of forum-wide links, built at the same point as AccountCard.
     */
    public final class OptionsCard extends CardWithList {

        private List<CardWithList.ListObject> items;

        public OptionsCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            OptionsHeaderCard header = new OptionsHeaderCard(mContext);
            // Fixed title that does not depend on the account.
            header.mTitle = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<CardWithList.ListObject>();

            // People is listed once the forum config is loaded, unless restricted;
            // guests only see it when the forum allows it
            if (account.config != null && !account.isRestricted()
                    && ((account.config.guestPeopleEnabled != null
                    && account.config.guestPeopleEnabled.equals("1")) || account.isSignedIn())) {
                OptionsItem people = new OptionsItem(this);
                people.label = getString(R.string.people);
                people.tag = "PEOPLE";
                people.icon = R.drawable.ic_group_grey600_48dp;
                items.add(people);
            }

            // Statistics is always listed and always comes last, for guests as well as signed-in
            // users.
            OptionsItem statistics = new OptionsItem(this);
            statistics.label = getString(R.string.statistics);
            statistics.tag = "STATISTICS";
            statistics.icon = R.drawable.ic_view_list_grey600_18dp;
            items.add(statistics);

            return items;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject item, View convertView) {
            TextView row_label = convertView.findViewById(R.id.row_label);
            TextView row_value = convertView.findViewById(R.id.row_value);
            ImageView icon = convertView.findViewById(R.id.icon);

            OptionsItem linkItem = (OptionsItem) item;
            row_label.setText(linkItem.label);
            row_value.setText(linkItem.value);
            icon.setImageResource(linkItem.icon);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            return context.configManager.theme.PrimaryBgColor.equals("DARK")
                    ? R.layout.forum_account_cardwithlist_item_dark : R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Row model matching AccountItem, but its click dispatch covers only forum links.
         */
        public final class OptionsItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int icon;
            public String tag;

            public OptionsItem(Card card) {
                super(card);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject item) {
                        // Only STATISTICS and PEOPLE open anything; any other tag is ignored.
                        OptionsItem linkItem = (OptionsItem) item;
                        if (linkItem.tag.equals("STATISTICS")) {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (linkItem.tag.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Header for the options card; it shares the layout with AccountHeaderCard but has no
         * default avatar.
         */
        public final class OptionsHeaderCard extends CardHeader {
            public String imageUrl;

            public OptionsHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView imageTopbar = view.findViewById(R.id.card_header_ico);
                    if (imageTopbar != null) {
                        try {
                            // initCardHeader never assigns imageUrl, so for this card the icon
                            // view is hidden and only the title shows.
                            if (TextUtils.isEmpty(imageUrl)) {
                                imageTopbar.setVisibility(View.GONE);
                            } else {
                                imageTopbar.setController(Fresco.newDraweeControllerBuilder()
                                        .setOldController(imageTopbar.getController())
                                        .setAutoPlayAnimations(false)
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
                                        .build());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                    TextView headerTextView = view.findViewById(R.id.card_header_title);
                    if (headerTextView != null) {
                        headerTextView.setText(mTitle);
                        if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
                            headerTextView.setTextColor(context.getResources().getColor(
                                    R.color.theme_dark_title));
                        } else {
                            headerTextView.setTextColor(context.getResources().getColor(
                                    R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Signs out on a background thread, then clears the username and password fields on the forum
     * manager.
     */
    private final class ClearAccountTask extends BaseTask {

        private boolean cleared;

        @Override
        protected final Object doInBackground() {
            // Both fields are nulled after signOut returns, whatever it returned.
            cleared = context.forumManager.signOut(moduleId);
            context.forumManager.userName = null;
            context.forumManager.password = null;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                isAdded();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Hides the progress bar when the fade-out finishes, so it stays gone instead of being left in
     * the animation's end state.
     */
    final class FadeOutListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
