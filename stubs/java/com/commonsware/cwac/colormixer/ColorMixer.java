// Stand-in for CWAC ColorMixer's ColorMixer (in no registry): only its colour-change listener.
package com.commonsware.cwac.colormixer;

public class ColorMixer {

    public interface OnColorChangedListener {
        void onColorChange(int argb);
    }
}
