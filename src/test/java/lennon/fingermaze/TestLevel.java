package lennon.fingermaze;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

import lennon.fingermaze.i2dengine.CFileUtils;
import lennon.fingermaze.i2dengine.CLine;
import lennon.fingermaze.i2dengine.CPoint;

/**
 * A plain playable level of a test's own: a 480x320 room with walls, the ball, a finish and, where
 * a test asks, an enemy, a key, a checkpoint or a speed item, written with the engine's own
 * writers (CFileUtils). The game opens levels as assets (DrawActivity's FileSystemAssets), so
 * install() puts the map with its images in a small zip under assets/ and adds it to the app's
 * AssetManager: the game then loads it under its level path as any level.
 */
public class TestLevel {
	public static final String LEVEL1 = "Data/Levels/Level1/level.i2dmp";
	public static final String LEVEL2 = "Data/Levels/Level2/level.i2dmp";
	public static final int WIDTH = 480, HEIGHT = 320, HALF = 12, BACKGROUND = 0xFFE0E0E0;
	/** Colour of the OK button (asset Data/Textures/Buttons/ButtonOK.png) where it shows, at (440,285). */
	public static final int OK_BUTTON = 0xFF20B020;
	private static final String IMAGES = "Data/TestLevel/";

	private final List<float[]> walls = new ArrayList<>();
	private final List<Object[]> nodes = new ArrayList<>();
	private String next = "";
	private int scores = 100;

	/** The room: four walls 10 px inside the edges, the playable side inward. */
	public static TestLevel room() {
		TestLevel level = new TestLevel();
		return level.wall(10, 10, 10, 310).wall(10, 310, 470, 310).wall(470, 310, 470, 10).wall(470, 10, 10, 10);
	}

	/** A wall A->B; its playable side is where (B-A)x(P-A) < 0. */
	public TestLevel wall(float ax, float ay, float bx, float by) {
		walls.add(new float[] {ax, ay, bx, by});
		return this;
	}

	public TestLevel player(float x, float y) { return node("PlayerInstrument", "ball", x, y); }
	public TestLevel finish(float x, float y) { return node("FinishInstrument", "finish", x, y); }
	public TestLevel enemy(float x, float y) { return node("EnemyTouchInstrument", "enemy", x, y); }
	public TestLevel key(float x, float y) { return node("KeyInstrument", "key", x, y); }
	public TestLevel checkPoint(float x, float y) { return node("CheckPointInstrument", "checkpoint", x, y); }
	public TestLevel speedItem(float x, float y, float speed, int seconds) { return node("SpeedItemInstrument", "speed", x, y, speed, seconds); }
	/** Path of the level the finish leads to ("" by default). */
	public TestLevel next(String level) { next = level; return this; }
	/** Base score of the map (GameLevelOptions). */
	public TestLevel scores(int value) { scores = value; return this; }

	private TestLevel node(Object... item) {
		nodes.add(item);
		return this;
	}

	/** The map bytes, in the order CSceneManager.CMapLoader reads them. */
	public byte[] map() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeChars("i2denginemap");
		CFileUtils.writeString(out, "LevelOption");
		CFileUtils.writeVersion(out, 1.0);
		CFileUtils.writeString(out, IMAGES + "background.png");
		CFileUtils.writeString(out, "WallInstrument");
		CFileUtils.writeVersion(out, 1.0);
		out.writeShort(walls.size());
		for (float[] w : walls) {
			CFileUtils.writeCLine(out, new CLine(new CPoint(w[0], w[1]), new CPoint(w[2], w[3])));
		}
		for (Object[] n : nodes) {
			String section = (String) n[0];
			CFileUtils.writeString(out, section);
			CFileUtils.writeVersion(out, 1.0);
			out.writeShort(1);
			writeNode(out, (String) n[1], (Float) n[2], (Float) n[3], !section.startsWith("Player"));
			CFileUtils.writeVersion(out, section.startsWith("Player") ? 1.1 : 1.0);
			if (section.startsWith("Player")) {
				out.writeBoolean(false);
			} else if (section.startsWith("Finish")) {
				CFileUtils.writeString(out, next);
				CFileUtils.writeString(out, IMAGES + "finish_open.png");
			} else if (section.startsWith("SpeedItem")) {
				out.writeFloat((Float) n[4]);
				out.writeInt((Integer) n[5]);
			}
		}
		CFileUtils.writeString(out, "GameLevelOptions");
		CFileUtils.writeVersion(out, 1.0);
		out.writeInt(scores);
		out.flush();
		return bytes.toByteArray();
	}

	private static void writeNode(DataOutputStream out, String name, float x, float y, boolean objCollide) throws IOException {
		CFileUtils.writeString(out, name);
		out.writeFloat(0);
		CFileUtils.writeCPoint(out, new CPoint(x, y));
		CFileUtils.writeCPoint(out, new CPoint(x, y));
		CFileUtils.writeCPoint(out, new CPoint(1, 1));
		CFileUtils.writeCPoint(out, new CPoint(1, 1));
		CFileUtils.writeCLineList(out, box(x, y));
		CFileUtils.writeCLineList(out, box(x, y));
		CFileUtils.writeString(out, IMAGES + name + ".png");
		out.writeBoolean(true);
		out.writeBoolean(true);
		out.writeBoolean(objCollide);
		out.writeBoolean(false);
	}

	/** The square of a node around its position, in the order CNode.createBody makes it. */
	private static List<CLine> box(float x, float y) {
		CPoint a = new CPoint(x - HALF, y + HALF), b = new CPoint(x - HALF, y - HALF);
		CPoint c = new CPoint(x + HALF, y - HALF), d = new CPoint(x + HALF, y + HALF);
		return Arrays.asList(new CLine(a, b), new CLine(new CPoint(b), new CPoint(c)),
				new CLine(new CPoint(c), new CPoint(d)), new CLine(new CPoint(d), new CPoint(a)));
	}

	/** Puts this map under the asset path given (with its images) where the game loads levels. */
	public void install(String assetPath) throws IOException {
		File dir = new File("target/test-levels");
		dir.mkdirs();
		File zip = File.createTempFile("level", ".zip", dir);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			entry(out, assetPath, map());
			entry(out, IMAGES + "background.png", png(WIDTH, HEIGHT, BACKGROUND));
			String[] names = {"ball", "finish", "finish_open", "enemy", "key", "checkpoint", "speed"};
			int[] colours = {0xFF2060FF, 0xFF20A020, 0xFF60FF60, 0xFFE02020, 0xFFFFD000, 0xFF9040C0, 0xFFFF8000};
			for (int i = 0; i < names.length; i++) {
				entry(out, IMAGES + names[i] + ".png", png(2 * HALF, 2 * HALF, colours[i]));
			}
		}
		if (RuntimeEnvironment.getApplication().getAssets().addAssetPath(zip.getAbsolutePath()) == 0) {
			throw new IOException("assets not added: " + zip);
		}
	}

	private static void entry(ZipOutputStream out, String path, byte[] data) throws IOException {
		out.putNextEntry(new ZipEntry("assets/" + path));
		out.write(data);
		out.closeEntry();
	}

	private static byte[] png(int w, int h, int argb) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, argb);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
