package com.privavio.shift.udp;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CarProtocolTest {

    /** Header, the four sticks, the OR of the flag fields, the XOR of bytes 1-5, trailer. */
    @Test
    public void frame() {
        CarProtocol p = new CarProtocol();
        p.ail = 1;
        p.ele = (byte) 200;
        p.thr = 3;
        p.rudd = 4;
        p.b1 = CarProtocol.v1;
        p.b3 = CarProtocol.v1 | CarProtocol.v3;
        p.b8 = CarProtocol.v8;
        byte flags = (byte) 0x85;
        assertArrayEquals(new byte[] {102, 1, (byte) 200, 3, 4, flags, (byte) (1 ^ 200 ^ 3 ^ 4 ^ 0x85), -103},
                p.Getdata());
    }
}
