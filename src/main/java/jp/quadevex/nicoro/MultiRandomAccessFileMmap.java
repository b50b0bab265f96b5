/*
 * Gives the same reader-waits-for-writer behaviour as MultiRandomAccessFile, but moves bytes
 * through a memory mapping of the file's channel instead of seek and read calls. setLength maps
 * the file from offset 0 and keeps mMmap for writing plus mMmapRead, a duplicate that shares its
 * content but has its own position. seekWrite and writeImpl grow the mapping in 32 MiB steps
 * before it is touched. Reads use absolute gets or private duplicates, so no read moves a position
 * that another read depends on.
 */
package jp.quadevex.nicoro;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.SyncFailedException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class MultiRandomAccessFileMmap extends AbstractMultiRandomAccessFile {
	/**
	 * Growth step of the mapping, and also the first mapping size when setLength gets 0 or less.
	 */
	private static final long FILE_EXPAND_SIZE = 32 * 1024 * 1024;

	private FileChannel mChannel;
	/**
	 * Null until setLength runs; writeImpl sets this buffer's position and puts bytes through it.
	 */
	private MappedByteBuffer mMmap;
	private MappedByteBuffer mMmapRead;

	public MultiRandomAccessFileMmap(String name, boolean write)
			throws FileNotFoundException {
		this(new File(name), write);
	}

	public MultiRandomAccessFileMmap(File file, boolean write)
			throws FileNotFoundException {
		super(file, write);
	}

	@Override
	public void close() throws IOException {
		// Java has no explicit unmap, so dropping these references is all that is done here before
		// the base close runs.
		mMmap = null;
		mMmapRead = null;
		mChannel = null;

		super.close();
	}

	@Override
	public void setLength(long newLength) throws IOException {
		super.setLength(newLength);

		final FileChannel.MapMode mode = mWrite ? FileChannel.MapMode.READ_WRITE
				: FileChannel.MapMode.READ_ONLY;
		// Example: setLength(0) maps 33554432 bytes, while setLength(1000) maps exactly 1000.
		final long size = newLength > 0 ? newLength : FILE_EXPAND_SIZE;
		mChannel = mFile.getChannel();
		mMmap = mChannel.map(mode, 0, size);
		mMmapRead = (MappedByteBuffer) mMmap.duplicate();
	}

	@Override
	public void syncWrite() throws SyncFailedException, IOException {
		if (mWrite) {
			if (mMmap != null) {
				// Flushes changes made through the mapping to the file before the base class
				// syncs.
				mMmap.force();
			}
		}
		super.syncWrite();
	}

	@Override
	public long seekWrite(final long offsetWrite) throws IOException {
		// Grows the mapping to the offset the base class returned, so that a later write there
		// lands inside the mapping.
		final long ret = super.seekWrite(offsetWrite);
		expandMmapIfNeeded(ret);
		return ret;
	}

	@Override
	protected void writeImpl(final long offsetSeekWrite,
			final byte[] buffer, final int offset, final int count)
			throws IOException {
		// Must come before put, which would overflow a mapping that is too small.
		expandMmapIfNeeded(offsetSeekWrite + count);

		mMmap.position((int) offsetSeekWrite); // TODO: support >= 2^31

		mMmap.put(buffer, offset, count);
	}

	@Override
	public int read() throws IOException {
		final long contentLength = mContentLength.get();
		synchronized (mSeekOffsetRead) {
			long seekOffsetRead = mSeekOffsetRead.get();

			if (contentLength >= 0 && seekOffsetRead == contentLength) {
				assert (seekOffsetRead == mSeekOffsetWrite.get());
				return -1;
			}

			// There is no cache here; each byte comes from an absolute get, which leaves
			// mMmapRead's position unchanged, after the writer has passed the offset.
			while (true) {
				final long seekOffsetWrite = mSeekOffsetWrite.get();

				if (seekOffsetRead < seekOffsetWrite) {
					final int value = mMmapRead.get((int) seekOffsetRead) & 0xFF;
					if (value >= 0) {
						mSeekOffsetRead.incrementAndGet();
					}
					return value;
				}

				// wait until the writer has written past the read position
				mLockFile.lock();
				try {
					if (seekOffsetRead >= mSeekOffsetWrite.get() && !mWasClosed) {
						mConditionFile.await();
					}
				} catch (final InterruptedException e) {
					Log.e("NicoRo", e.toString(), e);
					throw new InterruptedIOException(e.toString());
				} finally {
					mLockFile.unlock();
				}

				if (mWasClosed) {
					return -1;
				}
			}
		}
	}

	@Override
	public int readImpl(final long seekOffsetRead, final byte[] buffer,
			final int offset, final int count) throws IOException {
		// A private duplicate means concurrent callers never share a position. It returns count as
		// given, so the caller must keep the range within the mapping.
		final ByteBuffer mmapRead = mMmapRead.duplicate();
		mmapRead.position((int) seekOffsetRead); // TODO: support >= 2^31
		mmapRead.get(buffer, offset, count);
		return count;
	}

	@Override
	public void readFullyImpl(final long seekOffsetRead,
			final byte[] buffer, final int offset, final int count)
			throws IOException {
		final ByteBuffer mmapRead = mMmapRead.duplicate();
		mmapRead.position((int) seekOffsetRead); // TODO: support >= 2^31
		mmapRead.get(buffer, offset, count);
	}

	@Override
	public void endWrite() {
		super.endWrite();
	}

	@Override
	public int readTemporary(final long offset, final byte[] head)
			throws IOException {
		// Reads exactly head.length bytes, and needs no lock because it moves no shared position.
		final ByteBuffer mmapRead = mMmapRead.duplicate();
		mmapRead.position((int) offset); // TODO: support >= 2^31
		mmapRead.get(head);
		return head.length;
	}

	@Override
	public InputStream createInputStream() {
		return new ReadInputStream();
	}

	/*
	 * mMmap may be null
	 */
	private void expandMmapIfNeeded(final long offsetWrite)
			throws IOException {
		// A negative offset, or no mapping yet because setLength has not run, leaves everything as
		// it is.
		if (offsetWrite < 0 || mMmap == null) {
			return;
		}
		assert (mChannel != null);
		final int capacity = mMmap.capacity();
		int newCapacity = capacity;
		// Example: capacity 33554432 and offset 40000000 take one step, to 67108864; the loop
		// stops once capacity reaches the offset.
		while (offsetWrite > newCapacity) {
			newCapacity += FILE_EXPAND_SIZE;
		}
		if (newCapacity > capacity) {
			final FileChannel.MapMode mode = mWrite ? FileChannel.MapMode.READ_WRITE
					: FileChannel.MapMode.READ_ONLY;
			// Both fields are swapped while mLockFile is held.
			mLockFile.lock();

			try {
				mMmap = mChannel.map(mode, 0, newCapacity);
				// Both buffers are replaced. Every read uses an absolute get or a duplicate of its
				// own, so the fresh duplicate's position does not matter.
				mMmapRead = (MappedByteBuffer) mMmap.duplicate();
			} finally {
				mLockFile.unlock();
			}
		}
	}

	/**
	 * Stream reads take bytes from the mapping without waiting themselves; the waiting and the
	 * stream position are left to the base class.
	 */
	private class ReadInputStream extends AbstractReadInputStream {
		@Override
		protected int readImpl(long seekOffsetRead) throws IOException {
			return mMmapRead.get((int) seekOffsetRead) & 0xFF;
		}

		@Override
		protected int readImpl(long seekOffsetRead, byte[] buffer,
				int offset, int length) throws IOException {
			final ByteBuffer mmapRead = mMmapRead.duplicate();
			mmapRead.position((int) seekOffsetRead);
			mmapRead.get(buffer, offset, length);
			return length;
		};
	}
}
