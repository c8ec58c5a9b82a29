/*
 * Wires the annotated ViewEmailFragment into the fragment lifecycle. onCreate injects the
 * preferences and the notification manager and registers for view notifications. onCreateView
 * keeps the inflated root so lookups can search it. onViewCreated then triggers onViewChanged,
 * which binds the four views and runs afterViews. onDestroyView drops those references, and
 * FragmentBuilder_ creates instances of this subclass.
 */
package com.syrano.homebridge.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobilePrefsFile_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewEmailFragment_
        extends ViewEmailFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        syranoPrefs = new SyranoMobilePrefsFile_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        notificationManager = (NotificationManager) this.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in around init_ so the listener registration inside
        // init_ goes to it, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run or after onDestroyView, because contentView_ is
        // unset then.
        return (T) ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_email_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment, binding the views after onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are cleared so the destroyed hierarchy is not kept alive by this
        // fragment.
        contentView_ = null;
        headerView = null;
        textView = null;
        webView = null;
        detailsView = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        headerView = hasViews.internalFindViewById(R.id.headerView);
        textView = hasViews.internalFindViewById(R.id.textView);
        webView = hasViews.internalFindViewById(R.id.webView);
        detailsView = hasViews.internalFindViewById(R.id.detailsView);
        // afterViews runs only after all four injected views have been assigned, because it
        // dereferences them.
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ViewEmailFragment> {

        @Override
        public ViewEmailFragment build() {
            // The subclass is instantiated so that the injection and lifecycle wiring above apply,
            // with the builder's arguments attached.
            ViewEmailFragment_ fragment_ = new ViewEmailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
