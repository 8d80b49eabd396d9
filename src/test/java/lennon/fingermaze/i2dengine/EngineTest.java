package lennon.fingermaze.i2dengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The engine's own work that no screen of the game reaches plainly. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final I2DEngine engine = engine(I2DEngine.MapScale.NO_SCALE);
	private final CSceneManager scene = engine.createSceneManager();

	private I2DEngine engine(I2DEngine.MapScale scale) {
		return new I2DEngine(activity, new I2DEngine.EngineParameters(scale, 320, 480, false, new FileSystemSDCard(activity)));
	}

	/** A move takes the child's own child along once; scaleBody keeps the body's centre. */
	@Test
	public void nodesMoveAndScaleInPlace() {
		CNode parent = new CNode(scene), child = new CNode(scene), grandChild = new CNode(scene);
		parent.addChild(child);
		child.addChild(grandChild);
		parent.setPosition(10, 5);
		assertEquals(new CPoint(10, 5), grandChild.getPosition());
		CLine line = new CLine(new CPoint(10, 10), new CPoint(20, 10));
		CUtilMath.scaleBody(Arrays.asList(line), 2, 2);
		assertEquals(new CPoint(5, 10), line.pStart);
		assertEquals(new CPoint(25, 10), line.pEnd);
	}

	/** A removed point reports success; a single turn either way ends once, after 360 degrees. */
	@Test
	public void animatorsRemoveAPointAndEndATurn() {
		CNodePointAnimator path = new CNodePointAnimator(new CNode(scene));
		path.addPoint(new CPoint(0, 0));
		path.addPoint(new CPoint(10, 0));
		assertTrue(path.removePoint(1));
		for (int direction : new int[] {1, -1}) {
			CNodeRotateAnimator turn = new CNodeRotateAnimator(new CNode(scene));
			turn.setDirection(direction);
			turn.setRepeat(false);
			turn.setSpeed(1);
			int[] ends = {0};
			turn.setAnimationListener(new CAnimationListener() {
				public void onReachedPoint(String animName, CNode node) {}
				public void onAnimation(String animName, CNode node) {}
				public void onAnimationEnd(String animName, CNode node) { ends[0]++; }
			});
			for (int tick = 1; tick <= 36; tick++) {
				turn.updateAnimator(10);
				assertEquals("direction " + direction + ", " + tick * 10 + " degrees", tick / 36, ends[0]);
			}
		}
	}

	/** Removing by an index of the scene's nodes takes that node out of every list, and no other. */
	@Test
	public void removeByIndexTakesThatNodeOnly() throws Exception {
		CNode plain = new CNode(scene), colliding = new CNode(scene);
		scene.addNode(plain);
		scene.addNode(colliding);
		scene.addCollisionNode(colliding);
		assertTrue(scene.removeNodeAll(0));
		assertEquals(Arrays.asList(colliding), scene.getNodes());
		assertEquals(Arrays.asList(colliding), scene.getCollisionNodeList());
	}

	/** A touch reaches the node it hits though the first node, not hit, lies on a higher layer. */
	@Test
	public void aTouchReachesTheNodeItHits() throws Exception {
		List<CNode> touched = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			CNode node = new CNode(scene) {
				@Override
				protected boolean onTouchEvent(MotionEvent event) { return touched.add(this); }
			};
			node.setTouchLayer(1 - i);
			node.setPosition(20 + 100 * i, 20);
			node.setImage(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), false);
			node.createTouchBody(1);
			scene.addNode(node);
		}
		scene.processTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 20, 0));
		assertEquals(scene.getNodes().subList(1, 2), touched);
	}

	/** adjustSize() fits the scene to its background's width and height. */
	@Test
	public void adjustSizeFitsTheBackground() {
		I2DEngine fit = engine(I2DEngine.MapScale.FIT_TO_SCREEN);
		CSceneManager tall = fit.createSceneManager();
		tall.setBackGround(Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888));
		tall.adjustSize();
		assertEquals(2f, fit.getScaleImageXfactor(), 0.001f);
		assertEquals(1f, fit.getScaleImageYfactor(), 0.001f);
	}

	/** The camera sees a line across its view; a new, smaller background leaves no old tile behind. */
	@Test
	public void theCameraSeesCrossingLinesAndTheNewBackground() throws Exception {
		CPlayerCamera camera = new CPlayerCamera(scene, new CNode(scene), 480, 320, true);
		CNode wall = new CNode(scene);
		wall.addLine(new CLine(new CPoint(-10, 100), new CPoint(500, 100)));
		assertTrue(camera.isNodeVisible(wall));
		scene.setCamera(camera);
		scene.setBackGround(png(480, 320, Color.RED));
		scene.setBackGround(png(240, 160, Color.BLUE));
		Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		scene.drawAll(new Canvas(screen), Color.WHITE);
		assertEquals(Color.BLUE, screen.getPixel(100, 100));
		assertEquals(Color.WHITE, screen.getPixel(400, 300));
	}

	private static InputStream png(int width, int height, int colour) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	/** A version 1.1 node that names a child no node of its section has still loads, without it. */
	@Test
	public void aMapLoadsPastAChildItLacks() throws Exception {
		File map = File.createTempFile("map", ".i2dmp", new File("target"));
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(map))) {
			out.writeChars("i2denginemap");
			CFileUtils.writeString(out, "NodeInstrument");
			CFileUtils.writeVersion(out, 1.1);
			out.writeShort(1);
			CFileUtils.writeString(out, "door");
			out.writeFloat(0);
			for (int i = 0; i < 4; i++) {
				CFileUtils.writeCPoint(out, new CPoint(1, 1));
			}
			CFileUtils.writeCLineList(out, new ArrayList<CLine>());
			CFileUtils.writeCLineList(out, new ArrayList<CLine>());
			CFileUtils.writeString(out, "");
			for (int i = 0; i < 4; i++) {
				out.writeBoolean(i < 2);
			}
			out.writeInt(1);
			CFileUtils.writeString(out, "key");
		}
		scene.loadMap(map.getPath());
		assertEquals("door", scene.getNodes().get(0).getName());
		assertTrue(scene.getNodes().get(0).getChildNodes().isEmpty());
	}

	/** An unloaded sound is no longer loaded, so the game loads it again when it is turned back on. */
	@Test
	public void anUnloadedSoundIsGone() throws Exception {
		SoundsManager sounds = engine.createSoundManager(2);
		sounds.loadFromAssets("Sounds/touch.wav", 1);
		assertTrue(sounds.unloadSound(1));
		assertFalse(sounds.isLoaded(1));
		assertFalse(sounds.unloadSound(1));
	}
}
