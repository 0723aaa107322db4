/*
 * Checks, without a device, the recorder manager's input validation for application ids,
 * application files and screenshot paths, and the converters between recorder and host enums and
 * models. Each test gets a manager from a context built by TestSupport.start. The validators
 * return a CompletableFuture, and the failure helper turns a failed future into the class of the
 * exception it failed with, so tests compare exact exception classes.
 */
package com.belsatro.recorder.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.enums.MobileProvider;
import com.belsatro.recorder.core.constant.AttributeConditionOperator;
import com.belsatro.recorder.core.constant.LocatorType;
import com.belsatro.recorder.core.domain.model.CapturedObjectAttribute;
import com.belsatro.recorder.mobile.core.domain.IMobileRecorderManager;
import com.belsatro.recorder.mobile.core.exceptions.*;
import com.belsatro.recorder.mobile.core.models.MobileCapturedObject;
import com.belsatro.recorder.mobile.utils.CapturedObjectConverter;
import com.belsatro.recorder.mobile.utils.ConditionTypeConverter;
import com.belsatro.recorder.mobile.utils.LocatorStrategyConverter;
import com.kms.katalon.core.enums.mobile.LocatorStrategy;
import com.kms.katalon.core.enums.mobile.MobilePlatform;
import com.kms.katalon.core.testobject.ConditionType;
import com.kms.katalon.core.testobject.MobileTestObject;
import com.kms.katalon.execution.addon.EventBrokerStandIn;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of the first commit that need no device: input checks and converters. */
class RulesTest {

    /**
     * JUnit Jupiter creates a new test instance per test method by default, so each test gets its
     * own context, addon and manager.
     */
    private final IMobileRecorderManager manager = TestSupport.start(new EventBrokerStandIn())
            .get(IMobileRecorderManager.class);

    /**
     * JUnit creates a fresh temporary directory for each test and deletes it afterwards, so files
     * made in one test never reach another.
     */
    @TempDir
    Path dir;

    /**
     * future::get wraps an exceptional completion in ExecutionException, and getCause is the
     * exception the future failed with. If the future completes normally, assertThrows fails the
     * test. Returning the class makes assertEquals demand that exact type, not a subtype.
     */
    private static Class<?> failure(CompletableFuture<Void> future) {
        ExecutionException e = assertThrows(ExecutionException.class, future::get);
        return e.getCause().getClass();
    }

    @Test
    void applicationIdRefusals() throws Exception {
        MobileProvider local = MobileProvider.LOCAL;
        // A whitespace-only id counts as missing, not as a bad format.
        assertEquals(ApplicationIdMissingException.class, failure(manager.validateApplicationId(local, MobileDevicePlatform.ANDROID, "  ")));
        // The test expects an Android id starting with a digit and an iOS id with an underscore to
        // be format errors.
        assertEquals(ApplicationIdInvalidFormatException.class, failure(manager.validateApplicationId(local, MobileDevicePlatform.ANDROID, "1com.x")));
        assertEquals(ApplicationIdInvalidFormatException.class, failure(manager.validateApplicationId(local, MobileDevicePlatform.IOS, "com_app")));
        // Surrounding spaces are accepted, and so is an underscore on Android. On iOS a hyphen and
        // a segment starting with a digit are accepted.
        manager.validateApplicationId(local, MobileDevicePlatform.ANDROID, " com.example_app ").get();
        manager.validateApplicationId(local, MobileDevicePlatform.IOS, "com.my-app.1").get();
    }

    @Test
    void applicationPathRefusals() throws Exception {
        MobileProvider local = MobileProvider.LOCAL;
        MobileDevicePlatform android = MobileDevicePlatform.ANDROID;
        assertEquals(ApplicationPathMissingException.class, failure(manager.validateApplicationPath(local, android, "")));
        assertEquals(ApplicationFileNotFoundException.class, failure(manager.validateApplicationPath(local, android, dir.resolve("none.apk").toString())));
        Path large = dir.resolve("large.apk");
        try (RandomAccessFile file = new RandomAccessFile(large.toFile(), "rw")) {
            // The length is one byte past 512 MiB (536,870,912 + 1 = 536,870,913 bytes). setLength
            // sizes the file without writing any data.
            file.setLength(512L * 1024 * 1024 + 1);
        }
        assertEquals(ApplicationFileTooLargeException.class, failure(manager.validateApplicationPath(local, android, large.toString())));
        Path empty = Files.createFile(dir.resolve("empty.apk"));
        // A zero-byte file with the right extension is reported as corrupted, not accepted.
        assertEquals(ApplicationFileCorruptedException.class, failure(manager.validateApplicationPath(local, android, empty.toString())));
        Path ipa = Files.writeString(dir.resolve("app.ipa"), "x");
        // The same .ipa file is refused for Android but accepted for iOS below, even though its
        // whole content is the single character "x".
        assertEquals(InvalidApplicationExtensionException.class, failure(manager.validateApplicationPath(local, android, ipa.toString())));
        manager.validateApplicationPath(local, MobileDevicePlatform.IOS, ipa.toString()).get();
    }

    @Test
    void screenshotPathRefusals() throws Exception {
        // A blank path and a path containing a NUL character both give InvalidPathFormatException.
        assertEquals(InvalidPathFormatException.class, failure(manager.validateScreenshotFilePath(" ")));
        assertEquals(InvalidPathFormatException.class, failure(manager.validateScreenshotFilePath("a\0.png")));
        // In these cases only .png is accepted, and a missing parent folder or an existing file is
        // refused. A new .png in an existing folder passes.
        assertEquals(InvalidFileTypeException.class, failure(manager.validateScreenshotFilePath(dir.resolve("a.jpg").toString())));
        assertEquals(ParentDirectoryMissingException.class, failure(manager.validateScreenshotFilePath(dir.resolve("no/a.png").toString())));
        Path existing = Files.createFile(dir.resolve("a.png"));
        assertEquals(FileAlreadyExistsException.class, failure(manager.validateScreenshotFilePath(existing.toString())));
        manager.validateScreenshotFilePath(dir.resolve("b.png").toString()).get();
    }

    @Test
    void convertersRoundTrip() {
        for (LocatorType type : LocatorType.values()) {
            // A round trip through the host enum and back must return every value unchanged, so no
            // two recorder values may map to the same host constant.
            assertEquals(type, LocatorStrategyConverter.toType(LocatorStrategyConverter.toStrategy(type)));
        }
        for (AttributeConditionOperator operator : AttributeConditionOperator.values()) {
            assertEquals(operator, ConditionTypeConverter.toOperator(ConditionTypeConverter.toConditionType(operator)));
        }
        // Null maps to null rather than throwing.
        assertNull(LocatorStrategyConverter.toStrategy(null));
        assertNull(ConditionTypeConverter.toConditionType(null));
    }

    @Test
    void capturedObjectIntoTheThreeHostModels() {
        MobileCapturedObject object = new MobileCapturedObject();
        object.setId("obj-1");
        object.setName("Button");
        object.setDevicePlatform(MobileDevicePlatform.ANDROID);
        object.setLocatorType(LocatorType.XPATH);
        object.setLocators(Map.of(LocatorType.XPATH, "//btn", LocatorType.ID, "btn"));
        // The attribute has an explicit CONTAINS operator. The xpath entry has a null operator and
        // a null flag, which the assertions below show becoming EQUALS, "equals" and inactive.
        object.setAttributes(List.of(new CapturedObjectAttribute("text", AttributeConditionOperator.CONTAINS, "OK", true)));
        object.setXPaths(List.of(new CapturedObjectAttribute("xpath:idRelative", null, "//b", null)));

        MobileTestObject testObject = CapturedObjectConverter.toMobileTestObject(object);
        // Platform, locator type, both locators and the attribute operator carry over into the
        // host enums.
        assertEquals(MobilePlatform.ANDROID, testObject.getPlatform());
        assertEquals(LocatorStrategy.XPATH, testObject.getLocatorStrategy());
        assertEquals("btn", testObject.getLocatorValue(LocatorStrategy.ID));
        assertEquals(ConditionType.CONTAINS, testObject.getProperties().get(0).getCondition());
        // The null operator of the xpath entry becomes EQUALS, and its null flag becomes false.
        assertEquals(ConditionType.EQUALS, testObject.getXpaths().get(0).getCondition());
        assertEquals(false, testObject.getXpaths().get(0).isActive());

        var entity = CapturedObjectConverter.toMobileElementEntity(object);
        assertEquals("obj-1", entity.getId());
        assertEquals("//btn", entity.getLocatorCollection().get(LocatorStrategy.XPATH));
        assertEquals("OK", entity.getWebElementProperties().get(0).getValue());
        // The element entity stores the match condition as the lowercase string "equals", not as
        // an enum.
        assertEquals("equals", entity.getWebElementXpaths().get(0).getMatchCondition());

        var element = CapturedObjectConverter.toCapturedMobileElement(object);
        assertEquals("obj-1", element.getScriptId());
        // The captured element keeps only attribute name to value pairs and drops the operator and
        // flag. Its locator map is keyed by the host LocatorStrategy.
        assertEquals(Map.of("text", "OK"), element.getAttributes());
        assertEquals(Map.of(LocatorStrategy.XPATH, "//btn", LocatorStrategy.ID, "btn"), element.getLocatorCollection());
    }
}
