/*
 * Turns a Selenium WebElement into a MobileWebElement by parsing string attributes into integers,
 * with the platform choosing the format. Any platform other than Android takes the four-attribute
 * path.
 */
package com.belsatro.recorder.mobile.utils;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.recorder.mobile.core.models.MobileWebElement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.WebElement;

/**
 * Reads an element's position and size from the attributes the platform reports: Android gives
 * one "bounds" attribute such as "[0,210][1080,342]", iOS gives x, y, width and height.
 */
public class MobileWebElementConverter {

    /**
     * Four integers, each possibly negative, in two bracketed pairs: left,top then right,bottom.
     * matches() requires the whole trimmed string to fit.
     */
    private static final Pattern ANDROID_BOUNDS = Pattern.compile("\\[(-?\\d+),(-?\\d+)\\]\\[(-?\\d+),(-?\\d+)\\]");

    public static MobileWebElement toMobileWebElement(WebElement element, MobileDevicePlatform platform) {
        if (platform == MobileDevicePlatform.ANDROID) {
            String bounds = element.getAttribute("bounds");
            // A missing attribute becomes an empty string, which fails the match and raises
            // IllegalArgumentException rather than NullPointerException.
            Matcher matcher = ANDROID_BOUNDS.matcher(bounds == null ? "" : bounds.trim());
            if (!matcher.matches()) {
                throw new IllegalArgumentException("Invalid Android bounds attribute: " + bounds);
            }
            int left = Integer.parseInt(matcher.group(1));
            int top = Integer.parseInt(matcher.group(2));
            int right = Integer.parseInt(matcher.group(3));
            int bottom = Integer.parseInt(matcher.group(4));
            // Width and height are differences of the corners: [0,210][1080,342] gives x 0, y 210,
            // width 1080 and height 132.
            return new MobileWebElement(left, top, right - left, bottom - top);
        }
        // Integer.parseInt throws NumberFormatException on a missing or non-integer value, such as
        // a fractional "12.5".
        return new MobileWebElement(
                Integer.parseInt(element.getAttribute("x")),
                Integer.parseInt(element.getAttribute("y")),
                Integer.parseInt(element.getAttribute("width")),
                Integer.parseInt(element.getAttribute("height")));
    }
}
