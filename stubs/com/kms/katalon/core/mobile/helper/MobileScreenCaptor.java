// Stand-in for the host IDE's mobile screen captor: an element's image with ignored elements painted over.
package com.kms.katalon.core.mobile.helper;

import io.appium.java_client.AppiumDriver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebElement;

public class MobileScreenCaptor {

    public static BufferedImage takeElementScreenshot(AppiumDriver driver, WebElement element, List<?> ignoredElements,
            Color hidingColor) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(element.getScreenshotAs(OutputType.BYTES)));
        Rectangle rect = element.getRect();
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(hidingColor);
        for (Object ignored : ignoredElements) {
            if (ignored instanceof WebElement) {
                Rectangle area = ((WebElement) ignored).getRect();
                graphics.fillRect(area.getX() - rect.getX(), area.getY() - rect.getY(), area.getWidth(), area.getHeight());
            }
        }
        graphics.dispose();
        return image;
    }
}
