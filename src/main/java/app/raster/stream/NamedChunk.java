/*
 * Pairs a name with a byte buffer, both stored as given and exposed through read-only getters.
 */
package app.raster.stream;

import java.nio.ByteBuffer;

public class NamedChunk {
	private String name;
	private ByteBuffer buffer;

	public NamedChunk(String name, ByteBuffer buffer) {
		this.name = name;
		this.buffer = buffer;
	}

	public ByteBuffer getBuffer() {
		return this.buffer;
	}

	public String getName() {
		return this.name;
	}
}
