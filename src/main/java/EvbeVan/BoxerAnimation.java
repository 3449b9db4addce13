/*
 * Animates and draws one boxer, and holds the shared roster tables and sprites that every instance
 * reads. Each state is a row of frameSequences (sprite frame numbers), with a parallel row of
 * frameDurations in milliseconds. update() steps frameIndex through the row for the current state,
 * and draw() renders a base pose from row facing with the state frame raised by yOffset above it.
 * loadSprites must fill the static sprite arrays before any draw. startSpecial and startPunch
 * rewrite rows 16 and 15 of the static tables, so those rows are shared by all instances.
 */
package EvbeVan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoxerAnimation {

	/**
	 * Draw anchor; the constructor stores the caller's Vector2 reference, so moving that object
	 * moves the boxer.
	 */
	public Vector2 owner;
	/**
	 * Index into frameSequences[state]; setState resets it to 0 only when the state actually
	 * changes.
	 */
	public int frameIndex;
	/**
	 * Index into frameSequences[facing] for the base layer; setFacing advances and wraps it.
	 */
	public int poseIndex;
	/**
	 * Pixels subtracted from owner.y when drawing the state frame over the base pose.
	 */
	public int yOffset;
	/**
	 * Cycles 0..4 in state 17 and selects a 16-pixel-wide cell of effectImage.
	 */
	public int swayFrame;
	public int dodgeFrame;
	/**
	 * Row of punchOffsets, set by startPunch from punch types 3..8.
	 */
	public int punchIndex;
	/**
	 * Selects both the sprite set in draw and the stats row in getDifficulty.
	 */
	public int boxerIndex;
	/**
	 * Row of frameSequences being played; update treats 2 as the idle loop, 9-11 and 16 as
	 * one-shot reactions, 3-8 as energy-timed moves, and 12, 15 and 17 as held frames.
	 */
	public byte state;
	/**
	 * Row 0 or 1 of frameSequences used for the base pose; only setFacing writes it.
	 */
	public byte facing;
	/**
	 * Time the current frame started, compared against frameDurations by update.
	 */
	public long lastFrameTime;
	public int energy;
	public int knockdowns;
	/**
	 * Set on every setState(17); update leaves state 17 once 2000 ms have passed since then.
	 */
	public long stateStartTime;
	/**
	 * Lowered only by onHit, and only while still positive, so it can end below zero.
	 */
	public int health;
	/**
	 * Row index is a state or facing value, and entries are frame numbers handed to Sprite.draw.
	 * Rows 15 and 16 are overwritten at run time.
	 */
	public static byte[][] frameSequences = {
		{ 0, 1, 2, 3 },
		{ 5, 6, 7 },
		{ 9, 10, 9, 8 },
		{ 11, 12, 13, 14 },
		{ 15, 16, 17, 18 },
		{ 19, 20, 21, 22 },
		{ 23, 24, 25, 26 },
		{ 27, 28, 29, 30 },
		{ 31, 32, 33, 34 },
		{ 35, 37, 38, 38, 37, 35, 9 },
		{ 35, 39, 40, 40, 39, 35, 9 },
		{ 35, 36, 35, 9 },
		{ 35 },
		{ 0, 1, 2, 3, 4 },
		{ 4, 3, 5, 6, 7 },
		{ 11 },
		{ 11 },
		{ 36 },
	};
	/**
	 * Must match frameSequences row for row and length for length, since update indexes both with
	 * the same frameIndex.
	 */
	public static int[][] frameDurations = {
		{ 80, 80, 80, 80 },
		{ 80, 80, 80 },
		{ 250, 250, 250, 250 },
		{ 80, 80, 80, 80 },
		{ 80, 80, 80, 80 },
		{ 30, 80, 80, 80 },
		{ 30, 80, 80, 80 },
		{ 80, 80, 80, 80 },
		{ 80, 80, 80, 80 },
		{ 60, 60, 60, 60, 60, 60, 60 },
		{ 60, 60, 60, 60, 60, 60, 60 },
		{ 60, 60, 60, 60 },
		{ 80 },
		{ 100, 100, 100, 100, 100 },
		{ 100, 150, 100, 100, 500 },
		{ 10 },
		{ 0 },
		{ 10 },
	};

	public static final String[] names = {
		"TYSON",
		"SAIF",
		"MANNY",
		"CORRA",
		"BARREA",
		"CHRIS",
		"GRADO",
		"BEAKER",
		"JUDAH",
		"REISS",
	};

	/**
	 * Rows of frameSequences that startSpecial joins in this order. Only the first 5 to 8
	 * entries are ever used.
	 */
	public static final byte[] specialRows = {6,6,5,8,7,3,4,3};
	/**
	 * Same values as stats, which is the table the game reads; columns are used as attack strength
	 * (1) and difficulty (2) in this class.
	 */
	public static final int[][] defaultStats = {
		{40, 50, 30},
		{30, 60, 20},
		{40, 50, 40},
		{50, 40, 70},
		{60, 30, 60},
		{70, 40, 80},
		{70, 60, 40},
		{80, 70, 20},
		{90, 70, 60},
		{100, 90, 90},
	};
	public static int[] ranking = new int[] {
		1, 2, 3, 0, 4, 5, 6, 7, 8, 9
	};
	/**
	 * Live per-boxer stats: onHit scales damage by column 1 of the attacker's row, and
	 * getDifficulty reads column 2.
	 */
	public static int[][] stats = {
		{40, 50, 30},
		{30, 60, 20},
		{40, 50, 40},
		{50, 40, 70},
		{60, 30, 60},
		{70, 40, 80},
		{70, 60, 40},
		{80, 70, 20},
		{90, 70, 60},
		{100, 90, 90},
	};
	/**
	 * One flag per boxer index; the first four start false.
	 */
	public static boolean[] locked = new boolean[] {
		false, false, false, false, true, true, true, true, true, true
	};
	public static int[] defaultRanking = new int[] {
		1, 2, 3, 0, 4, 5, 6, 7, 8, 9
	};
	/**
	 * One Sprite per boxer index, filled by loadSprites; downSprites holds the matching set for
	 * states 13 and 14.
	 */
	public static Sprite[] frontSprites;
	public static Sprite[] downSprites;
	public static Image effectImage;
	public static Image overlayImage;
	/**
	 * Used to pick which 15-pixel cell of overlayImage shows while punching. dodgeFrame wraps over
	 * its length of 6.
	 */
	public static final int[] swayOffsets = {
		0, 1, 2, 2, 1, 0
	};
	/**
	 * Offset from owner of the 15x15 overlay clip in state 15, one row per punchIndex.
	 */
	public static final int[][] punchOffsets = {
		{29, 3},
		{-3, 3},
		{18, 17},
		{8, 17},
		{14, 11},
		{14, 11}
	};
	/**
	 * Twelve rows of twelve weights each; rows 7 to 9 are uniform.
	 */
	public static final int[][] aiWeights = new int[][] {
		{0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},   //0
		{2, 25, 2,  15, 2,  10, 2,  20, 19, 3,  5, 15},  //1
		{2, 2,  25, 15, 2,  2,  10, 20, 3,  19, 5, 15},  //2
		{2, 2,  10, 2,  15, 7,  20, 20, 19, 3,  5, 15},  //3
		{2, 2,  10, 15, 2,  2,  25, 20, 3,  19, 5, 15},  //4
		{2, 2,  10, 2,  15, 2,  15, 30, 19, 3,  5, 15},  //5
		{2, 10, 2,  2,  15, 15, 2,  30, 3,  19, 5, 15},  //6
		{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},   //7
		{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},   //8
		{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},   //9
		{5, 20, 20,  5,  5, 10, 10, 15,  5,  5,  5, 15},   //10
		{5, 15, 15,  5,  5, 15, 15,  5,  5,  5, 25,  5},   //11
	};

    public static byte loadedFlag;
	/**
	 * The player's last move: 0 still, 1 left, 2 right, 3 up, 4 down.
	 */
	public static int moveDirection;

	/**
	 * Starting from the default state 0, setState(2) always counts as a change, so the idle loop
	 * begins at frame 0 with a fresh timer.
	 */
	public BoxerAnimation(Vector2 pos, int height) {
        owner = pos;
		yOffset = height;
        swayFrame = 0;
		setState((byte)2);
    }

    /**
     * Boxer 0 has its own image and frame metadata; boxers 1 to 9 share one metadata file per set.
     * Their images come from combineImage with a common first argument and a second argument that
     * rises by 797 per boxer.
     */
    public static void loadSprites(byte[] data) {
        frontSprites = new Sprite[10];
        downSprites = new Sprite[10];
        frontSprites[0] = new Sprite(ResourceLoader.imageFromBytes(data, 50701), ResourceLoader.loadShorts("pp_tyson.bin"));
        downSprites[0] = new Sprite(ResourceLoader.imageFromBytes(data, 56244), ResourceLoader.loadShorts("pp_tyson_fall.bin"));

        short[] spriteMeta = ResourceLoader.loadShorts("pp_opponent_spr_met.bin");
        short[] fallMeta = ResourceLoader.loadShorts("pp_opponent_fall_met.bin");

        frontSprites[1] = new Sprite(ResourceLoader.combineImage(116728, 109555, data), spriteMeta);
        downSprites[1] = new Sprite(ResourceLoader.combineImage(122624, 109555, data), fallMeta);
        frontSprites[2] = new Sprite(ResourceLoader.combineImage(116728, 110352, data), spriteMeta);
        downSprites[2] = new Sprite(ResourceLoader.combineImage(122624, 110352, data), fallMeta);

        frontSprites[3] = new Sprite(ResourceLoader.combineImage(116728, 111149, data), spriteMeta);
        downSprites[3] = new Sprite(ResourceLoader.combineImage(122624, 111149, data), fallMeta);
        frontSprites[4] = new Sprite(ResourceLoader.combineImage(116728, 111946, data), spriteMeta);
        downSprites[4] = new Sprite(ResourceLoader.combineImage(122624, 111946, data), fallMeta);

        frontSprites[5] = new Sprite(ResourceLoader.combineImage(116728, 112743, data), spriteMeta);
        downSprites[5] = new Sprite(ResourceLoader.combineImage(122624, 112743, data), fallMeta);
        frontSprites[6] = new Sprite(ResourceLoader.combineImage(116728, 113540, data), spriteMeta);
        downSprites[6] = new Sprite(ResourceLoader.combineImage(122624, 113540, data), fallMeta);

        frontSprites[7] = new Sprite(ResourceLoader.combineImage(116728, 114337, data), spriteMeta);
        downSprites[7] = new Sprite(ResourceLoader.combineImage(122624, 114337, data), fallMeta);
        frontSprites[8] = new Sprite(ResourceLoader.combineImage(116728, 115134, data), spriteMeta);
        downSprites[8] = new Sprite(ResourceLoader.combineImage(122624, 115134, data), fallMeta);

        frontSprites[9] = new Sprite(ResourceLoader.combineImage(116728, 115931, data), spriteMeta);
        downSprites[9] = new Sprite(ResourceLoader.combineImage(122624, 115931, data), fallMeta);

        loadedFlag = 0;
    }
	 /**
	  * Concatenates the first stageIndex rows named by specialRows into slot 16. stageIndex is
	  * energy/10+1, clamped to 5..8. For energy 45 it is 5, giving rows 6,6,5,8,7 at 4 frames
	  * each, so 20 frames. For energy 100 it is 11, which clamps to 8.
	  */
	 public final void startSpecial() {
        int stageIndex = 0;
        // Energy 0 leaves stageIndex at 0, which the next line raises to 5.
        if (energy != 0) stageIndex = (energy / 10) + 1;
        if (stageIndex < 5) stageIndex = 5;
        if (stageIndex > 8) stageIndex = 8;

        int totalFrames = 0;
        for (int i = 0; i < stageIndex; i++) {
            byte seqIndex = specialRows[i];
            totalFrames += frameSequences[seqIndex].length;
        }

        // Replaces static row 16 for every instance, not just this one.
        frameSequences[16] = new byte[totalFrames];
        frameDurations[16] = new int[totalFrames];

        int pos = 0;
        for (int i = 0; i < stageIndex; i++) {
            byte seqIndex = specialRows[i];
            for (int j = 0; j < frameSequences[seqIndex].length; j++) {
                frameSequences[16][pos] = frameSequences[seqIndex][j];
                // Copied durations collapse to 1 ms, while zeros stay 0 from the new array's
                // default fill; rows 3 to 8 contain no zeros, so every entry here becomes 1.
                if (frameDurations[seqIndex][j] != 0) {
                    frameDurations[16][pos] = 1;
                }
                pos++;
            }
        }
	}

	/**
	 * The default case draws two layers: the base pose at owner, then the state frame yOffset
	 * pixels higher. States 13 and 14 draw a single frame from downSprites.
	 */
	public final void draw(Graphics g) {
        int set = boxerIndex;
        switch (state) {
            case 15:
                frontSprites[set].draw(g, owner.x, owner.y, frameSequences[facing][poseIndex]);
                frontSprites[set].draw(g, owner.x, owner.y - yOffset, frameSequences[state][frameIndex]);
                // Boxer 0 never gets the overlay. The image is shifted left by 15 pixels per
                // swayOffsets step, so the clip shows cell 0, 1 or 2.
                if (overlayImage != null && set > 0) {
                    int clipX = owner.x + punchOffsets[punchIndex][0];
                    int clipY = owner.y + punchOffsets[punchIndex][1] - yOffset;
                    g.setClip(clipX, clipY, 15, 15);
                    g.drawImage(overlayImage, clipX - 15 * swayOffsets[dodgeFrame], clipY, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 13:
            case 14:
                downSprites[set].draw(g, owner.x, owner.y, frameSequences[state][frameIndex]);
                break;
            case 17:
                frontSprites[set].draw(g, owner.x, owner.y, frameSequences[facing][poseIndex]);
                frontSprites[set].draw(g, owner.x, owner.y - yOffset, frameSequences[state][frameIndex]);
                if (effectImage != null) {
                    int clipX = owner.x + 12;
                    int clipY = owner.y - 10;
                    g.setClip(clipX, clipY, 16, 7);
                    // With swayFrame 3 the image starts 48 pixels left of clipX, exposing its
                    // fourth 16x7 cell.
                    g.drawImage(effectImage, clipX - 16 * swayFrame, clipY, Graphics.TOP | Graphics.LEFT);
                }
                break;
            default:
                frontSprites[set].draw(g, owner.x, owner.y, frameSequences[facing][poseIndex]);
                frontSprites[set].draw(g, owner.x, owner.y - yOffset, frameSequences[state][frameIndex]);
                break;
        }
	}

	/**
	 * Column 2 divided by 10, clamped to 2..7: boxer 9 (90) gives 9, clamped to 7; boxer 1 (20)
	 * gives 2.
	 */
	public final int getDifficulty() {
        int diff = 0;
        if (stats[boxerIndex][2] != 0) diff = stats[boxerIndex][2] / 10;
        if (diff < 2) return 2;
        if (diff > 7) return 7;
        return diff;
	}

    /**
     * Re-setting the same state keeps frameIndex and the frame timer.
     */
    public final void setState(byte newState) {
        if (state != newState) {
            state = newState;
            frameIndex = 0;
            resetFrameTimer();
        }
        // Runs even when the state is already 17, so each call restarts the 2-second hold.
        if (state == 17) stateStartTime = System.currentTimeMillis();
    }

    /**
     * Row 15 becomes a one-frame row holding the punch row's first frame. The state is written
     * directly, so lastFrameTime is not reset. Types other than 3 to 8 leave punchIndex unchanged.
     */
    public final void startPunch(byte punchType) {
        frameSequences[15][0] = frameSequences[punchType][0];
        switch (punchType) {
            case 3: punchIndex = 0; break;
            case 4: punchIndex = 1; break;
            case 5: punchIndex = 2; break;
            case 6: punchIndex = 3; break;
            case 7: punchIndex = 4; break;
            case 8: punchIndex = 5; break;
        }
        frameIndex = 0;
        state = 15;
    }

	public final void update () {
		switch (state) {
			case 2:
				// Row 2 waits 250 ms per frame and wraps from frame 3 back to 0, so the idle loop
				// never ends.
				if (System.currentTimeMillis() - lastFrameTime > frameDurations[2][frameIndex]) {
					frameIndex++;
					if (frameIndex > frameSequences[2].length - 1) {
						frameIndex = 0;
					}
                    resetFrameTimer();
                    break;
                }
                return;
            case 13:
			case 14:
				// Both fall states use row 13's durations and length, and both stop on the last
				// frame instead of wrapping.
				if (System.currentTimeMillis() - lastFrameTime > frameDurations[13][frameIndex]) {
					if (frameIndex < frameSequences[13].length - 1) {
						frameIndex++;
					}
                    resetFrameTimer();
                    break;
                }
                return;
            case 9:
			case 10:
			case 11:
			case 16:
				// These rows play once, then setState(2) returns to idle.
				if (System.currentTimeMillis() - lastFrameTime > frameDurations[state][frameIndex]) {
					
					frameIndex++;
					if (frameIndex > frameSequences[state].length - 1) {
						frameIndex = 0;
						setState((byte) 2);
					}
                    resetFrameTimer();
                    break;
                }
                return;
            case 12:
                frameIndex = 0;
                return;
            case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				// Moves 3 to 8 also play once, but their pace depends on energy through
				// canAdvanceFrame.
				if ( canAdvanceFrame() ) {
					frameIndex++;
                    if (frameIndex > frameSequences[state].length - 1) {
                        frameIndex = 0;
                        setState((byte) 2);
                    }
                    resetFrameTimer();
                    break;
                }
                return;
            case 15:
                frameIndex = 0;
                // Advances once per update call, not by time, cycling 0..5 through swayOffsets.
                dodgeFrame++;
                if (dodgeFrame > swayOffsets.length - 1) dodgeFrame = 0;
                return;
            case 17:
                frameIndex = 0;
                // Also steps once per call, through 0..4.
                swayFrame++;
                if (swayFrame > 4) swayFrame = 0;
                if (System.currentTimeMillis() - stateStartTime > 2000L) {
                    setState((byte) 2);
                    break;
                }
                return;
        }
		return;
    }

    /**
     * Waits the frame's duration times energy/20, so more energy means a slower move. Energy below
     * 20 gives a factor of 0, so the frame advances on every call. Energy 60 gives 3, so an 80 ms
     * frame lasts 240 ms.
     */
    private boolean canAdvanceFrame() {
        int speed = 0;
        if (energy != 0)
            speed = energy / 20;
        if (System.currentTimeMillis() - lastFrameTime < frameDurations[this.state][frameIndex] * speed) {
            return false;
        }
        return true;
    }

    /**
     * Sideways uses row 1 (3 frames), otherwise row 0 (4 frames). Because the wrap check uses the
     * newly chosen row, switching rows with poseIndex 3 still lands on 0.
     */
    public final void setFacing(boolean sideways) {
        facing = (sideways) ? (byte) 1 : (byte) 0;
        poseIndex++;
            if (poseIndex > frameSequences[facing].length - 1)
                poseIndex = 0;
    }

	private void resetFrameTimer() {
		lastFrameTime = System.currentTimeMillis();
	}
	
	/**
	 * Damage is (attacker's column 1 × strength) >> 5, doubled in states 3 and 4, raised to at
	 * least 30, plus 15 per attacker index. For attacker 2 (column 1 = 50) with strength 32:
	 * 50×32>>5 = 50, then +30 gives 80.
	 */
	public final void onHit(int reaction, int strength, int attacker) {
		if (health > 0) {
			int dmg = (stats[attacker][1] * strength) >> 5;
			if (state == 3 || state == 4) dmg *= 2;
			if (dmg < 30) dmg = 30;
			if (attacker > 0) dmg += attacker * 15;
			health -= dmg;
		}
		// Damage is applied before these checks, so states 16 and 17 still lose health. State 16
		// only restarts its row, and state 17 ignores the reaction.
		if (state == 16) {
			frameIndex = 0;
			return;
		}
		if (state == 17) {
			return;
		}
		frameIndex = 0;
		// Reactions 0, 1 and 2 start rows 11, 10 and 9. Any other value keeps the state but
		// restarts its frames.
		if (reaction == 0) {
			setState((byte)11);
		} else if (reaction == 1) {
			setState((byte)10);
		} else if (reaction == 2) {
			setState((byte)9);
		}
	}
}
