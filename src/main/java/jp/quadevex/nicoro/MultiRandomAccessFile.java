/*
 * Lets one writer and several readers share a file that is still being written: a reader whose
 * position has reached the writer's offset (mSeekOffsetWrite) blocks on mConditionFile under
 * mLockFile until the writer moves past it or the file is closed. The single-byte read(), readImpl
 * and readFullyImpl all copy from one 64 KiB ReadCache that is refilled from mFile. Every
 * seek-and-read pair on mFile runs while mLockFile is held, because seek and read are two separate
 * steps on one shared file pointer. createInputStream returns a stream with its own position that
 * reads mFile directly.
 */
package jp.quadevex.nicoro;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class MultiRandomAccessFile extends AbstractMultiRandomAccessFile {
	/**
	 * Largest refill of the read cache; a refill reads fewer bytes when the writer is less than 64
	 * KiB ahead of the read offset.
	 */
	private static final int READ_CACHE_SIZE = 64 * 1024;

	/**
	 * Used by read(), readImpl and readFullyImpl; ReadInputStream does not use it.
	 */
	private ReadCache mReadCache;

	public MultiRandomAccessFile(File file, boolean write)
			throws FileNotFoundException {
		super(file, write);

		mReadCache = new ReadCache(READ_CACHE_SIZE);
	}

	public MultiRandomAccessFile(String name, boolean write)
			throws FileNotFoundException {
		this(new File(name), write);
	}

	@Override
	protected void writeImpl(long seekOffsetWrite, byte[] buffer, int offset,
			int count) throws IOException {
		mFile.seek(seekOffsetWrite);
		mFile.write(buffer, offset, count);
	}

	@Override
	public int read() throws IOException {
		final long contentLength = mContentLength.get();
		synchronized (mSeekOffsetRead) {
			long seekOffsetRead = mSeekOffsetRead.get();

			// A non-negative content length that the reader has already reached is end of stream,
			// since waiting for more bytes would block for good; a negative value skips this
			// check.
			if (contentLength >= 0 && seekOffsetRead == contentLength) {
				assert (seekOffsetRead == mSeekOffsetWrite.get());
				return -1;
			}

			// On a cache miss, loop until the writer is ahead of the read offset, then refill the
			// cache starting at that offset.
			if (!mReadCache.isInBuffer(seekOffsetRead)) {
				while (true) {
					final long seekOffsetWrite = mSeekOffsetWrite.get();

					if (seekOffsetRead < seekOffsetWrite) {
						mReadCache.readCache(seekOffsetRead);
						break;
					}

					// wait until the writer has written past the read position
					mLockFile.lock();
					try {
						// Checked again under the lock because the writer may have advanced after
						// the unlocked check; in that case await is skipped.
						if (seekOffsetRead >= mSeekOffsetWrite.get() && !mWasClosed) {
							// A wakeup of any kind only leads back to the top of the loop, which
							// reads the write offset again before using the cache.
							mConditionFile.await();
						}
					} catch (final InterruptedException e) {
						Log.e("NicoRo", e.toString(), e);
						throw new InterruptedIOException(e.toString());
					} finally {
						mLockFile.unlock();
					}

					// Once the file is closed, a waiting reader returns end of stream instead of
					// looping.
					if (mWasClosed) {
						return -1;
					}
				}
			}

			// Masking with 0xFF gives 0..255, so a cached byte is never mistaken for -1.
			int value = mReadCache.read(seekOffsetRead);
			if (value >= 0) {
				mSeekOffsetRead.incrementAndGet();
			}
			return value;
		}
	}

	@Override
	public int readImpl(long seekOffsetRead, byte[] buffer, int offset,
			int count) throws IOException {
		// Nothing waits here. A hit is served from the current window, and the copy stops at the
		// window's end. Example: window 1000..1999, offset 1900, count 500 gives 100.
		if (!mReadCache.isInBuffer(seekOffsetRead)) {
			mReadCache.readCache(seekOffsetRead);
		}

		return mReadCache.read(seekOffsetRead, buffer, offset, count);
	}

	@Override
	public void readFullyImpl(long seekOffsetRead, byte[] buffer,
			int offset, int count) throws IOException {
		// Unlike readImpl, this refills as often as needed until all count bytes are copied.
		mReadCache.readFully(seekOffsetRead, buffer, offset, count);
	}

	@Override
	public int readTemporary(final long offset, final byte[] head)
			throws IOException {
		// Bypasses the cache and moves no read position; the lock keeps the seek and the read
		// together. It may return fewer bytes than head.length, or -1.
		mLockFile.lock();
		try {
			mFile.seek(offset);
			return mFile.read(head);
		} finally {
			mLockFile.unlock();
		}
	}

	@Override
	public InputStream createInputStream() {
		return new ReadInputStream();
	}

	/**
	 * Holds file bytes from cacheOffset up to, but not including, cacheOffset + cacheSize.
	 */
	private class ReadCache {
		private byte[] buffer;
		private long cacheOffset;
		private int cacheSize;

		ReadCache(int bufSize) {
			super();

			buffer = new byte[bufSize];
			cacheOffset = 0;
			cacheSize = 0;
		}

		/* empty cache returns false correctly */
		boolean isInBuffer(final long offsetRead) {
			return offsetRead >= cacheOffset
					&& offsetRead < cacheOffset + cacheSize;
		}

		int read(final long offsetRead) {
			// Caller must have checked isInBuffer; the index is then below cacheSize, at most 64
			// KiB, so the int cast cannot overflow.
			final int cacheIndex = (int) (offsetRead - cacheOffset);
			return buffer[cacheIndex] & 0xFF;
		}

		int read(final long offsetRead, final byte[] buf,
				final int bufOffset, final int bufCount) {
			final int cacheIndex = (int) (offsetRead - cacheOffset);
			final int readCount = Math.min(bufCount, cacheSize - cacheIndex);
			System.arraycopy(buffer, cacheIndex, buf, bufOffset, readCount);
			return readCount;
		}

		void readFully(final long offsetRead, final byte[] buf, int bufOffset,
				int bufCount) throws IOException {
			if (!isInBuffer(offsetRead)) {
				readCache(offsetRead);
			}
			int readCount = read(offsetRead, buf, bufOffset, bufCount);

			long offsetReadNext = offsetRead + readCount;
			bufOffset += readCount;
			bufCount -= readCount;

			// Each refill starts at the first byte not yet copied and reads no further than
			// mSeekOffsetWrite, so this loop makes progress only while the requested bytes lie
			// below the write offset.
			while (bufCount > 0) {
				readCache(offsetReadNext);
				readCount = read(offsetReadNext, buf, bufOffset, bufCount);

				offsetReadNext += readCount;
				bufOffset += readCount;
				bufCount -= readCount;
			}
			assert (bufCount == 0);
		}

		void readCache(final long offsetRead) throws IOException {
			final long seekOffsetWrite = mSeekOffsetWrite.get();
			int readCount = buffer.length;
			// Clamped so the cache never holds bytes the writer has not written yet. Example:
			// write offset 100000 and read offset 90000 read 10000 bytes, not 65536.
			final int remainFileLength = (int) (seekOffsetWrite - offsetRead);
			if (readCount > remainFileLength) {
				readCount = remainFileLength;
			}

			final int read;
			mLockFile.lock();
			try {
				mFile.seek(offsetRead);
				read = mFile.read(buffer, 0, readCount);
			} finally {
				mLockFile.unlock();
			}

			// The window is left unchanged when the read hits end of file.
			if (read < 0) {
				throw new EOFException();
			}

			cacheOffset = offsetRead;
			cacheSize = read;
		}
	}

	/**
	 * Reads go straight to mFile under the lock, at the stream's own position
	 * mSeekOffsetReadStream.
	 */
	private class ReadInputStream extends AbstractReadInputStream {
		@Override
		protected int readImpl(long seekOffsetRead) throws IOException {
			mLockFile.lock();
			try {
				mFile.seek(seekOffsetRead);
				return mFile.read();
			} finally {
				mLockFile.unlock();
			}
		}

		@Override
		public int read(byte[] buffer, int offset, int length)
				throws IOException {
			long seekOffsetRead = mSeekOffsetReadStream;
			long seekOffsetWrite = mSeekOffsetWrite.get();
			final long contentLength = mContentLength.get();

			// Same end-of-content rule as read().
			if (contentLength >= 0 && seekOffsetRead == contentLength) {
				assert (seekOffsetRead == seekOffsetWrite);
				return -1;
			}

			// As read() does, wait until the writer has written past the stream position.
			while (seekOffsetRead >= seekOffsetWrite) {
				mLockFile.lock();
				try {
					if (seekOffsetRead >= mSeekOffsetWrite.get() && !mWasClosed) {
						mConditionFile.await();
					}
				} catch (final InterruptedException e) {
					throw new InterruptedIOException(e.toString());
				} finally {
					mLockFile.unlock();
				}
				if (mWasClosed) {
					return -1;
				}
				seekOffsetWrite = mSeekOffsetWrite.get();
			}

			// Length is cut to the bytes already written and to the room left in buffer. Example:
			// position 500, write offset 800, length 1000, room 200 gives 200.
			final int remainFileLength = (int) (seekOffsetWrite - seekOffsetRead);
			if (length > remainFileLength) {
				length = remainFileLength;
			}

			final int remainBufferLength = buffer.length - offset;
			if (length > remainBufferLength) {
				length = remainBufferLength;
			}

			final int read;
			mLockFile.lock();
			try {
				mFile.seek(seekOffsetRead);
				read = mFile.read(buffer, offset, length);
			} finally {
				mLockFile.unlock();
			}

			// The stream position advances only by bytes actually read, and a -1 leaves it
			// unchanged.
			if (read >= 0) {
				seekOffsetRead += read;
				mSeekOffsetReadStream = seekOffsetRead;
			}
			return read;
		}

		@Override
		protected int readImpl(long seekOffsetRead, byte[] buffer,
				int offset, int length) throws IOException {
			mLockFile.lock();
			try {
				mFile.seek(seekOffsetRead);
				return mFile.read(buffer, offset, length);
			} finally {
				mLockFile.unlock();
			}
		};
	}
}
