/*
 * Serializable holder for a single public byte array.
 */
package org.bramerel.card_maker.saveShare;

import java.io.Serializable;

public class ByteData implements Serializable {
    public byte[] data;
}
