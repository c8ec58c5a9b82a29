/*
 * Declares three no-argument callbacks that an implementer receives as notifications.
 */
package com.syrano.homebridge.components;

public interface EmailListAdapterListener {
    void firstItemSelected();
    void lastItemDeselected();
    void itemCountChanged();
}
