/*
 * Checks HomeScreenActivity's frame rules directly: building a frame, parsing and rejecting
 * frames, hex conversion, and how a frequency reply fed to MyBroadcastReceiver.mbrHandler sets the
 * FM values.
 */
package com.dorvaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.dorvaza.activity.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    @Test
    public void createFrameLaysOutStartIdLengthPayloadAndXor() {
        // The frame of "AB" with id 5 is start 0x11, id 5, length 2, the payload, then 0x41 XOR
        // 0x42 = 3.
        assertArrayEquals(new byte[] {0x11, 5, 2, 'A', 'B', 3}, HomeScreenActivity.createFrame("AB", (byte) 5));
        assertArrayEquals(new byte[] {0x11, 0, 0, 0}, HomeScreenActivity.createFrame("", (byte) 0));
        assertEquals(0, HomeScreenActivity.createChecksumByte(""));
    }

    @Test
    public void parseFrameReadsAGoodFrameAndRejectsBadOnesAs34() {
        byte[] good = HomeScreenActivity.createFrame("Car", (byte) 55);
        assertArrayEquals(new String[] {"55", "Car"}, HomeScreenActivity.parseFrame(good, good.length));
        // 135 characters including a non-ASCII one, so the length no longer fits in a signed
        // byte's positive range.
        String wide = "Caf\u00e9 " + "x".repeat(130);
        byte[] wideFrame = HomeScreenActivity.createFrame(wide, (byte) 55);
        assertArrayEquals(new String[] {"55", wide}, HomeScreenActivity.parseFrame(wideFrame, wideFrame.length));
        // Every rejection returns id "34" with an empty payload: a frame too short, a wrong start
        // byte, a wrong checksum, or a length byte (4) that disagrees with the 3-byte payload.
        String[] rejected = {"34", ""};
        assertArrayEquals(rejected, HomeScreenActivity.parseFrame(good, 3));
        byte[] badStart = good.clone();
        badStart[0] = 0x12;
        assertArrayEquals(rejected, HomeScreenActivity.parseFrame(badStart, badStart.length));
        byte[] badChecksum = good.clone();
        badChecksum[good.length - 1]++;
        assertArrayEquals(rejected, HomeScreenActivity.parseFrame(badChecksum, badChecksum.length));
        byte[] badLength = good.clone();
        badLength[2] = 4;
        assertArrayEquals(rejected, HomeScreenActivity.parseFrame(badLength, badLength.length));
    }

    @Test
    public void hex2decimalReadsEitherCase() {
        assertEquals(31, HomeScreenActivity.hex2decimal("1f"));
        assertEquals(0xABCD, HomeScreenActivity.hex2decimal("AbCd"));
        assertEquals(0, HomeScreenActivity.hex2decimal(""));
        // Each byte becomes two upper-case hex digits followed by a space.
        assertEquals("0A FF ", HomeScreenActivity.bytes2HexString(new byte[] {0x0A, (byte) 0xFF}, 2));
    }

    private static void reply(int id, String payload) {
        byte[] frame = HomeScreenActivity.createFrame(payload, (byte) id);
        // dispatchMessage runs the handler at once on this thread, so the fields can be asserted
        // right after.
        MyBroadcastReceiver.mbrHandler.dispatchMessage(Message.obtain(null, HomeScreenActivity.MESSAGE_READ, frame.length, -1, frame));
    }

    @Test
    public void theFrequencyReplyKeepsTwoMajorDigitsFrom1100On() {
        // Id 40 sets major and minor from the digits: "1015" gives 101 and 5, "10320" gives 103
        // and 2, "95" gives 9 and 5; a non-numeric "x" leaves them unchanged.
        reply(40, "1015");
        assertEquals(101, HomeScreenActivity.fmMajorValue);
        assertEquals(5, HomeScreenActivity.fmMinorValue);
        reply(40, "10320");
        assertEquals(103, HomeScreenActivity.fmMajorValue);
        assertEquals(2, HomeScreenActivity.fmMinorValue);
        reply(40, "95");
        assertEquals(9, HomeScreenActivity.fmMajorValue);
        assertEquals(5, HomeScreenActivity.fmMinorValue);
        reply(40, "x");
        assertEquals(9, HomeScreenActivity.fmMajorValue);
    }
}
