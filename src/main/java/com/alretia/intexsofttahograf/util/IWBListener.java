/*
 * Callbacks that set a layout's background and text and run its toggle animation.
 */
package com.alretia.intexsofttahograf.util;

public interface IWBListener {

    void setIWBLayoutBackground(boolean isRecButtonClick);

    void setIWBLayoutText(String pText);

    void runToggleLayoutAnimation(boolean isRecButtonClick);
}
