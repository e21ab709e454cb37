package c.a.b;

import org.jcodec.common.model.Picture;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.SeekableByteChannel;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.TrackType;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SequenceEncoder {
    private SeekableByteChannel ch;
    private org.jcodec.containers.mp4.muxer.MP4Muxer muxer;
    private org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack outTrack;

    private Transform transform;
    private org.jcodec.codecs.h264.H264Encoder encoder;
    private Picture toEncode;
    private ByteBuffer _out;
    private int frameNo;
    private ArrayList<ByteBuffer> spsList;
    private ArrayList<ByteBuffer> ppsList;

    public SequenceEncoder(File output) throws IOException {
        ch = NIOUtils.writableFileChannel(output);
        muxer = new org.jcodec.containers.mp4.muxer.MP4Muxer(ch, org.jcodec.containers.mp4.Brand.MP4);
        outTrack = muxer.addTrack(TrackType.VIDEO, 25);

        // One reused buffer of 1920 * 1080 * 6 = 12,441,600 bytes, cleared before each frame.
        _out = ByteBuffer.allocate(1920 * 1080 * 6);

        encoder = new org.jcodec.codecs.h264.H264Encoder();
        transform = org.jcodec.scale.ColorUtil.getTransform(org.jcodec.common.model.ColorSpace.RGB, encoder.getSupportedColorSpaces()[0]);
        spsList = new ArrayList<>();
        ppsList = new ArrayList<>();
    }


    public void encodeNativeFrame(Picture frame) throws IOException {
        // Built from the first frame's width and height and reused for every later frame.
        if (null == toEncode) {
            toEncode = Picture.create(frame.getWidth(), frame.getHeight(), encoder.getSupportedColorSpaces()[0]);
        }

        transform.transform(frame, toEncode);

        ((Buffer) _out).clear();
        ByteBuffer readyBuffer = encoder.encodeFrame(toEncode, _out);
        // Cleared per frame, so finish() writes the lists left by the last frame.
        spsList.clear();
        ppsList.clear();
        // Move the parameter sets out of the encoded frame before packaging it.
        org.jcodec.codecs.h264.H264Utils.wipePS(readyBuffer, spsList, ppsList);
        org.jcodec.codecs.h264.H264Utils.encodeMOVPacket(readyBuffer);

        outTrack.addFrame(new MP4Packet(readyBuffer, frameNo, 25, 1, frameNo, true, null, frameNo, 0));
        // Frame counter from 0, passed into each packet.
        frameNo++;
    }

    /**
     * Call after the last encodeNativeFrame(); with no frames, spsList and ppsList are empty. ch is
     * closed last.
     */
    public void finish() throws IOException {
        try {
            outTrack.addSampleEntry(org.jcodec.codecs.h264.H264Utils.createMOVSampleEntry(spsList, ppsList, 4));
            muxer.writeHeader();
        } finally {
            NIOUtils.closeQuietly(ch);
        }
    }
}
