/*
 * Serves a video from a VideoLoaderInterface over a local HTTP listener, so a player can fetch it
 * by URL. The outer looper thread binds the server socket on MSG_ID_INITIALIZE, then accepts
 * connections by re-posting MSG_ID_RECEIVE_REQUEST to itself. Each accepted socket gets its own
 * SocketConnection looper, which is queued, started and opened. A connection reads one request and
 * answers HEAD with headers only and GET with headers plus the video bytes, honouring a single
 * "bytes=a-b" range. It then closes or reads the next request, depending on the request's
 * Connection header. Registered handlers are told when the socket is bound and when a ranged
 * request arrives.
 */
package jp.quadevex.nicoro;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.RequestLine;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicLineFormatter;
import org.apache.http.message.BasicLineParser;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class VideoProxyHttpServer extends LooperThread {
	private static final boolean DEBUG_LOGV = false;
	private static final boolean DEBUG_LOGD = false;
	/**
	 * One fixed port is used both for binding and in getUri, so the URI handed to a player always
	 * names the bound socket.
	 */
	public static final int PROXY_PORT = 52525;

	private static final int MSG_ID_INITIALIZE = 1;
	private static final int MSG_ID_RECEIVE_REQUEST = 2;
	private static final int MSG_ID_CLOSE = 3;

	/**
	 * Written after the status line, after each header, and once more to end the header block.
	 */
	static final byte[] CRLF = new byte[] { (byte)'\r', (byte)'\n' };

	/**
	 * A connection stays here from accept until its own close step removes it. The queue is
	 * concurrent because each connection removes itself from its own thread while this thread may
	 * be iterating it on close.
	 */
	private ConcurrentLinkedQueue<SocketConnection> mSocketConnectionQueue
			= new ConcurrentLinkedQueue<SocketConnection>();
	private VideoLoaderInterface mVideoLoader;
	private ServerSocket mServerSocket;
	/**
	 * Weak references keep the server from holding the caller's handlers alive; if a handler has
	 * been collected, the notification is skipped.
	 */
	private WeakReference<Handler> mRefHandlerOnPreparedServer;
	private int mWhatOnPreparedServer;
	private WeakReference<Handler> mRefHandlerOnReconnectServer;
	private int mWhatOnReconnectServer;

	public VideoProxyHttpServer(VideoLoaderInterface videoLoader) {
		super("HTTP-ProxyServer");

		mVideoLoader = videoLoader;
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		Handler handler = null;
		Handler thisHandler = getHandler();

		switch (msg.what) {
		case MSG_ID_INITIALIZE:
			try {
				// If binding fails, the close message runs with no connections and a null socket,
				// so it closes nothing.
				mServerSocket = createServerSocket();
				handler = mRefHandlerOnPreparedServer != null ? mRefHandlerOnPreparedServer.get() : null;
				if (handler != null) {
					handler.sendEmptyMessage(mWhatOnPreparedServer);
				}

				// 通信を受け入れる
				thisHandler.sendEmptyMessage(MSG_ID_RECEIVE_REQUEST);
			} catch (IOException e) {
				Log.e("NicoRo", e.toString(), e);
				thisHandler.sendEmptyMessage(MSG_ID_CLOSE);
			}
			break;
		case MSG_ID_RECEIVE_REQUEST:
			try {
				// accept blocks for up to the 180-second timeout set in createServerSocket; a
				// timeout falls into the SocketTimeoutException branch and only retries.
				Socket socket = mServerSocket.accept();
				SocketConnection socketConnection = new SocketConnection(socket);
				mSocketConnectionQueue.add(socketConnection);
				// start comes before open because open posts to the connection's own handler.
				socketConnection.start();
				socketConnection.open();

				// 次の通信を受け入れる
				thisHandler.sendEmptyMessage(MSG_ID_RECEIVE_REQUEST);
			} catch (SocketTimeoutException e) {
				// Retrying only when no close is queued lets a pending MSG_ID_CLOSE run next,
				// instead of another blocking accept.
				if ( !thisHandler.hasMessages(MSG_ID_CLOSE) ) {
					thisHandler.sendEmptyMessage(MSG_ID_RECEIVE_REQUEST);
				}
			} catch (IOException e) {
				Log.e("NicoRo", e.toString(), e);
				if ( !thisHandler.hasMessages(MSG_ID_CLOSE) ) {
					thisHandler.sendEmptyMessage(MSG_ID_CLOSE);
				}
			}
			break;
		case MSG_ID_CLOSE:
			// Each connection's close() closes its socket and posts to that connection's own
			// thread, so clearing the queue here does not wait for them to finish.
			thisHandler.removeMessages(MSG_ID_CLOSE);
			for (SocketConnection sc : mSocketConnectionQueue) {
				sc.close();
			}
			mSocketConnectionQueue.clear();
			assert mServerSocket != null;
			if (mServerSocket != null) {
				try {
					mServerSocket.close();
				} catch (IOException e) {
					Log.e("NicoRo", e.toString(), e);
				}
				mServerSocket = null;
			}
			break;
		default:
			assert false : msg.what;
			break;
		}

		return true;
	}

	public void startProxy() {
		start();
		getHandler().sendEmptyMessage(MSG_ID_INITIALIZE);
	}

	/**
	 * Runs on the caller's thread. Posting the close first and then closing the socket makes a
	 * blocked accept throw, so the looper can reach the queued close before quit.
	 */
	public void stopProxy() {
		getHandler().sendEmptyMessage(MSG_ID_CLOSE);
		// 待ち受けている手続きを終わらせるには一度Socetをクローズする
		ServerSocket serverSocket = mServerSocket;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				Log.e("NicoRo", e.toString(), e);
			}
		}
		quit();
	}

	/**
	 * The request path is never inspected by the connections, so any GET or HEAD on the port gets
	 * this same video; the suffix only carries the movie type.
	 */
	public Uri getUri() {
		return Uri.parse("http://localhost:" + PROXY_PORT + "/file." + mVideoLoader.getMovieType());
	}

	public void registerOnPreparedServer(Handler onPreparedServerHandler, int onPreparedServerWhat)
	{
		mRefHandlerOnPreparedServer = new WeakReference<Handler>(onPreparedServerHandler);
		mWhatOnPreparedServer = onPreparedServerWhat;
	}
	public void registerOnReconnectServer(Handler handler, int msgWhat) {
		mRefHandlerOnReconnectServer = new WeakReference<Handler>(handler);
		mWhatOnReconnectServer = msgWhat;
	}

	private InputStream createVideoLoaderWrapper(VideoLoaderInterface videoLoader) {
		return videoLoader.createInputStream();
	}

	/**
	 * Reuse-address is set before bind so the fixed port can be rebound soon after an earlier
	 * close. Binding to "localhost" limits clients to this device.
	 */
	private ServerSocket createServerSocket() throws IOException
	{
		ServerSocket serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.setSoTimeout(180 * 1000);
		serverSocket.bind(new InetSocketAddress("localhost", PROXY_PORT));
		return serverSocket;
	}

	/**
	 * Only the first Connection header is checked, case-insensitively. A missing header or any
	 * other value, such as "close", means the connection closes after the response, even for an
	 * HTTP/1.1 request.
	 */
	static boolean hasKeepAlive(HttpRequest httpRequest) {
		Header connection = httpRequest.getFirstHeader("Connection");
		if (connection != null) {
			if ("Keep-Alive".equalsIgnoreCase(connection.getValue())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Each message performs one step of a request and posts the next step, so all fields are used
	 * only on this connection's thread and steps never overlap.
	 */
	private class SocketConnection extends LooperThread {
		private static final int MSG_ID_SC_RECEIVE_REQUEST = 0;
		private static final int MSG_ID_SC_SEND_RESPONSE_HEADER = 1;
		private static final int MSG_ID_SC_SEND_RESPONSE_ENTITY = 2;
		private static final int MSG_ID_SC_WRITE_STREAM = 3;
		private static final int MSG_ID_SC_SKIP_STREAM = 4;
		private static final int MSG_ID_SC_CLOSE = 5;

		private Socket mSocket;
		private InputStream mInputSocket;
		private OutputStream mOutputSocket;
		private InputStream mInputVideo;
		private HttpRequest mHttpRequest;
		private byte[] mBuffer;
		/**
		 * Inclusive byte positions from the current request's Range header, or -1 when it has
		 * none. mReadLength is the absolute video position of the next byte to send.
		 */
		private int mRangeBegin = -1;
		private int mRangeEnd = -1;
		private int mReadLength = 0;

		public SocketConnection(Socket socket) {
			super("HTTP-ProxyServer-" + socket.toString());
			mSocket = socket;
		}

		@Override
		public boolean handleMessage(Message msg) {
			/*
			 * ソケットの通信に関する処理は、
			 * メインスレッドで行わないようにしています。
			 * ソケットを利用するメッセージは1つだけになるようにして、
			 * Handlerを使って順列化しています。
			 */
			switch (msg.what) {
			case MSG_ID_SC_RECEIVE_REQUEST:
				try {
					// parseHttpRequest blocks on the socket until a full header block arrives or
					// the stream ends.
					mInputSocket = mSocket.getInputStream();
					HttpRequest httpRequest = parseHttpRequest(mInputSocket);
					mHttpRequest = httpRequest;
					// A request on a kept-alive connection has its own range, or none.
					mRangeBegin = -1;
					mRangeEnd = -1;

					String method = httpRequest.getRequestLine().getMethod();
					if ("HEAD".equals(method)) {
						getHandler().sendEmptyMessage(MSG_ID_SC_SEND_RESPONSE_HEADER);
					} else if ("GET".equals(method)) {
						getHandler().sendEmptyMessage(MSG_ID_SC_SEND_RESPONSE_ENTITY);
					} else {
						// 対応してないデータを要求された
						getHandler().sendEmptyMessage(MSG_ID_SC_CLOSE);
					}
				} catch (IOException e) {
					Log.e("NicoRo", e.toString(), e);
					getHandler().sendEmptyMessage(MSG_ID_SC_CLOSE);
				} catch (ParseException e) {
					Log.e("NicoRo", e.toString(), e);
					getHandler().sendEmptyMessage(MSG_ID_SC_CLOSE);
				}
				break;
			case MSG_ID_SC_SEND_RESPONSE_HEADER:
				try {
					HttpRequest httpRequest = mHttpRequest;
					ProtocolVersion reqVer = httpRequest.getRequestLine().getProtocolVersion();
					// A request below 1.1 gets a 1.0 response, and anything else gets 1.1. For
					// example, HTTP/1.0 makes compareToVersion return a positive value, which
					// selects 1.0.
					ProtocolVersion resVer = HttpVersion.HTTP_1_1
						.compareToVersion(reqVer) > 0
							? HttpVersion.HTTP_1_0 : HttpVersion.HTTP_1_1;
					HttpResponse httpResponse = createHttpResponseHeader(resVer, httpRequest);

					// createHttpResponseHeader has just set the range fields from this request's
					// Range header, so this sees the current request only.
					if (mRangeBegin >= 0) {
						assert mRangeEnd >= 0;
						Handler handler = mRefHandlerOnReconnectServer == null ? null : mRefHandlerOnReconnectServer.get();
						if (handler != null) {
							handler.sendEmptyMessage(mWhatOnReconnectServer);
						}
					}
					mOutputSocket = mSocket.getOutputStream();
					writeHttpResponseHeader(mOutputSocket, httpResponse);
					if ( !hasKeepAlive(httpRequest) ) {
						getHandler().sendEmptyMessage(MSG_ID_SC_CLOSE);
					} else {
						getHandler().sendEmptyMessage(MSG_ID_SC_RECEIVE_REQUEST);
					}
				} catch (IOException e) {
					Log.e("NicoRo", e.toString(), e);
					getHandler().sendEmptyMessage(MSG_ID_SC_CLOSE);
				}
				break;
			case MSG_ID_SC_SEND_RESPONSE_ENTITY:
				try {
					HttpRequest httpRequest = mHttpRequest;
					ProtocolVersion reqVer = httpRequest.getRequestLine().getProtocolVersion();
					ProtocolVersion resVer = HttpVersion.HTTP_1_1
							.compareToVersion(reqVer) > 0
								? HttpVersion.HTTP_1_0 : HttpVersion.HTTP_1_1;
					HttpResponse httpResponse = createHttpResponseHeader(resVer, httpRequest);

					mOutputSocket = mSocket.getOutputStream();
					writeHttpResponseHeader(mOutputSocket, httpResponse);

					// On a kept-alive connection, the previous GET's stream is closed and a fresh
					// one is created, so each GET starts reading from the video's beginning.
					if (mInputVideo != null) {
						mInputVideo.close();
					}
					mInputVideo = createVideoLoaderWrapper(mVideoLoader);
					if (mInputVideo == null) {
						assert false;
						getHandler().sendEmptyMessage(MSG_ID_SC_CLOSE);
						return true;
					}
					mBuffer = new byte[8096];
					mReadLength = 0;

					if (mRangeBegin >= 0) {
						assert mRangeEnd >= 0;
						// 読み込み位置はスキップ後の先頭から数える
						mReadLength = mRangeBegin;
						Handler handler = mRefHandlerOnReconnectServer == null ? null : mRefHandlerOnReconnectServer.get();
						if (handler != null) {
							handler.sendEmptyMessage(mWhatOnReconnectServer);
						}
						// The skip runs as its own message so that retries can be delayed without
						// blocking the thread.
						getHandler().obtainMessage(MSG_ID_SC_SKIP_STREAM, Long.valueOf(mRangeBegin)).sendToTarget();
					} else {
						getHandler().sendEmptyMessage(MSG_ID_SC_WRITE_STREAM);
					}
				} catch (IOException e) {
					Log.e("NicoRo", e.toString(), e);
					getHandler().sendEmptyMessage(MSG_ID_SC_CLOSE);
				}
				break;
			case MSG_ID_SC_WRITE_STREAM:
				InputStream inVideo = mInputVideo;
				assert inVideo != null;
				byte[] buffer = mBuffer;
				try {
					int readLength = buffer.length;
					// The read is clamped so it never passes mRangeEnd. With mRangeEnd 9999,
					// mReadLength 9000 and an 8096-byte buffer, at most 1000 bytes are read.
					if (mRangeEnd >= 0 && readLength > mRangeEnd + 1 - mReadLength) {
						readLength = mRangeEnd + 1 - mReadLength;
					}
					assert readLength > 0;
					int len =  inVideo.read(buffer, 0, readLength);
					if (len > 0) {
						mOutputSocket.write(buffer, 0, len);
						mReadLength += len;

						// The range is fully sent; the connection closes or waits for the next
						// request, just as at end of stream.
						if (mRangeEnd >= 0 && mReadLength >= mRangeEnd + 1) {
							assert mReadLength == mRangeEnd + 1;
							mOutputSocket.flush();
							if ( !hasKeepAlive(mHttpRequest) ) {
								getHandler().sendEmptyMessage(MSG_ID_SC_CLOSE);
							} else {
								getHandler().sendEmptyMessage(MSG_ID_SC_RECEIVE_REQUEST);
							}
						} else {
							getHandler().sendEmptyMessage(MSG_ID_SC_WRITE_STREAM);
						}
					} else if (len == 0) { // Video Loader からまだ読めてない？
						// Sent bytes are flushed so the client is not left waiting, and the read
						// is polled again after 100 ms.
						mOutputSocket.flush();
						getHandler().sendEmptyMessageDelayed(MSG_ID_SC_WRITE_STREAM, 100);
					} else {
						// read returned -1, so the whole video has been sent.
						mOutputSocket.flush();
						if ( !hasKeepAlive(mHttpRequest) ) {
							getHandler().sendEmptyMessage(MSG_ID_SC_CLOSE);
						} else {
							getHandler().sendEmptyMessage(MSG_ID_SC_RECEIVE_REQUEST);
						}
					}
				} catch (IOException e) {
					Log.e("NicoRo", e.toString(), e);
					getHandler().sendEmptyMessage(MSG_ID_SC_CLOSE);
				}
				break;
			case MSG_ID_SC_SKIP_STREAM:
				assert mInputVideo != null;
				try {
					// A partial skip is retried at once for the remainder; a zero skip is retried
					// after 100 ms with the same count. With a count of 5000 and a skip of 3000,
					// the next message asks for 2000 with no delay.
					long count = (Long) msg.obj;
					long skip = mInputVideo.skip(count);
					if (skip < count) {
						// 正常に動作していれば、
						// Loaderがまだ準備できていない(スキップできない)ので、リトライする
						long nextCount = count; // リトライの際に渡すスキップする量
						long delayMillis = 0; // リトライする間隔
						if (skip > 0) { // スキップできた場合
							nextCount = count - skip;
						} else { // スキップできなかった場合
							delayMillis = 100;
						}
						Handler handler = getHandler();
						handler.sendMessageDelayed(
								handler.obtainMessage(MSG_ID_SC_SKIP_STREAM, Long.valueOf(nextCount)),
								delayMillis);
					} else {
						assert skip == count;
						getHandler().sendEmptyMessage(MSG_ID_SC_WRITE_STREAM);
					}
				} catch (IOException e) {
					Log.e("NicoRo", e.toString(), e);
					getHandler().sendEmptyMessage(MSG_ID_SC_CLOSE);
				}
				break;
			case MSG_ID_SC_CLOSE:
				// All pending step messages are removed so that no step runs on closed streams;
				// after cleanup this connection leaves the outer queue and ends its looper.
				Handler handler = getHandler();
				handler.removeMessages(MSG_ID_SC_RECEIVE_REQUEST);
				handler.removeMessages(MSG_ID_SC_SEND_RESPONSE_HEADER);
				handler.removeMessages(MSG_ID_SC_SEND_RESPONSE_ENTITY);
				handler.removeMessages(MSG_ID_SC_WRITE_STREAM);
				handler.removeMessages(MSG_ID_SC_SKIP_STREAM);
				handler.removeMessages(MSG_ID_SC_CLOSE);

				if (mInputSocket != null) {
					try {
						mInputSocket.close();
					} catch (IOException e) {
						Log.e("NicoRo", e.toString(), e);
					}
					mInputSocket = null;
				}
				if (mOutputSocket != null) {
					try {
						mOutputSocket.close();
					} catch (IOException e) {
						Log.e("NicoRo", e.toString(), e);
					}
					mOutputSocket = null;
				}
				try {
					mSocket.close();
				} catch (IOException e) {
					Log.e("NicoRo", e.toString(), e);
				}
				mSocket = null;
				if (mInputVideo != null) {
					try {
						mInputVideo.close();
					} catch (IOException e) {
						Log.e("NicoRo", e.toString(), e);
					}
					mInputVideo = null;
				}
				mSocketConnectionQueue.remove(SocketConnection.this);

				quit();
				break;
			}

			return true;
		}

		/**
		 * Starts the chain of steps by posting the first request read.
		 */
		public void open() {
			getHandler().sendEmptyMessage(MSG_ID_SC_RECEIVE_REQUEST);
		}

		/**
		 * Called from the outer server thread. Closing the socket first makes a read blocked in
		 * this connection's thread fail, so the posted close message can run.
		 */
		public void close() {
			Socket socket = mSocket;
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException e) {
					Log.e("NicoRo", e.toString(), e);
				}
			}
			getHandler().sendEmptyMessage(MSG_ID_SC_CLOSE);
		}

		/**
		 * Reads byte by byte until CRLF or end of stream and strips the CRLF. At end of stream it
		 * returns whatever was read, without an error. A lone '\n' does not end a line. The buffer
		 * is reset at the start, so one buffer serves every line.
		 */
		private ByteArrayBuffer readHeaderLine(InputStream in, ByteArrayBuffer buffer)
				throws IOException {
			buffer.setLength(0);
			int c;
			do {
				c = in.read();
				if (c < 0) {
					break;
				}
				buffer.append(c);
				int length = buffer.length();
				if (
					length >= 2 &&
					buffer.byteAt(length - 2) == '\r' &&
					buffer.byteAt(length - 1) == '\n'
				) {
					buffer.setLength(length - 2); // 行末に \r\n を含めない
					break;
				}
			} while (true);

			return buffer;
		}

		/**
		 * The first line becomes the request line. Header lines follow until an empty line, and
		 * end of stream also gives an empty line and ends the loop. The request body is never
		 * read.
		 */
		private HttpRequest parseHttpRequest(InputStream in) throws IOException {
			ByteArrayBuffer byteBuffer = new ByteArrayBuffer(256);
			readHeaderLine(in, byteBuffer);
			BasicLineParser lineParser = new BasicLineParser();
			String line = EncodingUtils.getAsciiString(byteBuffer.buffer(), 0, byteBuffer.length());
			RequestLine requestLine = BasicLineParser.parseRequestLine(line, lineParser);
			BasicHttpRequest httpRequest = new BasicHttpRequest(requestLine);
			do {
				// In
				readHeaderLine(in, byteBuffer);
				if (byteBuffer.length() == 0) {
					// ヘッダーの終わり
					break;
				}

				// Out
				Header header = BasicLineParser.parseHeader(
						EncodingUtils.getAsciiString(byteBuffer.buffer(), 0, byteBuffer.length()),
						lineParser);
				httpRequest.addHeader(header);
			} while(true);

			return httpRequest;
		}

		/**
		 * Starts as 200 OK; addHeaderForResponse switches it to 206 when a range is matched.
		 */
		private HttpResponse createHttpResponseHeader(
				ProtocolVersion protocalVersion,
				HttpRequest httpRequest) {
			HttpResponse httpResponse = new BasicHttpResponse(protocalVersion, HttpStatus.SC_OK, "OK");
			addHeaderForResponse(httpResponse, httpRequest);
			return httpResponse;
		}

		/**
		 * Writes the status line, each header and the blank line as ASCII, then flushes so the
		 * client gets the headers before any body bytes.
		 */
		private void writeHttpResponseHeader(OutputStream out, HttpResponse httpResponse)
				throws IOException {
			BasicLineFormatter lineFormatter = new BasicLineFormatter();
			String status = BasicLineFormatter.formatStatusLine(httpResponse.getStatusLine(), lineFormatter);
			out.write(EncodingUtils.getAsciiBytes(status));
			out.write(VideoProxyHttpServer.CRLF);
			HeaderIterator it = httpResponse.headerIterator();
			while (it.hasNext()) {
				Header header = it.nextHeader();
				String strHead = BasicLineFormatter.formatHeader(header, lineFormatter);
				out.write(EncodingUtils.getAsciiBytes(strHead));
				out.write(VideoProxyHttpServer.CRLF);
			}
			out.write(VideoProxyHttpServer.CRLF);
			out.flush();
		}

		/**
		 * Also sets mRangeBegin and mRangeEnd as a side effect, which the send steps rely on.
		 */
		private HttpResponse addHeaderForResponse(HttpResponse httpResponse, HttpRequest httpRequest) {
			httpResponse.addHeader("Content-Type", mVideoLoader.getContentType());
			httpResponse.addHeader("ETag", mVideoLoader.getETag());
			httpResponse.addHeader("Accept-Ranges", "bytes");
			httpResponse.addHeader("Last-Modified", mVideoLoader.getLastModified());
			// The response always advertises close, while the request's own Connection header
			// decides whether this side closes after sending or reads the next request.
			httpResponse.addHeader("Connection", "close");
			httpResponse.addHeader("Date", DateUtils.formatDate(new Date()));
			// Videoのサイズ
			long contentLength = mVideoLoader.getContentLength();
			// スキップ
			boolean isPartialContent = false;
			Header rangeHead = httpRequest.getFirstHeader("Range");
			if (rangeHead != null) {
				String headValue = rangeHead.getValue();
				// find allows leading text, and only the first range in a list is used. A suffix
				// range such as "bytes=-500" does not match, so it gets a full 200 response.
				Pattern pattern = Pattern.compile("\\s*bytes\\s*=\\s*([0-9]+)-([0-9]*)");
				Matcher macher = pattern.matcher(headValue);
				if (macher.find()) {
					isPartialContent = true;
					String rangeBegin = macher.group(1);
					String rangeEnd = macher.group(2);
					// An open end runs to the last byte. For "bytes=500-" with a length of 1000,
					// the result is "bytes 500-999/1000" and a Content-Length of 500.
					if (TextUtils.isEmpty(rangeEnd)) {
						rangeEnd = Long.toString(contentLength - 1);
					}
					httpResponse.addHeader("Content-Range",
							"bytes " + rangeBegin + "-" + rangeEnd + "/" + contentLength);
					mRangeBegin = Integer.parseInt(rangeBegin);
					mRangeEnd = Integer.parseInt(rangeEnd);
				}
			}

			// Without a matched range, the full video size is sent as the length.
			long realLength = contentLength;
			if (isPartialContent) {
				realLength = mRangeEnd - mRangeBegin + 1;
				httpResponse.setStatusLine(httpResponse.getProtocolVersion(), HttpStatus.SC_PARTIAL_CONTENT, "Partial Content");
			}
			// 上記でスキップするので、スキップしたデータの大きさを引く。
			httpResponse.addHeader("Content-Length", Long.toString(realLength));

			return httpResponse;
		}
	}
}
