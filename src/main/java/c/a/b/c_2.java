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

public class c_2 {
    private SeekableByteChannel a;
    private org.jcodec.containers.mp4.muxer.MP4Muxer j_2;
    private org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack g;

    private Transform c_4;
    private org.jcodec.codecs.h264.H264Encoder d_3;
    private Picture b;
    private ByteBuffer h_3;
    private int i;
    private ArrayList<ByteBuffer> e;
    private ArrayList<ByteBuffer> f;

    public c_2(File output) throws IOException {
        a = NIOUtils.writableFileChannel(output);
        j_2 = new org.jcodec.containers.mp4.muxer.MP4Muxer(a, org.jcodec.containers.mp4.Brand.MP4);
        g = j_2.addTrack(TrackType.VIDEO, 25);

        // One reused buffer of 1920 * 1080 * 6 = 12,441,600 bytes, cleared before each frame.
        h_3 = ByteBuffer.allocate(1920 * 1080 * 6);

        d_3 = new org.jcodec.codecs.h264.H264Encoder();
        c_4 = org.jcodec.scale.ColorUtil.getTransform(org.jcodec.common.model.ColorSpace.RGB, d_3.getSupportedColorSpaces()[0]);
        e = new ArrayList<>();
        f = new ArrayList<>();
    }


    public void a(Picture frame) throws IOException {
        // Built from the first frame's width and height and reused for every later frame.
        if (null == b) {
            b = Picture.create(frame.getWidth(), frame.getHeight(), d_3.getSupportedColorSpaces()[0]);
        }

        c_4.transform(frame, b);

        ((Buffer) h_3).clear();
        ByteBuffer readyBuffer = d_3.encodeFrame(b, h_3);
        // Cleared per frame, so b() writes the lists left by the last frame.
        e.clear();
        f.clear();
        // Move the parameter sets out of the encoded frame before packaging it.
        org.jcodec.codecs.h264.H264Utils.wipePS(readyBuffer, e, f);
        org.jcodec.codecs.h264.H264Utils.encodeMOVPacket(readyBuffer);

        g.addFrame(new MP4Packet(readyBuffer, i, 25, 1, i, true, null, i, 0));
        // Frame counter from 0, passed into each packet.
        i++;
    }

    /**
     * Call after the last a(); with no frames, e and f are empty. a is closed last.
     */
    public void b() throws IOException {
        try {
            g.addSampleEntry(org.jcodec.codecs.h264.H264Utils.createMOVSampleEntry(e, f, 4));
            j_2.writeHeader();
        } finally {
            NIOUtils.closeQuietly(a);
        }
    }
}
