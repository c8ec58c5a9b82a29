/*
 * Marker type identifying the toggle that drives underline styling in the editor.
 */
package com.syrano.homebridge.components.richeditor;

public interface UnderlineTextStyleControl extends TextStyleControl {
}
