/*
 * Navbar template number 2: a large banner whose title or title image, optional baseline, optional
 * action button, background image and bottom border all come from per-section navbar settings.
 * inflateViews binds views from the navbar_big layout into inherited fields, and initNavbarUI
 * fills them for one section and page. The scroll and left-button hooks do nothing, so the banner
 * does not react to scrolling. The navbar counts as translucent when the base class says so or
 * when the section's effect is 2.
 */
package com.obvizo.v2.core.common.navbar.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.snipable.R;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.GBButton;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class NavbarBig extends CommonNavbar {

    private RelativeLayout container;
    private GBTextView mBaseline;
    private GBButton mActionButton;
    /**
     * Read from settings in initNavbarUI; isNavbarTranslucent checks it, so its value before init
     * is 0.
     */
    public int mNavbarEffect = 0;
    private static final String TAG = "NavbarBig";

    public NavbarBig(Context context) {
        super(context);
    }

    public NavbarBig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavbarBig(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The ids must exist in the layout returned by getLayoutID; most of the fields filled here are
     * inherited from CommonNavbar.
     */
    @Override
    protected void inflateViews() {
        mBackground = findViewById(R.id.template_navbar_banner);
        mTitle = findViewById(R.id.template_navbar_title);
        mTitleImage = findViewById(R.id.template_navbar_title_image);
        mButtonsLeftContainer = findViewById(R.id.template_navbar_buttons_left);
        mButtonsRightContainer = findViewById(R.id.template_navbar_buttons_right);
        container = findViewById(R.id.containerNavBar);
        mCircleBandArrow = findViewById(R.id.template_navbar_arrow);
        mBaseline = findViewById(R.id.template_navbar_baseline);
        mActionButton = findViewById(R.id.template_navbar_action_button);
    }

    @Override
    protected void initNavbarUI(String sectionId, int pageIndex) {
        // Kept so that the action button's click handler and initBottomBorder read the same
        // section later.
        mSectionId = sectionId;

        backgroundColor = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolor(mSectionId);
        gradientBackground = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolorgradient(mSectionId);
        mNavbarEffect = NavbarSettings.getGbsettingsSectionsNavbarEffect(mSectionId);

        mTitle.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarTitlefont(mSectionId));
        mTitle.setIncludeFontPadding(false);
        
        GBSettingsGradient titleFontGradient = NavbarSettings.getGbsettingsSectionsNavbarTitlefontColorgradient(mSectionId);
        // The gradient is applied only when enabled; otherwise the title keeps its font color.
        if (titleFontGradient.isEnabled())
        	mTitle.setGBSettingsGradient(titleFontGradient);  

        String titleImageURL = NavbarSettings.getGbsettingsSectionsNavbarTitleimageImageUrl(mSectionId);

        // check if we show the name or the image as a title
        if (NavbarSettings.getGbsettingsSectionsNavbarShowTitle(mSectionId)) {
            titleImageMode = false;
            mTitle.setVisibility(View.VISIBLE);
            mTitleImage.setVisibility(View.GONE);

            // set title name
            String title = null;
            
            SettingsConstants.CategoryTemplate categoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate (mSectionId);
            
            // The page's subsection title is used only when subsections are enabled, there are at
            // least two, a page index is given and the template is neither circleband nor
            // dropdown. Example: 3 subsections and pageIndex 1 shows subsection 1's title;
            // pageIndex -1 falls back to the section's navbar title.
            if (categoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND || categoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN || !Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId) || Settings.getGbsettingsSectionsSubsectionsCount(sectionId) <= 1 || pageIndex == -1) {
                title = NavbarSettings.getGbsettingsSectionsNavbarTitle(mSectionId);
            } else {                
            	title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, pageIndex);
            }

            // An invalid title leaves the previous text in place.
            if (Utils.isStringValid(title))
                mTitle.setText(title);
        } else {
            // ...or images
            if (titleImageURL != null && !"".equals(titleImageURL)) {
                titleImageMode = true;
                mTitle.setVisibility(View.GONE);
                mTitleImage.setVisibility(View.VISIBLE);

                mTitleImage.setImageDrawable(DataManager.instance().getSettingsDrawable(titleImageURL));
            }
        }

        // baseline
        String baseline = NavbarSettings.getGbsettingsSectionsNavbarBaseline(mSectionId);
        if (Utils.isStringValid(baseline)) {
            mBaseline.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarBaselineFont(mSectionId));
            mBaseline.setText(baseline);
            mBaseline.setVisibility(View.VISIBLE);
        } else {
            mBaseline.setVisibility(View.GONE);
        }

        // action button
        String actionButtonTitle = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitle(mSectionId);
        if (Utils.isStringValid(actionButtonTitle)) {
            mActionButton.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId));
            mActionButton.setText(actionButtonTitle);
            mActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open the link internally, or in the browser if it isn't an internal link
                    String actionButtonUrl = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonUrl(mSectionId);
                    if (!GBLinksManager.instance().processInternalLink(actionButtonUrl,
                            GBLinkContextBundle.createSectionContext(getContext(), actionButtonUrl, mSectionId))) {
                        IntentUtils.startCustomBrowser((Activity) getContext(), actionButtonUrl, mSectionId);
                    }
                }
            });
            // The button background comes from settings, and its text color comes from the title
            // font's color.
            mActionButton.styleButton(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(mSectionId), null, NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId).getColor());
            mActionButton.setVisibility(View.VISIBLE);
        } else {
            mActionButton.setVisibility(View.GONE);
        }

        // adjust the height of the navbar
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navbarHeight));
        
        GBLog.i(TAG, "isImage");
        String backgroundImageUrl = NavbarSettings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(mSectionId);
        GBLog.i(TAG, "backgroundImage " + backgroundImageUrl);
        // The background drawable is built from the effect image URL together with the section's
        // background color.
        mBackground.setImageDrawable(DataManager.getDefaultDrawableResized(backgroundImageUrl, backgroundColor, 0, 40, 640, 88));
        
        initBottomBorder();

        mTitle.setOnClickListener(onLogoClickListener);
        mTitleImage.setOnClickListener(onLogoClickListener);
    }

    /**
     * Border height and color both come from the section settings, so a height of 0 hides the
     * border.
     */
    private void initBottomBorder() {
        mBottomBorder = findViewById(R.id.bottom_border);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBottomBorder.getLayoutParams();
        lp.height = NavbarSettings.getGbsettingsSectionsNavbarBorderheight(mSectionId);
        mBottomBorder.setLayoutParams(lp);
        mBottomBorder.setBackgroundColor(NavbarSettings.getGbsettingsSectionsNavbarBorderColor(mSectionId));
    }

    public View getContainer() {
        return container;
    }

    @Override
    protected int getLayoutID() {
    	return R.layout.navbar_big;
    }

    /**
     * These hooks are empty, so the banner stays fixed while content scrolls.
     */
    @Override
    public void notifyLeftButtonShown() {}

    @Override
    public void notifyScrollChanged(int l, int oldl, int range) {}

    @Override
    public void refreshNavbarState(int scrollY) {}

    @Override
    protected void centerTitle() {}

    @Override
    public boolean isNavbarTranslucent() {
        return super.isNavbarTranslucent() || mNavbarEffect == 2;
    }

    @Override
    public void setBackgroundOverlayColor(int color) {
        // The overlay color goes on the inner container, not on this view.
        container.setBackgroundColor(color);
    }

    @Override
    protected int getTemplate() {
        return 2;
    }

}
