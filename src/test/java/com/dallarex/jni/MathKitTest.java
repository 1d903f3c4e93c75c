/*
 * Checks that getCrc16 reads only the first n bytes: nine bytes "123456789" give the MODBUS check
 * value 0x4B37 despite the trailing "xyz", and n of zero returns the start value 0xFFFF.
 */
package com.dallarex.jni;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** native-lib's CRC-16/MODBUS, loaded through MathKit as the app loads it. */
public class MathKitTest {

    @Test
    public void crc16MatchesModbusCheckValue() {
        byte[] data = "123456789xyz".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0x4B37, MathKit.getCrc16(data, 9));
        assertEquals(0xFFFF, MathKit.getCrc16(data, 0));
    }
}
