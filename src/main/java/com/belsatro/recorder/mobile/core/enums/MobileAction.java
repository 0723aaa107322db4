package com.belsatro.recorder.mobile.core.enums;

/**
 * A single action the recorder can run on the live device; each maps to the mobile keyword of the
 * same method name.
 */
public enum MobileAction {
    /**
     * Each methodName must match a mobile keyword name exactly, case included.
     */
    TAP("tap"),
    SET_TEXT("setText");

    private final String methodName;

    MobileAction(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
