package com.greedygame.android.engagement_window;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.greedygame.android.R;
import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.constants.FrameConstants;
import com.greedygame.android.engagement_window.model.FrameConfiguration;
import com.greedygame.android.engagement_window.model.Style;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.utilities.DisplayUtils;

/**
 * The screen of the engagement window, from the layout float_main: it holds the container of the
 * frames, sized and placed by the frame's style, and the close button.
 */
public class EngagementFrame extends FrameLayout {

    private Button mCloseButton;

    public EngagementFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayout getContainer() {
        return findViewById(R.id.container);
    }

    /**
     * Lays the container out as the frame's style says: a box of width and height per cent of the
     * screen, centred, inset by the margins; the close button sits in its top right corner.
     */
    public void setFrameConfiguration(FrameConfiguration frameConfiguration) {
        Style style = frameConfiguration.getStyle();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Context context = getContext();

        // For example, on a 1080 px wide screen with width 80, the box is 864 px. Left is (1080 -
        // 864) / 2 = 108 plus the left margin in px. Integer division drops fractions.
        int boxWidth = metrics.widthPixels * style.getWidth() / 100;
        int boxHeight = metrics.heightPixels * style.getHeight() / 100;
        // Only the left and top margins shift the box. The right and bottom margins only shrink
        // it.
        int left = (metrics.widthPixels - boxWidth) / 2 + Math.round(DisplayUtils.pxFromDp(context, style.getMarginLeft()));
        int top = (metrics.heightPixels - boxHeight) / 2 + Math.round(DisplayUtils.pxFromDp(context, style.getMarginTop()));
        // Both margins come off the size, clamped at 0. For example, at density 2, margins of 10
        // dp and 10 dp take 40 px, so 864 becomes 824.
        int width = Math.max(0, boxWidth - Math.round(DisplayUtils.pxFromDp(context, style.getMarginLeft() + style.getMarginRight())));
        int height = Math.max(0, boxHeight - Math.round(DisplayUtils.pxFromDp(context, style.getMarginTop() + style.getMarginBottom())));

        FrameLayout container = getContainer();
        // The position comes from the margins measured from the top left, so both margins must be
        // set.
        LayoutParams params = new LayoutParams(width, height, Gravity.TOP | Gravity.START);
        params.leftMargin = left;
        params.topMargin = top;
        container.setLayoutParams(params);
        // A tap inside the frame stays there and never closes the window as a tap outside may.
        container.setClickable(true);

        if (style.isCrossButton()) {
            int size = Math.round(DisplayUtils.pxFromDp(context, FrameConstants.DEFAULT_CLOSE_SIZE));
            LayoutParams closeParams = new LayoutParams(size, size, Gravity.TOP | Gravity.START);
            // This puts the button's right edge on the container's right edge, at its top.
            closeParams.leftMargin = left + width - size;
            closeParams.topMargin = top;
            getCloseButton().setLayoutParams(closeParams);
            getCloseButton().setVisibility(View.VISIBLE);
        } else if (mCloseButton != null) {
            mCloseButton.setVisibility(View.GONE);
        }
        Logger.getLogger().d("[4.1.0] Frame " + frameConfiguration.getId() + " laid out " + width + "x" + height + " at " + left + "," + top);
    }

    private Button getCloseButton() {
        // Created and added once; later layouts reuse it, so it is never added twice.
        if (mCloseButton == null) {
            mCloseButton = new Button(getContext());
            mCloseButton.setText("X");
            mCloseButton.setTextColor(Color.WHITE);
            mCloseButton.setBackgroundColor(Color.DKGRAY);
            mCloseButton.setPadding(0, 0, 0, 0);
            mCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GGAdHeadActivity) getContext()).finishActivity();
                }
            });
            addView(mCloseButton);
        }
        return mCloseButton;
    }
}
