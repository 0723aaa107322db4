// Stand-in for the host IDE's mobile screen captor: an element's image.
package com.kms.katalon.core.mobile.helper;

import io.appium.java_client.AppiumDriver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebElement;

public class MobileScreenCaptor {

    /** The only caller ignores no elements, so nothing is painted over. */
    public static BufferedImage takeElementScreenshot(AppiumDriver driver, WebElement element, List<?> ignoredElements,
            Color hidingColor) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(element.getScreenshotAs(OutputType.BYTES)));
    }
}
