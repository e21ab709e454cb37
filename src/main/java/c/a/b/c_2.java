package c.a.b;

import c.a.e.h0.h;
import c.a.e.u;
import c.a.e.y;
import c.a.f.b.f;
import c.a.f.b.j;
import c.a.i.g;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class c_2 {
    private y a;
    private c.a.f.b.n.c_2 j_2;
    private c.a.f.b.n.b_2 g;

    private g c_4;
    private c.a.d.c.c_2 d_3;
    private h b;
    private ByteBuffer h_3;
    private int i;
    private ArrayList<ByteBuffer> e;
    private ArrayList<ByteBuffer> f;

    public c_2(File output) throws IOException {
        a = u.O(output);
        j_2 = new c.a.f.b.n.c_2(a, c.a.f.b.a_2.MP4);
        g = j_2.e(j.VIDEO, 25);

        // One reused buffer of 1920 * 1080 * 6 = 12,441,600 bytes, cleared before each frame.
        h_3 = ByteBuffer.allocate(1920 * 1080 * 6);

        d_3 = new c.a.d.c.c_2();
        c_4 = c.a.i.b_2.a(c.a.e.h0.d.a, d_3.a()[0]);
        e = new ArrayList<>();
        f = new ArrayList<>();
    }


    public void a(h frame) throws IOException {
        // Built from the first frame's q() and m() and reused for every later frame.
        if (null == b) {
            b = h.c(frame.q(), frame.m(), d_3.a()[0]);
        }

        c_4.a(frame, b);

        ((Buffer) h_3).clear();
        ByteBuffer readyBuffer = d_3.b(b, h_3);
        // Cleared per frame, so b() writes the lists left by the last frame.
        e.clear();
        f.clear();
        // Move the parameter sets out of the encoded frame before packaging it.
        c.a.d.c.d.O(readyBuffer, e, f);
        c.a.d.c.d.i(readyBuffer);

        g.r(new f(readyBuffer, i, 25, 1, i, true, null, i, 0));
        // Frame counter from 0, passed into each f.
        i++;
    }

    /**
     * Call after the last a(); with no frames, e and f are empty. a is closed last.
     */
    public void b() throws IOException {
        g.b(c.a.d.c.d.e(e, f, 4));
        j_2.t();
        u.e(a);
    }
}
