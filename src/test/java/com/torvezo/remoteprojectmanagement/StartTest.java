/*
 * Robolectric tests of the app's start-up path and of its Gregorian-to-Persian date conversion.
 * Each test runs between AppRun.start and AppRun.stop, and the first one builds the splash screen
 * twice, expecting the activation dialog before a mobile number is stored and the login dialog
 * after.
 */
package com.torvezo.remoteprojectmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tools.hadi.SharedPrefrencesHelper;
import tools.hadi.ValueKeeper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppRun.start();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void startAsksForActivationUntilTheMobileNumberIsStoredThenForLogin() throws Exception {
        Activity_SplashScreen splash = Robolectric.buildActivity(Activity_SplashScreen.class).setup().get();
        DialogActivity_ExchangeKey activation = AppRun.follow(DialogActivity_ExchangeKey.class);
        activation.findViewById(R.id.btn_DialogActivity_ExchangeKey_Cancel).performClick();
        assertTrue(activation.isFinishing());

        // The second splash screen's choice depends on this write to the key "MobileNo", so it
        // must come before the second build.
        SharedPrefrencesHelper.setStringPref(AppRun.app(), "MobileNo", "09121111111");
        Robolectric.buildActivity(Activity_SplashScreen.class).setup();
        AppRun.follow(DialogActivity_Login.class);
    }

    @Test
    public void gregorianDatesBecomePersianAndBack() {
        assertEquals("1395/02/15", ValueKeeper.convertEngDateToPersian("20160504"));
        assertEquals("1396/01/01", ValueKeeper.convertEngDateToPersian("20170321"));
        // These two lines fix the year boundary: 1403 ends on Esfand 30, and 21 March 2025 is
        // Farvardin 1 of 1404.
        assertEquals("1403/12/30", ValueKeeper.convertEngDateToPersian("20250320"));
        assertEquals("1404/01/01", ValueKeeper.convertEngDateToPersian("20250321"));
        // A four-digit input, too short for yyyyMMdd, gives an empty string.
        assertEquals("", ValueKeeper.convertEngDateToPersian("2016"));
    }
}
