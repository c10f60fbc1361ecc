package com.lanmetia.main.view;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages within one page width of the center shrink to at least minScale and fade to at least
 * minAlpha. Pages farther out are fully transparent.
 */
@SuppressLint("NewApi")
public class CardPageTransformer implements ViewPager.PageTransformer {

    private float minScale = 0.95f;
    private float minAlpha = 0.7f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        if (position < -1) {                                                // [-Infinity,-1) is fully transparent
            page.setAlpha(0);
        } else if (position <= 1) {                                         // [-1,1]

            // At position 0.02 the scale is 0.98. From an absolute position of 0.05 outward it
            // clamps at 0.95. For a 1000x1600 page at 0.95, horzMargin is 25 and vertMargin is 40.
            float scaleFactor = Math.max(minScale, 1 - Math.abs(position)); //the farther the view from the center, the smaller it becomes
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;          //the smaller the view gets, the bigger the difference in absolute distance between it and the one next to it
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;

            if (position < 0) {                                             //[-1,0)
                page.setTranslationX(horzMargin - vertMargin / 2);          //this is the offset from the edge caused by shrinking
            } else {                                        //[0,1]
                // With those numbers the translation is -25 + 20 = -5 px.
                page.setTranslationX(-horzMargin + vertMargin / 2);         //this is also the offset from the edge caused by shrinking
            }

            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            //fade from minAlpha at minScale up to fully opaque at full scale
            float obnoxiousPercentage = (scaleFactor - minScale) / (1 - minScale);
            // At scale 0.98 the percentage is 0.6, so alpha is 0.7 + 0.6 * 0.3 = 0.88. At the
            // clamp alpha is 0.7. minScale must stay below 1 or the percentage divides by zero.
            float alphaVal = minAlpha + obnoxiousPercentage * (1 - minAlpha);
            page.setAlpha(alphaVal);
        } else {                                                            // (1, +Infinity]
            page.setAlpha(0);
        }
    }
}
