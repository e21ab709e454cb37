/*
 * Streams a byte range that spans consecutive indexed tiles, decoding the tiles on a shared thread
 * pool ahead of the reader. Each stream queues its decode futures in index order, and the head of
 * the queue is the tile being read. When the head is drained it is dequeued and the next tile is
 * submitted, so up to eleven decodes stay pending.
 */
package app.raster.stream;

import app.raster.common.BufferUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class TilePrefetcher {
	private TileIndex tileIndex;

	private ExecutorService executor;

	public TilePrefetcher(TileIndex tileIndex, int threads) {
		this.executor = Executors.newFixedThreadPool(threads, new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				Thread t = Executors.defaultThreadFactory().newThread(r);
				// Daemon threads let the process exit without an explicit shutdown.
				t.setDaemon(true);

				return t;
			}
		});

		this.tileIndex = tileIndex;
	}

	public InputStream openRange(long from, long to) throws IOException {
		return new PrefetchStream(from, to);
	}

	public void shutdown() {
		this.executor.shutdown();
	}

	static class TileLoader implements Callable<ByteBuffer> {
		private Tile tile;

		public TileLoader(Tile tile) {
			this.tile = tile;
		}

		@Override
		public ByteBuffer call() throws Exception {
			// Decoding a duplicate leaves the tile's own buffer position untouched.
			return TileDecoder.decode(this.tile.getData() == null ? null : this.tile.getData().duplicate(),
					this.tile.getEncoding());
		}
	}

	public class PrefetchStream extends InputStream {
		private static final int PREFETCH_DEPTH = 10;

		private List<Future<ByteBuffer>> pending;
		private int nextIndex;

		private long end;
		private long remaining;

		public PrefetchStream(long from, long to) throws IOException {
			this.pending = new ArrayList<Future<ByteBuffer>>();

			if (to < from)
				throw new IllegalArgumentException("from < to");

			// Store the range length so we know when we're finished reading
			// data
			this.remaining = to - from + 1;
			// Bounds are inclusive, so a range from 10 to 19 leaves 10 bytes, and end stops
			// prefetching at any tile that starts past 19.
			this.end = to;

			Tile tile = tileIndex.findTile(from);

			if (tile != null) {
				this.nextIndex = tile.getIndex();
				submitTile(tile);

				for (int i = 0; i < PREFETCH_DEPTH; i++)
					prefetchNext();

				// Skip the bytes before the requested start in the first
				// buffer
				ByteBuffer skip = takeNextBuffer();
				// Future.get returns the same buffer object each time, so this position carries
				// over into read; a tile at offset 100 read from 130 starts at position 30.
				BufferUtils.setPosition(skip, (int)(from - tile.getOffset()));
			}
		}

		private void releaseIfDrained(ByteBuffer bb) {
			// Dequeue and prefetch next if a whole stream was read
			if (!bb.hasRemaining()) {
				this.pending.remove(0);
				prefetchNext();
			}
		}

		private void submitTile(Tile t) {
			Future<ByteBuffer> fb = executor.submit(new TileLoader(t));
			this.pending.add(fb);

			// Increase next index now that the task is created
			this.nextIndex++;
		}

		private ByteBuffer takeNextBuffer() throws IOException {
			try {
				// Blocks until the head tile is decoded, and any decode failure or interrupt is
				// raised as an IOException.
				return this.pending.get(0).get();
			} catch (InterruptedException e) {
				throw new IOException(e);
			} catch (ExecutionException e) {
				throw new IOException(e);
			}
		}

		private void prefetchNext() {
			Tile next = tileIndex.getTile(this.nextIndex);
			// Tiles starting past end are never queued.
			if (next == null || next.getOffset() > this.end)
				return;

			submitTile(next);
		}

		@Override
		public void close() throws IOException {
			// Passing false lets decodes that are already running finish, while queued ones are
			// dropped.
			for (Future<ByteBuffer> fb : this.pending)
				fb.cancel(false);
		}

		@Override
		public int read(byte[] buf, int off, int len) throws IOException {
			if (this.pending.size() == 0 || this.remaining == 0)
				return -1;

			// Caps the request at the bytes left in the range, so reading stops at end even inside
			// the last tile.
			int toRead = (int) Math.min(len, this.remaining);
			int count = 0;

			// A single call may cross several tiles, copying from each head buffer until the
			// request is met or no tiles are left.
			while (toRead > 0 && this.pending.size() > 0) {
				ByteBuffer first = takeNextBuffer();
				int read = Math.min(first.remaining(), toRead);

				first.get(buf, off, read);

				count += read;
				toRead -= read;
				off += read;

				releaseIfDrained(first);
			}

			this.remaining -= count;

			return count;
		}

		@Override
		public int read() throws IOException {
			if (this.pending.size() == 0 || this.remaining == 0)
				return -1;

			ByteBuffer first = takeNextBuffer();
			// Converted so byte values come back as 0 to 255, which keeps -1 free to mean end of
			// stream.
			int val = Byte.toUnsignedInt(first.get());

			releaseIfDrained(first);
			this.remaining--;

			return val;
		}
	}
}
