package com.belsatro.mobile.core.enums;

/**
 * How the application under test is given: as a file path or as an installed application id.
 */
public enum MobileApplicationMode {
    PATH,
    ID
}
