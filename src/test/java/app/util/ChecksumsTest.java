package app.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import org.junit.Test;

public class ChecksumsTest {
    @Test
    public void crc32MatchesTheStandardOneOnBytesOfBothSigns() {
        byte[] data = new byte[256];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        CRC32 expected = new CRC32();
        expected.update(data);
        assertEquals((int) expected.getValue(), Checksums.crc32(data));
    }

    @Test
    public void crc16IsCcittFalse() {
        assertEquals(0x29B1, Checksums.crc16("123456789".getBytes(StandardCharsets.US_ASCII)));
    }
}
