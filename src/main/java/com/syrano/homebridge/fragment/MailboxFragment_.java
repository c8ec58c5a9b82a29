/*
 * Subclass of MailboxFragment that fills its fields before and after the view is created. In
 * onCreate, before super.onCreate runs, it copies the builder's arguments into mailAccountIdExtra,
 * folderCodeExtra, folderIdExtra and isStarredExtra. It also gets emailActionsTask and
 * playSoundTask for the activity and restores isInActionMode. Once the view exists it looks up the
 * list, the empty view and the swipe-refresh layout and calls afterViews, and onDestroyView clears
 * them. FragmentBuilder_ writes the arguments under the same keys that the injection reads.
 */
package com.syrano.homebridge.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.components.CustomSwipeRefreshLayout;
import com.syrano.homebridge.execution.EmailActionsTask_;
import com.syrano.homebridge.execution.PlaySoundTask_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MailboxFragment_
    extends MailboxFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys; each one equals the string used by the builder setters and by
     * injectFragmentArguments_.
     */
    public static final String FOLDER_CODE_EXTRA_ARG = "folderCodeExtra";
    public static final String FOLDER_ID_EXTRA_ARG = "folderIdExtra";
    public static final String IS_STARRED_EXTRA_ARG = "isStarredExtra";
    public static final String MAIL_ACCOUNT_ID_EXTRA_ARG = "mailAccountIdExtra";
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Injection runs first, so the fields are set before super.onCreate. The task instances
        // use getActivity, which is already attached by onCreate.
        injectFragmentArguments_();
        emailActionsTask = EmailActionsTask_.getInstance_(getActivity());
        playSoundTask = PlaySoundTask_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present in the bundle overwrite a field; absent keys leave the field's
        // declared default, and a fragment built without arguments keeps all four defaults.
        if (args_!= null) {
            if (args_.containsKey("mailAccountIdExtra")) {
                // The ids and the starred flag travel as Serializable, so a null Long or Boolean
                // can be passed. folderCodeExtra uses getInt, which matches its builder setter
                // taking a primitive int.
                mailAccountIdExtra = ((Long) args_.getSerializable("mailAccountIdExtra"));
            }
            if (args_.containsKey("folderCodeExtra")) {
                folderCodeExtra = args_.getInt("folderCodeExtra");
            }
            if (args_.containsKey("folderIdExtra")) {
                folderIdExtra = ((Long) args_.getSerializable("folderIdExtra"));
            }
            if (args_.containsKey("isStarredExtra")) {
                isStarredExtra = ((Boolean) args_.getSerializable("isStarredExtra"));
            }
        }
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no saved state, and isInActionMode keeps its default.
        if (savedInstanceState == null) {
            return ;
        }
        // Pairs with onSaveInstanceState, which writes the same key after the superclass has saved
        // its own state.
        isInActionMode = savedInstanceState.getBoolean("isInActionMode");
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as in the other fragments: init_ registers this fragment on its own
        // notifier, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_mailbox, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        emptyView = null;
        swipeRefreshLayout = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isInActionMode", isInActionMode);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.email_list));
        // The empty view is looked up by the platform id android.R.id.empty, not by an app id.
        emptyView = ((TextView) hasViews.internalFindViewById(android.R.id.empty));
        swipeRefreshLayout = ((CustomSwipeRefreshLayout) hasViews.internalFindViewById(R.id.listSwipeRefresh));
        // afterViews runs only after all three lookups, so it can use these fields.
        afterViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MailboxFragment>
    {


        @Override
        public MailboxFragment build() {
            MailboxFragment_ fragment_ = new MailboxFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ folderCodeExtra(int folderCodeExtra) {
            args.putInt("folderCodeExtra", folderCodeExtra);
            return this;
        }

        /**
         * Setters return the builder for chaining, for example
         * builder().mailAccountIdExtra(1L).folderCodeExtra(2).build().
         */
        public FragmentBuilder_ folderIdExtra(Long folderIdExtra) {
            args.putSerializable("folderIdExtra", folderIdExtra);
            return this;
        }

        public FragmentBuilder_ isStarredExtra(Boolean isStarredExtra) {
            args.putSerializable("isStarredExtra", isStarredExtra);
            return this;
        }

        public FragmentBuilder_ mailAccountIdExtra(Long mailAccountIdExtra) {
            args.putSerializable("mailAccountIdExtra", mailAccountIdExtra);
            return this;
        }

    }

}
