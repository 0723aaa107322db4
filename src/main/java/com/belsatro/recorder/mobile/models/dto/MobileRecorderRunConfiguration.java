package com.belsatro.recorder.mobile.models.dto;

/**
 * Run configuration handed to the script launcher; it carries nothing yet.
 */
public class MobileRecorderRunConfiguration {
}
