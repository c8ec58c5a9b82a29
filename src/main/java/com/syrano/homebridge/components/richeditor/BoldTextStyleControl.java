/*
 * Marker type that lets the editor tell its bold toggle apart from other toggles.
 */
package com.syrano.homebridge.components.richeditor;

public interface BoldTextStyleControl extends TextStyleControl {
}
