/*
 * Base view for a section's top bar. The constructor reads the bar height, inflates the subclass's
 * layout into this RelativeLayout and lets the subclass look up its child views; init later fills
 * them for a section and page. Subclasses supply the layout, view lookup, section setup and the
 * reactions to scrolling and overlay colour, while this class adds the logo click that opens the
 * first section and the translucency test.
 */
package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.snipable.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;

public abstract class CommonNavbar extends RelativeLayout {

    protected String mSectionId;
    protected ImageView mBackground;
    protected GBTextView mTitle;
    protected ImageView mTitleImage;
    protected LinearLayout mButtonsLeftContainer;
    protected LinearLayout mButtonsRightContainer;
    protected ImageView mCircleBandArrow;
    protected View mBottomBorder;
    /**
     * Set by subclasses; its alpha decides isNavbarTranslucent.
     */
    protected int backgroundColor;
    protected GBSettingsGradient gradientBackground;
    protected boolean titleImageMode;
    /**
     * Pixel size of R.dimen.navbar_height, read before inflation so inflateViews can already use
     * it.
     */
    protected int navbarHeight;

    /** Opens the app's home, the first section, as an internal link does. */
    protected View.OnClickListener onLogoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=" + Settings.getFirstSectionId();
            GBLinksManager.instance().processInternalLink(url,
                    GBLinkContextBundle.createSectionContext(getContext(), url, mSectionId));
        }
    };

    public CommonNavbar(Context context) {
        this(context, null);
    }

    public CommonNavbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonNavbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
        // getLayoutID and inflateViews are abstract calls made from the constructor, so they run
        // before the subclass's own field initialisers; inflating first lets inflateViews find the
        // new children.
        inflate(context, getLayoutID(), this);
        inflateViews();
    }

    /** Shows the navbar of that section, for that page of it (-1 for none). */
    public void init(String sectionId, int pageIndex) {
        initNavbarUI(sectionId, pageIndex);
    }

    public boolean isNavbarTranslucent() {
        // "#80000000" has alpha 128 and counts as translucent; only alpha 255 is opaque, and the
        // default 0 reads as translucent.
        return Color.alpha(backgroundColor) < 255;
    }

    protected abstract void inflateViews();

    protected abstract void initNavbarUI(String sectionId, int pageIndex);

    protected abstract int getLayoutID();

    protected abstract void centerTitle();

    protected abstract int getTemplate();

    public abstract void notifyLeftButtonShown();

    public abstract void notifyScrollChanged(int l, int oldl, int range);

    public abstract void refreshNavbarState(int scrollY);

    public abstract void setBackgroundOverlayColor(int color);
}
