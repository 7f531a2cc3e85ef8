/*
 * Tests the sketch by launching it once, then sending it key and mouse events and waiting on its
 * frame counter until each event has been handled. A post() hook registered with the sketch
 * records the frame count and rotation after every frame, and copies the pixels when asked. Before
 * each test, reset() taps 'r'. Tests then check the sketch's fields or count non-white pixels in
 * screen rectangles.
 */
import static org.junit.Assert.*;
import static processing.core.PConstants.*;

import java.util.concurrent.locks.LockSupport;

import org.junit.*;
import processing.core.PApplet;
import processing.event.*;

// Starts the real sketch once and drives it through Processing's event queue.
public class drawNoordzijCube_03Test {
	/**
	 * One sketch instance is shared by every test, so state carries over from one test to the next
	 * unless the 'r' reset restores it.
	 */
	static drawNoordzijCube_03 s = new drawNoordzijCube_03();
	/**
	 * These are volatile because post() writes them on the sketch's animation thread and the test
	 * thread reads them.
	 */
	static volatile boolean grab;
	static volatile int[] px;
	static volatile float[] snap = {0, 0};

	public void post() {
		// A fresh array is built each frame, so a reader always sees a frame count and a rotation
		// taken from the same frame.
		snap = new float[] {s.frameCount, s.rotY};
		// The pixels are cloned so that later frames cannot overwrite the copy; clearing grab
		// makes each request capture a single frame.
		if (grab) { s.loadPixels(); px = s.pixels.clone(); grab = false; }
	}

	@BeforeClass public static void start() {
		PApplet.runSketch(new String[] { "drawNoordzijCube_03" }, s);
		frames(5);
		// Processing calls the registered post() after each frame is drawn.
		s.registerMethod("post", new drawNoordzijCube_03Test());
	}

	@Before public void reset() { tap('r', 0); }

	static void frames(int n) {
		int f = s.frameCount + n;
		// Each pass waits 10 ms, so the test fails with "frames stopped" after about 20 s without
		// progress.
		for (int i = 0; s.frameCount < f; i++) {
			assertTrue("frames stopped", i < 2000);
			LockSupport.parkNanos(10000000);
		}
	}

	/**
	 * This only queues the event; the frames() wait in the callers gives the sketch time to handle
	 * it.
	 */
	static void key(int action, int k, int code) { s.postEvent(new KeyEvent(null, 0, action, 0, (char) k, code)); }

	static void tap(int k, int code) {
		key(KeyEvent.PRESS, k, code);
		key(KeyEvent.RELEASE, k, code);
		frames(2);
	}

	// taps a key while the coded key mod (SHIFT) is held
	static void tapWith(int mod, int k, int code) {
		// A CODED press with keyCode mod makes the sketch treat the modifier as held while the
		// inner key is tapped.
		key(KeyEvent.PRESS, CODED, mod);
		tap(k, code);
		key(KeyEvent.RELEASE, CODED, mod);
	}

	static void mouse(int action, int x, int y) {
		s.postEvent(new MouseEvent(null, 0, action, 0, x, y, LEFT, 1));
		frames(2);
	}

	// non-white pixels of a frame in the rectangle x0..x1, y0..y1
	static int ink(int x0, int y0, int x1, int y1) {
		grab = true;
		// Two frames pass before reading px, so post() has run with grab set; a pixel counts when
		// it differs from opaque white 0xFFFFFFFF.
		frames(2);
		int n = 0;
		for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) if (px[y * s.width + x] != 0xFFFFFFFF) n++;
		return n;
	}

	static void turn(int code, float... stops) {
		for (float stop : stops) {
			tap(CODED, code);
			frames(25);
			assertEquals(stop, s.rotY, 1e-6);
		}
	}

	@Test public void startLoadsSurfaceShapesAndDrawsBothCubes() {
		assertEquals(196, s.svgs.size());
		assertEquals(98, s.svgs.keySet().stream().filter(n -> n.startsWith("g_r_") && s.svgs.get(n) != null).count());
		assertFalse(s.svgs.containsKey("g_2_2_2.svg"));
		assertTrue(ink(0, 0, 640, 720) > 500 && ink(640, 0, 1280, 720) > 500);
		assertEquals(0, ink(0, 0, 50, 50));
	}

	@Test public void dragTurnsByMouseMovementAndPausesSpin() {
		tap(' ', 0);
		mouse(MouseEvent.PRESS, 100, 100);
		mouse(MouseEvent.DRAG, 110, 110);
		// two full turns down leave the same picture, with cells facing the screen
		int ink = ink(0, 0, 1280, 720);
		// A vertical drag of 72 px is expected to add PI/10 to rotX, so 2880 px is 40 × PI/10 =
		// 4π, which is two full turns; the pixel count may differ by up to 2%.
		mouse(MouseEvent.DRAG, 110, 2990);
		assertEquals(ink, ink(0, 0, 1280, 720), ink / 50);
		mouse(MouseEvent.DRAG, 110, 110);
		float x = s.rotX, y = s.rotY;
		mouse(MouseEvent.DRAG, 238, 182);
		assertEquals(y + PI / 10, s.rotY, 1e-5);
		assertEquals(x + PI / 10, s.rotX, 1e-5);
		key(KeyEvent.PRESS, CODED, SHIFT);
		// The drag has the same 128 × 72 deltas as before, but with SHIFT held only rotX changes,
		// so rotX reaches x + PI/5.
		mouse(MouseEvent.DRAG, 366, 254);
		key(KeyEvent.RELEASE, CODED, SHIFT);
		assertEquals(y + PI / 10, s.rotY, 1e-5);
		assertEquals(x + PI / 5, s.rotX, 1e-5);
		assertEquals(0, s.animate);
		mouse(MouseEvent.RELEASE, 366, 254);
		assertEquals(1, s.animate);
	}

	@Test public void spaceSpinsOnceAFrameAndStops() {
		tap(' ', 0);
		float[] a = snap;
		frames(5);
		float[] b = snap;
		// With the reset speed of 200, each frame is expected to add HALF_PI/200 to rotY, measured
		// as the rotation change divided by the frames between the two snapshots.
		assertEquals(HALF_PI / 200, (b[1] - a[1]) / (b[0] - a[0]), 1e-6);
		tap(' ', 0);
		assertEquals(0, s.animate);
		tapWith(SHIFT, ' ', 0);
		assertEquals(-1, s.animate);
	}

	@Test public void arrowsTurnToEachNextDiagonalAndStop() {
		// SHIFT+LEFT steps the speed from 200 back to 20 before the turns begin.
		tapWith(SHIFT, CODED, LEFT);
		// Starting from the reset angle of 3π/4, each RIGHT tap moves to the next diagonal and
		// wraps past 2π to π/4; LEFT walks the same stops in reverse.
		turn(RIGHT, 5 * QUARTER_PI, 7 * QUARTER_PI, QUARTER_PI, 3 * QUARTER_PI);
		turn(LEFT, QUARTER_PI, 7 * QUARTER_PI, 5 * QUARTER_PI, 3 * QUARTER_PI);
	}

	@Test public void shiftArrowsStepSpeedWithWrap() {
		for (float f : new float[] {100, 60, 20, 200}) {
			tapWith(SHIFT, CODED, RIGHT);
			assertEquals(f, s.speed, 0);
		}
		tapWith(SHIFT, CODED, LEFT);
		assertEquals(20, s.speed, 0);
	}

	@Test public void upAndDownChangeSpacingAndScale() {
		tap(CODED, UP);
		assertEquals(100, s.cellSpacing, 0);
		assertEquals(0.11f, s.elementScale, 1e-6);
		tapWith(SHIFT, CODED, DOWN);
		tapWith(SHIFT, CODED, DOWN);
		assertEquals(100, s.cellSpacing, 0);
		assertEquals(0.09f, s.elementScale, 1e-6);
	}

	@Test public void eSwitchesProjectionAndDrawingGoesOn() {
		tap('e', 0);
		assertFalse(s.orthoPerspective);
		assertTrue(ink(0, 0, 1280, 720) > 1000);
		tap('e', 0);
		assertTrue(s.orthoPerspective);
		assertTrue(ink(0, 0, 1280, 720) > 1000);
	}

	@Test public void rPutsBackStartView() {
		tap(CODED, RIGHT);
		tap(CODED, UP);
		tapWith(SHIFT, CODED, UP);
		tapWith(SHIFT, CODED, RIGHT);
		tap('e', 0);
		tap('r', 0);
		assertEquals(3 * QUARTER_PI, s.rotY, 0);
		assertEquals(-0.61599857f, s.rotX, 0);
		assertEquals(90, s.cellSpacing, 0);
		assertEquals(0.1f, s.elementScale, 0);
		assertEquals(200, s.speed, 0);
		assertTrue(s.orthoPerspective);
	}

	@Test public void holdingQEnlargesCellsNearPointer() {
		// The pixel counts below cover a 200 × 200 square centred on the pointer.
		mouse(MouseEvent.MOVE, 332, 360);
		int before = ink(232, 260, 432, 460);
		key(KeyEvent.PRESS, 'q', 0);
		frames(2);
		assertTrue(ink(232, 260, 432, 460) > before);
		key(KeyEvent.RELEASE, 'q', 0);
		frames(2);
		assertEquals(before, ink(232, 260, 432, 460));
	}

	@Test public void spinWrapsRotationBothWays() {
		tapWith(SHIFT, CODED, LEFT);
		// With mod 0, tapWith sends a CODED press with keyCode 0, so the plain space spins one way
		// and SHIFT+space spins the other way.
		for (int mod : new int[] {0, SHIFT}) {
			tapWith(mod, ' ', 0);
			frames(100);
			tap(' ', 0);
			assertTrue(s.rotY >= 0 && s.rotY <= TWO_PI);
		}
	}

	@Test public void keysWithAltHeldAreIgnored() {
		// With ALT held, none of the three keys should change projection, spin or the pending turn
		// target.
		key(KeyEvent.PRESS, CODED, ALT);
		tap('e', 0);
		tap(' ', 0);
		tap(CODED, RIGHT);
		key(KeyEvent.RELEASE, CODED, ALT);
		assertTrue(s.orthoPerspective);
		assertEquals(0, s.animate);
		assertEquals(-1, s.rotYStop, 0);
	}
}
