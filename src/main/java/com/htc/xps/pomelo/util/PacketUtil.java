package com.htc.xps.pomelo.util;

import com.htc.xps.pomelo.log.HandsetLogPKT;
import com.htc.xps.pomelo.log.LogPayload;

/**
 * Packet Utility
 */
public class PacketUtil  {
    /**
     * Utf-8 Character Set
     */
    private final static String CHARSET_UTF8 = "UTF-8";

	/** shift bit count */
	private final static int SHIFT_BITS = 5;

	/**
     * Calculate Summed Check(Validation) for Log Packet
     * @param input
     * @return output
     */
    public static HandsetLogPKT calcLogPacketCheckSum(HandsetLogPKT input) {
        // Returns a new packet copied from input with only check_sum replaced.
        HandsetLogPKT output = null;
        int chkSum = getLogPacketCheckSumForLookup1(input);
        HandsetLogPKT.Builder builder = new HandsetLogPKT.Builder(input);
        builder.check_sum=chkSum;
        output = builder.build();
        return output;
    }

    /**
     * Validate LogPacketCheckSum
     * @param targetMsg
     * @return
     */
    public static boolean validateLogPacketCheckSum(HandsetLogPKT targetMsg) {
        boolean ret = false;
        int chkSum = getLogPacketCheckSumForLookup1(targetMsg);
        // check_sum is not an input to the sum, so the stored value never influences the
        // recomputation.
        ret = chkSum == targetMsg.check_sum;
        return ret;
    }

    /**
     * Calculate Summed Check(Validation) for Log Packet
     * @param input
     * @return
     */
    protected static int getLogPacketCheckSumForLookup1(HandsetLogPKT input) {
        // Covers device_id, device_SN, rom_version and each payload's data and attachment only;
        // app_id, category and timestamp can change without changing the checksum. Additions wrap
        // on int overflow.
        final String tag = "getLogPacketCheckSum";
        int chkSum = 0;
        int c = 0;	// counter
		if (input.device_info != null) {
            chkSum += calcString(input.device_info.device_id);
            chkSum += calcString(input.device_info.device_SN);
            chkSum += calcString(input.device_info.rom_version);
        }
       	if (input.payload != null) {
            c = input.payload.size();	// Count of Payload object
		}
        for (int i=0; i< c; i++) {
            LogPayload item = input.payload.get(i);
            // Null payload items and null data or attachment contribute 0.
            if (item != null) {
                if (item.data != null) {
                    byte[] bb=getBytesUTF8(item.data);
                    if (bb != null) {
                        chkSum += calcBinary(bb);
                    }
                }
                if (item.attachment != null) {
                    chkSum += calcBinary(item.attachment.toByteArray());
                }
            }
        }
        outMsg(tag, "chkSum=[" + chkSum + "]");
        return chkSum;
    }

    /**
     * Calculate Summed String for Log Packet
     * @param str
     * @return
     */
    protected static int calcString(String str) {
        final String tag="calcString";
        int rc2 = 0;
        if (str != null) {
            final byte[] bb = getBytesUTF8(str);  
            if (bb != null) {
		        int rc = 0;
		        for (int i=0; i< bb.length; i++) {
		        	// Java bytes are signed, so non-ASCII UTF-8 bytes subtract: "A" adds 65, "é"
		        	// (0xC3 0xA9) adds -61 + -87 = -148.
		        	rc += bb[i];	// calc Summed Check
				}
		        rc2 = rc;
            }
        }
        outMsg(tag, "rc=[" + rc2 + "]");
        return rc2;
    }

    /**
     * Calculate Exclusive Or for Log Packet Check
     * @param byteData
     * @return
     */
    protected static int calcBinary(final byte[] byteData) {
        // byteData must not be null; an empty array gives 0.
        int rc = 0;	// result is need 4byte
        final String tag = "calcBinary";

        int c = 0;	// counter of byte
        if (byteData.length > c) {
        	// To avoid 1 byte, first shift is 0
            rc = rc ^ byteData[c++];
        }
        if (byteData.length > c) {
            // To avoid 2 byte, second shift is 1
            int shift = 1;
            for (int i=0; i<shift; i++) {
                rc = rc << SHIFT_BITS;	// left shift to separate byte data
            }
            rc = rc ^ byteData[c++];	// binary data eor
        }
        // more than 3 byte
        // counter is already start number
        int cyclic = 0 ;	// counter of cyclic byte array item
        // Shifts before every odd-numbered remaining byte only. Example {1,2,3,4}: 1, then
        // (1<<5)^2=34, (34<<5)^3=1091, 1091^4=1095. A negative byte sign-extends and flips the
        // high bits, and early bytes shift out of the 32 bits on long input.
        for (int i=c; i< byteData.length; i++) {	// first 2 byte is already calculated
            cyclic++;
            if (cyclic % 2 == 0) {
            } else {
                rc = rc << SHIFT_BITS;	// left shift to separate byte data, but not for 0
            }
            rc = rc ^ byteData[i];
        }
        
        outMsg(tag, "rc=[" + rc + "]");
        return rc;
    }


    /**
     * Transfer Unicode String into Byte Array
     * @param str
     * @return
     */
    protected static byte[] getBytesUTF8(String str) {
        // Null on null input or encoding failure; callers then skip the value.
        byte[] rc = null;
        final String tag = "getBytesUTF8";
        if (str != null) {
            try {
                rc = str.getBytes(CHARSET_UTF8);
            } catch (Exception e) {
                outMsg(tag, "Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return rc;
    }

    /**
     * Has no body, so every trace message passed here is discarded.
     */
    protected static void outMsg(String source, String message) {
	}
}
