/*
 * Shows a splash screen and also holds sprite animation tables, which loadData fills from a stream
 * and advanceFrame, drawSequence and the box getters read. The splash side runs in a fixed order.
 * The constructor decrypts the embedded block with RC4, keyed by a SHA-1 style digest, and checks
 * a trailing digest. It splits the result into twenty ints and a splash image, then shows the
 * canvas. start2 runs a thread that repaints for a fixed span of frames and then raises
 * activationLevel. The static gates getTimeMillis, getResource and getCurrentDisplayable read that
 * level, and paint stops drawing once it is raised. The static string checks compare hashes of the
 * decoded entries against stored keys, offset by elapsedTime.
 */
package unnamed;

import j2me.GameMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Instance state has two groups: the animation tables that loadData fills, and the RC4 and digest
 * scratch used while the constructor decrypts. Static fields carry the splash progress that the
 * static helpers read.
 */
public final class SplashCanvas extends Canvas implements Runnable
{
	/**
	 * Five shorts per region, in the order page, u, v, width, height. drawSequence reaches a
	 * region at regionIndex * 5.
	 */
	private short regions[];
	/**
	 * One flat array per sequence, made of quads: a flag byte (bit 1 horizontal flip, bit 2
	 * vertical flip, bit 4 swapped axes), a region index, an x offset and a y offset.
	 */
	private short sequences[][];
	/**
	 * One array per animation, made of pairs: a sequence index, of which getFrameIndex keeps the
	 * low 8 bits, and a duration in ticks that advanceFrame compares against animData[3].
	 */
	private short frameData[][];
	/**
	 * Four shorts per sequence. They stay zero when the sequence header's high nibble is zero.
	 */
	private short boxA[][];
	/**
	 * Four shorts per sequence. They stay zero when the sequence header's low nibble is zero.
	 */
	private short boxB[][];
	/**
	 * Holds each animation's pair count cast to a byte. It matches frameData[i].length / 2 only
	 * while that count is in 0..127.
	 */
	private byte frameCounts[];
	/**
	 * Five bytes per animation. Slot 0 is the high nibble of the frame flag byte. Slots 1 to 4 are
	 * read only when the low nibble is non-zero, and otherwise stay 0.
	 */
	public byte frameFlags[];
	
	/**
	 * The first int of the animation stream, kept exactly as read.
	 */
	public int flags;
	/**
	 * Unsigned 16-bit values. Their count comes from one unsigned byte, so there are at most 255.
	 */
	public int lookupTable[];
		
	/**
	 * The next decodedStrings entry that paint will pass through decodeString. It stops advancing
	 * at 20.
	 */
	private int decodeCursor = 0;
	
	/**
	 * Twenty slots. loadResources fills them with the decimal text of twenty ints, and paint then
	 * rewrites each one in place through decodeString. The static checks hash entries 4 and 5.
	 */
	private static String decodedStrings[] = new String[20];
	/**
	 * The embedded block. loadResources replaces it with the decrypted body and sets it to null
	 * once the image has been built from it.
	 */
	private static byte[] data = new byte[1203];
	
	/**
	 * Milliseconds per splash frame. It is also the fixed amount elapsedTime grows for every shown
	 * frame, whatever time really passed.
	 */
	private int frameDelay;
	/**
	 * With frameDelay at 64, the value 2048 allows 2048 / 64 = 32 counted frames before run leaves
	 * its loop.
	 */
	private long runLimit;
	/**
	 * Static and advanced only by run, in steps of frameDelay. With the constructor's values it
	 * ends at exactly 2048, and the static checks subtract it from a hash.
	 */
	private static long elapsedTime = 0L;

	/**
	 * Static. The constructor must set it before loadResources, because the failure paths there
	 * call notifyDestroyed on it.
	 */
	private static MIDlet midlet;
	/**
	 * Built from the decrypted body at offset 80. It stays null if building fails.
	 */
	private Image splashImage;

	/**
	 * Neither loads the splash data nor sets midlet. Only loadData and the animation methods have
	 * what they need on an instance made here.
	 */
	public SplashCanvas() {
		super();
	}

	// Reads the animation tables; the leading bytes select the width of each value kind.
	public final void loadData(DataInputStream in) throws Exception
	{
		// The stream's layout is fixed: a flags int, eight one-byte header values, the lookup
		// table, then regions, sequences and frames in that order. Reading out of order shifts
		// every later value.
		flags = in.readInt();
		// Type codes 0 and 1 pick byte and short widths in readValue, and any other code picks
		// int. Region, sequence and frame counts arrive as unsigned shorts, so each is at most
		// 65535.
		int type0 = readValue(in, 0, true);
		int regionCount = readValue(in, 1, true);
		int type1 = readValue(in, 0, true);
		int seqCount = readValue(in, 1, true);
		int type2 = readValue(in, 0, true);
		int type3 = readValue(in, 0, true);
		int frameCount = readValue(in, 1, true);
		int type4 = readValue(in, 0, true);
		// An unsigned byte, unlike the other counts, so the lookup table holds 0 to 255 entries.
		int lookupCount = readValue(in, 0, true);
		this.lookupTable = new int[lookupCount];
		int i;
		for (i = 0; i < lookupCount; ++i) {
			this.lookupTable[i] = in.readUnsignedShort();
		}
		// Each value is read at the width type0 gives and then cast to short. An unsigned short
		// above 32767, or any int beyond short range, wraps when stored.
		this.regions = new short[regionCount * 5];
		for (i = 0; i < regionCount * 5; ++i) {
			this.regions[i] = (short) readValue(in, type0, true);
		}
		this.sequences = new short[seqCount][];
		this.boxA = new short[seqCount][];
		this.boxB = new short[seqCount][];
		for (i = 0; i < seqCount; ++i) {
			// Read as a signed byte. For 0x80 the shift gives -8 and & 0xFF gives 248, so a set
			// top bit still counts as a non-zero high nibble. 0x10 loads boxA only, 0x01 loads
			// boxB only.
			final int header = readValue(in, 0, false);
			// Both boxes are always allocated, so getBoxA and getBoxB return zeros for a sequence
			// whose header skipped them, rather than failing.
			this.boxA[i] = new short[4];
			this.boxB[i] = new short[4];
			if ((header >> 4 & 0xFF) > 0) {
				for (int j = 0; j < 4; ++j) {
					this.boxA[i][j] = (short)readValue(in, type1, false);
				}
			}
			if ((header & 0x0F) > 0) {
				for (int j = 0; j < 4; ++j) {
					this.boxB[i][j] = (short)readValue(in, type1, false);
				}
			}
			// The number of quads. A sequence with len 2 reads 8 values.
			final int len = readValue(in, 1, true);
			this.sequences[i] = new short[len * 4];
			for (int k = 0; k < len * 4; ++k) {
				// The first value of each quad is an unsigned byte of flags. The other three are
				// signed, at type2 width, so offsets can be negative.
				if (k % 4 == 0) {
					this.sequences[i][k] = (short)readValue(in, 0, true);
				}
				else {
					this.sequences[i][k] = (short)readValue(in, type2, false);
				}
			}
		}
		this.frameData = new short[frameCount][];
		this.frameCounts = new byte[frameCount];
		this.frameFlags = new byte[frameCount * 5];
		for (i = 0; i < frameCount; ++i) {
			// Read as a signed short but stored in frameCounts as a byte, while frameData[i] is
			// sized from the full value.
			final int len = readValue(in, 1, false);
			this.frameCounts[i] = (byte)len;
			this.frameData[i] = new short[len * 2];
			for (int l = 0; l < len; ++l) {
				// Each pair is a sequence index at type3 width, then a signed byte duration.
				this.frameData[i][l * 2] = (short)readValue(in, type3, false);
				this.frameData[i][l * 2 + 1] = (short)readValue(in, 0, false);
			}
			// The mask is applied before the shift, so slot 0 is always 0..15. For 0x35, slot 0
			// becomes 3, and the low nibble 5 is non-zero, so four more values are read at type4
			// width.
			final int flagData = readValue(in, 0, false);
			this.frameFlags[i * 5 + 0] = (byte)((flagData & 0xF0) >> 4);
			if ((flagData & 0x0F) != 0x0) {
				for (int l = 1; l < 5; ++l) {
					this.frameFlags[i * 5 + l] = (byte)readValue(in, type4, false);
				}
			}
		}
	}
	
	// type 0 = byte, 1 = short, otherwise int
	private static int readValue(final DataInputStream dis, final int type, final boolean unsigned) throws IOException {
		// The unsigned flag matters only for byte and short. Any other type reads four bytes as a
		// signed int.
		if (type == 0)
		{
			// Unsigned reads give 0..255, signed reads give -128..127.
			return unsigned ? dis.readUnsignedByte() : dis.readByte();
		}
		if (type == 1)
		{
			return unsigned ? dis.readUnsignedShort() : dis.readShort();
		}
		return dis.readInt();
	}
	
	public final int getFrameIndex(int seq, int frame) {
		// frame << 1 points at the first value of the pair. For frame 3 that is index 6, and &
		// 0xFF keeps the low byte.
		return this.frameData[seq][frame << 1] & 0xFF;
	}
	
	/**
	 * animData holds four values: [0] the current sequence index, [1] the animation, [2] the
	 * position in that animation and [3] the ticks spent there. It returns true when the end is
	 * reached. If the durations are {2, 3}, the first call brings the tick count to 1 and returns
	 * false. The second call moves to position 1 and resets the ticks. Three calls later the
	 * position passes the end: it wraps to 0 when loop is set and otherwise stays on the last
	 * frame.
	 */
	public final boolean advanceFrame(final int[] animData, boolean loop) {
		boolean finished = false;
		// The count rises before the comparison, so a duration of 0 or 1 advances on every call.
		++animData[3];
		if (animData[3] < this.frameData[animData[1]][(animData[2] << 1) + 1]) {
			return false;
		}
		++animData[2];
		// Compares with frameCounts, not frameData's length, so both must agree for the wrap to
		// happen at the true last pair.
		if (animData[2] > this.frameCounts[animData[1]] - 1) {
			if (loop) {
				animData[2] = 0;
			}
			else {
				// Without looping, the position stays on the last frame. Each later call whose
				// duration runs out returns true again.
				--animData[2];
			}
			finished = true;
		}
		// Only runs when the position changes, so animData[0] is refreshed once per step, not once
		// per tick.
		animData[0] = getFrameIndex(animData[1], animData[2]);
		animData[3] = 0;
		return finished;
	}
	
	/**
	 * Draws each quad of one sequence around the anchor (dx, dy), mirrored about that anchor on
	 * each axis the caller flips.
	 */
	public final void drawSequence(final BitmapFont2 painter, final Image[] pages, final int dx, final int dy, final int seq, final boolean flipH, final boolean flipV) {
		final short[] data = this.sequences[seq];
		int offset = 0;
		// Read once per call. Culling tests against the rectangle from (0, 0) of this width and
		// height, so the clip's x and y are not used.
		final int clipw = painter.graphics.getClipWidth();
		final int cliph = painter.graphics.getClipHeight();
		for (int i = 0; i < data.length; i += 4) {
			final int index = data[i + 1] * 5;
			// combined first holds the flag bits. Once those are read, it is reused for the part's
			// x position.
			int combined = data[i] & 0xFF;
			final short page = this.regions[index];
			final short u = this.regions[index + 1];
			final short v = this.regions[index + 2];
			final short w = this.regions[index + 3];
			final short h = this.regions[index + 4];
			// The caller's flip and the part's own flip cancel out. With flipH and flag bit 1 both
			// set, the part draws unflipped.
			boolean flip_h = flipH ^ (combined & 0x1) != 0x0;
			boolean flip_v = flipV ^ (combined & 0x2) != 0x0;
			final boolean swapXY = (combined & 0x4) != 0x0;
			// A flip mirrors the offset about the anchor. With dx 100 and offset 10, the part
			// lands at 110 normally and at 90 when flipped.
			combined = (flipH ? (dx - data[i + 2]) : (dx + data[i + 2]));
			offset = (flipV ? (dy - data[i + 3]) : (dy + data[i + 3]));
			// With swapped axes, the footprint on screen takes the region's height as its width,
			// and its width as its height.
			final int width = swapXY ? h : w;
			final int height = swapXY ? w : h;
			// Shifts the left edge when the drawn image extends leftward. With x 90, width 20 and
			// flip_h only, x becomes 70, so the part covers 70..90, the mirror of 110..130.
			final int x = combined - (((swapXY ^ flip_h) ? width : 0));
			final int y = offset - (flip_v ? height : 0);
			// Skips parts wholly outside the clip, so drawRegion is called only for parts that may
			// be visible.
			if (!Sprite.intersects(x, y, width, height, 0, 0, clipw, cliph)) {
				continue;
			}
			int shape = 0;
			int flips = 0;
			// The sum passed on is 0..3 without swapped axes and 4..7 with them. For example, a
			// horizontal flip alone gives 2, and swapped axes with no flips give 5.
			if (swapXY) {
				shape = (!flip_h ? 1 : 0) + (flip_v ? 2 : 0);
				flips = 4;
			}
			else {
				shape = (flip_h ? 2 : 0);
				flips = (flip_v ? 1 : 0);
			}
			// The source rectangle uses the region's unswapped w and h. Only x and y come from the
			// swapped footprint.
			painter.drawRegion(pages[page], u, v, w, h, shape + flips, x, y, 0);
		}
	}
	
	/**
	 * With reverse set, slots 0 and 2 are swapped and negated, which mirrors that pair about zero.
	 * For {-5, 0, 10, 20}, slot 0 gives -10 and slot 2 gives 5. Slots 1 and 3 never change.
	 */
	public final short getBoxA(final int id, final int slot, final boolean reverse) {
		if (reverse) {
			if (slot == 0) {
				return (short)(-this.boxA[id][2]);
			}
			if (slot == 2) {
				return (short)(-this.boxA[id][0]);
			}
		}
		return this.boxA[id][slot];
	}
	
	/**
	 * Same mirroring as getBoxA, applied to the second box. For {2, 1, 6, 4} reversed, slot 0
	 * gives -6 and slot 2 gives -2.
	 */
	public final short getBoxB(final int id, final int slot, final boolean reverse) {
		if (reverse) {
			if (slot == 0) {
				return (short)(-this.boxB[id][2]);
			}
			if (slot == 2) {
				return (short)(-this.boxB[id][0]);
			}
		}
		return this.boxB[id][slot];
	}
	
	/**
	 * isString4Valid compares tableKey4 against a hash of decodedStrings[4].
	 */
	private static int tableKey0 = 225118250;
	private static int tableKey2 = 2096999213;
	private static int tableKey4 = 36772585;
	private static int tableKey6 = 1333439271;
	private static int tableKey8 = -1919310907;
	private static int tableKey10 = 19526;
	private static int tableKey12 = 19526;
	private static int tableKey14 = -1512844567;
	private static int tableKey16 = 1489723577;
	private static int tableKey18 = -763953063;

	/**
	 * isString5Valid and isString5Valid2 compare tableKey5 against a hash of decodedStrings[5].
	 */
	private static long tableKey1 = -278977838L;
	private static long tableKey3 = -370761758L;
	private static long tableKey5 = -2029659230L;
	private static long tableKey7 = -1512844567L;
	private static long tableKey9 = 1779230842L;
	private static long tableKey11 = -1962140332L;
	private static long tableKey13 = -510201987L;
	private static long tableKey15 = 1478862808L;
	private static long tableKey17 = -1484669029L;
	private static long tableKey19 = 466668252L;
	
	/**
	 * The RC4 permutation, set by initRc4Key and advanced by cryptBytes.
	 */
	private final byte[] rc4State = new byte[256];
	/**
	 * The RC4 i and j indices, saved between cryptBytes calls so that consecutive calls continue
	 * one keystream.
	 */
	private int rc4Index;
	private int rc4Position;

	/**
	 * The five digest chaining words. processBlock adds each block's result into them, and
	 * finishDigest writes them out big-endian.
	 */
	private int digestA;
	private int digestB;
	private int digestC;
	private int digestD;
	private int digestE;
	/**
	 * Grows by 512 per processed block, so it counts message bits. finishDigest adds bufferedBytes
	 * * 8 to it for the length field.
	 */
	private long byteCount;
	/**
	 * Bytes waiting in block, always 0..63 between calls.
	 */
	private int bufferedBytes;
	/**
	 * block and words are allocated by initDigest and cleared by finishDigest, so updateDigest
	 * must follow an initDigest.
	 */
	private byte[] block;
	private int[] words;
	/**
	 * The value byte 0 of the payload must equal before decryptPayload goes on.
	 */
	private byte headerLength = 2;
	/**
	 * Static. It stays 0 until run finishes its loop and calls activate. At 1 or more it opens
	 * getTimeMillis, getResource and getCurrentDisplayable, and paint stops drawing.
	 */
	private static int activationLevel = 0;
	
	static {
		// Fills data with the 1203-byte payload. decryptPayload checks byte 0 against
		// headerLength, mixes bytes 1 to 7 into the key digest, and deciphers everything from byte
		// 8 on.
		byte[] tmp = new byte[1203];
		
		data[0] = (byte) 0x02;
		data[1] = (byte) 0x4A;
		data[2] = (byte) 0xCF;
		data[3] = (byte) 0x59;
		data[4] = (byte) 0xE2;
		data[5] = (byte) 0xB0;
		data[6] = (byte) 0x59;
		data[7] = (byte) 0xAA;
		data[8] = (byte) 0x6F;
		data[9] = (byte) 0xCC;
		data[10] = (byte) 0xE3;
		data[11] = (byte) 0xC0;
		data[12] = (byte) 0x54;
		data[13] = (byte) 0xB2;
		data[14] = (byte) 0x2A;
		data[15] = (byte) 0xE5;
		data[16] = (byte) 0x38;
		data[17] = (byte) 0x6B;
		data[18] = (byte) 0x63;
		data[19] = (byte) 0x15;
		data[20] = (byte) 0xA9;
		data[21] = (byte) 0xF8;
		data[22] = (byte) 0x2C;
		data[23] = (byte) 0x1A;
		data[24] = (byte) 0x16;
		data[25] = (byte) 0x35;
		data[26] = (byte) 0x68;
		data[27] = (byte) 0xFB;
		data[28] = (byte) 0x8E;
		data[29] = (byte) 0xF0;
		data[30] = (byte) 0xCF;
		data[31] = (byte) 0xF4;
		data[32] = (byte) 0x36;
		data[33] = (byte) 0xD5;
		data[34] = (byte) 0x2C;
		data[35] = (byte) 0x08;
		data[36] = (byte) 0x63;
		data[37] = (byte) 0xB4;
		data[38] = (byte) 0xD2;
		data[39] = (byte) 0x8F;
		data[40] = (byte) 0xDD;
		data[41] = (byte) 0x7E;
		data[42] = (byte) 0x42;
		data[43] = (byte) 0x6D;
		data[44] = (byte) 0xAD;
		data[45] = (byte) 0x8A;
		data[46] = (byte) 0x31;
		data[47] = (byte) 0x47;
		data[48] = (byte) 0x69;
		data[49] = (byte) 0x9F;
		data[50] = (byte) 0xFB;
		data[51] = (byte) 0xDE;
		data[52] = (byte) 0x46;
		data[53] = (byte) 0xDF;
		data[54] = (byte) 0xD0;
		data[55] = (byte) 0x1E;
		data[56] = (byte) 0x82;
		data[57] = (byte) 0x15;
		data[58] = (byte) 0x02;
		data[59] = (byte) 0xC1;
		data[60] = (byte) 0xD6;
		data[61] = (byte) 0x28;
		data[62] = (byte) 0xAF;
		data[63] = (byte) 0x08;
		data[64] = (byte) 0xF3;
		data[65] = (byte) 0x3E;
		data[66] = (byte) 0x83;
		data[67] = (byte) 0xFB;
		data[68] = (byte) 0x77;
		data[69] = (byte) 0x8F;
		data[70] = (byte) 0x21;
		data[71] = (byte) 0x9D;
		data[72] = (byte) 0x31;
		data[73] = (byte) 0xA2;
		data[74] = (byte) 0xAF;
		data[75] = (byte) 0x8B;
		data[76] = (byte) 0x07;
		data[77] = (byte) 0x27;
		data[78] = (byte) 0xC0;
		data[79] = (byte) 0xDA;
		data[80] = (byte) 0x62;
		data[81] = (byte) 0x76;
		data[82] = (byte) 0xB7;
		data[83] = (byte) 0x0D;
		data[84] = (byte) 0xB0;
		data[85] = (byte) 0xFF;
		data[86] = (byte) 0x48;
		data[87] = (byte) 0xE3;
		data[88] = (byte) 0x51;
		data[89] = (byte) 0x1F;
		data[90] = (byte) 0x4C;
		data[91] = (byte) 0x69;
		data[92] = (byte) 0x99;
		data[93] = (byte) 0x1A;
		data[94] = (byte) 0xDE;
		data[95] = (byte) 0x24;
		data[96] = (byte) 0x34;
		data[97] = (byte) 0xEE;
		data[98] = (byte) 0x42;
		data[99] = (byte) 0xA2;
		data[100] = (byte) 0x68;
		data[101] = (byte) 0xD8;
		data[102] = (byte) 0xE1;
		data[103] = (byte) 0x48;
		data[104] = (byte) 0x40;
		data[105] = (byte) 0xC9;
		data[106] = (byte) 0x50;
		data[107] = (byte) 0x18;
		data[108] = (byte) 0x5E;
		data[109] = (byte) 0xC9;
		data[110] = (byte) 0x10;
		data[111] = (byte) 0x5A;
		data[112] = (byte) 0x79;
		data[113] = (byte) 0x19;
		data[114] = (byte) 0x8E;
		data[115] = (byte) 0xB5;
		data[116] = (byte) 0x2D;
		data[117] = (byte) 0xCE;
		data[118] = (byte) 0xDF;
		data[119] = (byte) 0x64;
		data[120] = (byte) 0x15;
		data[121] = (byte) 0x86;
		data[122] = (byte) 0x68;
		data[123] = (byte) 0xF3;
		data[124] = (byte) 0x94;
		data[125] = (byte) 0x08;
		data[126] = (byte) 0xB8;
		data[127] = (byte) 0xB8;
		data[128] = (byte) 0xF7;
		data[129] = (byte) 0x90;
		data[130] = (byte) 0x38;
		data[131] = (byte) 0x1D;
		data[132] = (byte) 0xFF;
		data[133] = (byte) 0xC7;
		data[134] = (byte) 0x34;
		data[135] = (byte) 0x3E;
		data[136] = (byte) 0x0D;
		data[137] = (byte) 0x7E;
		data[138] = (byte) 0x3D;
		data[139] = (byte) 0x16;
		data[140] = (byte) 0xFB;
		data[141] = (byte) 0xA7;
		data[142] = (byte) 0x4C;
		data[143] = (byte) 0x90;
		data[144] = (byte) 0xA1;
		data[145] = (byte) 0xE9;
		data[146] = (byte) 0x21;
		data[147] = (byte) 0xF2;
		data[148] = (byte) 0xFF;
		data[149] = (byte) 0x53;
		data[150] = (byte) 0x35;
		data[151] = (byte) 0xAC;
		data[152] = (byte) 0x8E;
		data[153] = (byte) 0xE4;
		data[154] = (byte) 0x9C;
		data[155] = (byte) 0xC5;
		data[156] = (byte) 0x14;
		data[157] = (byte) 0xE9;
		data[158] = (byte) 0x3D;
		data[159] = (byte) 0xAF;
		data[160] = (byte) 0x91;
		data[161] = (byte) 0x36;
		data[162] = (byte) 0xE5;
		data[163] = (byte) 0x79;
		data[164] = (byte) 0xE6;
		data[165] = (byte) 0x49;
		data[166] = (byte) 0x50;
		data[167] = (byte) 0x0A;
		data[168] = (byte) 0x6D;
		data[169] = (byte) 0xE9;
		data[170] = (byte) 0xA4;
		data[171] = (byte) 0xC9;
		data[172] = (byte) 0x36;
		data[173] = (byte) 0x7F;
		data[174] = (byte) 0x71;
		data[175] = (byte) 0x86;
		data[176] = (byte) 0x98;
		data[177] = (byte) 0xF5;
		data[178] = (byte) 0xB0;
		data[179] = (byte) 0xCB;
		data[180] = (byte) 0xEB;
		data[181] = (byte) 0xE2;
		data[182] = (byte) 0x9E;
		data[183] = (byte) 0x11;
		data[184] = (byte) 0x2F;
		data[185] = (byte) 0xEF;
		data[186] = (byte) 0xD5;
		data[187] = (byte) 0xF3;
		data[188] = (byte) 0x7C;
		data[189] = (byte) 0xD4;
		data[190] = (byte) 0x48;
		data[191] = (byte) 0x32;
		data[192] = (byte) 0xCD;
		data[193] = (byte) 0xF1;
		data[194] = (byte) 0x5D;
		data[195] = (byte) 0xAA;
		data[196] = (byte) 0x18;
		data[197] = (byte) 0x46;
		data[198] = (byte) 0x74;
		data[199] = (byte) 0x4C;
		data[200] = (byte) 0xCD;
		data[201] = (byte) 0x86;
		data[202] = (byte) 0x5E;
		data[203] = (byte) 0x6D;
		data[204] = (byte) 0x3B;
		data[205] = (byte) 0xEA;
		data[206] = (byte) 0x74;
		data[207] = (byte) 0x0A;
		data[208] = (byte) 0x98;
		data[209] = (byte) 0x0E;
		data[210] = (byte) 0x2E;
		data[211] = (byte) 0xE0;
		data[212] = (byte) 0xDB;
		data[213] = (byte) 0xE2;
		data[214] = (byte) 0xB2;
		data[215] = (byte) 0x8B;
		data[216] = (byte) 0x18;
		data[217] = (byte) 0xD1;
		data[218] = (byte) 0xAF;
		data[219] = (byte) 0xDA;
		data[220] = (byte) 0x41;
		data[221] = (byte) 0x22;
		data[222] = (byte) 0x69;
		data[223] = (byte) 0x37;
		data[224] = (byte) 0x4B;
		data[225] = (byte) 0x55;
		data[226] = (byte) 0xA8;
		data[227] = (byte) 0x0E;
		data[228] = (byte) 0xE0;
		data[229] = (byte) 0xD3;
		data[230] = (byte) 0x5F;
		data[231] = (byte) 0xF2;
		data[232] = (byte) 0xAF;
		data[233] = (byte) 0xEB;
		data[234] = (byte) 0xF7;
		data[235] = (byte) 0xCB;
		data[236] = (byte) 0x31;
		data[237] = (byte) 0xCF;
		data[238] = (byte) 0x32;
		data[239] = (byte) 0x66;
		data[240] = (byte) 0x07;
		data[241] = (byte) 0x26;
		data[242] = (byte) 0x60;
		data[243] = (byte) 0xE3;
		data[244] = (byte) 0xEB;
		data[245] = (byte) 0x5D;
		data[246] = (byte) 0xEA;
		data[247] = (byte) 0xBF;
		data[248] = (byte) 0xE0;
		data[249] = (byte) 0x44;
		data[250] = (byte) 0xA2;
		data[251] = (byte) 0x6D;
		data[252] = (byte) 0x5A;
		data[253] = (byte) 0x58;
		data[254] = (byte) 0xFD;
		data[255] = (byte) 0x24;
		data[256] = (byte) 0xE8;
		data[257] = (byte) 0x58;
		data[258] = (byte) 0x9F;
		data[259] = (byte) 0x4E;
		data[260] = (byte) 0x26;
		data[261] = (byte) 0x6B;
		data[262] = (byte) 0xD0;
		data[263] = (byte) 0x9C;
		data[264] = (byte) 0xFB;
		data[265] = (byte) 0xAD;
		data[266] = (byte) 0x2B;
		data[267] = (byte) 0xAF;
		data[268] = (byte) 0xE9;
		data[269] = (byte) 0x20;
		data[270] = (byte) 0x78;
		data[271] = (byte) 0xE5;
		data[272] = (byte) 0x6C;
		data[273] = (byte) 0x59;
		data[274] = (byte) 0xE1;
		data[275] = (byte) 0x58;
		data[276] = (byte) 0xA2;
		data[277] = (byte) 0xB6;
		data[278] = (byte) 0x9B;
		data[279] = (byte) 0x9C;
		data[280] = (byte) 0x34;
		data[281] = (byte) 0xAB;
		data[282] = (byte) 0xC6;
		data[283] = (byte) 0x70;
		data[284] = (byte) 0xD2;
		data[285] = (byte) 0x7F;
		data[286] = (byte) 0xA9;
		data[287] = (byte) 0x72;
		data[288] = (byte) 0x37;
		data[289] = (byte) 0x06;
		data[290] = (byte) 0xA6;
		data[291] = (byte) 0x82;
		data[292] = (byte) 0x77;
		data[293] = (byte) 0xF7;
		data[294] = (byte) 0xDE;
		data[295] = (byte) 0xF3;
		data[296] = (byte) 0xCB;
		data[297] = (byte) 0xBD;
		data[298] = (byte) 0x47;
		data[299] = (byte) 0xD1;
		data[300] = (byte) 0xF9;
		data[301] = (byte) 0xA8;
		data[302] = (byte) 0x15;
		data[303] = (byte) 0x60;
		data[304] = (byte) 0xBF;
		data[305] = (byte) 0x04;
		data[306] = (byte) 0xB8;
		data[307] = (byte) 0x02;
		data[308] = (byte) 0xE9;
		data[309] = (byte) 0x0F;
		data[310] = (byte) 0x16;
		data[311] = (byte) 0x1C;
		data[312] = (byte) 0x07;
		data[313] = (byte) 0xD1;
		data[314] = (byte) 0xF8;
		data[315] = (byte) 0x50;
		data[316] = (byte) 0x93;
		data[317] = (byte) 0xC9;
		data[318] = (byte) 0x64;
		data[319] = (byte) 0x8D;
		data[320] = (byte) 0xEC;
		data[321] = (byte) 0x0E;
		data[322] = (byte) 0x06;
		data[323] = (byte) 0x51;
		data[324] = (byte) 0x16;
		data[325] = (byte) 0xAA;
		data[326] = (byte) 0x7D;
		data[327] = (byte) 0xE4;
		data[328] = (byte) 0xF4;
		data[329] = (byte) 0xE2;
		data[330] = (byte) 0xAB;
		data[331] = (byte) 0x48;
		data[332] = (byte) 0xC7;
		data[333] = (byte) 0x9F;
		data[334] = (byte) 0xF2;
		data[335] = (byte) 0x2B;
		data[336] = (byte) 0xF3;
		data[337] = (byte) 0x56;
		data[338] = (byte) 0x50;
		data[339] = (byte) 0x72;
		data[340] = (byte) 0xB3;
		data[341] = (byte) 0xDC;
		data[342] = (byte) 0x7A;
		data[343] = (byte) 0x76;
		data[344] = (byte) 0xE7;
		data[345] = (byte) 0xB5;
		data[346] = (byte) 0x82;
		data[347] = (byte) 0xA0;
		data[348] = (byte) 0x3F;
		data[349] = (byte) 0x35;
		data[350] = (byte) 0xB1;
		data[351] = (byte) 0x5A;
		data[352] = (byte) 0x9F;
		data[353] = (byte) 0x04;
		data[354] = (byte) 0xE8;
		data[355] = (byte) 0xC2;
		data[356] = (byte) 0xA7;
		data[357] = (byte) 0xFD;
		data[358] = (byte) 0xB5;
		data[359] = (byte) 0x2E;
		data[360] = (byte) 0x6A;
		data[361] = (byte) 0x19;
		data[362] = (byte) 0x3C;
		data[363] = (byte) 0x89;
		data[364] = (byte) 0xD7;
		data[365] = (byte) 0xEB;
		data[366] = (byte) 0x38;
		data[367] = (byte) 0xDD;
		data[368] = (byte) 0xF6;
		data[369] = (byte) 0x79;
		data[370] = (byte) 0x02;
		data[371] = (byte) 0xF2;
		data[372] = (byte) 0x61;
		data[373] = (byte) 0x79;
		data[374] = (byte) 0x99;
		data[375] = (byte) 0x1D;
		data[376] = (byte) 0x24;
		data[377] = (byte) 0x78;
		data[378] = (byte) 0x3F;
		data[379] = (byte) 0xED;
		data[380] = (byte) 0x5C;
		data[381] = (byte) 0x3D;
		data[382] = (byte) 0x32;
		data[383] = (byte) 0xD8;
		data[384] = (byte) 0xC8;
		data[385] = (byte) 0xE3;
		data[386] = (byte) 0x6F;
		data[387] = (byte) 0xE9;
		data[388] = (byte) 0xDF;
		data[389] = (byte) 0x72;
		data[390] = (byte) 0x6F;
		data[391] = (byte) 0x71;
		data[392] = (byte) 0x8D;
		data[393] = (byte) 0x7D;
		data[394] = (byte) 0x6B;
		data[395] = (byte) 0xDB;
		data[396] = (byte) 0x4A;
		data[397] = (byte) 0xC5;
		data[398] = (byte) 0xAA;
		data[399] = (byte) 0x9E;
		data[400] = (byte) 0xAF;
		data[401] = (byte) 0xCA;
		data[402] = (byte) 0x33;
		data[403] = (byte) 0x0E;
		data[404] = (byte) 0xA8;
		data[405] = (byte) 0x6F;
		data[406] = (byte) 0x04;
		data[407] = (byte) 0xE2;
		data[408] = (byte) 0x87;
		data[409] = (byte) 0xB7;
		data[410] = (byte) 0x24;
		data[411] = (byte) 0xA2;
		data[412] = (byte) 0xE7;
		data[413] = (byte) 0xB3;
		data[414] = (byte) 0x02;
		data[415] = (byte) 0x4E;
		data[416] = (byte) 0x16;
		data[417] = (byte) 0x5E;
		data[418] = (byte) 0xD0;
		data[419] = (byte) 0x41;
		data[420] = (byte) 0x1E;
		data[421] = (byte) 0x63;
		data[422] = (byte) 0xBC;
		data[423] = (byte) 0x9E;
		data[424] = (byte) 0xF0;
		data[425] = (byte) 0x8A;
		data[426] = (byte) 0x71;
		data[427] = (byte) 0xE4;
		data[428] = (byte) 0x98;
		data[429] = (byte) 0x6A;
		data[430] = (byte) 0x3E;
		data[431] = (byte) 0x61;
		data[432] = (byte) 0x40;
		data[433] = (byte) 0x1C;
		data[434] = (byte) 0x2F;
		data[435] = (byte) 0x32;
		data[436] = (byte) 0x3B;
		data[437] = (byte) 0x46;
		data[438] = (byte) 0x4F;
		data[439] = (byte) 0x10;
		data[440] = (byte) 0xA1;
		data[441] = (byte) 0xF0;
		data[442] = (byte) 0x23;
		data[443] = (byte) 0x80;
		data[444] = (byte) 0x87;
		data[445] = (byte) 0x66;
		data[446] = (byte) 0x19;
		data[447] = (byte) 0xF9;
		data[448] = (byte) 0x25;
		data[449] = (byte) 0xF3;
		data[450] = (byte) 0x75;
		data[451] = (byte) 0xEE;
		data[452] = (byte) 0xB7;
		data[453] = (byte) 0xE8;
		data[454] = (byte) 0x2A;
		data[455] = (byte) 0x67;
		data[456] = (byte) 0x30;
		data[457] = (byte) 0x28;
		data[458] = (byte) 0x58;
		data[459] = (byte) 0xDC;
		data[460] = (byte) 0xB8;
		data[461] = (byte) 0xDC;
		data[462] = (byte) 0x87;
		data[463] = (byte) 0x26;
		data[464] = (byte) 0x89;
		data[465] = (byte) 0x0E;
		data[466] = (byte) 0x3C;
		data[467] = (byte) 0x7D;
		data[468] = (byte) 0x2D;
		data[469] = (byte) 0xF3;
		data[470] = (byte) 0x9B;
		data[471] = (byte) 0xEB;
		data[472] = (byte) 0xD7;
		data[473] = (byte) 0x81;
		data[474] = (byte) 0x9A;
		data[475] = (byte) 0x2E;
		data[476] = (byte) 0xBF;
		data[477] = (byte) 0x70;
		data[478] = (byte) 0x4A;
		data[479] = (byte) 0xEF;
		data[480] = (byte) 0xDB;
		data[481] = (byte) 0xE5;
		data[482] = (byte) 0xE8;
		data[483] = (byte) 0x9D;
		data[484] = (byte) 0xFB;
		data[485] = (byte) 0xC9;
		data[486] = (byte) 0x5B;
		data[487] = (byte) 0x80;
		data[488] = (byte) 0xF9;
		data[489] = (byte) 0xBB;
		data[490] = (byte) 0xCA;
		data[491] = (byte) 0x36;
		data[492] = (byte) 0xA0;
		data[493] = (byte) 0xB3;
		data[494] = (byte) 0x46;
		data[495] = (byte) 0x7C;
		data[496] = (byte) 0xF1;
		data[497] = (byte) 0x86;
		data[498] = (byte) 0xAD;
		data[499] = (byte) 0xFA;
		data[500] = (byte) 0x11;
		data[501] = (byte) 0xD9;
		data[502] = (byte) 0x50;
		data[503] = (byte) 0xBE;
		data[504] = (byte) 0xA0;
		data[505] = (byte) 0x81;
		data[506] = (byte) 0xBA;
		data[507] = (byte) 0x6C;
		data[508] = (byte) 0x23;
		data[509] = (byte) 0x43;
		data[510] = (byte) 0x11;
		data[511] = (byte) 0x91;
		data[512] = (byte) 0x61;
		data[513] = (byte) 0xB0;
		data[514] = (byte) 0x6C;
		data[515] = (byte) 0xBC;
		data[516] = (byte) 0xB1;
		data[517] = (byte) 0xCF;
		data[518] = (byte) 0xC8;
		data[519] = (byte) 0x8D;
		data[520] = (byte) 0x63;
		data[521] = (byte) 0x03;
		data[522] = (byte) 0xBB;
		data[523] = (byte) 0x4D;
		data[524] = (byte) 0xEC;
		data[525] = (byte) 0x7F;
		data[526] = (byte) 0xF0;
		data[527] = (byte) 0x0C;
		data[528] = (byte) 0x3F;
		data[529] = (byte) 0x54;
		data[530] = (byte) 0xF4;
		data[531] = (byte) 0x44;
		data[532] = (byte) 0x89;
		data[533] = (byte) 0x76;
		data[534] = (byte) 0xD7;
		data[535] = (byte) 0xFB;
		data[536] = (byte) 0xBE;
		data[537] = (byte) 0xAD;
		data[538] = (byte) 0x4E;
		data[539] = (byte) 0x73;
		data[540] = (byte) 0xD2;
		data[541] = (byte) 0xE4;
		data[542] = (byte) 0xEC;
		data[543] = (byte) 0x0E;
		data[544] = (byte) 0x2F;
		data[545] = (byte) 0xBF;
		data[546] = (byte) 0x23;
		data[547] = (byte) 0xA9;
		data[548] = (byte) 0xC3;
		data[549] = (byte) 0x2A;
		data[550] = (byte) 0x29;
		data[551] = (byte) 0x33;
		data[552] = (byte) 0xF5;
		data[553] = (byte) 0x16;
		data[554] = (byte) 0xE3;
		data[555] = (byte) 0x50;
		data[556] = (byte) 0x46;
		data[557] = (byte) 0x8E;
		data[558] = (byte) 0x38;
		data[559] = (byte) 0x56;
		data[560] = (byte) 0xA4;
		data[561] = (byte) 0xD1;
		data[562] = (byte) 0xA8;
		data[563] = (byte) 0x06;
		data[564] = (byte) 0xDD;
		data[565] = (byte) 0x54;
		data[566] = (byte) 0xBA;
		data[567] = (byte) 0x32;
		data[568] = (byte) 0x9B;
		data[569] = (byte) 0x0D;
		data[570] = (byte) 0x30;
		data[571] = (byte) 0xB6;
		data[572] = (byte) 0xE8;
		data[573] = (byte) 0x62;
		data[574] = (byte) 0xB9;
		data[575] = (byte) 0x8A;
		data[576] = (byte) 0x3B;
		data[577] = (byte) 0xCA;
		data[578] = (byte) 0x52;
		data[579] = (byte) 0xA2;
		data[580] = (byte) 0xD9;
		data[581] = (byte) 0x42;
		data[582] = (byte) 0x0B;
		data[583] = (byte) 0x46;
		data[584] = (byte) 0x2C;
		data[585] = (byte) 0xA3;
		data[586] = (byte) 0x5D;
		data[587] = (byte) 0x7A;
		data[588] = (byte) 0xC1;
		data[589] = (byte) 0x18;
		data[590] = (byte) 0x96;
		data[591] = (byte) 0xFF;
		data[592] = (byte) 0x1A;
		data[593] = (byte) 0xFC;
		data[594] = (byte) 0x5C;
		data[595] = (byte) 0x94;
		data[596] = (byte) 0x79;
		data[597] = (byte) 0xA7;
		data[598] = (byte) 0x2B;
		data[599] = (byte) 0xA0;
		data[600] = (byte) 0xEC;
		data[601] = (byte) 0xBE;
		data[602] = (byte) 0x39;
		data[603] = (byte) 0x8A;
		data[604] = (byte) 0x09;
		data[605] = (byte) 0xB8;
		data[606] = (byte) 0x8C;
		data[607] = (byte) 0xF3;
		data[608] = (byte) 0xCD;
		data[609] = (byte) 0x1C;
		data[610] = (byte) 0x7F;
		data[611] = (byte) 0x43;
		data[612] = (byte) 0x2E;
		data[613] = (byte) 0x19;
		data[614] = (byte) 0x5F;
		data[615] = (byte) 0xFA;
		data[616] = (byte) 0x8E;
		data[617] = (byte) 0xDE;
		data[618] = (byte) 0x6F;
		data[619] = (byte) 0x07;
		data[620] = (byte) 0xDB;
		data[621] = (byte) 0xDC;
		data[622] = (byte) 0x60;
		data[623] = (byte) 0xC3;
		data[624] = (byte) 0x7D;
		data[625] = (byte) 0x91;
		data[626] = (byte) 0x35;
		data[627] = (byte) 0xA2;
		data[628] = (byte) 0x2D;
		data[629] = (byte) 0x34;
		data[630] = (byte) 0xD0;
		data[631] = (byte) 0x8C;
		data[632] = (byte) 0xE4;
		data[633] = (byte) 0xDA;
		data[634] = (byte) 0xF4;
		data[635] = (byte) 0x4D;
		data[636] = (byte) 0x9F;
		data[637] = (byte) 0x32;
		data[638] = (byte) 0x04;
		data[639] = (byte) 0x14;
		data[640] = (byte) 0x16;
		data[641] = (byte) 0xF3;
		data[642] = (byte) 0xDB;
		data[643] = (byte) 0x74;
		data[644] = (byte) 0x4D;
		data[645] = (byte) 0xC3;
		data[646] = (byte) 0x8C;
		data[647] = (byte) 0x05;
		data[648] = (byte) 0x89;
		data[649] = (byte) 0x85;
		data[650] = (byte) 0x3A;
		data[651] = (byte) 0xD8;
		data[652] = (byte) 0xFA;
		data[653] = (byte) 0xCF;
		data[654] = (byte) 0x2F;
		data[655] = (byte) 0xD6;
		data[656] = (byte) 0x55;
		data[657] = (byte) 0x36;
		data[658] = (byte) 0x3E;
		data[659] = (byte) 0x96;
		data[660] = (byte) 0xAF;
		data[661] = (byte) 0x4C;
		data[662] = (byte) 0x5E;
		data[663] = (byte) 0x2C;
		data[664] = (byte) 0x3E;
		data[665] = (byte) 0x2F;
		data[666] = (byte) 0x8E;
		data[667] = (byte) 0xC9;
		data[668] = (byte) 0x13;
		data[669] = (byte) 0x48;
		data[670] = (byte) 0xF7;
		data[671] = (byte) 0xCC;
		data[672] = (byte) 0xC8;
		data[673] = (byte) 0x83;
		data[674] = (byte) 0x4B;
		data[675] = (byte) 0x02;
		data[676] = (byte) 0x43;
		data[677] = (byte) 0x0D;
		data[678] = (byte) 0xF9;
		data[679] = (byte) 0xF2;
		data[680] = (byte) 0x12;
		data[681] = (byte) 0xE1;
		data[682] = (byte) 0x9F;
		data[683] = (byte) 0x5D;
		data[684] = (byte) 0xB5;
		data[685] = (byte) 0x6E;
		data[686] = (byte) 0x31;
		data[687] = (byte) 0x55;
		data[688] = (byte) 0x7B;
		data[689] = (byte) 0x34;
		data[690] = (byte) 0xC5;
		data[691] = (byte) 0xAA;
		data[692] = (byte) 0x91;
		data[693] = (byte) 0x23;
		data[694] = (byte) 0x0C;
		data[695] = (byte) 0x97;
		data[696] = (byte) 0x97;
		data[697] = (byte) 0x46;
		data[698] = (byte) 0xE8;
		data[699] = (byte) 0x15;
		data[700] = (byte) 0x6B;
		data[701] = (byte) 0xA1;
		data[702] = (byte) 0xE8;
		data[703] = (byte) 0x18;
		data[704] = (byte) 0xC6;
		data[705] = (byte) 0xF2;
		data[706] = (byte) 0xB1;
		data[707] = (byte) 0x8B;
		data[708] = (byte) 0x43;
		data[709] = (byte) 0x14;
		data[710] = (byte) 0x22;
		data[711] = (byte) 0x3D;
		data[712] = (byte) 0x9B;
		data[713] = (byte) 0x84;
		data[714] = (byte) 0x93;
		data[715] = (byte) 0x42;
		data[716] = (byte) 0x47;
		data[717] = (byte) 0x90;
		data[718] = (byte) 0x50;
		data[719] = (byte) 0x99;
		data[720] = (byte) 0x55;
		data[721] = (byte) 0x4C;
		data[722] = (byte) 0x1A;
		data[723] = (byte) 0x28;
		data[724] = (byte) 0xF4;
		data[725] = (byte) 0xFF;
		data[726] = (byte) 0xF1;
		data[727] = (byte) 0xA4;
		data[728] = (byte) 0xF0;
		data[729] = (byte) 0x04;
		data[730] = (byte) 0xAC;
		data[731] = (byte) 0xA1;
		data[732] = (byte) 0x72;
		data[733] = (byte) 0x3F;
		data[734] = (byte) 0x03;
		data[735] = (byte) 0xA8;
		data[736] = (byte) 0x13;
		data[737] = (byte) 0x14;
		data[738] = (byte) 0xB0;
		data[739] = (byte) 0x50;
		data[740] = (byte) 0x25;
		data[741] = (byte) 0xDB;
		data[742] = (byte) 0xF5;
		data[743] = (byte) 0xA3;
		data[744] = (byte) 0xB7;
		data[745] = (byte) 0x6F;
		data[746] = (byte) 0x77;
		data[747] = (byte) 0x79;
		data[748] = (byte) 0x5F;
		data[749] = (byte) 0x6B;
		data[750] = (byte) 0xE3;
		data[751] = (byte) 0xE7;
		data[752] = (byte) 0xDF;
		data[753] = (byte) 0xEE;
		data[754] = (byte) 0x9C;
		data[755] = (byte) 0x65;
		data[756] = (byte) 0xD7;
		data[757] = (byte) 0x9F;
		data[758] = (byte) 0x43;
		data[759] = (byte) 0xD4;
		data[760] = (byte) 0x89;
		data[761] = (byte) 0xAC;
		data[762] = (byte) 0x29;
		data[763] = (byte) 0xF1;
		data[764] = (byte) 0xF8;
		data[765] = (byte) 0x5D;
		data[766] = (byte) 0x48;
		data[767] = (byte) 0x92;
		data[768] = (byte) 0xC4;
		data[769] = (byte) 0x3F;
		data[770] = (byte) 0x08;
		data[771] = (byte) 0x4E;
		data[772] = (byte) 0x66;
		data[773] = (byte) 0x5B;
		data[774] = (byte) 0x4B;
		data[775] = (byte) 0x94;
		data[776] = (byte) 0xF4;
		data[777] = (byte) 0x3C;
		data[778] = (byte) 0xAD;
		data[779] = (byte) 0x14;
		data[780] = (byte) 0xCD;
		data[781] = (byte) 0x32;
		data[782] = (byte) 0x57;
		data[783] = (byte) 0x20;
		data[784] = (byte) 0x54;
		data[785] = (byte) 0xE6;
		data[786] = (byte) 0x71;
		data[787] = (byte) 0x30;
		data[788] = (byte) 0x58;
		data[789] = (byte) 0x26;
		data[790] = (byte) 0x02;
		data[791] = (byte) 0x73;
		data[792] = (byte) 0x1C;
		data[793] = (byte) 0x3B;
		data[794] = (byte) 0x75;
		data[795] = (byte) 0xD5;
		data[796] = (byte) 0xC5;
		data[797] = (byte) 0x06;
		data[798] = (byte) 0xCA;
		data[799] = (byte) 0xFB;
		data[800] = (byte) 0x0C;
		data[801] = (byte) 0xBD;
		data[802] = (byte) 0xC4;
		data[803] = (byte) 0x83;
		data[804] = (byte) 0x92;
		data[805] = (byte) 0x0F;
		data[806] = (byte) 0x67;
		data[807] = (byte) 0x43;
		data[808] = (byte) 0x26;
		data[809] = (byte) 0xC5;
		data[810] = (byte) 0x6E;
		data[811] = (byte) 0xF0;
		data[812] = (byte) 0x78;
		data[813] = (byte) 0xE0;
		data[814] = (byte) 0x09;
		data[815] = (byte) 0xDF;
		data[816] = (byte) 0x7E;
		data[817] = (byte) 0xDA;
		data[818] = (byte) 0x31;
		data[819] = (byte) 0x1B;
		data[820] = (byte) 0x38;
		data[821] = (byte) 0x46;
		data[822] = (byte) 0x81;
		data[823] = (byte) 0x90;
		data[824] = (byte) 0x47;
		data[825] = (byte) 0x26;
		data[826] = (byte) 0x00;
		data[827] = (byte) 0xB8;
		data[828] = (byte) 0xF5;
		data[829] = (byte) 0x7A;
		data[830] = (byte) 0x05;
		data[831] = (byte) 0x4A;
		data[832] = (byte) 0x5A;
		data[833] = (byte) 0xC4;
		data[834] = (byte) 0xB1;
		data[835] = (byte) 0x92;
		data[836] = (byte) 0xBE;
		data[837] = (byte) 0x79;
		data[838] = (byte) 0x03;
		data[839] = (byte) 0x65;
		data[840] = (byte) 0x34;
		data[841] = (byte) 0x8C;
		data[842] = (byte) 0x6A;
		data[843] = (byte) 0xF5;
		data[844] = (byte) 0xA4;
		data[845] = (byte) 0xE4;
		data[846] = (byte) 0xC1;
		data[847] = (byte) 0x12;
		data[848] = (byte) 0x05;
		data[849] = (byte) 0x4E;
		data[850] = (byte) 0xB3;
		data[851] = (byte) 0x58;
		data[852] = (byte) 0x54;
		data[853] = (byte) 0xCE;
		data[854] = (byte) 0x94;
		data[855] = (byte) 0x19;
		data[856] = (byte) 0xC3;
		data[857] = (byte) 0xDE;
		data[858] = (byte) 0xF5;
		data[859] = (byte) 0x07;
		data[860] = (byte) 0x94;
		data[861] = (byte) 0x0F;
		data[862] = (byte) 0xC3;
		data[863] = (byte) 0x14;
		data[864] = (byte) 0xAC;
		data[865] = (byte) 0xE4;
		data[866] = (byte) 0xAA;
		data[867] = (byte) 0xB6;
		data[868] = (byte) 0xB9;
		data[869] = (byte) 0xD3;
		data[870] = (byte) 0x3B;
		data[871] = (byte) 0x6B;
		data[872] = (byte) 0xFB;
		data[873] = (byte) 0xC4;
		data[874] = (byte) 0x79;
		data[875] = (byte) 0x3C;
		data[876] = (byte) 0xF9;
		data[877] = (byte) 0x9D;
		data[878] = (byte) 0xF9;
		data[879] = (byte) 0x8E;
		data[880] = (byte) 0x1D;
		data[881] = (byte) 0x1D;
		data[882] = (byte) 0x55;
		data[883] = (byte) 0x65;
		data[884] = (byte) 0xB1;
		data[885] = (byte) 0x60;
		data[886] = (byte) 0x3C;
		data[887] = (byte) 0xC1;
		data[888] = (byte) 0x24;
		data[889] = (byte) 0x50;
		data[890] = (byte) 0xD2;
		data[891] = (byte) 0x29;
		data[892] = (byte) 0x71;
		data[893] = (byte) 0x31;
		data[894] = (byte) 0x71;
		data[895] = (byte) 0xEE;
		data[896] = (byte) 0xB1;
		data[897] = (byte) 0x9A;
		data[898] = (byte) 0xA8;
		data[899] = (byte) 0xCF;
		data[900] = (byte) 0xB7;
		data[901] = (byte) 0xF5;
		data[902] = (byte) 0xCF;
		data[903] = (byte) 0x78;
		data[904] = (byte) 0x83;
		data[905] = (byte) 0x22;
		data[906] = (byte) 0x48;
		data[907] = (byte) 0x06;
		data[908] = (byte) 0xB8;
		data[909] = (byte) 0xF4;
		data[910] = (byte) 0xDF;
		data[911] = (byte) 0xD8;
		data[912] = (byte) 0x96;
		data[913] = (byte) 0x78;
		data[914] = (byte) 0x9E;
		data[915] = (byte) 0xE9;
		data[916] = (byte) 0x4B;
		data[917] = (byte) 0xA1;
		data[918] = (byte) 0xCC;
		data[919] = (byte) 0xDA;
		data[920] = (byte) 0xC4;
		data[921] = (byte) 0xDE;
		data[922] = (byte) 0xDE;
		data[923] = (byte) 0x67;
		data[924] = (byte) 0x6A;
		data[925] = (byte) 0x97;
		data[926] = (byte) 0x0B;
		data[927] = (byte) 0x2A;
		data[928] = (byte) 0x28;
		data[929] = (byte) 0xA9;
		data[930] = (byte) 0xBC;
		data[931] = (byte) 0x85;
		data[932] = (byte) 0x3E;
		data[933] = (byte) 0x75;
		data[934] = (byte) 0x64;
		data[935] = (byte) 0x41;
		data[936] = (byte) 0xB3;
		data[937] = (byte) 0xED;
		data[938] = (byte) 0x7F;
		data[939] = (byte) 0xE8;
		data[940] = (byte) 0x6E;
		data[941] = (byte) 0x7E;
		data[942] = (byte) 0x6B;
		data[943] = (byte) 0xB7;
		data[944] = (byte) 0x81;
		data[945] = (byte) 0x2F;
		data[946] = (byte) 0x0F;
		data[947] = (byte) 0xD6;
		data[948] = (byte) 0x66;
		data[949] = (byte) 0x69;
		data[950] = (byte) 0xEF;
		data[951] = (byte) 0x45;
		data[952] = (byte) 0xC7;
		data[953] = (byte) 0x27;
		data[954] = (byte) 0xD6;
		data[955] = (byte) 0xB6;
		data[956] = (byte) 0x30;
		data[957] = (byte) 0x98;
		data[958] = (byte) 0x36;
		data[959] = (byte) 0x7C;
		data[960] = (byte) 0xB4;
		data[961] = (byte) 0xF2;
		data[962] = (byte) 0x17;
		data[963] = (byte) 0xF6;
		data[964] = (byte) 0x21;
		data[965] = (byte) 0x62;
		data[966] = (byte) 0x9E;
		data[967] = (byte) 0x7B;
		data[968] = (byte) 0x00;
		data[969] = (byte) 0x9A;
		data[970] = (byte) 0x69;
		data[971] = (byte) 0x96;
		data[972] = (byte) 0xFF;
		data[973] = (byte) 0x8B;
		data[974] = (byte) 0xEB;
		data[975] = (byte) 0x55;
		data[976] = (byte) 0xE4;
		data[977] = (byte) 0x29;
		data[978] = (byte) 0x37;
		data[979] = (byte) 0x58;
		data[980] = (byte) 0xC2;
		data[981] = (byte) 0x98;
		data[982] = (byte) 0x27;
		data[983] = (byte) 0xDA;
		data[984] = (byte) 0xBE;
		data[985] = (byte) 0xBB;
		data[986] = (byte) 0xB5;
		data[987] = (byte) 0xFD;
		data[988] = (byte) 0xBD;
		data[989] = (byte) 0x47;
		data[990] = (byte) 0x12;
		data[991] = (byte) 0xB1;
		data[992] = (byte) 0xAB;
		data[993] = (byte) 0xEC;
		data[994] = (byte) 0x3B;
		data[995] = (byte) 0x9C;
		data[996] = (byte) 0x13;
		data[997] = (byte) 0x52;
		data[998] = (byte) 0xBE;
		data[999] = (byte) 0x4D;
		data[1000] = (byte) 0xB4;
		data[1001] = (byte) 0x89;
		data[1002] = (byte) 0x86;
		data[1003] = (byte) 0x3E;
		data[1004] = (byte) 0xF0;
		data[1005] = (byte) 0x8E;
		data[1006] = (byte) 0x94;
		data[1007] = (byte) 0x3A;
		data[1008] = (byte) 0x2E;
		data[1009] = (byte) 0x69;
		data[1010] = (byte) 0x56;
		data[1011] = (byte) 0xFE;
		data[1012] = (byte) 0x24;
		data[1013] = (byte) 0xF2;
		data[1014] = (byte) 0xB4;
		data[1015] = (byte) 0x2E;
		data[1016] = (byte) 0xA4;
		data[1017] = (byte) 0xF0;
		data[1018] = (byte) 0xE8;
		data[1019] = (byte) 0xDC;
		data[1020] = (byte) 0x87;
		data[1021] = (byte) 0x7C;
		data[1022] = (byte) 0xBB;
		data[1023] = (byte) 0xFB;
		data[1024] = (byte) 0xC1;
		data[1025] = (byte) 0xE1;
		data[1026] = (byte) 0x97;
		data[1027] = (byte) 0x1B;
		data[1028] = (byte) 0x35;
		data[1029] = (byte) 0xCC;
		data[1030] = (byte) 0x31;
		data[1031] = (byte) 0x8B;
		data[1032] = (byte) 0xAB;
		data[1033] = (byte) 0xD5;
		data[1034] = (byte) 0xEC;
		data[1035] = (byte) 0xD1;
		data[1036] = (byte) 0xB4;
		data[1037] = (byte) 0x74;
		data[1038] = (byte) 0x95;
		data[1039] = (byte) 0x53;
		data[1040] = (byte) 0x3F;
		data[1041] = (byte) 0x1A;
		data[1042] = (byte) 0x0F;
		data[1043] = (byte) 0x9F;
		data[1044] = (byte) 0x11;
		data[1045] = (byte) 0xEE;
		data[1046] = (byte) 0x71;
		data[1047] = (byte) 0xF8;
		data[1048] = (byte) 0x43;
		data[1049] = (byte) 0xE9;
		data[1050] = (byte) 0xDD;
		data[1051] = (byte) 0x20;
		data[1052] = (byte) 0x89;
		data[1053] = (byte) 0x48;
		data[1054] = (byte) 0xFF;
		data[1055] = (byte) 0xFD;
		data[1056] = (byte) 0xF4;
		data[1057] = (byte) 0x0A;
		data[1058] = (byte) 0xA6;
		data[1059] = (byte) 0xAE;
		data[1060] = (byte) 0x28;
		data[1061] = (byte) 0x9C;
		data[1062] = (byte) 0x93;
		data[1063] = (byte) 0x0A;
		data[1064] = (byte) 0x63;
		data[1065] = (byte) 0xAE;
		data[1066] = (byte) 0xB0;
		data[1067] = (byte) 0x0C;
		data[1068] = (byte) 0x0D;
		data[1069] = (byte) 0xC9;
		data[1070] = (byte) 0x3D;
		data[1071] = (byte) 0x6E;
		data[1072] = (byte) 0x4C;
		data[1073] = (byte) 0x2D;
		data[1074] = (byte) 0xEB;
		data[1075] = (byte) 0x50;
		data[1076] = (byte) 0xA8;
		data[1077] = (byte) 0x9B;
		data[1078] = (byte) 0xB0;
		data[1079] = (byte) 0x69;
		data[1080] = (byte) 0xFA;
		data[1081] = (byte) 0x8B;
		data[1082] = (byte) 0x2C;
		data[1083] = (byte) 0x52;
		data[1084] = (byte) 0xE3;
		data[1085] = (byte) 0x0C;
		data[1086] = (byte) 0x4A;
		data[1087] = (byte) 0xB6;
		data[1088] = (byte) 0x98;
		data[1089] = (byte) 0x18;
		data[1090] = (byte) 0x52;
		data[1091] = (byte) 0x73;
		data[1092] = (byte) 0x20;
		data[1093] = (byte) 0xDF;
		data[1094] = (byte) 0xFC;
		data[1095] = (byte) 0x02;
		data[1096] = (byte) 0x09;
		data[1097] = (byte) 0x44;
		data[1098] = (byte) 0x53;
		data[1099] = (byte) 0xB0;
		data[1100] = (byte) 0xD4;
		data[1101] = (byte) 0xFB;
		data[1102] = (byte) 0x32;
		data[1103] = (byte) 0x11;
		data[1104] = (byte) 0xAA;
		data[1105] = (byte) 0x0E;
		data[1106] = (byte) 0xCB;
		data[1107] = (byte) 0x83;
		data[1108] = (byte) 0x28;
		data[1109] = (byte) 0x2B;
		data[1110] = (byte) 0x2E;
		data[1111] = (byte) 0xDE;
		data[1112] = (byte) 0xA6;
		data[1113] = (byte) 0xDB;
		data[1114] = (byte) 0xF4;
		data[1115] = (byte) 0xEC;
		data[1116] = (byte) 0xDD;
		data[1117] = (byte) 0x1B;
		data[1118] = (byte) 0x7D;
		data[1119] = (byte) 0x24;
		data[1120] = (byte) 0xC7;
		data[1121] = (byte) 0x14;
		data[1122] = (byte) 0x5D;
		data[1123] = (byte) 0x3A;
		data[1124] = (byte) 0x2E;
		data[1125] = (byte) 0xE9;
		data[1126] = (byte) 0x5E;
		data[1127] = (byte) 0x46;
		data[1128] = (byte) 0x0A;
		data[1129] = (byte) 0x1E;
		data[1130] = (byte) 0x80;
		data[1131] = (byte) 0x15;
		data[1132] = (byte) 0x0E;
		data[1133] = (byte) 0x51;
		data[1134] = (byte) 0xCD;
		data[1135] = (byte) 0x5F;
		data[1136] = (byte) 0x81;
		data[1137] = (byte) 0x78;
		data[1138] = (byte) 0x67;
		data[1139] = (byte) 0x76;
		data[1140] = (byte) 0x26;
		data[1141] = (byte) 0x35;
		data[1142] = (byte) 0x54;
		data[1143] = (byte) 0x52;
		data[1144] = (byte) 0x0B;
		data[1145] = (byte) 0x14;
		data[1146] = (byte) 0x8C;
		data[1147] = (byte) 0x75;
		data[1148] = (byte) 0xCD;
		data[1149] = (byte) 0x92;
		data[1150] = (byte) 0xA4;
		data[1151] = (byte) 0xF4;
		data[1152] = (byte) 0x6B;
		data[1153] = (byte) 0x2A;
		data[1154] = (byte) 0x45;
		data[1155] = (byte) 0x0B;
		data[1156] = (byte) 0x45;
		data[1157] = (byte) 0x5C;
		data[1158] = (byte) 0xA8;
		data[1159] = (byte) 0xAD;
		data[1160] = (byte) 0x05;
		data[1161] = (byte) 0x8D;
		data[1162] = (byte) 0x6F;
		data[1163] = (byte) 0x00;
		data[1164] = (byte) 0xFE;
		data[1165] = (byte) 0x0A;
		data[1166] = (byte) 0x4F;
		data[1167] = (byte) 0xA3;
		data[1168] = (byte) 0x9B;
		data[1169] = (byte) 0xBB;
		data[1170] = (byte) 0x0C;
		data[1171] = (byte) 0x51;
		data[1172] = (byte) 0x9C;
		data[1173] = (byte) 0xB7;
		data[1174] = (byte) 0xE7;
		data[1175] = (byte) 0xB3;
		data[1176] = (byte) 0x3C;
		data[1177] = (byte) 0xDE;
		data[1178] = (byte) 0x5B;
		data[1179] = (byte) 0x11;
		data[1180] = (byte) 0x68;
		data[1181] = (byte) 0xA0;
		data[1182] = (byte) 0x6B;
		data[1183] = (byte) 0xC8;
		data[1184] = (byte) 0xCD;
		data[1185] = (byte) 0xCA;
		data[1186] = (byte) 0x9A;
		data[1187] = (byte) 0x7C;
		data[1188] = (byte) 0x3A;
		data[1189] = (byte) 0x48;
		data[1190] = (byte) 0x9F;
		data[1191] = (byte) 0x0D;
		data[1192] = (byte) 0x49;
		data[1193] = (byte) 0xAD;
		data[1194] = (byte) 0x37;
		data[1195] = (byte) 0x63;
		data[1196] = (byte) 0x81;
		data[1197] = (byte) 0xCD;
		data[1198] = (byte) 0x1D;
		data[1199] = (byte) 0xCF;
		data[1200] = (byte) 0x84;
		data[1201] = (byte) 0x29;
		data[1202] = (byte) 0x25;
	}
	
	// RC4 key schedule
	private void initRc4Key(final byte[] src) {
		// Starts from the identity permutation 0..255.
		int i = 0;
		while (i < 256) {
			this.rc4State[i] = (byte)i;
			++i;
		}
		int j = 0;
		i = 0;
		while (i < 256) {
			// Key bytes repeat through i % src.length, so an empty key would divide by zero.
			// Signed bytes are added before & 0xFF, which gives the same result mod 256 as
			// unsigned ones.
			j = (j + this.rc4State[i] + src[i % src.length] & 0xFF);
			final byte tmp = this.rc4State[i];
			this.rc4State[i] = this.rc4State[j];
			this.rc4State[j] = tmp;
			++i;
		}
		// Resets the stream position, so the first cryptBytes call after a key schedule starts the
		// keystream from its beginning.
		this.rc4Index = 0;
		this.rc4Position = 0;
	}
	
	/**
	 * Hashes the string's platform-encoded bytes, from last to first, with multiply-by-147 and
	 * XOR, wrapping on int overflow.
	 */
	private static final int hashString(final String s) {
		final byte[] data = s.getBytes();
		int hash = 147;
		try {
			int i = data.length;
			while (i > 0) {
				// Each byte is sign-extended before the XOR. For the single byte 65, 147 * 147 =
				// 21609 and 21609 ^ 65 = 21544.
				hash = hash * 147 ^ data[--i];
			}
		}
		catch (Exception ex) {}
		return hash;
	}

	/**
	 * Returns 0 until the splash has finished, and wall-clock milliseconds afterwards.
	 */
	public static long getTimeMillis() {
		if (activationLevel >= 1) {
			return System.currentTimeMillis();
		}
		return 0L;
	}

	/**
	 * Returns null until the splash has finished. After that, a given class resolves the key
	 * relative to itself, unchanged.
	 */
	public static InputStream getResource(final Class clazz, String key)
	{
		if (activationLevel >= 1)
		{
			if (clazz != null)
			{
				return clazz.getResourceAsStream(key);
			}
			// Without a class, the key is forced to an absolute path so that lookup through the
			// String class does not resolve it relative to java.lang.
			if (!key.startsWith("/"))
			{
				key = "/" + key;
			}
			return "".getClass().getResourceAsStream(key);
		}
		return null;
	}

	/**
	 * Transforms each char as (c - 1) XOR its index. Subtraction binds tighter than XOR here.
	 */
	private String decodeString(final String str) {
		final char[] chars = new char[str.length()];
		str.getChars(0, str.length(), chars, 0);
		int counter = 0;
		for (int i = 0; i < chars.length; ++i) {
			// For example, 'b' (98) at index 2 becomes 97 ^ 2 = 99, 'c'. At index 0 a char simply
			// drops by one.
			chars[i] = (char)(chars[i] - '\001' ^ counter++);
		}
		return new String(chars);
	}
	
	// RC4 keystream applied to the input
	private void cryptBytes(byte[] in, final int inOffset, final byte[] out, final int outOffset, final int length) {
		// Each output byte is the input byte XOR one keystream byte, so applying it again with the
		// same key reverses it. in and out may be different arrays.
		int i = this.rc4Index;
		int j = this.rc4Position;
		int k = 0;
		while (k < length) {
			i = (i + 1 & 0xFF);
			j = (j + this.rc4State[i] & 0xFF);
			final byte si = this.rc4State[i];
			this.rc4State[i] = this.rc4State[j];
			this.rc4State[j] = si;
			// The two signed state bytes are summed and masked to 0..255 to pick the keystream
			// byte.
			out[outOffset + k] = (byte)(in[inOffset + k] ^ this.rc4State[this.rc4State[i] + this.rc4State[j] & 0xFF]);
			++k;
		}
		this.rc4Index = i;
		this.rc4Position = j;
	}
	
	// SHA-1 style digest with a non-standard fifth initial word
	private final void initDigest() {
		// Sets the five starting words and clears the counters before any block. It allocates a
		// fresh 64-byte buffer and an 80-word schedule.
		this.digestB = -271733879;
		this.digestC = -1732584194;
		this.digestD = 271733878;
		this.digestE = 0;
		this.digestA = 1732584193;
		this.byteCount = 0L;
		this.bufferedBytes = 0;
		this.digestE = -1009589776;
		this.block = new byte[64];
		this.words = new int[80];
	}
	
	/**
	 * Writes the most significant byte first. 0x12345678 becomes 12 34 56 78 at off..off+3.
	 */
	private static void writeBigEndianInt(final byte[] b, int off, final int x) {
		b[off] = (byte)(x >>> 24);
		b[++off] = (byte)(x >>> 16);
		b[++off] = (byte)(x >>> 8);
		b[++off] = (byte)x;
	}
	
	/**
	 * Compresses one 64-byte block at offset into the five chaining words, using SHA-1's message
	 * schedule, round functions and constants.
	 */
	private void processBlock(final byte[] Y, int offset) {
		final int[] W = this.words;
		int i = 0;
		while (i < 16) {
			// The first byte needs no mask, because << 24 pushes its sign-extension bits out of
			// the int.
			W[i] = (Y[offset] << 24 | (Y[offset + 1] & 0xFF) << 16 | (Y[offset + 2] & 0xFF) << 8 | (Y[offset + 3] & 0xFF));
			++i;
			offset += 4;
		}
		i = 16;
		while (i < 80) {
			// Expands the 16 input words to 80, each being the XOR of four earlier words rotated
			// left by 1.
			int x = W[i - 3] ^ W[i - 8] ^ W[i - 14] ^ W[i - 16];
			W[i] = (x << 1 | x >>> 31);
			++i;
		}
		int a = this.digestA;
		int b = this.digestB;
		int c = this.digestC;
		int d = this.digestD;
		int e = this.digestE;
		i = 0;
		// Rounds 0 to 19 choose between c and d by b. Rounds 20 to 39 and 60 to 79 use parity, and
		// rounds 40 to 59 use majority, each with its own additive constant.
		while (i < 20) {
			final int t = (a << 5 | a >>> 27) + (b & c | (b ^ 0xFFFFFFFF) & d) + e + W[i] + 1518500249;
			e = d;
			d = c;
			c = (b << 30 | b >>> 2);
			b = a;
			a = t;
			++i;
		}
		while (i < 40) {
			final int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + W[i] + 1859775393;
			e = d;
			d = c;
			c = (b << 30 | b >>> 2);
			b = a;
			a = t;
			++i;
		}
		while (i < 60) {
			final int t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + W[i] - 1894007588;
			e = d;
			d = c;
			c = (b << 30 | b >>> 2);
			b = a;
			a = t;
			++i;
		}
		while (i < 80) {
			final int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + W[i] - 899497514;
			e = d;
			d = c;
			c = (b << 30 | b >>> 2);
			b = a;
			a = t;
			++i;
		}
		// Adding the round result into the chaining words, rather than replacing them, carries
		// every earlier block into the digest.
		this.digestA += a;
		this.digestB += b;
		this.digestC += c;
		this.digestD += d;
		this.digestE += e;
		this.byteCount += 512L;
	}
	
	/**
	 * Pads the buffered tail and writes the 20-byte result. After the first call, block is null
	 * and only the stored words are written again.
	 */
	private final void finishDigest(final byte[] b, final int off) {
		final byte[] buf = this.block;
		if (buf != null) {
			int i = this.bufferedBytes;
			// Total message length in bits. For example, one full block plus 7 buffered bytes
			// gives 512 + 56 = 568.
			long j = this.byteCount + (i << 3);
			// The mandatory 0x80 marker byte after the data.
			buf[i++] = -128;
			// The last 8 bytes are reserved for the length. With 60 bytes buffered, the marker
			// brings i to 61, so an extra zero-filled block is compressed first. With 55 buffered,
			// i is 56 and the length fits in the same block.
			if (i > 56) {
				while (i < 64) {
					buf[i++] = 0;
				}
				this.processBlock(buf, 0);
				i = 0;
			}
			while (i < 56) {
				buf[i++] = 0;
			}
			// The 64-bit bit length, high word then low word, big-endian.
			writeBigEndianInt(buf, 56, (int)(j >> 32));
			writeBigEndianInt(buf, 60, (int)j);
			this.processBlock(buf, 0);
			// Dropping the buffers means updateDigest fails until initDigest runs again, which is
			// why decryptPayload calls initDigest before each digest.
			this.block = null;
			this.words = null;
		}
		writeBigEndianInt(b, off, this.digestA);
		writeBigEndianInt(b, off + 4, this.digestB);
		writeBigEndianInt(b, off + 8, this.digestC);
		writeBigEndianInt(b, off + 12, this.digestD);
		writeBigEndianInt(b, off + 16, this.digestE);
	}
	
	private final byte[] digest() {
		final byte[] buf = new byte[20];
		this.finishDigest(buf, 0);
		return buf;
	}
	
	/**
	 * Tops up any partial block first, then compresses whole 64-byte blocks straight from Y, then
	 * keeps the rest. For example, 7 bytes buffered plus a 16-byte key leaves 23 bytes buffered
	 * and compresses nothing.
	 */
	private final void updateDigest(byte[] Y, int offset, int len) {
		if (this.bufferedBytes > 0) {
			int i = 64 - this.bufferedBytes;
			// If the new bytes cannot fill the partial block, this step is skipped. The copy below
			// appends them after the bytes already buffered.
			if (len >= i) {
				System.arraycopy(Y, offset, this.block, this.bufferedBytes, i);
				this.processBlock(this.block, 0);
				this.bufferedBytes = 0;
				offset += i;
				len -= i;
			}
		}
		while (len >= 64) {
			this.processBlock(Y, offset);
			offset += 64;
			len -= 64;
		}
		System.arraycopy(Y, offset, this.block, this.bufferedBytes, len);
		this.bufferedBytes += len;
	}
	
	/**
	 * Returns null when nothing is current or the splash has not finished.
	 */
	public static Displayable getCurrentDisplayable() {
		return (Display.getDisplay(midlet).getCurrent() == null) ? null : ((activationLevel >= 1) ? Display.getDisplay(midlet).getCurrent() : null);
	}
	
	/**
	 * Raises the static level that gates the accessors and ends splash painting. Only run calls
	 * it, after its loop.
	 */
	private void activate() {
		++activationLevel;
	}
	
	/**
	 * Masks every byte, so the result is the exact 32-bit big-endian value. 00 00 01 2C reads as
	 * 300.
	 */
	private static int readBigEndianInt(final byte[] b, final int off) {
		return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
	}
	
	// Decrypts the payload and checks the trailing 20-byte digest before returning the body.
	private byte[] decryptPayload(final byte[] key, final byte[] src) {
		// Layout: byte 0 is the header, bytes 1 to 7 salt the key, and the rest is ciphertext. The
		// deciphered part is an 8-byte inner header, the body, and a 20-byte digest. The smallest
		// valid length is therefore 8 + 8 + 20 = 36.
		final int length = src.length;
		if (length >= 36 && src[0] == this.headerLength) {
			this.initDigest();
			// The RC4 key is the 20-byte digest of bytes 1 to 7 followed by the caller's 16-byte
			// key.
			this.updateDigest(src, 1, 7);
			this.updateDigest(key, 0, key.length);
			this.initRc4Key(this.digest());
			// For the 1203-byte block this gives 1195 deciphered bytes.
			final byte[] dec = new byte[length - 8];
			this.cryptBytes(src, 8, dec, 0, length - 8);
			this.initDigest();
			this.updateDigest(src, 0, 8);
			// Covers the plain 8-byte header and all deciphered bytes except the trailing 20. For
			// 1203 input bytes that is 1175 bytes, checked against dec[1175..1194].
			this.updateDigest(dec, 0, length - 28);
			final byte[] digest = this.digest();
			for (int i = 0; i < 20; ++i) {
				if (digest[i] != dec[length - 28 + i]) {
					// Any byte that differs ends the call with an exception, which decryptData
					// turns into null.
					throw new IllegalArgumentException();
				}
			}
			// The inner header gives the output size, then a marker that must be -1.
			final int uncompressedLength = readBigEndianInt(dec, 0);
			final int integrityCheckHeader = readBigEndianInt(dec, 4);
			// Sized from the header, not from the body. A smaller size makes the copy below throw,
			// and a larger one leaves zero bytes at the end.
			final byte[] dest = new byte[uncompressedLength];
			if (integrityCheckHeader == -1) {
				// Copies length - 36 body bytes, 1167 for the embedded block, starting after the
				// inner header.
				System.arraycopy(dec, 8, dest, 0, length - 28 - 8);
				return dest;
			}
			throw new IllegalArgumentException();
		}
		else {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Builds a 16-byte key from the first 8 platform-encoded bytes of each of two decoded strings.
	 * Any exception, including a failed check, comes back as null.
	 */
	private byte[] decryptData() {
		try {
			final byte[] key = new byte[16];
			// A decoded string shorter than 8 bytes makes arraycopy throw, so this also ends in
			// null.
			System.arraycopy(this.decodeString("f:e54aeg").getBytes(), 0, key, 0, 8);
			System.arraycopy(this.decodeString(":46ghbce").getBytes(), 0, key, 8, 8);
			return this.decryptPayload(key, SplashCanvas.data);
		}
		catch (Exception ex) {
			return null;
		}
	}

	// The first 80 bytes hold 20 big-endian ints, the rest is the splash image.
	private void loadResources() {
		// Decrypts the block, turns its first twenty big-endian ints into decimal strings, and
		// builds the splash image from the remaining bytes. Any failure ends the MIDlet.
		try {
			// A null result makes the first index below throw, which leads to the catch that
			// destroys the MIDlet.
			SplashCanvas.data = decryptData();
			int tmp2 = 0;
			for (int i = 0; i < SplashCanvas.decodedStrings.length; i++)
			{
				// The four bytes are combined big-endian. 00 00 01 2C gives the string "300".
				final String intValue = Integer.toString(((data[tmp2 + 0] & 0xFF) << 24 | (data[tmp2 + 1]
						& 0xFF) << 16 | (data[tmp2 + 2] & 0xFF) << 8 | (data[tmp2 + 3] & 0xFF)));
				SplashCanvas.decodedStrings[i] = intValue;
				tmp2 += 4;
				
			}
			// The image data starts after the 80 bytes taken by the twenty ints.
			this.splashImage = Image.createImage(SplashCanvas.data, 80, SplashCanvas.data.length - 80);
			// Releases the decrypted buffer once the image has been built.
			SplashCanvas.data = null;
			if (this.splashImage == null)
			{
				midlet.notifyDestroyed();
			}
		}
		catch (Exception ex2) {
			// Clears data on every failure too, then ends the MIDlet.
			SplashCanvas.data = null;
			midlet.notifyDestroyed();
		}
	}
	
	/**
	 * Draws s in white with a black one-pixel outline, by first drawing it in black at the four
	 * neighbouring offsets. The anchor 20 is TOP | LEFT.
	 */
	private static final void DrawEffect(final Graphics g, final String s, final int x, final int y)
	{
		g.setColor(0);
		g.drawString(s, x, y - 1, 20);
		g.drawString(s, x - 1, y, 20);
		g.drawString(s, x + 1, y, 20);
		g.drawString(s, x, y + 1, 20);
		g.setColor(16777215);
		g.drawString(s, x, y, 20);
	}
	
	/**
	 * Casts the stored MIDlet to GameMidlet, so any other MIDlet type throws ClassCastException,
	 * which run's catch discards.
	 */
	public void shutdown() throws Exception {
		((GameMidlet) midlet).resetScreen();
		((GameMidlet) midlet).resumeScreen();
	}

	private void tick()
    {
    }

    /**
     * Sets the timing and the static MIDlet, decrypts the resources, then makes the canvas
     * full-screen and current. The thread from start2 does the rest.
     */
    public SplashCanvas(MIDlet midlet)
    {
    	frameDelay = 64;
    	runLimit = 2048L;
    	// Resets the shared counter so that a new splash gets its full run.
    	SplashCanvas.elapsedTime = 0L;
    	SplashCanvas.midlet = midlet;

    	// Must follow the midlet assignment, because its failure paths call notifyDestroyed on it.
    	loadResources();

    	setFullScreenMode(true);

    	// The canvas is made current even if loadResources failed. paint then shows only the black
    	// fill.
    	Display.getDisplay(SplashCanvas.midlet).setCurrent(this);
    }
    
    /**
     * Repaints until elapsedTime reaches runLimit, counting only frames drawn while the canvas is
     * shown. It then raises activationLevel and hands control back through shutdown.
     */
    public void run()
    {
		// Time spent hidden does not count, so the 32 counted frames all happen while the canvas
		// is visible.
		while (SplashCanvas.elapsedTime < this.runLimit)
        {
			// While hidden, the loop yields and spins without advancing elapsedTime.
			if(isShown())
			{
	            long start_time = System.currentTimeMillis();

	            tick();

	            // serviceRepaints blocks until paint has run, so the measured delay includes
	            // drawing.
	            repaint();
	            serviceRepaints();

	            final int delay = (int) (System.currentTimeMillis() - start_time);

	            // Sleeps away the rest of the frame. A 20 ms frame sleeps 44 ms. A frame of 64 ms
	            // or more does not sleep.
	            if (delay < frameDelay)
	            {
	                try
	                {
	                    Thread.sleep(frameDelay - delay);
	                }
	                catch (Exception ex) {}

	                // Both branches add the nominal frameDelay, so elapsedTime counts frames, not
	                // real milliseconds.
	                SplashCanvas.elapsedTime += frameDelay;
	            }
	            else
	               SplashCanvas.elapsedTime += frameDelay;
			}
			else
				Thread.yield();
        }

		// Raising the level here is what stops the splash drawing and unlocks the static
		// accessors.
		activate();
        try
        {
			// Any exception from shutdown is discarded, so the thread ends quietly either way.
			shutdown();
        }
        catch (Exception ex) {}
    }

    /**
     * Starts run on a new thread. Call it after the constructor, because run needs the loaded
     * resources and the stored MIDlet.
     */
    public void start2()
    {
    	Thread thread = new Thread(this);
    	thread.start();
    }

	public void paint(Graphics g) {
		// Draws only before activation. Afterwards it leaves the screen untouched.
		if (activationLevel < 1) {
			// Decodes at most one entry per paint, so all 20 entries take 20 paints. Entry 5 is
			// transformed only after at least six.
			if (decodeCursor < decodedStrings.length) {
				decodedStrings[decodeCursor] = decodeString(decodedStrings[decodeCursor]);
				decodeCursor++;
			}

			// Clears the whole canvas to black before drawing the image.
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(0xFFFFFF);

			// The image is centred on the canvas through the HCENTER | VCENTER anchor.
			if (splashImage != null) {
				g.drawImage(splashImage, (getWidth() / 2), (getHeight() / 2), (Graphics.HCENTER | Graphics.VCENTER));
			}
		}
	}

	/**
	 * Returns true when tableKey5 differs from the hash of entry 5 minus elapsedTime. With
	 * elapsedTime at 2048, it is false only when the hash is exactly tableKey5 + 2048.
	 */
	public static boolean isString5Valid() {
		return tableKey5 != hashString(decodedStrings[5]) - elapsedTime;
	}

	/**
	 * Same test as isString5Valid, but on entry 4 against tableKey4. The int key is widened to
	 * long before the comparison.
	 */
	public static boolean isString4Valid() {
		return tableKey4 != hashString(decodedStrings[4]) - elapsedTime;
	}

	/**
	 * Computes exactly the same result as isString5Valid.
	 */
	public static boolean isString5Valid2()
	{
		return tableKey5 != hashString(decodedStrings[5]) - elapsedTime;
	}
}
