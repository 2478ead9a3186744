/*
 * Single full-screen widget that runs a sound machine with a countdown timer, as a state machine
 * held in state. State 0 shows the logo until timeLeft, which starts at 1500 ms, runs out. State 1
 * is the intro screen, state 2 plays sounds on key presses, and state 3 sets timerValue in
 * seconds. State 4 counts that time down and plays a random sound at zero before returning to
 * state 2, and state 5 shows a scrolling list of flag buttons and a text label. handleKey changes
 * state on key bits, update advances time-based state from each frame's delta, and paint draws
 * whichever state is current; both handleKey and update call setState(3) after any visible change.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SoundMachineScreen extends Widget {
    /**
     * Milliseconds that soundCooldown is set to after a sound starts. While soundCooldown stays
     * positive, update keeps calling setState(3).
     */
    public static int TICK_MS = 1500;

    public static int COLOR_LIGHT = 0xAEC700;

    public static int COLOR_DARK = 0x758E0E;

    private int state = 0;

    /**
     * Milliseconds left in the current phase. Every update call reduces it, in every state; it
     * times the logo in state 0 and the countdown in state 4.
     */
    private long timeLeft = 1500L;

    private Font menuFont;

    private ScrollList infoList;

    private Random random = new Random();

    /**
     * Number of playable sounds, which loadSounds lowers at the first load failure. It is declared
     * before soundIds so that array is sized from its initial value of 9.
     */
    public int soundCount = 9;

    private int[] soundIds = new int[soundCount];

    protected long soundCooldown = -1L;

    /**
     * Lets state 4 fire its end-of-countdown sound only once; it is reset whenever a countdown
     * starts.
     */
    private boolean countdownPending = true;

    /**
     * Timer setting in seconds, kept between 0 and 5999, which is 99:59 on the display.
     */
    private int timerValue = 0;

    protected Sprite avatarSprite;

    private Sprite numbersSprite;

    protected Sprite timerSprite;

    private Sprite iconsSprite;

    private Sprite scrollbarSprite;

    private int margin = 2;

    private int iconWidth = 0;

    private int timerY = 10;

    private int digitWidth = 0;

    /**
     * Milliseconds the current adjust key has been held in state 3; update uses it to pick the
     * step size.
     */
    private int holdTime = 0;

    /**
     * Key bit of the held adjust key: 2 raises timerValue and 64 lowers it.
     */
    private int holdFlags = 0;

    /**
     * Held time not yet turned into 200 ms steps. It is set to -200 whenever no held flag is set.
     */
    private int holdRemainder = 0;

    private Image logo;

    private int spare = 0;

    /**
     * List position i shows name flagOrder[i] together with flag frame flagIndex[i].
     */
    private int[] flagOrder = {1, 0, 2, 3, 4};

    private int[] flagIndex = {0, 1, 2, 3, 4};

    private int pendingTime;

    public SoundMachineScreen() {
        super(-1, -1);

        menuFont = BitmapFont.getFont("/medium.bff");

        try {
            logo = Image.createImage("/bitforge.png");
            avatarSprite = new Sprite(Image.createImage("/avatar.png"), getClass().getResourceAsStream("/avatar.ssd"));
            numbersSprite = new Sprite(Image.createImage("/numbers.png"), getClass().getResourceAsStream("/numbers.ssd"));
            timerSprite = new Sprite(Image.createImage("/timer.png"), getClass().getResourceAsStream("/timer.ssd"));
            iconsSprite = new Sprite(Image.createImage("/icons.png"), getClass().getResourceAsStream("/icons.ssd"));
            scrollbarSprite = new Sprite(Image.createImage("/scrollbar.png"), getClass().getResourceAsStream("/scrollbar.ssd"));

            // maxSpriteWidth leaves each measured sprite on frame 0.
            digitWidth = maxSpriteWidth(numbersSprite);
            iconWidth = maxSpriteWidth(iconsSprite);
        } catch (IOException e) {
        }

        // buildMenu must run before the Scroller is built, because it creates infoList. An
        // IOException above leaves the later sprites null and their widths unmeasured.
        loadSounds();
        buildMenu();

        Scroller scrollbar = new Scroller(infoList, scrollbarSprite, 0, 3, 2, 1, new Margin(2, 2, 2, 2));

        infoList.setScrollBar(scrollbar);

        focusable = true;

        // Overridable hook, called after everything above is built; it is empty here.
        onReady();
    }

    public void onReady() {
    }

    private void buildMenu() {
        infoList = new ScrollList(-1, -1, true, false);
        infoList.setStyle(new Margin(5, 5, 5, 5));
        infoList.setStep(menuFont.lineHeight());

        Image flagsImage = null;
        try {
            flagsImage = Image.createImage("/flags.png");
        } catch (IOException e) {
        }
        // flags.png holds five flags stacked vertically and is split into five equal-height
        // frames.
        Sprite flagSprite = new Sprite(flagsImage, flagsImage.getWidth(), flagsImage.getHeight() / 5);

        for (int i = 0; i < flagOrder.length; i++) {
            FlagButton button = new FlagButton(SoundMachineMIDlet.names[flagOrder[i]], flagSprite, flagIndex[i], 2, menuFont);

            button.setStyle(new Margin(2, 2, 2, 2));
            infoList.addItem(button, 100);
        }

        // The leading '¬' makes Label start with a blank row.
        Label label = new Label(-1, -1, "¬" + SoundMachineMIDlet.names[5], menuFont, Graphics.HCENTER);

        label.clipped = true;

        label.setStyle(new Margin(1, 1, 1, 1));
        infoList.addItem(label, 100);
    }

    private void loadSounds() {
        SoundPlayer.init(5);

        // The first failing load sets soundCount to i, which also ends the loop, so only sounds
        // before it are playable. If sound3 fails, sounds 0 to 2 remain.
        for (int i = 0; i < soundCount; i++) {
            try {
                soundIds[i] = SoundPlayer.load("/sound" + i, SoundPlayer.TYPE_WAV);
            } catch (Exception e) {
                soundCount = i;
            }
        }
    }

    private static int maxSpriteWidth(Sprite s) {
        int max = 0;
        // Measures every frame by selecting it in turn; counting down to index 0 leaves the sprite
        // on frame 0.
        int frameIndex = s.getFrames().length;

        while (--frameIndex >= 0) {
            int w;

            s.setFrame(frameIndex);
            if ((w = s.getFrameWidth()) > max) {
                max = w;
            }
        }

        return max;
    }

    public void drawBackground(Graphics g) {
        g.fillRect(0, 0, bounds.width, bounds.height);

        Painter.drawBevel(g, 0, 0, bounds.width, bounds.height, COLOR_LIGHT, COLOR_DARK, 2, 16);
    }

    public final void paint(Graphics g) {
        drawBackground(g);

        switch (state) {
            case 1:
                drawIntro(g);
                break;
            case 4:
                drawHud(g);

                // Integer division plus one keeps the display from reading zero during the last
                // second: 2500 ms shows 3 and 999 ms shows 1.
                int remainingSeconds = (int) (timeLeft / 1000L) + 1;

                if (timeLeft > 0L) {
                    timerSprite.setFrame(4);

                    int y = bounds.height - timerSprite.getFrameHeight();
                    timerSprite.setPosition(bounds.width / 2, y);
                    timerSprite.paint(g);

                    drawTimer(g, remainingSeconds, bounds.width / 2, y);
                }

                drawIcon(g, 0, false);
                break;
            case 2:
                drawHud(g);
                drawIcon(g, 4, true);
                drawIcon(g, 2, false);
                break;
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, bounds.width, bounds.height);

                Painter.drawRegion(g, logo, 0, 0, logo.getWidth(), logo.getHeight(), bounds.width / 2, bounds.height / 2, Graphics.HCENTER | Graphics.VCENTER);

                break;
            case 5:
                // The list is painted under a clip of its own size, and the full clip is restored
                // before the icon is drawn.
                g.setClip(0, 0, infoList.getBounds().width, infoList.getBounds().height);

                infoList.setState(3);
                infoList.paint(g);

                g.setClip(0, 0, bounds.width, bounds.height);
                drawIcon(g, 0, false);
                break;
            case 3:
                timerSprite.setPosition(bounds.width / 2, bounds.height / 2);
                timerSprite.setFrame(4);
                timerSprite.paint(g);

                // Frame 2 is drawn only while timerValue can still rise, and frame 3 only while it
                // can still fall.
                if (timerValue < 5999) {
                    timerSprite.setFrame(2);
                    timerSprite.paint(g);
                }

                if (timerValue > 0) {
                    timerSprite.setFrame(3);
                    timerSprite.paint(g);
                }

                timerSprite.setPosition(timerY, timerY);
                timerSprite.setFrame(1);

                timerSprite.paint(g);
                drawTimer(g, timerValue, bounds.width / 2, bounds.height / 2);
                drawIcon(g, 1, true);
                drawIcon(g, 0, false);
                break;
        }
    }

    public void drawIntro(Graphics g) {
        drawHud(g);
        timerSprite.setFrame(0);
        timerSprite.setPosition(bounds.width / 2, timerSprite.getFrameHeight() / 3);
        timerSprite.paint(g);

        drawIcon(g, 1, true);
        drawIcon(g, 3, false);
    }

    public void drawHud(Graphics g) {
    }

    public final void drawIcon(Graphics g, int index, boolean left) {
        iconsSprite.setFrame(index);

        // Icons are centred in a strip iconWidth wide, inset by margin from the left or right
        // edge, at margin above the bottom.
        int x = left ? (margin + iconWidth / 2) : (bounds.width - margin - iconWidth / 2);
        int y = bounds.height - margin;

        iconsSprite.setPosition(x, y);
        iconsSprite.paint(g);
    }

    /**
     * Draws seconds as MM:SS using five frames placed digitWidth apart, starting two widths left
     * of x so the colon sits at x. For 754 seconds, minutes is 12 and secs is 34, giving frames 1,
     * 2, 10, 3 and 4.
     */
    private void drawTimer(Graphics g, int seconds, int x, int y) {
        int minutes = seconds / 60;
        int secs = seconds - minutes * 60;

        numbersSprite.setPosition(x - 2 * digitWidth, y);

        numbersSprite.setFrame(minutes / 10);
        numbersSprite.paint(g);
        numbersSprite.translate(digitWidth, 0);

        numbersSprite.setFrame(minutes % 10);
        numbersSprite.paint(g);
        numbersSprite.translate(digitWidth, 0);

        // Frame 10 is the colon separator
        numbersSprite.setFrame(10);
        numbersSprite.paint(g);
        numbersSprite.translate(digitWidth, 0);

        numbersSprite.setFrame(secs / 10);
        numbersSprite.paint(g);
        numbersSprite.translate(digitWidth, 0);

        numbersSprite.setFrame(secs % 10);
        numbersSprite.paint(g);
    }

    public final int handleKey(int keys, int repeatCount) {
        switch (state) {
            case 2:
                // State 2 compares keys exactly, so a combination of key bits matches none of
                // these branches.
                if (keys == 256) {
                    // The mask keeps the random value non-negative, so the remainder is an index
                    // below soundCount.
                    playSound((random.nextInt() & 0x7ffffff) % soundCount);
                } else if (keys == 6) {
                    playSound(0);
                } else if (keys == 2) {
                    playSound(1);
                } else if (keys == 34) {
                    playSound(2);
                } else if (keys == 4) {
                    playSound(3);
                } else if (keys == 32) {
                    playSound(4);
                } else if (keys == 68) {
                    playSound(5);
                } else if (keys == 64) {
                    playSound(6);
                } else if (keys == 96) {
                    playSound(7);
                } else if (keys == 1024) {
                    playSound(8);
                } else if (keys == 8192) {
                    // 8192 opens the timer setting, and 16384 ends the application through the
                    // MIDlet.
                    state = 3;
                    setState(3);
                } else if (keys == 16384) {
                    SoundMachineMIDlet.midlet.destroyApp(true);
                }
                break;
            case 3:
                // A single press moves timerValue by one second and resets holdTime, so the
                // accelerating repeat in update restarts from its smallest step.
                if ((keys & 0x2) != 0) {
                    timerValue++;

                    holdFlags = 2;
                    holdTime = 0;
                    if (timerValue > 5999) {
                        timerValue = 5999;
                    }
                } else if ((keys & 0x40) != 0) {
                    timerValue--;

                    holdFlags = 64;
                    holdTime = 0;
                    if (timerValue < 0) {
                        timerValue = 0;
                    }
                } else if ((keys & 0x4000) != 0) {
                    state = 2;
                } else if ((keys & 0x2000) != 0) {
                    state = 4;
                    countdownPending = true;

                    // timerValue is in seconds and timeLeft in milliseconds; the maximum of 5999
                    // gives 5999000, which stays within int range.
                    timeLeft = timerValue * 1000;
                }
                setState(3);
                break;
            case 1:
                if ((keys & 0x2000) != 0) {
                    state = 2;
                    setState(3);
                }

                // 0x4000 opens the list from state 1, and in state 5 it returns to state 1.
                if ((keys & 0x4000) != 0) {
                    state = 5;
                    setState(3);
                }
                break;
            case 4:
                if ((keys & 0x4000) != 0) {
                    state = 3;
                    setState(3);
                }
                break;
            case 5:
                if ((keys & 0x4000) != 0) {
                    state = 1;
                    setState(3);
                    infoList.scrollBy(Integer.MIN_VALUE);
                } else {
                    // Any other key goes to the list, and its result is returned instead of 0.
                    return infoList.handleKey(keys, repeatCount);
                }
                break;
        }
        return 0;
    }

    public void playSound(int index) {
        // Indexes at or above soundCount, including those past a failed load, are ignored.
        if (index < soundCount) {
            soundCooldown = TICK_MS;
            SoundPlayer.play(soundIds[index], 1);
        }
    }

    public void update(long delta, long interval) {
        // Reduced in every state; only states 0 and 4 act on it here.
        timeLeft -= delta;

        switch (state) {
            case 4:
                // countdownPending stops the sound from firing again while timeLeft stays
                // negative.
                if (timeLeft < 0L && countdownPending) {
                    playSound((random.nextInt() & 0x7ffffff) % soundCount);
                    countdownPending = false;

                    soundCooldown = TICK_MS;
                    state = 2;
                }
                setState(3);
                break;
            case 0:
                if (timeLeft < 0L) {
                    state = 1;
                    timeLeft = 0L;
                    setState(3);
                }
                break;
            case 5:
                infoList.update(delta, interval);
                if (infoList.getState() != 0) {
                    setState(3);
                }
                break;
            case 3:
                pendingTime = (int) (pendingTime - delta);
                // While an adjust key is held, elapsed time turns into 200 ms steps, and the step
                // size grows with holdTime: 1 second up to 1000 ms, 10 past 1000, 60 past 2000 and
                // 600 past 3000. At a holdTime of 2500 ms, a remainder of 180 plus a delta of 250
                // gives 430, so 2 steps of 60 add 120 seconds and 30 ms carry over.
                if ((holdFlags & Constants.HOLD_MASK) != 0) {
                    holdRemainder = (int) (holdRemainder + delta);
                    holdTime = (int) (holdTime + delta);

                    // One step per 200 ms held; the step size grows the longer the key is held
                    int steps = holdRemainder / 200;
                    holdRemainder %= 200;

                    if ((holdFlags & 0x40) != 0) {
                        steps = -steps;
                    }

                    if (holdTime > 3000) {
                        timerValue += steps * 600;
                        setState(3);
                    } else if (holdTime > 2000) {
                        timerValue += steps * 60;
                        setState(3);
                    } else if (holdTime > 1000) {
                        timerValue += steps * 10;
                        setState(3);
                    } else {
                        timerValue += steps;
                        setState(3);
                    }

                    if (timerValue < 0) {
                        timerValue = 0;
                        setState(3);
                    } else if (timerValue > 5999) {
                        timerValue = 5999;
                        setState(3);
                    }
                } else {
                    holdTime = 0;
                    holdFlags = 0;

                    // Starting at -200 means 400 ms of held time must pass before the first
                    // repeated step.
                    holdRemainder = -200;
                }
                break;
        }

        // Keeps requesting repaints for TICK_MS after a sound starts.
        if (soundCooldown > 0L) {
            setState(3);

            soundCooldown -= delta;
        }
    }

    public void setSize(int width, int height) {
        bounds.width = width;
        bounds.height = height;
        int iconSize = iconWidth + 2 * margin;
        // The list gets the full width and the height above the bottom icon strip.
        infoList.setSize(width, height - iconSize);
        // The scroll step is a third of the visible list height, rounded down to whole lines: a
        // clip height of 200 and lineHeight 14 give 200 / 14 = 14, then 14 / 3 = 4, then 4 times
        // 14 = 56.
        infoList.setStep(infoList.clipArea.height / menuFont.lineHeight() / 3 * menuFont.lineHeight());

        Rect rect = new Rect(0, bounds.height - iconSize, iconSize, iconSize);

        rect = new Rect(bounds.width - iconSize, bounds.height - iconSize, iconSize, iconSize);

        timerSprite.setFrame(2);

        int frameX = bounds.width / 2 - timerSprite.getCenterX();
        int frameY = bounds.height / 2 - timerSprite.getCenterY();

        rect = new Rect(frameX, frameY, timerSprite.getFrameWidth(), timerSprite.getFrameHeight());

        timerSprite.setFrame(3);
        frameX = bounds.width / 2 - timerSprite.getCenterX();
        frameY = bounds.height / 2 - timerSprite.getCenterY();

        rect = new Rect(frameX, frameY, timerSprite.getFrameWidth(), timerSprite.getFrameHeight());
    }
}
