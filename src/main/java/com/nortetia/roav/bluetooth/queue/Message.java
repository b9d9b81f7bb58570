/*
 * A mutable queue entry pairing a type code with an untyped payload and its creation time;
 * toString renders byte and string payloads as unsigned decimal bytes for logging.
 */
package com.nortetia.roav.bluetooth.queue;

/**
 * A queued write. WriteQueue reads type as 0 string, 1 int, 2 bytes, 3 enable-notification
 * descriptor. The timestamp orders heads across queues.
 */
public class Message {
    public int type;
    public Object payload;
    public long timestamp;

    public Message(int type, Object payload) {
        this.type = type;
        this.payload = payload;
        // Wall-clock milliseconds at construction, so two messages created in the same millisecond
        // carry equal timestamps.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Each byte is printed unsigned (0..255) with no separator, e.g. {0x01, 0xFF} gives "1255".
     */
    private String toDecimalString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            builder.append(String.valueOf(bytes[i] & 0xff));
        }
        return builder.toString();
    }

    @Override
    public String toString(){
        if (payload == null){
            return "null";
        }else {
            // Bytes are joined without separators, so {1, 23} and {12, 3} both print as "123".
            if (payload instanceof byte[]){
                return toDecimalString((byte[])payload);
            }else if(payload instanceof String){
                // Uses the platform default charset, so the output depends on the device.
                return toDecimalString(((String)payload).getBytes());
            }else {
                // Any other payload type falls back to its own toString.
                return payload.toString();
            }
        }
    }
}
