/*
 * Pins the bytes CommandBuilder emits for both command sets. A null version and an empty version
 * both pick the old set, whose switch and query commands carry the channel alone. A versioned
 * device gets a single switch opcode 0x01 followed by an on/off byte, and a different query
 * opcode.
 */
package com.dallarex.swdevice.ble2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** The first byte of each command tells a device with no version (old command set) from one with a version. */
public class CommandBuilderTest {

    @Test
    public void switchCommandsDifferByDeviceVersion() {
        assertArrayEquals(new byte[]{0x10, 2}, CommandBuilder.buildSwitchCommand(null, 2));
        assertArrayEquals(new byte[]{0x11, 2}, CommandBuilder.buildSwitchOffCommand("", 2));
        assertArrayEquals(new byte[]{0x01, 2, 0x01}, CommandBuilder.buildSwitchCommand("V2", 2));
        assertArrayEquals(new byte[]{0x01, 2, 0x00}, CommandBuilder.buildSwitchOffCommand("V2", 2));
        assertArrayEquals(new byte[]{0x19, 3}, CommandBuilder.buildScheduleQueryCommand(null, 3));
        assertArrayEquals(new byte[]{0x20, 3}, CommandBuilder.buildScheduleQueryCommand("V2", 3));
    }

    @Test
    public void scheduleCommandKeepsFieldOrder() {
        // For the old set, opcode 0x14 is followed by the arguments in call order, one byte each,
        // with the byte argument in its place; for a versioned device this test checks only the
        // opcode, 0x22.
        assertArrayEquals(new byte[]{0x14, 1, 0x7F, 6, 30, 22, 15, 1, 0},
                CommandBuilder.buildScheduleCommand(null, 1, 0x7F, 6, 30, 22, 15, (byte) 1, 0));
        assertEquals(0x22, CommandBuilder.buildScheduleCommand("V2", 1, 0, 0, 0, 0, 0, (byte) 0, 0)[0]);
    }

    @Test
    public void nameSplitsIntoTwoPacketsFromEighteenBytes() {
        List<byte[]> one = CommandBuilder.buildChunkedNameCommand(null, "Lamp");
        assertEquals(1, one.size());
        assertArrayEquals(new byte[]{0x1B, 4, 'L', 'a', 'm', 'p'}, one.get(0));

        // The 21 bytes split into 18 and 3: the first packet (0x04, length 18) carries A to R at
        // indices 2 to 19. The rest goes out under the old name opcode 0x1B, even for this
        // versioned device.
        List<byte[]> two = CommandBuilder.buildChunkedNameCommand("V2", "ABCDEFGHIJKLMNOPQRSTU");
        assertEquals(2, two.size());
        assertEquals(0x04, two.get(0)[0]);
        assertEquals(18, two.get(0)[1]);
        assertEquals('R', two.get(0)[19]);
        assertEquals(0x1B, two.get(1)[0]);
        assertEquals(3, two.get(1)[1]);
        assertEquals('S', two.get(1)[2]);
    }
}
