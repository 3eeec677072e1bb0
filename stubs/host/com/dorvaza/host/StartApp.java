/*
 * The start: opens the app from the launcher on the phone stand-in, with Bluetooth on and one FM
 * module stand-in paired, lets the splash's two seconds pass and prints the screen on top.
 */
package com.dorvaza.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        Phone phone = new Phone();
        phone.pair(new FmModule("00:11:22:33:44:55", "FM Module", 1015, "SN0001", true));
        phone.launch();
        System.out.println(phone.screenText());
        phone.shutdown();
    }
}
