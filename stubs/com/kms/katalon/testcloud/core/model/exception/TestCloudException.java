// Stand-in for the host IDE's TestCloud service failure.
package com.kms.katalon.testcloud.core.model.exception;

public class TestCloudException extends Exception {

    public TestCloudException(String message) {
        super(message);
    }
}
