/*
 * Supplies the view lifecycle for InviteContactsFragment: it inflates the contact list layout,
 * binds the list, the empty text and both buttons by id once the view exists, and then calls
 * afterViews. Binding goes through a view-change notifier that is registered in onCreate and fired
 * from onViewCreated. onDestroyView clears every bound reference. Instances are made through the
 * nested builder, which attaches the collected arguments.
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

public final class InviteContactsFragment_ extends InviteContactsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static InviteContactsFragment_.FragmentBuilder_ builder() {
        return new InviteContactsFragment_.FragmentBuilder_();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            // Null outside the span between onCreateView and onDestroyView.
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier sets a shared current notifier, so init_ must run inside this swap for
        // its registration to reach this instance's notifier and not another fragment's.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.invite_contacts_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the superclass call, so this fragment keeps no destroyed views alive
        // between onDestroyView and a new onCreateView.
        contentView_ = null;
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
        // All four fields must be bound first, because afterViews sets listeners on the buttons
        // and the list right away.
        afterViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored contentView_, so the lookups in onViewChanged can
        // find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InviteContactsFragment_.FragmentBuilder_, InviteContactsFragment>
    {


        @Override
        public InviteContactsFragment build() {
            // Returns the subclass rather than the base class, because only the subclass performs
            // the view binding.
            InviteContactsFragment_ fragment_ = new InviteContactsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
