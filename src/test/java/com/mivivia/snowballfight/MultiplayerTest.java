/*
 * Plays Bluetooth matches between two FullscreenActivity instances in one process. start grants
 * the Bluetooth permissions and enables the shadow adapter. connect opens a game on the host,
 * accepts a shadow device connection, joins from the guest through the paired-device picker, then
 * starts link threads that copy each socket's written bytes into the other's input, and painter
 * threads that draw each field. Tests wait with await, which idles the main looper in 20 ms steps
 * and polls a condition in real time, since game and link threads run on their own. stop
 * interrupts both kinds of thread and fails if a painter caught an error.
 */
package com.mivivia.snowballfight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.game.GameCharacter;
import com.mivivia.snowballfight.components.game.PlayerCharacter;
import com.mivivia.snowballfight.components.game.StatusBar;
import com.google.gson.Gson;
import com.mivivia.snowballfight.b.BluetoothConnection;
import com.mivivia.snowballfight.multiplayer.BluetoothMultiplayer;
import com.mivivia.snowballfight.multiplayer.CharacterPOJO;
import com.mivivia.snowballfight.multiplayer.MultiPlayerField;
import com.mivivia.snowballfight.multiplayer.SnowballPOJO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

/**
 * Two FullscreenActivity instances in one run, their radios stood in by Robolectric's
 * Bluetooth shadows; the two sockets' pipes are copied across, so the activities talk. Each
 * field's frames are drawn into a real Canvas, as a device's surface shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiplayerTest {
	BluetoothAdapter adapter;
	BluetoothDevice device;
	ActivityController<FullscreenActivity> hostController;
	FullscreenActivity host, guest;
	/**
	 * Copy threads made by link; dropLink interrupts and clears them.
	 */
	List<Thread> links = new ArrayList<Thread>();
	List<Thread> painters = new ArrayList<Thread>();
	/**
	 * volatile so the test thread sees an error a painter thread stored.
	 */
	volatile Throwable drawError;

	@Before
	public void start() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The bonded set starts empty; connect adds the device just before the guest joins, so the
		// picker lists it.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>());
		device = adapter.getRemoteDevice("00:11:22:33:44:55");
		hostController = TestApp.controller();
		host = hostController.get();
		// The guest is started fully; only the host keeps its controller, so playsAMatch can pause
		// and resume it.
		guest = TestApp.start();
	}

	@After
	public void stop() {
		dropLink();
		for (Thread t : painters) {
			t.interrupt();
		}
		for (FullscreenActivity a : new FullscreenActivity[] {host, guest}) {
			if (a.multiplayerSession != null && a.multiplayerSession.field != null) {
				a.multiplayerSession.field.detachSurface();
			}
		}
		// An error caught on a painter thread fails the test only here.
		assertNull("a drawn frame threw", drawError);
	}

	@Test
	public void playsAMatch() throws Exception {
		connect();
		BluetoothMultiplayer h = host.multiplayerSession, g = guest.multiplayerSession;
		// handshake: both fields up in round 1, three figures each, the peer's name received
		assertEquals(View.VISIBLE, h.field.getVisibility());
		assertEquals(View.VISIBLE, g.field.getVisibility());
		assertEquals(1, h.currentRound);
		assertEquals(1, g.currentRound);
		assertEquals(3, g.field.figures.size());
		assertEquals("Player2", h.field.deviceConfig.playerName);
		assertEquals("Player1", g.field.deviceConfig.playerName);

		// a hit: the guest's figure loses a life and the host sees that opponent with it
		throwAt(host, guest, 0);
		// The guest's own figure drops from 3 to 2 at once; the host's copy of that opponent
		// changes only once the link carries it, hence the await.
		assertEquals(2, g.field.figures.get(0).lives);
		await(() -> opponentLives(host, 0) == 2);

		// round 1 to the host: the loser sees round lost, the winner round won
		winRound(host, guest);
		assertEquals("LEVELPASSEDMULTIPLAYER", screen(host));
		assertEquals("LEVELFAILEDMULTIPLAYER", screen(guest));
		assertEquals(1, h.roundsWon);
		assertEquals(1, g.roundsLost);
		// The guest taps forward on its round-lost screen to go on.
		press(guest, (x, y) -> guest.multiplayerSession.field.hud.isForwardHit(x, y));
		// the figures' walk ends before the round starts
		await(() -> !g.field.positioning);
		for (PlayerCharacter figure : g.field.figures) assertTrue(figure.atTarget());
		await(() -> playing(host) && playing(guest));
		assertEquals(2, h.currentRound);
		assertEquals(2, g.currentRound);
		// from round 2 on, each side shows the other's figures standing where the peer has them
		await(() -> standsAsPeer(host, guest) && standsAsPeer(guest, host));

		// pause and resume from the host's side (leaving the app and coming back)
		hostController.pause();
		await(() -> g.field.paused && !h.field.renderThread.isAlive());
		assertTrue(h.field.paused);
		Thread.sleep(300);
		hostController.resume();
		await(() -> !g.field.paused);
		assertFalse(h.field.paused);
		assertTrue(h.field.renderThread.isAlive());
		// and from the guest's status bar, resumed on the host's pause screen
		StatusBar bar = ReflectionHelpers.getField(g.field, "menu");
		press(guest, (x, y) -> bar.isPauseHit(x, y));
		await(() -> h.field.paused);
		assertTrue(g.field.paused);
		press(host, (x, y) -> host.multiplayerSession.field.hud.isForwardHit(x, y));
		await(() -> !g.field.paused);
		assertFalse(h.field.paused);
		// 300 ms of real time after resuming give any late pause message time to arrive, so the
		// next assert would catch an echo.
		Thread.sleep(300);
		assertFalse("no echo pauses the guest again", g.field.paused);

		// round 2 to the guest, round 3 to the host: the match goes 2:1
		winRound(guest, host);
		press(host, (x, y) -> host.multiplayerSession.field.hud.isForwardHit(x, y));
		await(() -> playing(host) && playing(guest) && g.currentRound == 3);
		await(() -> standsAsPeer(host, guest) && standsAsPeer(guest, host));
		winRound(host, guest);
		assertEquals("MULTIPLAYERGAMEWON", screen(host));
		assertEquals("MULTIPLAYERGAMEFAILED", screen(guest));
		// The host's one won match is kept under numberofwins in its private preferences.
		assertEquals(1, host.getPreferences(Activity.MODE_PRIVATE).getInt("numberofwins", 0));

		// the link dropping after the match shows no alert
		dropLink();
		// After the drop both connections report the loss and the guest's render thread stops;
		// idle lets any alert post before checking that none names the lost connection.
		await(() -> lost(host) && lost(guest) && !g.field.renderThread.isRunning());
		idle();
		assertNotEquals(host.getString(R.string.multiplayerconnectionlost), alert(host));
		assertNotEquals(guest.getString(R.string.multiplayerconnectionlost), alert(guest));

		// back on the match result returns to the menu
		press(guest, (x, y) -> guest.multiplayerSession.field.hud.isBackHit(x, y));
		assertEquals(View.GONE, g.field.getVisibility());
		assertTrue(guest.findViewById(R.id.mainmenuoverlay).isShown());
	}

	@Test
	public void leavingAndLostConnection() throws Exception {
		connect();
		// the host leaves through the status bar's exit button and the exit dialog's yes
		StatusBar bar = ReflectionHelpers.getField(host.multiplayerSession.field, "menu");
		// The exit button opens a dialog, and its yes hides the field and stops the render thread.
		press(host, (x, y) -> bar.isExitHit(x, y));
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.dialogbuttonyes).performClick();
		idle();
		assertEquals(View.GONE, host.multiplayerSession.field.getVisibility());
		assertFalse(host.multiplayerSession.field.renderThread.isRunning());
		// the link drops: the guest shows the connection-lost alert and hides its field
		dropLink();
		// Only the guest, left behind, shows the connection-lost alert; the host reports the loss
		// without one.
		await(() -> guest.getString(R.string.multiplayerconnectionlost).equals(alert(guest)) && lost(host));
		assertEquals(View.GONE, guest.multiplayerSession.field.getVisibility());
		assertNotEquals(host.getString(R.string.multiplayerconnectionlost), alert(host));
	}

	/**
	 * A message split over two reads still arrives whole, and two balls in one update both fly;
	 * back on a round screen leaves the match, and only the peer left behind is told of a loss.
	 */
	@Test
	public void splitMessagesAndLeavingOnARoundScreen() throws Exception {
		connect();
		MultiPlayerField g = guest.multiplayerSession.field;
		// One figure in slot 0, serialised as a map and ended by a newline; once both halves
		// arrive, the guest must show opponent 0 with 2 lives.
		CharacterPOJO figure = new CharacterPOJO();
		figure.x = 0.5;
		figure.y = 0.5;
		figure.e = 2;
		String json = new Gson().toJson(Collections.singletonMap(0, figure)) + "\n";
		// The feeder writes straight into what the guest's socket reads, beside the link threads.
		OutputStream toGuest = ((ShadowBluetoothSocket) Shadow.extract(guest.multiplayerSession.socket)).getInputStreamFeeder();
		// written while the host is quiet, so that nothing it sends comes between the halves
		BluetoothConnection.WriterThread hostWriter = host.multiplayerSession.connection.writer;
		// Waits until the host's writer has nothing pending and has sent nothing for 500 ms.
		await(() -> !hostWriter.hasPending && System.currentTimeMillis() - hostWriter.lastSendTime > 500);
		// The first half ends mid-JSON; for example, a 41-character line splits into 20 and 21
		// characters, and the 200 ms gap lets the reader take the first half alone.
		toGuest.write(json.substring(0, json.length() / 2).getBytes());
		toGuest.flush();
		Thread.sleep(200);
		toGuest.write(json.substring(json.length() / 2).getBytes());
		toGuest.flush();
		await(() -> opponentLives(guest, 0) == 2);
		// Two snowball entries on the same figure must give the created character two snowballs.
		figure.sb.add(new SnowballPOJO());
		figure.sb.add(new SnowballPOJO());
		assertEquals(2, g.createCharacter(figure).snowballs.size());

		winRound(host, guest);
		// The guest leaves from its round screen with back, while the match is still open.
		press(guest, (x, y) -> guest.multiplayerSession.field.hud.isBackHit(x, y));
		assertEquals(View.GONE, g.getVisibility());
		assertTrue(guest.findViewById(R.id.mainmenuoverlay).isShown());
		// the link goes down with the guest's socket
		dropLink();
		await(() -> host.getString(R.string.multiplayerconnectionlost).equals(alert(host)) && lost(guest));
		idle();
		assertNotEquals(guest.getString(R.string.multiplayerconnectionlost), alert(guest));
	}

	@Test
	public void hostCancelAndTimeout() throws Exception {
		ProgressDialog waiting = openGame();
		assertTrue(waiting.isShowing());
		// acceptTask and its serverSocket are private; reaching them lets the test see the server
		// closed through the shadow's closed field.
		Object acceptTask = ReflectionHelpers.getField(host.multiplayerSession, "acceptTask");
		BluetoothServerSocket server = ReflectionHelpers.getField(acceptTask, "serverSocket");
		// Cancel on the waiting dialog must close the server and dismiss the dialog without a
		// no-connection alert.
		waiting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> ReflectionHelpers.<Boolean>getField(Shadow.extract(server), "closed"));
		assertFalse(waiting.isShowing());
		assertNotEquals(host.getString(R.string.multiplayernoconnection), alert(host));
		// discoverable already: Open game starts the server at once; nobody comes within 20 s
		host.findViewById(R.id.opengame).performClick();
		idle();
		ProgressDialog again = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		// 25 s of real time, more than the 20 s the host waits for a peer.
		await(() -> host.getString(R.string.multiplayernoconnection).equals(alert(host)), 25000);
		assertFalse(again.isShowing());
	}

	@Test
	public void joinWithoutDevices() {
		// With the adapter off, join asks to enable it with request code 333; the test switches
		// the adapter on and answers OK.
		shadowOf(adapter).setEnabled(false);
		guest.findViewById(R.id.joingame).performClick();
		IntentForResult asked = shadowOf(guest).getNextStartedActivityForResult();
		assertEquals(333, asked.requestCode);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
		shadowOf(adapter).setEnabled(true);
		shadowOf(guest).receiveResult(asked.intent, Activity.RESULT_OK, null);
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Ten seconds of looper time with the bonded set still empty end in the error dialog
		// saying no devices were found.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(guest.getString(R.string.error), alert(guest));
		TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.dialogmessage);
		assertEquals(guest.getString(R.string.multiplayernodevicesfound), msg.getText().toString());
	}

	/** Open game: asks to become discoverable (300); once it is, the server waits with its dialog. */
	ProgressDialog openGame() {
		host.findViewById(R.id.opengame).performClick();
		IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(300, asked.requestCode);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, asked.intent.getAction());
		// The scan mode is set before answering, so the adapter already reads as discoverable when
		// the result arrives.
		shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, null);
		idle();
		// The latest dialog is the host's waiting ProgressDialog.
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	/** Host opens, the guest joins through the paired device picker, both sockets are linked. */
	void connect() throws Exception {
		openGame();
		Object acceptTask = ReflectionHelpers.getField(host.multiplayerSession, "acceptTask");
		BluetoothServerSocket server = ReflectionHelpers.getField(acceptTask, "serverSocket");
		// deviceConnected hands the waiting accept a socket as if a device had connected, and
		// returns the host's end of it.
		BluetoothSocket hostSocket = ((ShadowBluetoothServerSocket) Shadow.extract(server)).deviceConnected(device);
		await(() -> host.multiplayerSession.connection != null);
		// Named and bonded only now, so the guest's picker shows the device as Host.
		shadowOf(device).setName("Host");
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(device)));
		guest.findViewById(R.id.joingame).performClick();
		idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertReadable(picker.getListView().getChildAt(0), "Host");
		shadowOf(picker).clickOnItem(0);
		await(() -> guest.multiplayerSession.connection != null);
		// One copy thread per direction, started once both sides hold their connection.
		link(hostSocket, guest.multiplayerSession.socket);
		link(guest.multiplayerSession.socket, hostSocket);
		await(() -> playing(host) && playing(guest));
		// Painting starts only after both fields play, when the fields have their sizes.
		paint(host);
		paint(guest);
	}

	/** The row names the device, its text in a shade well apart from the background drawn behind it. */
	void assertReadable(View row, String name) {
		TextView text = (TextView) row;
		assertTrue(text.getText().toString().startsWith(name));
		View window = row.getRootView();
		Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shown));
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// The most frequent colour in the row's rectangle is taken as its background, since text
		// covers fewer pixels.
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		int background = 0;
		for (int x = at[0]; x < at[0] + row.getWidth(); x++) {
			for (int y = at[1]; y < at[1] + row.getHeight(); y++) {
				int p = shown.getPixel(x, y);
				counts.merge(p, 1, Integer::sum);
				// background moves to p whenever p's count passes the current leader's count.
				background = counts.get(p) > counts.getOrDefault(background, 0) ? p : background;
			}
		}
		int ink = grey(text.getCurrentTextColor()), paper = grey(background);
		// The greys must differ by more than 128 of 255: black text on white differs by 255 and
		// passes, grey 128 on white differs by 127 and fails.
		assertTrue("text " + ink + " on " + paper, Math.abs(ink - paper) > 128);
	}

	int grey(int color) {
		// A plain average of the red, green and blue channels, 0 to 255; alpha is ignored.
		return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
	}

	/**
	 * Draws the field's frames into a Canvas over a Bitmap every 20 ms, as the render loop's body
	 * does on a device (Robolectric's surface gives it none), and keeps what a draw throws.
	 */
	void paint(FullscreenActivity a) {
		MultiPlayerField f = a.multiplayerSession.field;
		Canvas canvas = new Canvas(Bitmap.createBitmap(f.getWidth(), f.getHeight(), Bitmap.Config.ARGB_8888));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					// Each frame is drawn while holding the field's holder lock, and is skipped
					// while the render thread's drawingPaused is set.
					synchronized (f.getHolder()) {
						if (!f.renderThread.drawingPaused) {
							f.drawFrame(canvas);
							f.drawOverlay(canvas);
						}
					}
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
				// the test is over
			} catch (Throwable e) {
				drawError = e;
			}
		});
		// Daemon, so a painter still running does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		painters.add(t);
	}

	/** Each opponent a shows stands, at the mirrored place of b's figure in that slot. */
	boolean standsAsPeer(FullscreenActivity a, FullscreenActivity b) {
		MultiPlayerField f = a.multiplayerSession.field, peer = b.multiplayerSession.field;
		Map<Integer, ? extends GameCharacter> opponents = ReflectionHelpers.getField(f, "characters");
		// The figure height in pixels, taken as the sprite's size for the mirrored position.
		int square = (int) a.getResources().getDimension(R.dimen.figureheight);
		for (PlayerCharacter figure : peer.figures) {
			GameCharacter o = opponents.get(figure.counter);
			// Both must be NORMAL, and a's opponent must stand within 1 px of the mirrored place.
			// For example, width 1000, peer maxX 800 and figure.x 200 give 200*1000/800 = 250, so
			// o.x must be 1000 - 250 - square; y works the same way.
			if (o.state != GameCharacter.State.NORMAL || figure.state != GameCharacter.State.NORMAL
					|| Math.abs(o.x - (f.getWidth() - figure.x * f.getWidth() / peer.maxX - square)) > 1
					|| Math.abs(o.y - (f.getHeight() - figure.y * f.getHeight() / peer.maxY - square)) > 1) {
				return false;
			}
		}
		return true;
	}

	/** Copies what one socket writes into what the other reads, like the radio link. */
	void link(BluetoothSocket from, BluetoothSocket to) {
		// The sink holds what the app wrote to one socket; the feeder supplies what the other
		// socket's app reads.
		final InputStream in = ((ShadowBluetoothSocket) Shadow.extract(from)).getOutputStreamSink();
		final OutputStream out = ((ShadowBluetoothSocket) Shadow.extract(to)).getInputStreamFeeder();
		Thread t = new Thread(() -> {
			byte[] buffer = new byte[4096];
			try {
				while (true) {
					// polled: the app writes without flushing, which a blocked read notices only after 1 s
					int n = in.available() > 0 ? in.read(buffer) : 0;
					if (n > 0) {
						out.write(buffer, 0, n);
						out.flush();
					} else {
						// A 5 ms sleep while nothing waits keeps the poll from spinning.
						Thread.sleep(5);
					}
				}
			} catch (Exception e) {
				// the link is down
			}
		});
		t.setDaemon(true);
		t.start();
		links.add(t);
	}

	/** Ends the copying: a reader whose writer is gone gets an IOException, as on a lost link. */
	void dropLink() {
		for (Thread t : links) {
			// The copy threads are mostly asleep, so the interrupt ends them through the caught
			// exception.
			t.interrupt();
		}
		links.clear();
	}

	/** Both fields' figures stand ready and touches are taken. */
	boolean playing(FullscreenActivity a) {
		MultiPlayerField f = a.multiplayerSession == null ? null : a.multiplayerSession.field;
		// Touches count as taken only once inputBlockedUntil is in the past and the handshake is
		// done.
		if (f == null || f.getVisibility() != View.VISIBLE || f.positioning || f.paused
				|| f.inputBlockedUntil >= System.currentTimeMillis() || !a.multiplayerSession.connection.handshakeDone) {
			return false;
		}
		for (PlayerCharacter figure : f.figures) {
			if (figure.state != GameCharacter.State.NORMAL) {
				return false;
			}
		}
		return true;
	}

	/** The thrower knocks out all the target's figures; both round screens are then shown. */
	void winRound(FullscreenActivity thrower, FullscreenActivity target) throws Exception {
		MultiPlayerField t = target.multiplayerSession.field;
		// Figures 0 to 2 are hit until each is KO, stopping early once the target's session has no
		// lives left.
		for (int j = 0; j < 3 && target.multiplayerSession.lives > 0; j++) {
			while (t.figures.get(j).state != GameCharacter.State.KO && target.multiplayerSession.lives > 0) {
				throwAt(thrower, target, j);
			}
		}
		// contains matches round screens and match screens alike, such as LEVELPASSEDMULTIPLAYER
		// and MULTIPLAYERGAMEWON.
		await(() -> screen(thrower).contains("MULTIPLAYER") && screen(target).contains("MULTIPLAYER"));
	}

	/**
	 * The thrower drags a figure to where its snowball, mirrored on the target's screen, flies
	 * through the target's figure j, holds to charge and lets go; waits until that figure is hit.
	 * A ball the link loses, as a radio can, is thrown again, at most three times in all.
	 */
	void throwAt(FullscreenActivity thrower, FullscreenActivity target, int j) throws Exception {
		MultiPlayerField f = thrower.multiplayerSession.field, t = target.multiplayerSession.field;
		PlayerCharacter aim = t.figures.get(j);
		int lives = aim.lives;
		Rect box = ReflectionHelpers.getField(aim, "hitBox");
		Bitmap ball = thrower.figureImages.snowball;
		int x = 0, y = 0;
		// Starts at the mirror of the hit box's centre, shifted by half a ball, and walks x by 4
		// and y by 2 per step until the point lies inside the thrower's area. For example, width
		// 1000, ball width 20 and centre x 300 start at x = 710.
		for (int u = 0; u < t.getWidth(); u += 2) {
			x = t.getWidth() + ball.getWidth() / 2 + 2 * u - box.centerX();
			y = t.getHeight() + ball.getHeight() / 2 + u - box.centerY();
			if (f.isInsideArea(x, y)) {
				break;
			}
		}
		for (int tries = 1; ; tries++) {
			// Any figure still NORMAL throws; the await covers the moment when none is.
			await(() -> ready(f) != null);
			PlayerCharacter figure = ready(f);
			MotionEvent down = touch(f, MotionEvent.ACTION_DOWN, figure.x + figure.sprite.getWidth() / 2,
					figure.y + figure.sprite.getHeight() / 2, 0);
			// The 600 ms between down and move is the hold that charges the throw.
			Thread.sleep(600);
			// Move and up reuse the down's time, so they form one gesture. The point is offset by
			// half the sprite's width and its full height from the target.
			touch(f, MotionEvent.ACTION_MOVE, x + figure.sprite.getWidth() / 2, y + figure.sprite.getHeight(), down.getDownTime());
			touch(f, MotionEvent.ACTION_UP, x + figure.sprite.getWidth() / 2, y + figure.sprite.getHeight(), down.getDownTime());
			try {
				// Four seconds per try: a miss is retried, and the third miss's AssertionError is
				// rethrown.
				await(() -> aim.lives < lives, 4000);
				return;
			} catch (AssertionError missed) {
				if (tries == 3) {
					throw missed;
				}
			}
		}
	}

	PlayerCharacter ready(MultiPlayerField f) {
		for (PlayerCharacter figure : f.figures) {
			if (figure.state == GameCharacter.State.NORMAL) {
				return figure;
			}
		}
		return null;
	}

	MotionEvent touch(MultiPlayerField f, int action, int x, int y, long downTime) {
		long now = SystemClock.uptimeMillis();
		// A downTime of 0 starts a new gesture at now; later events pass the down's time.
		MotionEvent e = MotionEvent.obtain(downTime == 0 ? now : downTime, now, action, x, y, 0);
		f.dispatchTouchEvent(e);
		return e;
	}

	/**
	 * Taps the first point of the field for which hit answers true, a moment after the screen
	 * shows, as a player would: a faster tap races the peer's echo of the last command.
	 */
	void press(FullscreenActivity a, BiPredicate<Integer, Integer> hit) throws InterruptedException {
		MultiPlayerField f = a.multiplayerSession.field;
		// Waits until the screen is no longer APPEARING, then 300 ms more.
		await(() -> !"APPEARING".equals(screen(a)));
		Thread.sleep(300);
		// Scans a 4-pixel grid, column by column, and taps the first point the predicate accepts.
		for (int x = 0; x < f.getWidth(); x += 4) {
			for (int y = 0; y < f.getHeight(); y += 4) {
				if (hit.test(x, y)) {
					MotionEvent down = touch(f, MotionEvent.ACTION_DOWN, x, y, 0);
					touch(f, MotionEvent.ACTION_UP, x, y, down.getDownTime());
					idle();
					return;
				}
			}
		}
		throw new AssertionError("no such button on the field");
	}

	/**
	 * The overlay screen shown; drawing it (as the render thread does on a device, whose surface
	 * Robolectric leaves without a canvas) lets its fade-in finish.
	 */
	String screen(FullscreenActivity a) {
		MultiPlayerField f = a.multiplayerSession.field;
		// Drawing into a throwaway bitmap advances the hud's fade, so polling screen is what moves
		// APPEARING on.
		f.hud.draw(new Canvas(Bitmap.createBitmap(f.getWidth(), f.getHeight(), Bitmap.Config.ARGB_8888)));
		// state is private; its toString is the name the tests compare.
		return ReflectionHelpers.getField(f.hud, "state").toString();
	}

	/** The header of the last error or question dialog the activity shows. */
	String alert(FullscreenActivity a) {
		String header = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only showing dialogs whose base context is this activity and that have a header
			// count; the last of them in shown order wins.
			if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == a && d.findViewById(R.id.dialogheader) != null) {
				header = ((TextView) d.findViewById(R.id.dialogheader)).getText().toString();
			}
		}
		return header;
	}

	/** The connection has reported the link lost. */
	boolean lost(FullscreenActivity a) {
		Object event = ReflectionHelpers.getField(a.multiplayerSession.connection, "lastEvent");
		// The private lastEvent is compared by name with STATE_LOST.
		return "STATE_LOST".equals(event.toString());
	}

	int opponentLives(FullscreenActivity a, int key) {
		Map<Integer, ? extends GameCharacter> opponents = ReflectionHelpers.getField(a.multiplayerSession.field, "characters");
		GameCharacter c = opponents.get(key);
		// -1 while no opponent sits at that key, so a wait for 2 keeps polling.
		return c == null ? -1 : c.lives;
	}

	void idle() {
		// Advances the looper clock by 20 ms, running only the work due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	void await(BooleanSupplier condition) {
		await(condition, 8000);
	}

	void await(BooleanSupplier condition, long millis) {
		// Real time, not looper time, since the link and game threads run on their own clocks.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt during the wait fails the test.
				throw new AssertionError(e);
			}
		}
	}
}
