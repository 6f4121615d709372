/*
 * Builds and parses TCP frames made of a little-endian header (a short sid, a short cid and an int
 * composite flag word) followed by the MessagePack-encoded JsonData. marshal deflates payloads
 * longer than 1024 bytes, sets bit 0 of mComposite, and prefixes the compressed bytes with their
 * int length. Receiving takes two calls in order: unmarshalHeader reads the 8-byte header, then
 * unmarshal uses mComposite to choose how to read the payload from the returned buffer. Inflation
 * shares one static 1 MiB buffer across all instances.
 */
package com.netease.cc.common.tcp;

import com.netease.cc.common.log.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class MessageHeader {
    private static final int MIN_COMPRESS_LEN = 1024;
    private static final int MAX_LEN_UNCOMPRESS = 1024 * 1024;
    private static final int COMPRESSED_MASK = (1 << 0);
    private static final int HDR_LEN = 4;
    /**
     * Allocated on first use and reused by every call, so each result must be consumed before the
     * next uncompress runs.
     */
    private static ByteBuffer mUncompressedData;

    public short mSid;
    public short mCid;
    public int mComposite;
    public JsonData mData;

    public MessageHeader() {
        mSid = 0;
        mCid = 0;
        mComposite = 0;
        mData = null;
    }

    public MessageHeader(short sid, short cid, int composite, JsonData data) {
        mSid = sid;
        mCid = cid;
        mComposite = composite;
        mData = data;
    }

    /**
     * 压缩JsonData数据
     */
    private ByteBuffer compress(byte[] data, int off, int len) {
        // Leaves room above the input size, e.g. 2000 bytes gives 2000 + 4 + 2 + 12 = 2018.
        // deflate is called only once, so its whole output must fit here.
        int compressLen = len + HDR_LEN + len / 1000 + 12;
        byte[] compressBuffer = new byte[compressLen];
        Deflater deflater = new Deflater();
        deflater.setInput(data, off, len);
        deflater.finish();
        int n = deflater.deflate(compressBuffer);
        deflater.end();
        // Copying into a buffer of exactly n bytes makes array() hold only the compressed data,
        // which marshal relies on when it writes compressedData.array() whole.
        ByteBuffer length = ByteBuffer.allocate(n);
        length.order(ByteOrder.LITTLE_ENDIAN);
        length.put(compressBuffer, 0, n);
        length.flip();
        return length;
    }

    private static ByteBuffer uncompress(byte[] data) {
        Log.b("MessageHeader", "compressedData.length:" + data.length, false);
        Log.b("MessageHeader", "mUncompressedData:" + mUncompressedData, false);
        if (mUncompressedData == null) {
            mUncompressedData = ByteBuffer.allocate(MAX_LEN_UNCOMPRESS);
            Log.c("MessageHeader", "ByteBuffer.allocate 静态分配内存大小：" + MAX_LEN_UNCOMPRESS, true);
            Log.b("MessageHeader", "mUncompressedData.limit:" + mUncompressedData.limit() + "    mUncompressedData.capacity:" + mUncompressedData.capacity(), false);
        } else {
            mUncompressedData.clear();
        }
        mUncompressedData.order(ByteOrder.LITTLE_ENDIAN);
        Inflater decompresser = new Inflater();
        decompresser.setInput(data, 0, data.length);
        int result = 0;
        try {
            // inflate writes from the start of the backing array and fills at most 1 MiB. A
            // corrupt stream is only printed and leaves result at 0, giving an empty buffer.
            result = decompresser.inflate(mUncompressedData.array());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Setting the position to the byte count and then flipping makes the limit equal the
        // inflated length.
        mUncompressedData.position(result);
        decompresser.end();
        mUncompressedData.flip();
        return mUncompressedData;
    }

    // 数据打包
    public byte[] marshal() throws IOException {
        // A compressed frame is the compressed length plus 12 bytes (sid, cid, composite and the
        // length int), e.g. 500 compressed bytes give 512. An uncompressed frame is 8 bytes plus
        // the payload, and a payload of exactly 1024 bytes is not compressed. mComposite keeps the
        // compression bit after the call.
        byte[] jsonRaw = JsonData.marshal(mData);
        ByteBuffer buffer;
        if (jsonRaw.length > MIN_COMPRESS_LEN) {
            // 设置为压缩标记
            mComposite |= COMPRESSED_MASK;
            // 超过1024长度的数据进行压缩
            ByteBuffer compressedData = compress(jsonRaw, 0, jsonRaw.length);
            // 申请空间
            buffer = ByteBuffer.allocate(compressedData.limit() + 3 * HDR_LEN);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // 写入sid命令头
            buffer.putShort(mSid);
            // 写入cid命令头
            buffer.putShort(mCid);
            // composite
            buffer.putInt(mComposite);
            // 写入长度
            buffer.putInt(compressedData.limit());
            // 写入数据
            buffer.put(compressedData.array());
        } else {
            buffer = ByteBuffer.allocate(HDR_LEN * 2 + jsonRaw.length);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort(mSid);
            buffer.putShort(mCid);
            buffer.putInt(mComposite);
            buffer.put(jsonRaw);
            buffer.flip();
        }
        return buffer.array();
    }

    @Override
    public String toString() {
        // sid is printed in hex, cid in decimal.
        return "sid = " + Integer.toHexString(mSid) + " cid = " + mCid + " composite = " + mComposite
                + "  " + mData;
    }

    // 解析返回数据
    public void unmarshal(ByteBuffer byteBuffer) throws IOException {
        // 判断是否需要解压
        if ((mComposite & COMPRESSED_MASK) > 0) {
            // 第一个int数据包头就是数据长度
            int length = byteBuffer.getInt();
            Log.b("MessageHeader", "unmarshal length:" + length, false);
            // The length int comes first; exactly that many compressed bytes follow it, and their
            // inflated result replaces mData.
            byte[] bytes = new byte[length];
            byteBuffer.get(bytes);
            // 解压数据
            mData = JsonData.unMarshal(uncompress(bytes).array());
        } else {
            // An uncompressed payload has no length prefix and runs to the end of the buffer.
            byte[] bytes = new byte[byteBuffer.remaining()];
            try {
                byteBuffer.get(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mData = JsonData.unMarshal(bytes);
        }
    }

    // 解析返回数据包头
    public ByteBuffer unmarshalHeader(byte[] receiveBuffer) {
        // ByteBuffer.wrap shares receiveBuffer rather than copying it. The returned buffer is left
        // positioned just past the 8-byte header, ready for unmarshal.
        ByteBuffer byteBuffer;
        //分配空间
        byteBuffer = ByteBuffer.wrap(receiveBuffer);
        //设置字节顺序
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        mSid = byteBuffer.getShort();
        mCid = byteBuffer.getShort();
        mComposite = byteBuffer.getInt();
        return byteBuffer;
    }
}
