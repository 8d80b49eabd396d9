/*
 * Stand-in for the Bluetooth radio between two phones, for runs under Robolectric (test only).
 * Both roles of a two-player game run in one process: the GameServer's listening socket and the
 * GameClient's socket are joined here, both ways, as a device's RFCOMM link would join them. Each
 * whole write arrives whole and at once; closing either end makes reads on both ends throw an
 * IOException once the bytes already sent are read (a device throws; Robolectric's pipes give -1
 * and wait ~1 s per packet). Discovery announces the host phone (ACTION_FOUND with it as
 * EXTRA_DEVICE, then ACTION_DISCOVERY_FINISHED) while a server listens. A run turns it on with
 * @Config(shadows = {BluetoothLink.Adapter.class, BluetoothLink.ServerSocket.class,
 * BluetoothLink.Socket.class}).
 */
package lennon.fingermaze.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

public class BluetoothLink {
	public static final String HOST_ADDRESS = "00:11:22:AA:BB:01";
	public static final String GUEST_ADDRESS = "00:11:22:AA:BB:02";

	/** The server socket now in accept(), the one a connecting client reaches. */
	private static volatile ServerSocket listening;

	public static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
		return device;
	}

	/** One direction of the link: whole writes queued in order, read as one stream. */
	private static class Pipe {
		private final ArrayDeque<byte[]> chunks = new ArrayDeque<byte[]>();
		private int pos;
		private boolean closed;

		synchronized void write(byte[] b, int off, int len) throws IOException {
			if (closed) throw new IOException("Broken pipe");
			byte[] copy = new byte[len];
			System.arraycopy(b, off, copy, 0, len);
			chunks.add(copy);
			notifyAll();
		}

		synchronized int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) return 0;
			while (chunks.isEmpty()) {
				if (closed) throw new IOException("bt socket closed, read return: -1");
				try {
					wait();
				} catch (InterruptedException e) {
					throw new java.io.InterruptedIOException();
				}
			}
			int n = 0;
			while (n < len && !chunks.isEmpty()) {
				byte[] chunk = chunks.peek();
				int count = Math.min(len - n, chunk.length - pos);
				System.arraycopy(chunk, pos, b, off + n, count);
				n += count;
				pos += count;
				if (pos == chunk.length) {
					chunks.poll();
					pos = 0;
				}
			}
			return n;
		}

		synchronized void close() {
			closed = true;
			notifyAll();
		}

		InputStream input() {
			return new InputStream() {
				@Override
				public int read() throws IOException {
					byte[] one = new byte[1];
					Pipe.this.read(one, 0, 1);
					return one[0] & 0xff;
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					return Pipe.this.read(b, off, len);
				}
			};
		}

		OutputStream output() {
			return new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					Pipe.this.write(new byte[] {(byte) b}, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					Pipe.this.write(b, off, len);
				}
			};
		}
	}

	private final Pipe toHost = new Pipe();
	private final Pipe toGuest = new Pipe();

	private void close() {
		toHost.close();
		toGuest.close();
		// The next createRfcommSocketToServiceRecord gives a fresh socket, as on a device.
		ShadowBluetoothDevice.reset();
	}

	@Implements(BluetoothAdapter.class)
	public static class Adapter extends ShadowBluetoothAdapter {
		/** Announces the host phone while a server listens, then the end of the discovery. */
		@Implementation
		protected boolean startDiscovery() {
			boolean started = super.startDiscovery();
			final boolean hostFound = listening != null;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (hostFound) {
						Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
						found.putExtra(BluetoothDevice.EXTRA_DEVICE, device(HOST_ADDRESS, "Host phone"));
						RuntimeEnvironment.getApplication().sendBroadcast(found);
					}
					RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
				}
			});
			return started;
		}
	}

	@Implements(BluetoothServerSocket.class)
	public static class ServerSocket extends ShadowBluetoothServerSocket {
		private final BlockingQueue<Object> incoming = new LinkedBlockingQueue<Object>();
		private static final Object CLOSED = new Object();

		@Implementation
		protected BluetoothSocket accept(int timeout) throws IOException {
			listening = this;
			Object next;
			try {
				next = incoming.take();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			if (next == CLOSED) {
				incoming.offer(CLOSED);
				throw new IOException("Socket closed");
			}
			((BluetoothSocket) next).connect();
			return (BluetoothSocket) next;
		}

		@Implementation
		protected void close() throws IOException {
			if (listening == this) listening = null;
			incoming.offer(CLOSED);
		}
	}

	@Implements(BluetoothSocket.class)
	public static class Socket extends ShadowBluetoothSocket {
		private volatile BluetoothLink link;
		private volatile InputStream in;
		private volatile OutputStream out;
		@RealObject
		private BluetoothSocket realSocket;

		/** The guest's connect reaches the listening host, or fails as with no host in range. */
		@Implementation
		protected void connect() throws IOException {
			if (link == null) {
				ServerSocket host = listening;
				if (host == null) throw new IOException("read failed, socket might closed or timeout");
				BluetoothLink link = new BluetoothLink();
				BluetoothSocket accepted = Shadow.newInstanceOf(BluetoothSocket.class);
				ReflectionHelpers.setField(accepted, "mDevice", device(GUEST_ADDRESS, "Guest phone"));
				Socket hostEnd = Shadow.extract(accepted);
				hostEnd.join(link, link.toHost, link.toGuest);
				join(link, link.toGuest, link.toHost);
				ReflectionHelpers.setField(realSocket, "mDevice", device(HOST_ADDRESS, "Host phone"));
				host.incoming.offer(accepted);
			}
			super.connect();
		}

		private void join(BluetoothLink link, Pipe read, Pipe write) {
			this.in = read.input();
			this.out = write.output();
			this.link = link;
		}

		@Implementation
		protected InputStream getInputStream() {
			return in != null ? in : super.getInputStream();
		}

		@Implementation
		protected OutputStream getOutputStream() {
			return out != null ? out : super.getOutputStream();
		}

		@Implementation
		protected void close() throws IOException {
			super.close();
			if (link != null) link.close();
		}
	}
}
