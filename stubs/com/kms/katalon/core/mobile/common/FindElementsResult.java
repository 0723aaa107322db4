// Stand-in for the host IDE's result of a mobile element search.
package com.kms.katalon.core.mobile.common;

import java.util.List;

import org.openqa.selenium.WebElement;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class FindElementsResult {
    private List<WebElement> elements;
}
