package cn.com.pelrovio.projectk;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's ViewAnimator as a phone's (registered in robolectric.properties): the framework's own
 * code runs. The host's built-in shadow keeps a child index of its own that ViewSwitcher's
 * getNextView never reads, so after a flip it gave the page shown.
 */
@Implements(ViewAnimator.class)
public class PhoneViewAnimator extends ShadowViewGroup {
}
