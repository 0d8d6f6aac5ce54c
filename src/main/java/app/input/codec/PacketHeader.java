/*
 * Splits a six-byte header into unsigned int fields and gives bytes back through toBytes.
 */
package app.input.codec;

/**
 * 6字节的头部结构
 */

public class PacketHeader {

    public int firstByte = 0;
    public int secondByte = 0;
    public int thirdByte = 0;
    public int fourthByte = 0;
    public int fifthByte = 0;
    public int sixthByte = 0;
    public byte[] raw = null;

    /**
     * Needs an array of at least six bytes; the array itself is kept as raw.
     */
    public PacketHeader(byte[] bytes) {
        raw = bytes;
        firstByte = bytes[0] & 0xFF;
        secondByte = bytes[1] & 0xFF;
        thirdByte = bytes[2] & 0xFF;
        fourthByte = bytes[3] & 0xFF;
        fifthByte = bytes[4] & 0xFF;
        sixthByte = bytes[5] & 0xFF;

    }

    public byte[] toBytes(){
        // The constructor always sets raw, so the fields are packed into a new array only once raw
        // is null; each cast keeps the low 8 bits.
        if(raw == null){
            raw = new byte[6];
            raw[0]=(byte)firstByte;
            raw[1]=(byte)secondByte;
            raw[2]=(byte)thirdByte;
            raw[3]=(byte)fourthByte;
            raw[4]=(byte)fifthByte;
            raw[5]=(byte)sixthByte;
        }

        return raw;
    }

}
