/*
 * Two-state toggle the editor reads when styling and sets after selection changes.
 */
package com.syrano.homebridge.components.richeditor;

public interface TextStyleControl {
    boolean isChecked();
    void setChecked(boolean isChecked);
}
