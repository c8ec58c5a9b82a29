/*
 * Marker type identifying the toggle that drives italic styling in the editor.
 */
package com.syrano.homebridge.components.richeditor;

public interface ItalicTextStyleControl extends TextStyleControl {
}
