/*
 * Shows an email's header as a one-line summary that a tap expands into per-address From, To and
 * Cc lists plus a formatted date. The layout's views are bound into the public fields by the
 * subclass EmailDetailsView_, which then calls afterViews to install the tap toggle. setData must
 * run only after that binding, since it writes into those fields. It parses the address strings,
 * builds the summary text and appends one or two TextViews per address to the expanded groups.
 */
package com.syrano.homebridge.components;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.R;

import java.text.DateFormat;
import java.util.Date;

import javax.mail.internet.InternetAddress;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EViewGroup(R.layout.fragment_email_view_details)
public class EmailDetailsView extends RelativeLayout {
    private static final Logger LOGGER = LoggerFactory.getLogger(EmailDetailsView.class);

    /**
     * Bound from the layout by EmailDetailsView_.onViewChanged; each of these fields stays null
     * until that runs.
     */
    @ViewById(R.id.collapsedView)
    public RelativeLayout collapsedView;

    @ViewById(R.id.expandedView)
    public GridLayout expandedView;

    @ViewById(R.id.iconView)
    public ImageView iconView;

    @ViewById(R.id.toView)
    public TextView toView;

    @ViewById(R.id.fromViewExpanded)
    public LinearLayout fromViewExpanded;

    @ViewById(R.id.toViewExpanded)
    public LinearLayout toViewExpanded;

    @ViewById(R.id.ccViewExpanded)
    public LinearLayout ccViewExpanded;

    @ViewById(R.id.ccViewLabelExpanded)
    public TextView ccViewLabelExpanded;

    @ViewById(R.id.dateViewExpanded)
    public TextView dateViewExpanded;

    /**
     * Which of the two views the click handler last showed; false means the collapsed one, so the
     * first tap expands.
     */
    private boolean expanded = false;

    public EmailDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a grey personal-name line only when the address has a name (an empty name still gets a
     * line), then always a blue line with the bare address, both at 12 dip.
     */
    private void addViewsForAddress(InternetAddress address, ViewGroup group) {
        if (address.getPersonal() != null) {
            TextView view = new TextView(getContext());
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            view.setTextColor(Color.rgb(0xA0, 0xA8, 0xA8));
            view.setText(address.getPersonal());
            group.addView(view);
        }
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        view.setTextColor(Color.rgb(0x30, 0xB4, 0xE0));
        view.setText(address.getAddress());
        group.addView(view);
    }

    @AfterViews
    public void afterViews() {
        // Makes the whole view a tap target; each click swaps the icon and the visibility of the
        // collapsed and expanded views, then flips expanded so the next click reverses it.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    iconView.setImageResource(R.drawable.ic_navigation_expand);
                    expandedView.setVisibility(View.GONE);
                    collapsedView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setImageResource(R.drawable.ic_navigation_collapse);
                    expandedView.setVisibility(View.VISIBLE);
                    collapsedView.setVisibility(View.GONE);
                }
                expanded = !expanded;
            }
        });
    }

    /**
     * Parses each string as a comma-separated address list, with a null to or cc treated as empty.
     * Any exception, such as a malformed address, is logged and ends the method, leaving views
     * added so far in place. The groups are appended to and never cleared here.
     */
    public void setData(boolean sendMode, String fromStr, String to, String cc, Date date) {
        try {
            InternetAddress[] fromAddresses = InternetAddress.parse(fromStr);
            InternetAddress[] toAddresses = InternetAddress.parse(to != null ? to : "");
            InternetAddress[] ccAddresses = InternetAddress.parse(cc != null ? cc : "");

            int recipients = 0;

            // Outside send mode the summary is only the "me" string and no recipient count is
            // computed.
            String singleLineText = sendMode ? "" : getResources().getString(R.string.me);

            // Counts recipients not named in the summary. Two To and one Cc start at 1 and add 1
            // for the second To, giving "first, +2". No To and three Cc start at 3, name the first
            // Cc and subtract it, giving "+2".
            if (sendMode) {
                recipients = ccAddresses.length;

                if (toAddresses.length > 0) {
                    // Prefers the personal name, falling back to the bare address when the name is
                    // null or empty.
                    singleLineText += (toAddresses[0].getPersonal() != null && !toAddresses[0].getPersonal().isEmpty()) ?
                            toAddresses[0].getPersonal() : toAddresses[0].getAddress();
                    recipients += (toAddresses.length - 1);
                } else if (ccAddresses.length > 0) {
                    singleLineText += (ccAddresses[0].getPersonal() != null && !ccAddresses[0].getPersonal().isEmpty()) ?
                            ccAddresses[0].getPersonal() : ccAddresses[0].getAddress();
                    recipients -= 1;
                }

                // A lone recipient gets no suffix, since the count is then 0.
                if (recipients > 0) {
                    singleLineText += ", +" + recipients;
                }
            }

            // Only the first sender is shown; an empty From list shows the "unknown" string in the
            // address colour instead.
            if (fromAddresses.length > 0) {
                addViewsForAddress(fromAddresses[0], fromViewExpanded);
            } else {
                TextView view = new TextView(getContext());
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                view.setTextColor(Color.rgb(0x30, 0xB4, 0xE0));
                view.setText(getResources().getString(R.string.unknown));
                fromViewExpanded.addView(view);
            }

            toView.setText(singleLineText);

            for (InternetAddress address: toAddresses) {
                addViewsForAddress(address, toViewExpanded);
            }

            // The Cc row and its label are only made visible here; this class never hides them
            // again.
            if (ccAddresses.length > 0) {
                ccViewExpanded.setVisibility(View.VISIBLE);
                ccViewLabelExpanded.setVisibility(View.VISIBLE);
            }

            for (InternetAddress address: ccAddresses) {
                addViewsForAddress(address, ccViewExpanded);
            }

            // Date and time use the default locale's format styles.
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            dateViewExpanded.setText(dateFormat.format(date));
        } catch (Exception e) {
            LOGGER.error("EmailDetailsView: Exception: {}", e.getMessage());
            ThrowableExtension.printStackTrace(e);
        }
    }
}
