/*
 * Subclass of InviteMsgContactsFragment that supplies the AndroidAnnotations view wiring. In
 * onCreate it installs its own OnViewChangedNotifier, with init_ registering this fragment on it,
 * and onViewCreated fires that notifier. onViewChanged then finds the four annotated views and
 * calls afterViews, and onDestroyView clears those views again. FragmentBuilder_ creates instances
 * of this subclass with any arguments already set.
 */
package com.syrano.homebridge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syrano.homebridge.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("unused")
public final class InviteMsgContactsFragment_
    extends InviteMsgContactsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A lookup before onCreateView or after onDestroyView returns null instead of searching a
        // missing view.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that registerOnViewChangedListener in init_ attaches
        // this fragment to its own notifier; the previous notifier is put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the superclass supplies no view, the layout named in @EFragment is inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.invite_contacts_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the view fields stops the fragment from holding on to the destroyed view
        // hierarchy while it sits on the back stack.
        contactListView = null;
        noContactView = null;
        cancelBtn = null;
        sendBtn = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        contactListView = ((ListView) hasViews.internalFindViewById(R.id.contact_list));
        noContactView = ((TextView) hasViews.internalFindViewById(R.id.empty_contact));
        cancelBtn = ((Button) hasViews.internalFindViewById(R.id.cancel));
        sendBtn = ((Button) hasViews.internalFindViewById(R.id.done));
        // afterViews runs on every view creation, so the adapter and loader wiring is redone each
        // time.
        afterViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, InviteMsgContactsFragment>
    {


        @Override
        public InviteMsgContactsFragment build() {
            InviteMsgContactsFragment_ fragment_ = new InviteMsgContactsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
