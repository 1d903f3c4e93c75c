/*
 * Builds a frame from command 0x01, four payload bytes and sequence 0x0102. The length field
 * 0x000F counts all 15 bytes, both end markers included, and the sequence goes high byte first.
 */
package com.dallarex.ahome.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The cloud link's frame: 7A 7A, length, command, payload, sequence, CRC-16/MODBUS over length..sequence high byte first, 7B 7B. */
public class DeviceProtocolTest {

    @Test
    public void buildFrameWrapsPayloadWithLengthSequenceAndCrc() {
        byte[] frame = DeviceProtocol.buildFrame((byte) 0x01, new byte[]{0x11, 0x22, 0x33, 0x44}, 0x0102);
        assertArrayEquals(new byte[]{0x7A, 0x7A, 0x00, 0x0F, 0x01, 0x11, 0x22, 0x33, 0x44, 0x01, 0x02, 0x36, 0x6E, 0x7B, 0x7B}, frame);
    }
}
