// Stand-in for the host IDE's list of tools a test case can originate from.
package com.kms.katalon.entity.constants;

public enum TestCaseSource {
    MOBILE_RECORDER("mobile_recorder");

    private final String value;

    TestCaseSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
