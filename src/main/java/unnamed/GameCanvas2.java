/*
 * Runs the whole game screen. A background thread started in the constructor calls updateState for
 * input and updateAnimation for timed logic, then repaints about every 50 ms, while render draws
 * whichever screen the integer state selects. Screen changes go through setState, which records a
 * target and a loadType bit set. updateLoading later releases the old screen, initialises the new
 * one and only then switches state, sometimes behind a progress bar driven by a second thread. The
 * stage screen keeps its data in statics: a fixed Actor pool, tile layers read from packed
 * resource files, a Motion camera and a wrapping back buffer.
 */
package unnamed;

import j2me.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The canvas is its own game-loop thread body through run(). Most data is static, so public
 * helpers such as spawnActor, tileAt, playMusic and showDialogText can be called without an
 * instance.
 */
public final class GameCanvas2 extends GameCanvas implements Runnable {
   public GameMidlet midlet;
   /**
    * True while the pause screen is up. updateState, updateAnimation and render all check it
    * before anything else, so it freezes game logic. hideNotify also sets it.
    */
   public boolean menuOpen;
   public boolean exitRequested;
   public boolean continueGame;
   public boolean newGame;
   public boolean returnToMenu;
   public boolean pendingGameOver;
   /**
    * Small plain system font. The static block measures it to derive lineHeight and the sizes of
    * the menu and dialog boxes.
    */
   public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static Font font = defaultFont;
   public static final int chineseCharWidth;
   public static final int lineHeight;
   public Actor logo;
   public Image image;
   public int returnState;
   /**
    * Screen currently updated and drawn. It changes only inside updateLoading, once loading has
    * finished, never directly in setState.
    */
   private int state;
   /**
    * Screen that was current when setState was last called. updateLoading passes it to enterState
    * to release that screen's resources when loadType bit 2 is set.
    */
   private int lastState;
   private int nextState;
   /**
    * Extra values for the next screen. Only updateResultTimer reads them: two Integers (slot and
    * stage), an Integer string index and a Boolean.
    */
   private Object[] stateArg;
   /**
    * Shared tick counter, reset to 0 by every setState. The logo screen treats 0 as "logo not
    * spawned yet". The result screen uses it to pace the score countdown.
    */
   public static int timer;
   /**
    * Bit set for the pending transition: 1 shows the loading screen, 2 releases the previous
    * screen, 4 runs the next screen's initialiser and 8 stops music first. For example, 7 shows
    * the bar, releases and initialises, while 14 does the last three steps without a bar.
    */
   public int loadType;
   public Actor menuPanel;
   public Actor previewActor;
   public static int attack;
   public static int defense;
   public static int level = 1;
   public static int points = 10;
   public static int strength;
   public static int agility;
   public static int endurance;
   public static int experience;
   public int selectedSword;
   public boolean loaded;
   public boolean loading;
   public boolean hasLoadingScreen;
   /**
    * Loading-bar position, advanced by the loader thread by progressStep each 80 ms. Loading ends
    * once it reaches progressMax.
    */
   public int progress = 0;
   public int progressStep = 1;
   public static int progressMax = 300;
   public Actor loadingSprite;
   /**
    * Image indexes loaded and freed together for the splash. drawSplash shows them in this same
    * order, 30 ticks each.
    */
   public static final int[] splashFrames = new int[]{27, 29, 28};
   public int splashTimer;
   public int menuIndex;
   public static boolean levelComplete;
   /**
    * Vertical pixel offset of the scrolling text. It is kept between 0 and scrollHeight minus
    * scrollViewHeight by updateScrollView and autoScroll.
    */
   private int scrollOffset = 0;
   private String[] scrollLines;
   /**
    * Total text height in pixels, set by setTextBox as (line count + 1) × lineHeight. It is
    * compared with scrollViewHeight to decide whether the text can scroll and whether a bar is
    * shown.
    */
   private int scrollHeight;
   private int scrollWidth;
   private int scrollViewHeight;
   private int scrollStep;
   private boolean scrollNoBar;
   private boolean scrollAuto;
   private int scrollColor;
   /**
    * Actors whose health decides when a stage is won (allActorsDead) and which one's bar
    * drawStatusBars shows.
    */
   public static ObjectList actors = new ObjectList();
   /**
    * Ticks counted since every listed actor died or the hero got flag 4. The first 20 ticks each
    * sleep 90 ms, slowing the game down.
    */
   public static int deadTicks;
   public static int wieldedSword;
   public boolean shakeEnabled;
   /**
    * Vertical offsets applied in turn by drawGame while shaking. shakeIndex modulo 2 picks one, so
    * the view jumps up and down by 2 pixels.
    */
   public static final byte[] shakeOffsets = new byte[]{2, -2};
   public int shakeIndex = 0;
   public static String[] menuTexts = new String[]{"生命值全满", "能量值全满", "破坏之剑", "幻影之月", "领主的燃烧剑"};
   public static final int menuWidth;
   public static final int menuHeight;
   public static boolean stageCleared;
   public static boolean inventoryChanged;
   /**
    * Per-location progress for the six world-map slots. Stars, stage id and unlocked flag share
    * one index, and writeSave and loadSave store them as a group.
    */
   public static short[] locationStars = new short[6];
   public static short[] locationStages = new short[6];
   public static boolean[] locationUnlocked = new boolean[6];
   public static String locationName = "";
   public static final String[] locationNames;
   /**
    * Screen x and y of each world-map slot, stored in pairs: entries 2s and 2s+1 belong to slot s.
    */
   public static final short[] locationPositions;
   public byte selectedLocation;
   public static final int digitSpacing;
   public int resultScore;
   public static String[] overlayLines;
   public static int overlayHeight;
   public static int overlayY;
   public static boolean overlayDone;
   public static boolean overlayActive;
   public static int overlayTicks;
   public static boolean overlayBlack;
   public static Image overlayImage;
   public String messageText;
   public boolean messageTimed;
   public boolean messageActive;
   public boolean messageWaitKey;
   public int messageTicks;
   public int messageX;
   public int messageY;
   public static final String[] settingsTexts;
   public static final int settingsCount;
   public static final int menuBoxWidth;
   public static final int menuBoxHeight;
   public static final int menuBoxX;
   public static final int menuBoxY;
   public static int settingsSelection;
   public static boolean settingsOpen;
   /**
    * Game flags written to and read from the save. resetFlags sets entries 0 and 1 to 1 and clears
    * the rest.
    */
   public static short[] flags = new short[100];
   /**
    * One player per record in the sound file, created on first use by loadSound. stopSound closes
    * and clears a player, so the next playMusic reloads it.
    */
   public static Player[] players;
   public static boolean musicOn;
   public static int musicTrack = 0;
   public static int musicLoops = -1;
   /**
    * Time of the last player load or stop. playMusic waits 100 ms when a start would follow sooner
    * than that.
    */
   public static long lastMusicTime;
   /**
    * Packed resource files. All except scriptPath start with the record table that
    * openRecordStream reads.
    */
   public static String soundPath = "/str.dat";
   public static String sheetPath = "/bin.a";
   public static String scriptPath = "/script.s";
   public static String stagePath = "/s.dat";
   public static String mapDataPath = "/map.dat";
   public static String[] strings;
   /**
    * Raw bytes of the current map record. loadMapHeader and loadMapRecords parse it in that order,
    * with mapReadPos handing over the position where the header ended.
    */
   public static byte[] mapData;
   public static int headerBytes;
   public static byte[] headerData;
   public static int actorCount;
   public static int eventCount;
   public static short[] eventIds;
   public static int[] actorSpriteIds;
   public static int[] actorOffsets;
   /**
    * Four shorts per map actor, copied from fixed offsets of its record by loadMapHeader.
    */
   public static short[] actorCameraMotion;
   public static int tileLayerCount;
   public static short[] tileIds;
   public static short[] tileVariantCounts;
   public static short[][] tileVariantIds;
   public static byte[][][] tileVariantData;
   public static int mapReadPos;
   public static int mapSpare;
   public static int mapSpare2;
   public static Actor focusActor;
   public static boolean hideActors;
   public static boolean renderSprites;
   public static boolean renderEffects;
   public static Image[] spriteImages;
   public static SplashCanvas[] spriteSheets;
   public static int sheetCount;
   public static int[] sheetFlags;
   /**
    * Fixed pool of poolSize actors. Slots below activeCount are live. Slots from nextFreeIndex
    * upward hold actors just spawned by spawnActor that updateGame has not yet moved down.
    */
   public static Actor[] sprites;
   /**
    * Live actors that are drawn, in draw order. queueVisible fills it, and sortActors reorders it
    * each game tick.
    */
   public static Actor[] visibleActors;
   public static int visibleCount;
   public static int activeCount;
   public static int poolSize = 180;
   public static int nextFreeIndex;
   /**
    * Number of actors spawned since the last game tick. updateGame moves each into the live range.
    */
   public static int pendingSpawns;
   public static boolean textBoxOpen;
   public static String dialogTitle;
   public static String[] dialogLines;
   public static int dialogPage;
   public static int dialogPageCount;
   /**
    * Starts true so a stage can run before any dialog. showDialogText clears it, and
    * updateDialogPages sets it again after the last page.
    */
   public static boolean dialogLastPage = true;
   public static final int textBoxHeight;
   public static final int titleBoxWidth;
   public static final int titleBoxHeight;
   public static final int titleBoxY;
   public static Image dialogImage;
   public static boolean fadeActive;
   public static boolean fadeDone = true;
   /**
    * Current fade kind. -1 means no fade is drawn, odd kinds fade in to a covered screen and even
    * kinds fade out.
    */
   public static int fadeType = -1;
   public static int fadeProgress;
   public static Motion camera;
   public static Actor cameraTarget;
   public static boolean cameraChanged;
   public static short stageId = 0;
   public static short locationSlot = 0;
   /**
    * Hero position and speed read from the save. -1 marks "not loaded", which initWorldMap sets
    * for a new game.
    */
   public static int savedX = -1;
   public static int savedY = -1;
   public static int savedSpeed = -1;
   public static int carriedHealth;
   public static int carriedEnergy;
   public static int carriedMaxHealth;
   public static int carriedMaxEnergy;
   public static int spareE;
   /**
    * Bit shifts used in place of multiplying and dividing by the tile size when drawing and
    * picking tiles. loadTileLayers sets them.
    */
   public static int tileShiftX;
   public static int tileShiftY;
   public static boolean useBackBuffer = true;
   /**
    * Tile grid per layer, indexed [layer][row][col], filled by loadStage. In layers 0 and 1 the
    * low 12 bits of a cell are the tile number plus 1 and the top 4 bits are a transform.
    */
   public static short[][][] tileData;
   public static Image[] tileImages;
   public static byte[] tileImageCols;
   public static boolean tilesDirty;
   public static boolean sortByDepth;
   public static int layerTotal;
   public static short[] layerRows;
   public static short[] layerCols;
   public static byte[] layerTileW;
   public static byte[] layerTileH;
   public static byte[] layerFlags;
   /**
    * Off-screen image a little larger than the view. Tiles are drawn into it at positions wrapped
    * modulo its size, so scrolling only needs new edge rows or columns.
    */
   public static Image backBuffer;
   public static Graphics backGraphics;
   public static BitmapFont2 backContext;
   public static int backWidth;
   public static int backHeight;
   public static int mapRows;
   public static int mapCols;
   public static int tileW;
   public static int tileH;
   public static int pixelW;
   public static int pixelH;
   public static int tileRowsDisp;
   public static int tileColsDisp;
   /**
    * Tile rectangle already drawn into the back buffer. drawTiles compares it with the camera's
    * current rectangle to draw only newly exposed tiles.
    */
   public static int drawMinCol;
   public static int drawMaxCol;
   public static int drawMinRow;
   public static int drawMaxRow;
   public static int layer2Rows;
   public static int layer2Cols;
   public static int layer2TileW;
   public static int layer2TileH;
   public static int layer2Pixels;
   public static String[] imageNames;
   public static String[] tileImageNames;
   public static short[][] tileImageIndexes;
   public static Image[] images;
   public static String[] imageFiles;
   public static long frameStart;
   /**
    * Six-byte entry table of the packed file last opened by openRecordStream. recordSize reads it,
    * so sizes must be taken before another file is opened.
    */
   public static byte[] recordTable;
   public static int recordCount;

   /**
    * Hands a fixed link to the platform through the midlet. If the request does not throw, it also
    * asks the game loop to end.
    */
   private void openPromoUrl() {
      try {
         this.midlet.platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
         this.exitRequested = true;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Only sets the flag. run() notices it at the top of its next loop, stops the current music and
    * tells the midlet to exit.
    */
   private void quit() {
      this.exitRequested = true;
   }

   public static GameCanvas2 currentScreen() {
      return GameMidlet.currentScreen;
   }

   /**
    * Loads the image tables first, because getImage and loadSheet index into them, then sounds,
    * flags and strings, and only then starts the loop thread. setState(102, 4) asks for
    * initialisation only, and runState has no case for 102, so the logo screen sets itself up
    * inside render.
    */
   public GameCanvas2(GameMidlet midlet) {
      super(6, 7);
      this.midlet = midlet;
      this.setFullScreenMode(true);
      setClassicKeys(false);
      loadImageFileIndex();
      loadImageIndex();
      loadSounds();
      resetFlags();
      loadStrings();
      (new Thread(this)).start();
      this.setState(102, 4, null);
   }

   /**
    * Only records the transition and starts loading; the screen switch happens later in
    * updateLoading on the loop thread. lastState is copied from state, which has not changed yet.
    * So two setState calls made in the same tick both record the same previous screen, and the
    * second call's target wins.
    */
   public final void setState(int next, int type, Object[] arg) {
      clearInput();
      this.loadType = type;
      timer = 0;
      this.nextState = next;
      this.lastState = this.state;
      this.stateArg = arg;
      // Bit 1 alone decides whether the bar and its thread are used. Without it, updateLoading
      // forces progress to the maximum and switches at once.
      this.hasLoadingScreen = (type & 1) != 0;
      this.startLoading();
   }

   /**
    * Runs the initialiser for nextState, called from updateLoading when loadType bit 4 is set. Any
    * exception is printed and swallowed, so a failed initialiser still lets the screen switch.
    */
   private void runState() {
      try {
         switch(this.nextState) {
         case 1:
            this.initSplash();
            break;
         case 2:
            loadButtonImage();
            break;
         case 4:
            this.initMainMenu();
            break;
         case 5:
            this.initHelpText();
            break;
         case 6:
            this.initIntroText();
            break;
         case 10:
            this.startNewGame();
            break;
         case 20:
            this.openSettings();
            break;
         case 21:
            this.initWorldMap();
            break;
         case 22:
            this.initResult();
            break;
         case 34:
            playGameOverMusic();
            break;
         case 36:
            this.openStats();
            break;
         case 37:
            this.openSwordMenu();
            break;
         default:
            break;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Releases what the given screen loaded, for example images, text or the whole stage. It then
    * asks for garbage collection so the next screen has memory to load into.
    */
   private void enterState(int previous) {
      switch(previous) {
      case 1:
         releaseSplashImages();
         break;
      case 2:
         unloadButtonImage();
         break;
      case 4:
         this.exitMainMenu();
         break;
      case 5:
         this.freeStrings();
         break;
      case 6:
         this.releaseScrollText();
         break;
      case 10:
         clearGame();
         break;
      case 21:
         releaseWorldMapImages();
         break;
      case 22:
         releaseResult();
         break;
      case 36:
         this.closeStats();
      }

      System.gc();
   }

   /**
    * Input handling in strict priority order: pause screen, then a key-waiting message, the dialog
    * box, fades, overlays and finally the current screen. Only one of them sees the keys in a
    * tick. Nothing is handled while loading.
    */
   private void updateState() {
      updateInput();
      if (this.menuOpen) {
         this.updatePaused();
      } else if (!this.loading) {
         if (this.messageActive && this.messageWaitKey) {
            this.hideMessage();
         } else if (textBoxOpen) {
            updateDialogPages();
         } else if (!fadeActive) {
            if (overlayActive) {
               updateOverlayPrompt();
            } else {
               switch(this.state) {
               case 1:
                  return;
               case 2:
                  this.updateSoundPrompt();
                  return;
               case 4:
                  this.updateMainMenu();
                  return;
               case 5:
                  this.updateHelp();
                  return;
               case 6:
                  this.updateIntro();
                  return;
               case 10:
                  this.updateStageKeys();
                  return;
               case 20:
                  this.updateSettings();
                  return;
               case 21:
                  this.updateWorldMap();
                  return;
               case 22:
                  this.updateResult();
                  return;
               case 34:
                  this.updateGameOver();
               default:
                  return;
               }
            }
         }
      }
   }

   /**
    * Timed logic, following the same priority idea as updateState, but loading comes first. The
    * stage only ticks once fades, dialog and overlay are all finished; otherwise the method
    * returns before timed messages advance.
    */
   private void updateAnimation() {
      if (this.loading) {
         this.updateLoading();
      } else if (!this.menuOpen) {
         if (fadeActive) {
            updateFade();
         } else if (this.messageActive && this.messageWaitKey) {
            this.updateMessage();
         } else if (overlayActive) {
            updateOverlay();
         } else {
            switch(this.state) {
            case 1:
               this.updateSplash();
               break;
            case 5:
               this.updateTextScroll();
               break;
            case 6:
               this.updateScrollTick();
               break;
            case 10:
               if (fadeDone && dialogLastPage && overlayDone && !overlayActive) {
                  this.updateGame();
                  break;
               }
               return;
            case 22:
               this.updateResultTimer();
               break;
            default:
               break;
            }

            if (this.messageActive && !this.messageWaitKey) {
               this.updateMessage();
            }

         }
      }
   }

   /**
    * Paints the current screen onto the 240 × 320 display, then layers the fade, the overlay, any
    * timed message and the dialog box on top. Screens 36 and 37 and the exit screens 100 and 101
    * also read keys here, because updateState has no case for them.
    */
   public final void render(BitmapFont2 context, Graphics graphics) {
      if (SplashCanvas.isString5Valid()) {
         return;
      }

      graphics.setFont(font);
      graphics.setClip(0, 0, 240, 320);
      if (this.loading) {
         if (this.hasLoadingScreen) {
            this.drawLoading(context, graphics);
         }
      } else if (this.menuOpen) {
         this.drawPaused(context, graphics);
      } else if (this.messageActive && this.messageWaitKey) {
         this.drawMessage(context, graphics);
      } else {
         switch(this.state) {
         case 1:
            this.drawSplash(graphics);
            break;
         case 2:
            this.drawSoundPrompt(context, graphics);
            break;
         case 4:
            this.drawMainMenu(context, graphics);
            break;
         case 5:
            this.drawScrollScreen(context, graphics);
            break;
         case 6:
            this.drawIntro(context, graphics);
            break;
         case 10:
            this.drawGame(context, graphics);
            break;
         case 20:
            this.drawSettings(context, graphics);
            break;
         case 21:
            this.drawWorldMap(context, graphics);
            break;
         case 22:
            this.drawResult(context, graphics);
            break;
         case 34:
            this.drawGameOver(context, graphics);
            break;
         case 36:
            this.drawStats(context, graphics);
            break;
         case 37:
            this.drawSwordMenu(context, graphics);
            break;
         case 100:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawString("确认退出", 120, 160, 17);
            graphics.drawString("否", 0, 320 - graphics.getFont().getHeight(), 0);
            graphics.drawString("是", 240, 320 - graphics.getFont().getHeight(), 24);
            // Mask 112 covers several key bits. When one of them is held, bit 64 picks the second
            // screen, otherwise the game returns to returnState and music resumes.
            if (isPressed(112)) {
               if (isPressed(64)) {
                  this.state = 101;

                  try {
                     this.image = Image.createImage("/last.png");
                  } catch (IOException e) {
                     e.printStackTrace();
                  }
               } else {
                  this.state = this.returnState;
                  playMusic(musicTrack, -1);
               }

               clearInput();
            }
            break;
         case 101:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawImage(this.image, 120, 160, 3);
            graphics.drawString("更多精彩游戏", 120, 144, 17);
            graphics.drawString("尽在游戏频道", 120, 169, 17);
            graphics.drawString("wap.gamesite.example", 120, 192, 17);
            graphics.drawString("确定", 0, 320 - graphics.getFont().getHeight(), 0);
            graphics.drawString("退出", 240, 320 - graphics.getFont().getHeight(), 24);
            if (isPressed(112)) {
               if (isPressed(64)) {
                  this.exitRequested = true;
               } else {
                  this.openPromoUrl();
               }

               clearInput();
            }
            break;
         case 102:
            // timer is 0 right after setState, so the logo sprite is spawned once and timer then
            // counts up. When its animation ends, the sheets are cleared and the main menu is
            // requested with loadType 7.
            if (timer == 0) {
               loadSheet(66);
               this.logo = (new Actor()).spawn(-1, 66, 0);
               this.logo.worldX = 120;
               this.logo.screenY = 160;
               timer = 1;
            }

            this.logo.update();
            if (this.logo.animationDone) {
               this.logo = null;
               clearSpriteSheets();
               this.setState(4, 7, null);
               return;
            }

            ++timer;
            fillScreen(graphics, 16777215);
            this.logo.draw(context, this.logo.worldX, this.logo.screenY, false, false);
            break;
         default:
            break;
         }

         drawFade(graphics);
         if (overlayActive) {
            drawOverlay(context, graphics);
         }

         if (this.messageActive && !this.messageWaitKey) {
            this.drawMessage(context, graphics);
         }

         drawDialog(context, graphics);
      }

   }

   private void openStats() {
      if (SplashCanvas.isString5Valid()) {
         return;
      }

      // Input for this screen is read in drawStats. Selection 0 to 2 chooses the stat that a spent
      // point raises.
      this.menuPanel.setAnimEx(0, true, true);
      // The preview takes the next free pool slot, and the wielded sword's sheet id selects its
      // look.
      this.previewActor = (new Actor()).spawn(nextFreeIndex, wieldedSword, 0);
   }

   private void closeStats() {
      if (SplashCanvas.isString5Valid()) {
         return;
      }

      this.previewActor = null;
   }

   /**
    * Draws the stats panel and also handles its keys. Bits 4 and 8 move the selection within 0..2,
    * bit 64 closes the panel, and bits 48 spend one point. For example, with 10 points and
    * selection 2, endurance becomes 1, the hero's maxHealth rises by 10 and 9 points remain.
    */
   private void drawStats(BitmapFont2 context, Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(22, 50, 90, 90);
      this.previewActor.update();
      this.previewActor.draw(context, 76, 116, false, false);
      this.menuPanel.draw(context, 0, 0, false, false);
      graphics.setColor(16777215);
      BitmapFont.drawString(graphics, "经验", 122, 55, 0);
      BitmapFont.drawString(graphics, experience + "/" + 25, 192, 53, BitmapFont.ALIGN_CENTER);
      BitmapFont.drawString(graphics, "生命", 122, 75, 0);
      BitmapFont.drawString(graphics, Actor.hero.health + "/" + Actor.hero.maxHealth, 192, 75, BitmapFont.ALIGN_CENTER);
      BitmapFont.drawString(graphics, "攻击", 122, 95, 0);
      BitmapFont.drawString(graphics, attack + "", 192, 95, BitmapFont.ALIGN_CENTER);
      BitmapFont.drawString(graphics, "防御", 122, 115, 0);
      BitmapFont.drawString(graphics, defense + "", 192, 115, BitmapFont.ALIGN_CENTER);
      BitmapFont.drawString(graphics, "等级", 26, 139, 0);
      BitmapFont.drawString(graphics, level + "", 68, 139, 0);
      BitmapFont.drawString(graphics, "剩余点数", 26, 169, 0);
      BitmapFont.drawString(graphics, points + "", 84, 169, 0);
      BitmapFont.drawString(graphics, "力量", 78, 228, 0);
      BitmapFont.drawString(graphics, strength + "", 124, 228, 0);
      BitmapFont.drawString(graphics, "敏捷", 78, 248, 0);
      BitmapFont.drawString(graphics, agility + "", 124, 248, 0);
      BitmapFont.drawString(graphics, "耐力", 78, 268, 0);
      BitmapFont.drawString(graphics, endurance + "", 124, 268, 0);
      if (isPressed(64)) {
         this.closeMenu();
      } else if (isPressed(4)) {
         if (this.menuPanel.getSelection() > 0) {
            this.menuPanel.setSelection(this.menuPanel.getSelection() - 1, false);
         }
      } else if (isPressed(8)) {
         if (this.menuPanel.getSelection() < 2) {
            this.menuPanel.setSelection(this.menuPanel.getSelection() + 1, false);
         }
      } else if (isPressed(48)) {
         clearInput();
         if (points > 0) {
            --points;
            if (this.menuPanel.getSelection() == 0) {
               ++strength;
               attack += 10;
            } else if (this.menuPanel.getSelection() == 1) {
               ++agility;
               defense += 10;
            } else if (this.menuPanel.getSelection() == 2) {
               ++endurance;
               Actor.hero.maxHealth += 10;
            }
         }
      }

   }

   private void openSwordMenu() {
      getImage(26);
      this.menuPanel.setAnimEx(3, true, true);
      this.selectedSword = 0;
   }

   /**
    * Shows one owned sword at a time and handles its keys. Bits 1 and 2 step through Actor.swords
    * and wrap at both ends, bits 48 equip the shown sword and close, and bit 64 closes. The name
    * is centred by (240 − width) >> 1, so a 60-pixel name starts at x 90.
    */
   private void drawSwordMenu(BitmapFont2 context, Graphics graphics) {
      this.menuPanel.draw(context, 0, 0, false, false);
      // Assumes at least one sword is owned, because elementAt(0) is read on the first frame.
      SwordInfo sword = (SwordInfo)Actor.swords.elementAt(this.selectedSword);
      context.drawRegionAt(sword.kind, getImage(26), 107, 102, 0, 0, 24, 58);
      graphics.setColor(16777215);
      graphics.drawString(sword.name, 240 - font.stringWidth(sword.name) >> 1, 172, 0);
      TextUtil.drawWrappedString(graphics, sword.description, 30, 220, 0, 16777215, 180, '^', font);
      if (isPressed(64)) {
         clearInput();
         this.closeMenu();
      } else if (isPressed(1)) {
         --this.selectedSword;
         if (this.selectedSword < 0) {
            this.selectedSword = Actor.swords.size() - 1;
         }
      } else if (isPressed(2)) {
         ++this.selectedSword;
         if (this.selectedSword > Actor.swords.size() - 1) {
            this.selectedSword = 0;
         }
      } else if (isPressed(48)) {
         clearInput();
         Actor.equip(sword.id, true);
         this.closeMenu();
      }

   }

   /**
    * resetFade starts a one-tick fade that ends the transition with a clear screen. The loader
    * thread only runs with a loading screen; otherwise updateLoading completes the bar itself.
    */
   private void startLoading() {
      resetFade();
      this.loaded = false;
      this.loading = true;
      this.progress = 0;
      this.progressStep = 1;
      if (this.hasLoadingScreen) {
         loadSheet(55);
         this.loadingSprite = new Actor();
         this.loadingSprite.spawn(0, 55, 0);
      }

      if (this.hasLoadingScreen) {
         (new Thread() {
            private final GameCanvas2 owner = GameCanvas2.this;

            public final void run() {
               // The loop ends only when progress equals progressMax exactly, which is why the
               // clamp below is needed. While loading is running the step stays 1, moving the bar
               // 1/300 every 80 ms. Once loaded, the step grows by 1 each pass (2, 3, 4 …), so the
               // bar quickly runs to the end.
               while(this.owner.progress != GameCanvas2.progressMax) {
                  if (this.owner.loadingSprite != null) {
                     this.owner.loadingSprite.update();
                  }

                  this.owner.progress += this.owner.progressStep;
                  if (this.owner.loaded) {
                     if (this.owner.progress * 100 / GameCanvas2.progressMax == 90) {
                        Thread.yield();
                     }

                     if (this.owner.hasLoadingScreen) {
                        ++this.owner.progressStep;
                     } else {
                        this.owner.progress = GameCanvas2.progressMax;
                     }
                  }

                  // Without this clamp, a growing step could skip past progressMax and the
                  // equality test would never end the loop.
                  if (this.owner.progress > GameCanvas2.progressMax) {
                     this.owner.progress = GameCanvas2.progressMax;
                  }

                  try {
                     if (this.owner.hasLoadingScreen) {
                        this.owner.repaint();
                        this.owner.serviceRepaints();
                        Thread.sleep(80L);
                     }
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }

            }
         }).start();
         Thread.yield();
      }

   }

   /**
    * Drops the loading animation and its sheet 55 once the switch is done, so the next screen does
    * not keep it in memory.
    */
   private void resetLoading() {
      this.loadingSprite = null;
      releaseSheetTiles(55);
      releaseSheet(55);
   }

   /**
    * Runs once per load. The first call does the expensive work in a fixed order: stop music,
    * release the previous screen, initialise the next, then mark loaded. Later calls wait for
    * progress to reach the maximum. Only then does state become nextState, followed by one
    * immediate animation tick and a music restart.
    */
   private void updateLoading() {
      if (!this.loaded) {
         if ((this.loadType & 8) != 0) {
            stopMusic();
         }

         if ((this.loadType & 2) != 0) {
            this.enterState(this.lastState);
         }

         if ((this.loadType & 4) != 0) {
            this.runState();
         }

         if (!this.hasLoadingScreen) {
            this.progress = progressMax;
         }

         this.loaded = true;
      }

      if (this.loaded && this.progress >= progressMax) {
         this.loading = false;
         this.state = this.nextState;
         this.progress = progressMax;
         this.resetLoading();
         this.updateAnimation();
         playMusic(musicTrack, musicLoops);
      }

   }

   /**
    * The screen is cleared except when coming from the world map, so the bar then draws over the
    * last map frame.
    */
   private void drawLoading(BitmapFont2 context, Graphics graphics) {
      if (this.lastState != 21) {
         fillScreen(graphics, 0);
      }

      this.loadingSprite.draw(context, 120, 290, false, false);
      // Fills the part of the 143-pixel bar not yet reached, starting at 49 + filled. For example,
      // progress 150 of 300 gives filled = 71, so a 72-pixel block is drawn from x 120 to the
      // bar's end.
      int filled = 143 * this.progress / progressMax;
      graphics.fillRect(49 + filled, 285, 143 - filled, 8);
   }

   private void initSplash() {
      loadImages(splashFrames);
      this.splashTimer = 0;
   }

   private static void releaseSplashImages() {
      releaseImages(splashFrames);
   }

   /**
    * At 50 ms per tick, 90 ticks is about 4.5 s of splash before moving to the sound prompt with
    * loadType 6 (release and initialise, no bar).
    */
   private void updateSplash() {
      ++this.splashTimer;
      if (this.splashTimer > 90) {
         this.setState(2, 6, null);
      }

   }

   private void drawSplash(Graphics graphics) {
      fillScreen(graphics, 16777215);
      if (this.splashTimer < 30) {
         graphics.drawImage(getImage(27), 120, 160, 3);
      } else if (this.splashTimer < 60) {
         graphics.drawImage(getImage(29), 120, 160, 3);
      } else {
         fillScreen(graphics, 16777215);
         graphics.drawImage(getImage(28), 120, 160, 3);
      }

   }

   private static void loadButtonImage() {
      getImage(34);
   }

   private static void unloadButtonImage() {
      releaseImageAt(34);
   }

   private void drawSoundPrompt(BitmapFont2 context, Graphics graphics) {
      fillScreen(graphics, 0);
      graphics.setColor(16777215);
      graphics.drawString("打开背景音乐?", 120, 160, 17);
      drawUpButton(context);
      drawDownButton(context);
   }

   /**
    * Bits 48 turn music on, bit 64 leaves it off. Either way the main menu follows with the
    * loading bar.
    */
   private void updateSoundPrompt() {
      if (GameCanvas.isPressed(48)) {
         musicOn = true;
         this.setState(4, 7, null);
      } else if (GameCanvas.isPressed(64)) {
         musicOn = false;
         this.setState(4, 7, null);
      }

   }

   private void initMainMenu() {
      this.menuIndex = 0;
      getImage(8);
      getImage(2);
      playMusic(0, -1);
   }

   private void exitMainMenu() {
      releaseImageAt(8);
      releaseImageAt(2);
      clearSpriteSheets();
   }

   /**
    * The cursor image is centred at y = menuIndex × 19 + 191. The first frame of the music icon is
    * drawn when music is on, the second when it is off.
    */
   private void drawMainMenu(BitmapFont2 context, Graphics graphics) {
      fillScreen(graphics, 0);
      graphics.setColor(16711680);
      context.drawImage(getImage(2), 0, 0, 0, 0);
      graphics.drawImage(getImage(8), 120, this.menuIndex * 19 + 181 + 10, 17);
      int musicIcon = 0;
      if (!musicOn) {
         musicIcon = 1;
      }

      context.drawRegionAt(musicIcon, getImage(10), 137, 265, 0, 17, 17, 16);
      drawLeftButton(context);
   }

   /**
    * menuIndex runs from 0 to 5 and does not wrap. Entries 0 and 1 both go to the world map with
    * loadType 14. Entry 1 continues only if a save record exists and otherwise starts a new game.
    */
   private void updateMainMenu() {
      if (SplashCanvas.isString5Valid()) {
         return;
      }

      if (GameCanvas.isPressed(4) && this.menuIndex > 0) {
         --this.menuIndex;
      }

      if (GameCanvas.isPressed(8) && this.menuIndex + 1 < 6) {
         ++this.menuIndex;
      }

      if (GameCanvas.isPressed(48)) {
         switch(this.menuIndex) {
         case 0:
            flags[0] = 1;
            this.newGame = true;
            this.setState(21, 14, null);
            break;
         case 1:
            if (hasSaveRecord()) {
               this.continueGame = true;
            } else {
               flags[0] = 1;
               this.newGame = true;
            }

            this.setState(21, 14, null);
            break;
         case 2:
            this.setState(6, 4, null);
            break;
         case 3:
            this.setState(5, 4, null);
            break;
         case 4:
            musicOn = !musicOn;
            if (musicOn) {
               playMusic(musicTrack, musicLoops);
            } else {
               stopMusic();
            }
            break;
         case 5:
            this.quit();
         }
      }

   }

   private void initHelpText() {
      // Help and intro use the same text box. The text is wrapped to 236 pixels at '^' markers,
      // shown in a 300-pixel-high view, scrolled one line height per key press, with no
      // auto-scroll and with a scroll bar.
      this.setTextBox(strings[20], 16777215, 0, 236, 300, lineHeight, false, false);
   }

   private void freeStrings() {
      this.scrollLines = null;
      System.gc();
   }

   /**
    * Bit 64 returns to the main menu with loadType 2 (release only, so the menu keeps the images
    * it already has). Otherwise up and down keys scroll.
    */
   private void updateHelp() {
      if (GameCanvas.isPressed(64)) {
         this.setState(4, 2, null);
      } else {
         this.updateScrollView();
      }

   }

   private void updateTextScroll() {
      if (SplashCanvas.isString4Valid()) {
         return;
      }

      this.autoScroll();
   }

   private void drawScrollScreen(BitmapFont2 context, Graphics graphics) {
      fillScreen(graphics, 0);
      this.drawScrollText(graphics, 0, 0);
      drawRightButton(context);
   }

   private void initIntroText() {
      if (SplashCanvas.isString4Valid()) {
         return;
      }

      this.setTextBox(strings[19], 16777215, 0, 236, 300, lineHeight, false, false);
   }

   private void releaseScrollText() {
      this.scrollLines = null;
      System.gc();
   }

   private void updateIntro() {
      if (GameCanvas.isPressed(64)) {
         this.setState(4, 2, null);
      } else {
         this.updateScrollView();
      }

   }

   private void updateScrollTick() {
      this.autoScroll();
   }

   private void drawIntro(BitmapFont2 context, Graphics graphics) {
      fillScreen(graphics, 0);
      this.drawScrollText(graphics, 0, 0);
      drawRightButton(context);
   }

   /**
    * Wraps the text once and caches the lines. scrollHeight reserves one extra line at the bottom:
    * for example, 20 lines at lineHeight 14 give 294, which fits a 300-pixel view, so no scrolling
    * or bar appears.
    */
   private void setTextBox(String text, int color, int offset, int width, int viewHeight, int step, boolean auto, boolean noBar) {
      this.scrollOffset = offset;
      this.scrollLines = TextUtil.wrapText(text, font, width, '^');
      this.scrollWidth = width;
      this.scrollViewHeight = viewHeight;
      this.scrollHeight = (this.scrollLines.length + 1) * lineHeight;
      this.scrollStep = step;
      this.scrollAuto = auto;
      this.scrollColor = color;
      this.scrollNoBar = noBar;
   }

   /**
    * Moves the offset by one step per press. It stops at 0 going up, and going down it stops where
    * the last line meets the bottom of the view. Down is ignored when the text is shorter than the
    * view.
    */
   private void updateScrollView() {
      int step = this.scrollStep;
      if (GameCanvas.isPressed(4) && this.scrollOffset > 0) {
         this.scrollOffset -= step;
         if (this.scrollOffset <= 0) {
            this.scrollOffset = 0;
         }
      } else if (GameCanvas.isPressed(8) && this.scrollHeight > this.scrollViewHeight) {
         this.scrollOffset += step;
         if (this.isScrolledToEnd()) {
            this.scrollOffset = this.scrollHeight - this.scrollViewHeight;
         }
      }

   }

   /**
    * Advances one step per tick when auto-scroll is on and stops at the end position; it does not
    * loop back to the top.
    */
   private void autoScroll() {
      if (this.scrollAuto) {
         this.scrollOffset += this.scrollStep;
         if (this.isScrolledToEnd()) {
            this.scrollOffset = this.scrollHeight - this.scrollViewHeight;
         }
      }

   }

   private boolean isScrolledToEnd() {
      return this.scrollOffset >= this.scrollHeight - this.scrollViewHeight;
   }

   /**
    * Each line is drawn at its natural position minus the offset, and the clip hides everything
    * outside the view. The bar thumb is view² / height long. For example, a 300-pixel view over
    * 600 pixels of text gives a 150-pixel thumb placed at 300 × offset / 600.
    */
   private void drawScrollText(Graphics graphics, int x, int y) {
      int barLength = this.scrollViewHeight * this.scrollViewHeight / this.scrollHeight;
      graphics.setClip(x, y, this.scrollWidth, this.scrollViewHeight);
      graphics.setColor(this.scrollColor);

      for(int i = 0; i < this.scrollLines.length; ++i) {
         graphics.drawString(this.scrollLines[i], x, y + -this.scrollOffset + i * lineHeight, 0);
      }

      if (this.scrollHeight > this.scrollViewHeight && !this.scrollNoBar) {
         graphics.setColor(9605778);
         graphics.fillRect(x + this.scrollWidth - 2, y, 1, this.scrollViewHeight + 1);
         graphics.setColor(2257151);
         graphics.fillRect(x + this.scrollWidth - 2, y + this.scrollViewHeight * this.scrollOffset / this.scrollHeight, 1, barLength);
      }

      // Restores the full-screen clip that later drawing in render relies on.
      graphics.setClip(0, 0, 240, 320);
   }

   private static void playGameOverMusic() {
      playMusic(6, -1);
   }

   private void updateGameOver() {
      // Any key in mask 112 returns to the main menu with every loadType step, releasing the
      // game-over screen.
      if (GameCanvas.isPressed(112)) {
         this.setState(4, 15, null);
      }

   }

   private void drawGameOver(BitmapFont2 context, Graphics graphics) {
      context.drawImage(getImage(33), 120, 160, 0, 3);
      drawRightButton(context);
   }

   /**
    * Builds a stage from scratch, and the order matters. The pool must exist before map actors
    * load into it. The header must be parsed before the records, since it sets mapReadPos.
    * loadStage must fill the layer tables before loadTileLayers computes pixelW and pixelH, which
    * createCamera needs as bounds. The hero must be placed before the camera snaps to it.
    */
   private void startNewGame() {
      deadTicks = 0;
      actors.clear();
      fadeDone = true;
      dialogLastPage = true;
      overlayDone = true;
      hideActors = false;
      focusActor = null;
      fadeActive = false;
      textBoxOpen = false;
      fadeActive = false;
      settingsOpen = false;
      renderSprites = false;
      renderEffects = false;
      hideActors = false;
      createSpritePool();
      loadMap(stageId);
      loadMapHeader();
      loadMapRecords();
      loadStage(stageId);
      loadTileLayers();

      for(int i = 0; i < eventIds.length; ++i) {
         loadSheet(eventIds[i]);
      }

      createCamera();
      visibleCount = 0;
      activeCount = 0;

      // Map actors fill the first actorCount pool slots in record order. That is why removeActor
      // treats indexes below actorCount differently.
      for(int i = 0; i < actorCount; ++i) {
         sprites[i].loadFromMap(i);
         sprites[i].reset();
         queueVisible(i);
         ++activeCount;
      }

      // The camera jumps straight to the hero (last argument true) instead of easing, so the first
      // frame is already centred.
      setCameraTarget(Actor.hero);
      camera.setTargetX(cameraTarget.worldX, 0, 0, true);
      camera.setTargetY(cameraTarget.worldY, 0, 0, true);
      cameraChanged = camera.update();
      loadSheet(42);
      loadSheet(41);
      loadSheet(53);
      loadSheet(13);
      loadSheet(14);
      loadSheet(64);
      loadSheet(63);
      getImage(26);
      loadSheet(65);
      // The in-game menu panel is a sprite from sheet 63 taken from the next free pool slot. The
      // stats, sword and settings screens reuse it.
      this.menuPanel = new Actor();
      loadSheet(63);
      this.menuPanel = this.menuPanel.spawn(nextFreeIndex, 63, 4);
      this.menuPanel.reset();
      // One tick right away so actors are updated and sorted before the first draw.
      this.updateGame();
      this.newGame = false;
      this.continueGame = false;
   }

   private static void clearGame() {
      actors.clear();
      clearHeader();
      clearLayerData();
      clearSpriteSheets();
      resetSpritePool();
      releaseCamera();
      releaseTileData();
      releaseTiles();
      System.gc();
   }

   /**
    * One stage tick. It handles a queued game over, levelling up, pending spawns, actor ticks, the
    * win and death slowdown, removal of flagged actors, draw-order sorting and the camera, in that
    * order.
    */
   private void updateGame() {
      if (this.pendingGameOver) {
         currentScreen().setState(34, 14, null);
         this.pendingGameOver = false;
      } else {
         // Every 25 experience gives a level and 10 points. Experience is reset, not reduced, so
         // any amount above 25 is dropped. A sprite from sheet 64 is spawned to show the level-up.
         if (experience >= 25) {
            experience = 0;
            ++level;
            points += 10;
            Actor levelUp = spawnActor(64, 0);
            levelUp.reset();
            levelUp.activate();
         }

         if (this.shakeEnabled) {
            ++this.shakeIndex;
         }

         // Moves newly spawned actors from the top of the pool into the live range. For example,
         // with activeCount 10 and two spawns sitting at 178 and 179: slot 10 swaps with 178 and
         // slot 11 with 179, and nextFreeIndex is back at 180. The free actors swapped up are
         // released, and activeCount becomes 12.
         if (pendingSpawns > 0) {
            for(int i = 0; i < pendingSpawns; ++i) {
               int slot = i + activeCount;
               swapActors(sprites, slot, nextFreeIndex);
               sprites[slot].poolIndex = slot;
               sprites[nextFreeIndex].release();
               queueVisible(slot);
               ++nextFreeIndex;
            }

            activeCount += pendingSpawns;
            pendingSpawns = 0;
         }

         for(int i = 0; i < activeCount; ++i) {
            sprites[i].tick();
         }

         // Once every listed actor has died, the first tick triggers death effects on sheets with
         // flag 4. The next 20 ticks sleep 90 ms each, and after that levelComplete is set on each
         // tick.
         if (allActorsDead()) {
            if (deadTicks == 0) {
               notifyDeathEffects();
            }

            if (deadTicks < 20) {
               try {
                  Thread.sleep(90L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            } else {
               levelComplete = true;
            }

            ++deadTicks;
         } else if (Actor.hero.hasFlag(4)) {
            if (deadTicks < 20) {
               try {
                  Thread.sleep(90L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            ++deadTicks;
         }

         for(int i = 0; i < activeCount; ++i) {
            Actor actor = sprites[i];
            if (actor.hasFlag(64)) {
               removeActor(actor.poolIndex);
            }
         }

         // Sorting runs every tick because actors move. A camera focus actor, when set, overrides
         // the normal target, and both use that actor's own camera speed and acceleration.
         this.sortActors(visibleActors, visibleCount);
         if (focusActor != null) {
            camera.setTargetX(focusActor.worldX, focusActor.cameraSpeedX, focusActor.cameraAccelX, false);
            camera.setTargetY(focusActor.screenY, focusActor.cameraSpeedY, focusActor.cameraAccelY, false);
         } else {
            camera.setTargetX(cameraTarget.worldX, cameraTarget.cameraSpeedX, cameraTarget.cameraAccelX, false);
            camera.setTargetY(cameraTarget.screenY, cameraTarget.cameraSpeedY, cameraTarget.cameraAccelY, false);
         }

         cameraChanged = camera.update();
      }
   }

   /**
    * Draws the shaken world (tiles, then visible actors), removes the shake, and then draws the
    * HUD unshaken. Bars are made by clipping full-size images. With health 50 of 100, the bar clip
    * is 50 × 69 / 100 = 34 pixels wide.
    */
   private void drawGame(BitmapFont2 context, Graphics graphics) {
      if (this.shakeEnabled) {
         graphics.translate(0, shakeOffsets[this.shakeIndex % shakeOffsets.length]);
      }

      SplashCanvas.getTimeMillis();
      this.drawTiles(context, graphics);
      SplashCanvas.getTimeMillis();

      for(int i = 0; i < visibleCount; ++i) {
         visibleActors[i].paint(context, graphics);
      }

      if (this.shakeEnabled) {
         graphics.translate(0, -shakeOffsets[this.shakeIndex % shakeOffsets.length]);
      }

      SplashCanvas.getTimeMillis();
      graphics.drawImage(getImage(9), 0, 0, 0);
      graphics.drawImage(getImage(6), 0, 320, 36);
      graphics.setClip(34, 0, Actor.hero.health * 69 / Actor.hero.maxHealth, 320);
      graphics.drawImage(getImage(0), 34, 310, 36);
      graphics.setClip(0, 0, 240, 320);
      // Energy is shown as whole thirds plus a partial bar, so maxEnergy must be at least 3 to
      // keep energyStep above 0. For example, maxEnergy 90 and energy 50 give energyStep 30: the
      // partial bar is 20 × 38 / 30 = 25 pixels and one segment opens the clip to 71 + 6 = 77.
      int energyStep = Actor.hero.maxEnergy / 3;
      graphics.setClip(30, 0, Actor.hero.energy % energyStep * 38 / energyStep, 320);
      graphics.drawImage(getImage(7), 31, 315, 36);
      graphics.setClip(0, 0, 240, 320);
      graphics.setClip(0, 0, 71 + 6 * (Actor.hero.energy / energyStep), 320);
      graphics.drawImage(getImage(4), 71, 315, 36);
      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(getImage(5), 236, 316, 40);
      graphics.setClip(0, 0, 240, 320);
      drawStatusBars(graphics);
      graphics.setColor(10646532);
      graphics.drawString(locationName, 120, 2, 17);
   }

   /**
    * Only acts when no fade, settings, overlay, pause or message is up. Bit 32 opens the settings
    * menu and bit 64 pauses.
    */
   private void updateStageKeys() {
      if (!fadeActive && !settingsOpen && !overlayActive && !this.menuOpen && !this.messageActive) {
         if (GameCanvas.isPressed(32)) {
            this.openSettingsFromStage();
         } else {
            if (GameCanvas.isPressed(64)) {
               this.pauseGame();
            }

         }
      }
   }

   private void pauseGame() {
      this.menuOpen = true;
      stopMusic();
      clearInput();
   }

   private void resumeGame() {
      this.menuOpen = false;
      playMusic(musicTrack, musicLoops);
      clearInput();
   }

   private void drawPaused(BitmapFont2 context, Graphics graphics) {
      if (SplashCanvas.isString4Valid()) {
         return;
      }

      fillScreen(graphics, 0);
      graphics.setColor(0);
      graphics.drawString("游戏暂停", 120, 160, 17);
      graphics.setColor(16777215);
      graphics.drawString("游戏暂停", 121, 161, 17);
      drawDownButton(context);
   }

   /**
    * Bit 64 resumes. Bits 48 only clear input, so that key press is used up while paused.
    */
   private void updatePaused() {
      if (GameCanvas.isPressed(64)) {
         this.resumeGame();
         clearInput();
      } else {
         if (GameCanvas.isPressed(48)) {
            clearInput();
         }

      }
   }

   /**
    * Prepares the world map in one of three ways. A new game resets every location, stat and flag
    * and unlocks slot 0. Continue reads the save. Otherwise the stage just left is stored as the
    * current slot's stage and the slot is unlocked.
    */
   private void initWorldMap() {
      if (this.newGame) {
         Actor.swords.removeAllElements();

         for(int i = 0; i < 6; ++i) {
            locationUnlocked[i] = false;
            locationStages[i] = 0;
            locationStars[i] = 0;
            locationNames[i] = "0";
         }

         locationUnlocked[0] = true;
         locationStars[0] = 0;
         this.selectedLocation = 0;
         savedSpeed = -1;
         savedX = -1;
         savedY = -1;
         carriedMaxHealth = 0;
         locationStages[0] = 0;
         stageId = 0;
         wieldedSword = 45;
         resetFlags();
         locationNames[0] = "卡比亚镇";
         locationName = locationNames[0];
         this.newGame = false;
         inventoryChanged = false;
         stageCleared = false;
         attack = 0;
         defense = 0;
         level = 1;
         points = 10;
         strength = 0;
         agility = 0;
         endurance = 0;
         experience = 0;
         Actor.swords.removeAllElements();
      } else if (this.continueGame) {
         loadSave();
         this.continueGame = false;
      } else {
         locationStages[locationSlot] = stageId;
         locationUnlocked[locationSlot] = true;
      }

      // Preloads every map image so drawWorldMap does not load them mid-frame.
      // releaseWorldMapImages clears the whole image cache on exit.
      getImage(17);
      getImage(13);
      getImage(19);
      getImage(15);
      getImage(12);
      getImage(18);
      getImage(14);
      getImage(20);
      getImage(16);
   }

   private static void releaseWorldMapImages() {
      clearImages();
   }

   /**
    * Bits 1 and 2 step the selection up and down, clamped to 0..5 without wrapping. Bits 48 enter
    * the selected slot only if it is unlocked, with a full load. Bit 64 returns to the main menu.
    */
   private void updateWorldMap() {
      if (GameCanvas.isPressed(1)) {
         ++this.selectedLocation;
         if (this.selectedLocation + 1 > 6) {
            this.selectedLocation = 5;
         }
      } else if (GameCanvas.isPressed(2)) {
         --this.selectedLocation;
         if (this.selectedLocation < 0) {
            this.selectedLocation = 0;
         }
      } else if (GameCanvas.isPressed(48)) {
         if (locationUnlocked[this.selectedLocation]) {
            stageId = locationStages[this.selectedLocation];
            locationSlot = (short)this.selectedLocation;
            locationName = locationNames[this.selectedLocation];
            resetFade();
            currentScreen().setState(10, 15, null);
         }
      } else if (GameCanvas.isPressed(64)) {
         this.setState(4, 14, null);
      }

   }

   private void drawWorldMap(BitmapFont2 context, Graphics graphics) {
      fillScreen(graphics, 0);
      graphics.drawImage(getImage(17), 0, 0, 0);
      if (locationUnlocked[0]) {
         graphics.drawImage(getImage(13), locationPositions[0], locationPositions[1], 0);
      }

      if (locationUnlocked[1]) {
         graphics.drawImage(getImage(19), locationPositions[2], locationPositions[3], 0);
      }

      if (locationUnlocked[2]) {
         graphics.drawImage(getImage(15), locationPositions[4], locationPositions[5], 0);
      }

      if (locationUnlocked[3]) {
         graphics.drawImage(getImage(12), locationPositions[6], locationPositions[7], 0);
      }

      if (locationUnlocked[4]) {
         graphics.drawImage(getImage(18), locationPositions[8], locationPositions[9], 0);
      }

      if (locationUnlocked[5]) {
         graphics.drawImage(getImage(14), locationPositions[10], locationPositions[11], 0);
      }

      // Stars are drawn 11 pixels apart, 28 pixels below each location marker. The selection frame
      // is offset 2 pixels up and left of it.
      for(byte slot = 0; slot < 6; ++slot) {
         if (locationStars[slot] > 0) {
            for(int star = 0; star < locationStars[slot]; ++star) {
               graphics.drawImage(getImage(16), locationPositions[slot * 2] + star * 11, locationPositions[slot * 2 + 1] + 28, 0);
            }
         }

         if (this.selectedLocation == slot) {
            graphics.drawImage(getImage(20), locationPositions[slot * 2] - 2, locationPositions[slot * 2 + 1] - 2, 0);
         }
      }

      drawLeftButton(context);
      drawRightButton(context);
   }

   /**
    * The star count is remaining health scaled to 0..5, so carriedMaxHealth must be above 0. For
    * example, 80 of 100 gives 4 stars. The score starts as the remaining health and is then
    * counted down.
    */
   private void initResult() {
      this.resultScore = carriedHealth;
      locationStars[locationSlot] = (short)(this.resultScore * 5 / carriedMaxHealth);
      timer = 0;
      resetFade();
      getImage(23);
      getImage(21);
      getImage(24);
      getImage(22);
   }

   private static void releaseResult() {
      releaseImageAt(23);
      releaseImageAt(21);
      releaseImageAt(24);
      releaseImageAt(22);
   }

   /**
    * Bit 64 skips the countdown. A zero score with timer 21 makes the next updateResultTimer tick
    * finish the result.
    */
   private void updateResult() {
      if (GameCanvas.isPressed(64)) {
         this.resultScore = 0;
         timer = 21;
      }

   }

   /**
    * Keeps the stage animating behind the result. After 20 ticks the score drops by 100 per tick;
    * for example, 350 shows 250, 150, 50 and then 0, which resets timer to 0. About 21 ticks later
    * the result is committed: health is refilled, the location is stored from stateArg, the game
    * is saved, and the next stage or the map is loaded.
    */
   private void updateResultTimer() {
      this.updateGame();
      ++timer;
      if (timer >= 20 && this.resultScore != 0) {
         this.resultScore -= 100;
         if (this.resultScore <= 0) {
            this.resultScore = 0;
            timer = 0;
         }
      } else if (this.resultScore == 0 && timer > 20) {
         carriedHealth = carriedMaxHealth;
         carriedEnergy = 0;
         locationSlot = (short)((Integer)this.stateArg[0]).intValue();
         stageId = (short)((Integer)this.stateArg[1]).intValue();
         locationNames[locationSlot] = strings[((Integer)this.stateArg[2]).intValue()];
         locationUnlocked[locationSlot] = true;
         locationStages[locationSlot] = stageId;
         writeSave();
         // Releases the stage directly. The following setState records screen 22 as the previous
         // one, so its loading step would only free the result images.
         this.enterState(10);
         if (!(Boolean)this.stateArg[3]) {
            currentScreen().setState(10, 15, null);
         } else {
            currentScreen().setState(21, 15, null);
         }
      }

   }

   /**
    * Draws the frozen stage, then the score as image digits 11 pixels apart. Once the count
    * reaches zero it adds stars 21 pixels apart, centred by the packed offsets from anchorPoint: x
    * in the high 16 bits, y in the low 16 bits.
    */
   private void drawResult(BitmapFont2 context, Graphics graphics) {
      this.drawGame(context, graphics);
      graphics.drawImage(getImage(23), 120, 110, 17);
      context.drawPaddedText(getImage(24), String.valueOf(this.resultScore), "0123456789", 120, 130, digitSpacing, 13, 17, 0, 8);
      graphics.drawImage(getImage(21), 120, 143, 17);
      if (this.resultScore == 0) {
         int starsWidth = locationStars[locationSlot] * 21;
         int anchor = BitmapFont2.anchorPoint(17, 0, starsWidth, 19);
         int starX = 120 - ((short)(anchor >> 16) & 0xffff);
         int starY = 165 - (short)(anchor & 0xffff);

         for(int i = 0; i < locationStars[locationSlot]; starX += 21) {
            graphics.drawImage(getImage(22), starX, starY, 0);
            ++i;
         }
      }

   }

   private static void notifyDeathEffects() {
      for(int i = 0; i < activeCount; ++i) {
         Actor actor;
         if ((actor = sprites[i]) != null && actor.sheet != null && (actor.sheet.flags & 4) != 0) {
            actor.playDeathEffect();
         }
      }

   }

   /**
    * True only when the list is non-empty and every actor in it has health 0 or less. An empty
    * list never counts as won.
    */
   public static boolean allActorsDead() {
      int dead = 0;

      for(int i = 0; i < actors.size; ++i) {
         Actor actor;
         if ((actor = (Actor)actors.get(i)).health <= 0) {
            ++dead;
         }
      }

      if (dead == actors.size && dead > 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Shows the bar of the last selected actor in the list. The clip's left edge moves right as
    * health falls. For example, 25 of 100 health gives 170 − 42 = 128, so only the rightmost 42
    * pixels starting at x 175 remain visible.
    */
   private static void drawStatusBars(Graphics graphics) {
      Actor selected = null;

      for(int i = 0; i < actors.size; ++i) {
         Actor actor;
         if ((actor = (Actor)actors.get(i)).selected) {
            selected = actor;
         }
      }

      if (selected != null) {
         graphics.drawImage(getImage(1), 220, 22, 0);
         graphics.drawImage(getImage(3), 46, 23, 0);
         graphics.setClip(47 + (170 - selected.health * 170 / selected.maxHealth), 24, 170, 320);
         graphics.drawImage(getImage(11), 47, 24, 0);
         graphics.setClip(0, 0, 240, 320);
      }

   }

   /**
    * Moves the overlay text up 2 pixels per tick until it reaches its stop position, then waits 41
    * more ticks and closes. Text taller than the screen stops when its bottom meets the screen
    * bottom; for example, 400 pixels of text stops at y −80.
    */
   private static void updateOverlay() {
      if (overlayTicks == 0) {
         overlayY -= 2;
      }

      if (overlayHeight <= 320) {
         if (overlayY <= overlayHeight && overlayTicks++ > 40) {
            overlayDone = true;
            closeOverlay();
         }
      } else if (overlayY <= -(overlayHeight - 320) && overlayTicks++ > 40) {
         overlayDone = true;
         closeOverlay();
      }

   }

   /**
    * Frees the overlay and its image. If a return to the menu was requested while it showed, that
    * transition starts now.
    */
   private static void closeOverlay() {
      overlayActive = false;
      overlayLines = null;
      overlayDone = true;
      releaseCachedImage(overlayImage);
      overlayImage = null;
      if (currentScreen().returnToMenu) {
         currentScreen().setState(4, 15, null);
         currentScreen().returnToMenu = false;
         resetFade();
      }

   }

   private static void drawOverlay(BitmapFont2 context, Graphics graphics) {
      if (overlayBlack) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
      }

      if (overlayImage != null) {
         context.drawImage(overlayImage, 120, 160, 0, 3);
      }

      for(int i = 0; i < overlayLines.length; ++i) {
         graphics.setColor(3355443);
         // Each line is drawn twice, first as a 1-pixel offset shadow and then in white on top.
         graphics.drawString(overlayLines[i], 121, i * lineHeight + overlayY + 1, 17);
         graphics.setColor(16777215);
         graphics.drawString(overlayLines[i], 120, i * lineHeight + overlayY, 17);
      }

   }

   private static void updateOverlayPrompt() {
      if (GameCanvas.isPressed(64)) {
         clearInput();
         closeOverlay();
      }

   }

   private void clearMessageText() {
      this.messageText = null;
   }

   private void endMessage() {
      this.messageActive = false;
      this.clearMessageText();
   }

   /**
    * Timed messages close after 30 ticks, about 1.5 s. Untimed ones stay until hideMessage sees
    * key bit 16.
    */
   private void updateMessage() {
      if (this.messageTimed) {
         ++this.messageTicks;
         if (this.messageTicks > 30) {
            this.endMessage();
         }
      }

   }

   private void hideMessage() {
      if (this.messageWaitKey && !this.messageTimed) {
         if (GameCanvas.isPressed(16)) {
            this.endMessage();
            clearInput();
         }
      }

   }

   /**
    * The box is sized to the text: its width plus 4 pixels, and one line plus 4 pixels high. Text
    * is inset 2 pixels.
    */
   private void drawMessage(BitmapFont2 context, Graphics graphics) {
      if (this.messageActive) {
         int boxWidth = font.stringWidth(this.messageText) + 4;
         int boxHeight = lineHeight + 4;
         graphics.setColor(1118992);
         graphics.fillRect(this.messageX, this.messageY, boxWidth, boxHeight);
         graphics.setColor(16777215);
         graphics.drawRect(this.messageX, this.messageY, boxWidth, boxHeight);
         graphics.setColor(16777215);
         graphics.drawString(this.messageText, this.messageX + 2, this.messageY + 2, 0);
         if (this.messageWaitKey) {
            drawLeftButton(context);
            drawRightButton(context);
         }

      }
   }

   /**
    * Initialiser for screen 20. It relies on menuPanel already existing from startNewGame, so it
    * is only reached from a running stage.
    */
   private void openSettings() {
      settingsOpen = true;
      settingsSelection = 0;
      this.menuPanel.setSelection(4, true);
   }

   private void openSettingsFromStage() {
      this.setState(20, 4, null);
      clearInput();
   }

   /**
    * loadType 0 returns to the stage without releasing or initialising anything, so the stage
    * keeps its actors and camera. Music is then matched to the current setting.
    */
   private void closeMenu() {
      settingsOpen = false;
      this.setState(10, 0, null);
      if (musicOn) {
         playMusic(musicTrack, musicLoops);
      } else {
         stopMusic();
      }

      clearInput();
   }

   private void drawSettings(BitmapFont2 context, Graphics graphics) {
      this.drawGame(context, graphics);
      graphics.setColor(7436446);
      graphics.fillRect(menuBoxX, menuBoxY, menuBoxWidth, menuBoxHeight);
      graphics.setColor(394501);
      graphics.fillRect(menuBoxX + 1, menuBoxY + 1, menuBoxWidth - 2, menuBoxHeight - 2);
      this.menuPanel.draw(context, 0, 0, false, false);

      // The music entry's label is rewritten on every draw to offer the opposite of the current
      // setting.
      for(int i = 0; i < settingsTexts.length; ++i) {
         if (musicOn) {
            if (settingsTexts[i].endsWith("打开音乐")) {
               settingsTexts[i] = "关闭音乐";
            }
         } else if (settingsTexts[i].endsWith("关闭音乐")) {
            settingsTexts[i] = "打开音乐";
         }

         if (i == settingsSelection) {
            graphics.setColor(16776960);
         } else {
            graphics.setColor(16777215);
         }

         BitmapFont.drawString(graphics, settingsTexts[i], 120, 88 + i * 21, BitmapFont.ALIGN_CENTER);
      }

      drawLeftButton(context);
      drawDownButton(context);
   }

   /**
    * Bits 4 and 8 move the selection within the list, bits 48 act on it, and bit 64 closes. Entry
    * 4 calls closeMenu and then requests the main menu. The second setState overrides the first,
    * but both record screen 20 as the previous one, so the stage is released explicitly with
    * enterState(10).
    */
   private void updateSettings() {
      if (GameCanvas.isPressed(4)) {
         if (settingsSelection > 0) {
            --settingsSelection;
         }
      } else if (GameCanvas.isPressed(8)) {
         if (settingsSelection + 1 < settingsTexts.length) {
            ++settingsSelection;
         }
      } else if (GameCanvas.isPressed(48)) {
         switch(settingsSelection) {
         case 0:
            this.setState(36, 4, null);
            break;
         case 1:
            this.setState(37, 4, null);
            break;
         case 2:
            this.closeMenu();
            break;
         case 3:
            musicOn = !musicOn;
            if (musicOn) {
               playMusic(musicTrack, musicLoops);
            } else {
               stopMusic();
            }
            break;
         case 4:
            this.closeMenu();
            this.enterState(10);
            this.setState(4, 15, null);
            break;
         case 5:
            this.quit();
         }
      } else if (GameCanvas.isPressed(64)) {
         this.closeMenu();
      }

   }

   private static void resetFlags() {
      flags[0] = 1;
      flags[1] = 1;
      flags[2] = 0;
      flags[3] = 0;

      for(int i = 4; i < flags.length; ++i) {
         flags[i] = 0;
      }

   }

   /**
    * Opening the sound file at record 0 is enough to read recordCount from its table and size the
    * player array. Then every track is loaded up front.
    */
   private static void loadSounds() {
      if (players == null) {
         try {
            DataInputStream stream = openRecordStream(soundPath, 0);
            stream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         players = new Player[recordCount];
      }

      for(int i = 0; i < recordCount; ++i) {
         loadSound(i);
      }

   }

   /**
    * Reads one MIDI record whole into memory and creates a realized player at volume 80. Failures
    * are only printed, leaving that slot null so later calls try again.
    */
   private static void loadSound(int index) {
      if (players[index] == null) {
         try {
            DataInputStream stream = openRecordStream(soundPath, index);
            // recordSize reads the table from the openRecordStream call just above; it must stay
            // right after it.
            byte[] data = new byte[recordSize(index)];
            stream.readFully(data);
            stream.close();
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            players[index] = Manager.createPlayer(input, "audio/midi");
            players[index].realize();
            ((VolumeControl)players[index].getControl("VolumeControl")).setLevel(80);
            System.gc();
         } catch (Exception e) {
            e.printStackTrace();
         }

         lastMusicTime = System.currentTimeMillis();
      }
   }

   /**
    * Does nothing while music is off or the track is negative. A player already started is left
    * alone, so calling this each screen change does not restart the song. musicTrack and
    * musicLoops change only when a start is actually tried, so a later stopMusic stops that track.
    */
   public static void playMusic(int track, int loops) {
      if (musicOn) {
         if (track >= 0) {
            if (players == null) {
               try {
                  DataInputStream stream = openRecordStream(soundPath, 0);
                  stream.close();
                  players = new Player[recordCount];
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            loadSound(track);
            if (players[track] != null) {
               if (players[track].getState() != Player.STARTED) {
                  try {
                     if (System.currentTimeMillis() - lastMusicTime < 100L) {
                        Thread.sleep(100L);
                     }

                     musicLoops = loops;
                     musicTrack = track;
                     players[track].setLoopCount(loops);
                     players[track].start();
                  } catch (Exception e) {
                     Log.logError(e, "");
                  }
               }
            }
         }
      }
   }

   /**
    * Stops and closes the player, then clears its slot so memory is freed. The close failure is
    * ignored because the slot must still be cleared.
    */
   private static void stopSound(int index) {
      if (index >= 0 && players != null && players[index] != null) {
         try {
            players[index].stop();
         } catch (Exception e) {
            Log.logError(e, "");
         }

         try {
            players[index].close();
            players[index] = null;
            System.gc();
         } catch (Exception e) {
         }

         lastMusicTime = System.currentTimeMillis();
      }
   }

   public static void stopMusic() {
      stopSound(musicTrack);
   }

   /**
    * Reads the script file as an unsigned 16-bit count followed by that many UTF strings, which
    * are indexed by number elsewhere, for example 19 and 20 for the text screens. Any failure is
    * swallowed.
    */
   private static void loadStrings() {
      try {
         DataInputStream stream = new DataInputStream(scriptPath.getClass().getResourceAsStream(scriptPath));
         int count = stream.readUnsignedShort();
         strings = new String[count];

         for(int i = 0; i < count; ++i) {
            strings[i] = stream.readUTF();
         }

         stream.close();
      } catch (Exception e) {
      }

   }

   /**
    * Loads one map record whole into mapData. The index is the stage id passed by startNewGame.
    */
   private static void loadMap(int index) {
      try {
         DataInputStream stream = openRecordStream(mapDataPath, index);
         mapData = new byte[recordSize(index)];
         stream.readFully(mapData, 0, mapData.length);
         stream.close();
         System.gc();
      } catch (Exception e) {
         Log.logError(e, "");
      }

   }

   /**
    * Parses the map header. A byte count and that many bytes come first, then a 16-bit event count
    * with 16-bit sheet ids, then a 16-bit actor count. Each actor record begins with a 16-bit
    * length L, has its sprite id as 4 bytes at +4 and four camera shorts at +14, +16, +18 and +20,
    * and spans 6 + L bytes. For example, L = 20 puts the next record 26 bytes further.
    */
   private static void loadMapHeader() {
      int pos = 0;
      headerBytes = readByte(mapData, 0);
      ++pos;
      headerData = new byte[headerBytes];

      for(int i = 0; i < headerBytes; ++i) {
         headerData[i] = readByte(mapData, pos);
         ++pos;
      }

      eventCount = readInt(mapData, pos, 2);
      pos += 2;
      eventIds = new short[eventCount];
      int index = 0;

      while(index < eventCount) {
         eventIds[index] = (short)readInt(mapData, pos, 2);
         ++index;
         pos += 2;
      }

      actorCount = readInt(mapData, pos, 2);
      pos += 2;
      actorOffsets = new int[actorCount];
      actorCameraMotion = new short[actorCount * 4];
      actorSpriteIds = new int[actorCount];

      for(int i = 0; i < actorCount; ++i) {
         actorOffsets[i] = pos;
         actorSpriteIds[i] = readInt(mapData, pos + 4, 4);
         actorCameraMotion[i * 4] = (short)readInt(mapData, pos + 10 + 3 + 1, 2);
         actorCameraMotion[i * 4 + 1] = (short)readInt(mapData, pos + 12 + 3 + 1, 2);
         actorCameraMotion[i * 4 + 2] = (short)readInt(mapData, pos + 14 + 3 + 1, 2);
         actorCameraMotion[i * 4 + 3] = (short)readInt(mapData, pos + 16 + 3 + 1, 2);
         pos += 6 + readInt(mapData, pos, 2);
      }

      mapReadPos = pos;
      activeCount = actorCount;
   }

   private static void clearHeader() {
      headerBytes = 0;
      headerData = null;
      actorCount = 0;
      eventCount = 0;
      eventIds = null;
      actorSpriteIds = null;
      actorOffsets = null;
      actorCameraMotion = null;
   }

   private static void clearLayerData() {
      tileLayerCount = 0;
      tileIds = null;
      tileVariantCounts = null;
      tileVariantIds = null;
      tileVariantData = null;
   }

   /**
    * Parses the records after the actors: a count byte, then per entry a 16-bit id and a variant
    * count, and per variant a 16-bit id, an entry count and entry-count × 10 bytes copied out.
    * Counts are read as signed bytes, so values above 127 would turn negative.
    */
   private static void loadMapRecords() {
      int pos = mapReadPos;
      tileLayerCount = readByte(mapData, pos);
      if (tileLayerCount != 0) {
         ++pos;
         tileIds = new short[tileLayerCount];
         tileVariantCounts = new short[tileLayerCount];
         tileVariantIds = new short[tileLayerCount][];
         tileVariantData = new byte[tileLayerCount][][];

         for(int i = 0; i < tileLayerCount; ++i) {
            tileIds[i] = readShort(mapData, pos);
            pos += 2;
            byte variants = readByte(mapData, pos);
            ++pos;
            tileVariantCounts[i] = variants;
            tileVariantIds[i] = new short[variants];
            tileVariantData[i] = new byte[variants][];

            for(int j = 0; j < variants; ++j) {
               tileVariantIds[i][j] = readShort(mapData, pos);
               pos += 2;
               byte entries = readByte(mapData, pos);
               ++pos;
               tileVariantData[i][j] = new byte[entries * 10];
               copyBytes(mapData, pos, tileVariantData[i][j]);
               pos += tileVariantData[i][j].length;
            }
         }

      }
   }

   /**
    * Drops all sheets and sprite images at once. The next loadSheet re-reads the sheet count and
    * reallocates the arrays.
    */
   private static void clearSpriteSheets() {
      spriteImages = null;
      spriteSheets = null;
      sheetCount = 0;
      sheetFlags = null;
   }

   public static void releaseSheet(int index) {
      if (spriteSheets != null) {
         spriteSheets[index] = null;
      }
   }

   /**
    * Drops every image this sheet uses, and the cached image of any live actor drawn from it.
    * Images shared with other sheets are dropped too and reload on the next preloadImages.
    */
   private static void releaseSheetTiles(int index) {
      if (spriteSheets != null && spriteSheets[index] != null) {
         SplashCanvas sheet = spriteSheets[index];

         for(int i = 0; i < sheet.lookupTable.length; ++i) {
            int imageIndex = sheet.lookupTable[i];
            spriteImages[imageIndex] = null;

            for(int j = 0; j < activeCount; ++j) {
               if (sprites[j].sheetIndex == index) {
                  sprites[j].cachedImage = null;
               }
            }
         }

         System.gc();
      }
   }

   public static void releaseImage(Image image) {
      if (spriteImages != null) {
         for(int i = 0; i < spriteImages.length; ++i) {
            if (spriteImages[i] != null && spriteImages[i].equals(image)) {
               spriteImages[i] = null;
               break;
            }
         }

         System.gc();
      }
   }

   /**
    * Returns the sheet for an id, loading it on first use. Any failure is swallowed and the array
    * entry is returned as it stands, which can be null.
    */
   public static SplashCanvas loadSheet(int id) {
      try {
         DataInputStream stream;
         if (spriteSheets == null) {
            stream = openResource(sheetPath);
            sheetCount = stream.readShort();
            stream.close();
            spriteSheets = new SplashCanvas[sheetCount];
            sheetFlags = new int[sheetCount];
         }

         // Id 45 stands for the weapon sheet. The sheet of the sword actually wielded is loaded in
         // its place.
         if (id == 45 && wieldedSword != id) {
            id = (short)wieldedSword;
         }

         if (spriteSheets[id] == null) {
            stream = openRecordStream(sheetPath, id);
            stream.readUnsignedShort();
            SplashCanvas sheet = new SplashCanvas();
            sheet.loadData(stream);
            stream.close();
            spriteSheets[id] = sheet;
            sheetFlags[id] = sheet.flags;
         }

         preloadImages(id);
      } catch (Exception e) {
      }

      return spriteSheets[id];
   }

   /**
    * Sheets without flag 1 have their images loaded now, each image only once, so drawing never
    * blocks on loading. Sheets with flag 1 are skipped here, and queueVisible does not draw their
    * actors.
    */
   private static void preloadImages(int index) {
      if (spriteImages == null) {
         spriteImages = new Image[imageNames.length];
      }

      SplashCanvas sheet;
      if (((sheet = spriteSheets[index]).flags & 1) == 0) {
         for(int i = 0; i < sheet.lookupTable.length; ++i) {
            int imageIndex = sheet.lookupTable[i];

            try {
               if (spriteImages[imageIndex] == null) {
                  spriteImages[imageIndex] = Image.createImage("/" + imageNames[imageIndex]);
               }
            } catch (IOException e) {
               Log.logError(e, "  image");
            }
         }

      }
   }

   /**
    * Empties the pool without reallocating it, so a later createSpritePool or spawn starts from
    * released actors.
    */
   private static void resetSpritePool() {
      visibleCount = 0;
      activeCount = 0;

      for(int i = 0; i < poolSize; ++i) {
         sprites[i].release();
         sprites[i].cachedImage = null;
         sprites[i].poolIndex = -1;
      }

   }

   /**
    * Allocates fresh actors for every slot. Free spawns are taken from the top, so nextFreeIndex
    * starts one past the last slot.
    */
   private static void createSpritePool() {
      visibleCount = 0;
      activeCount = 0;
      sprites = new Actor[poolSize];
      visibleActors = new Actor[poolSize];

      for(int i = 0; i < poolSize; ++i) {
         sprites[i] = new Actor();
         sprites[i].poolIndex = -1;
      }

      nextFreeIndex = poolSize;
      pendingSpawns = 0;
   }

   /**
    * Takes the highest free slot and counts a pending spawn. The actor is not ticked or drawn
    * until the next updateGame moves it into the live range. Spawning more actors than there are
    * free slots runs nextFreeIndex into the live range.
    */
   public static Actor spawnActor(int id, int type) {
      loadSheet(id);
      --nextFreeIndex;
      Actor actor = sprites[nextFreeIndex].spawn(nextFreeIndex, id, type);
      sprites[nextFreeIndex].reset();
      ++pendingSpawns;
      return actor;
   }

   private static void swapActors(Actor[] list, int first, int second) {
      Actor temp = list[second];
      list[second] = list[first];
      list[first] = temp;
   }

   public static Actor getActor(int index) {
      return sprites[index];
   }

   /**
    * Map actors (index below actorCount) keep their slot: they are released and set to animation
    * 28. Other actors are swapped toward the end of the live range and activeCount is lowered.
    * Either way the visible list is rebuilt.
    */
   private static void removeActor(int index) {
      if (index < actorCount) {
         sprites[index].release();
         sprites[index].poolIndex = index;
         sprites[index].setAnim(28, true);
      } else {
         for(int i = index; i < activeCount && index < activeCount; ++i) {
            if (sprites[i].poolIndex > -1) {
               sprites[i + 1].poolIndex--;
               sprites[i].poolIndex = -1;
               sprites[i].release();
               Actor temp = sprites[i + 1];
               sprites[i + 1] = sprites[i];
               sprites[i] = temp;
            }
         }

         --activeCount;
      }

      rebuildVisibleActors();
   }

   /**
    * Only actors in use (poolIndex at least 0), without any bit of flag 80, with a loaded sheet
    * that lacks flag 1 are drawn. All others are skipped.
    */
   private static void queueVisible(int index) {
      Actor actor;
      if ((actor = sprites[index]).poolIndex > -1 && !actor.hasFlag(80) && actor.sheet != null && (actor.sheet.flags & 1) == 0) {
         visibleActors[visibleCount++] = actor;
      }

   }

   public static void rebuildVisibleActors() {
      visibleCount = 0;

      for(int i = 0; i < activeCount; ++i) {
         queueVisible(i);
      }

   }

   /**
    * Opens a dialog over the stage. The text is wrapped to the full screen width at '^' markers;
    * dialogPageCount holds the number of wrapped lines, and each page shows two of them.
    */
   public static void showDialogText(String title, String text) {
      textBoxOpen = true;
      dialogLastPage = false;
      dialogPage = 0;
      dialogTitle = title;
      dialogLines = TextUtil.wrapText(text, font, 240, '^');
      dialogPageCount = dialogLines.length;
      clearInput();
   }

   private static void drawDialog(BitmapFont2 context, Graphics graphics) {
      if (textBoxOpen) {
         if (dialogImage != null) {
            context.drawImage(dialogImage, 2, 48, 0, 0);
            graphics.setColor(0);
            graphics.fillRect(60, titleBoxY, titleBoxWidth, titleBoxHeight);
            graphics.setColor(13027014);
            graphics.drawRect(60, titleBoxY, titleBoxWidth, titleBoxHeight);
            graphics.setColor(15975197);
            graphics.drawString(dialogTitle, 62, titleBoxY + 2, 0);
         }

         graphics.setColor(0);
         graphics.fillRect(-2, 106, 242, textBoxHeight);
         graphics.setColor(13027014);
         graphics.drawRect(-2, 106, 242, textBoxHeight);
         graphics.setColor(16777215);

         // two lines per page
         for(int i = 0; i < 2; ++i) {
            int line = dialogPage * 2 + i;
            if (line < dialogPageCount) {
               graphics.drawString(dialogLines[line], 0, 106 + lineHeight * i + 2, 0);
            }
         }

      }
   }

   private static void resetDialog() {
      textBoxOpen = false;
      dialogLastPage = true;
      dialogPage = 0;
      dialogPageCount = 0;
   }

   public static void clearDialog() {
      resetDialog();
      dialogTitle = null;
      dialogLines = null;
      dialogImage = null;
   }

   /**
    * Pages equal half the line count rounded up. For example, 5 lines give 3 pages: key bit 16
    * moves 0 → 1 → 2, and the next press sets dialogLastPage, which lets the stage tick again.
    */
   private static void updateDialogPages() {
      if (GameCanvas.isPressed(16)) {
         clearInput();
         int remainder = dialogPageCount % 2;
         if (dialogPage + 1 < (remainder == 0 ? 0 : 1) + dialogPageCount / 2) {
            ++dialogPage;
         } else {
            dialogLastPage = true;
         }

      }
   }

   /**
    * Starts a fade of kind -1. In Java −1 % 2 is −1, so updateFade takes the counting-down branch,
    * takes progress from 0 to −1 and ends on the next tick, while drawFade draws nothing for kind
    * -1.
    */
   private static void resetFade() {
      fadeType = -1;
      fadeProgress = 0;
      fadeActive = true;
      fadeDone = false;
   }

   /**
    * Odd kinds start at 0 and count up, even kinds start at 10 and count down. Either way a fade
    * takes about 10 ticks.
    */
   public static void startFade(int type) {
      fadeType = type;
      fadeProgress = 10;
      if (type % 2 == 1) {
         fadeProgress = 0;
      }

      fadeActive = true;
      fadeDone = false;
   }

   private static void updateFade() {
      if (fadeActive) {
         if (fadeType % 2 == 1) {
            ++fadeProgress;
            if (fadeProgress >= 10) {
               fadeDone = true;
               fadeActive = false;
               fadeProgress = 10;
            }
         } else {
            --fadeProgress;
            if (fadeProgress < 0) {
               fadeDone = true;
               fadeActive = false;
               fadeProgress = 0;
            }
         }
      }

   }

   /**
    * Covers the screen with a rectangle growing from the top-left corner in proportion to
    * progress. For example, progress 5 gives scale 32768 and a 120 × 160 rectangle. After an odd
    * kind finishes, the screen stays fully covered until another fade starts.
    */
   private static void drawFade(Graphics graphics) {
      if (fadeType != -1) {
         graphics.setColor(592137);
         // fade amount in 16.16 fixed point
         int scale = Math.min(fadeProgress * 65536 / 10, 65536);
         if (!fadeDone) {
            for(int i = 0; i < 1; ++i) {
               for(int j = 0; j < 1; ++j) {
                  int cellScale = Math.min(scale + 3 * scale * 0 / 64, 65536);
                  graphics.fillRect(0, 0, 240 * cellScale / 65536, 320 * cellScale / 65536);
               }
            }
         } else if (fadeType % 2 == 1) {
            graphics.fillRect(0, 0, 240, 320);
         }

      }
   }

   /**
    * The camera sees 240 × 320 with its anchor at the screen centre, and is kept inside the map's
    * pixel size.
    */
   private static void createCamera() {
      camera = new Motion(0, 0, 240, 320, 120, 160);
      camera.setBounds(0, 0, pixelW, pixelH);
   }

   /**
    * Clamps the requested area to the map, then widens it to at least one screen in each direction
    * so the camera always has room.
    */
   public static void setViewBounds(int left, int top, int right, int bottom) {
      if (left < 0) {
         left = 0;
      }

      if (top < 0) {
         top = 0;
      }

      if (right > pixelW) {
         right = pixelW;
      }

      if (bottom > pixelH) {
         bottom = pixelH;
      }

      if (right - left < camera.width) {
         right = left + camera.width;
      }

      if (bottom - top < camera.height) {
         bottom = top + camera.height;
      }

      camera.setBounds(left, top, right, bottom);
   }

   /**
    * Falls back to a fresh Actor when null so later camera updates always have a target. Marking
    * tiles dirty forces a full back-buffer redraw at the new position.
    */
   private static void setCameraTarget(Actor target) {
      cameraTarget = target;
      if (cameraTarget == null) {
         cameraTarget = new Actor();
      }

      camera.setTargetX(cameraTarget.worldX, 0, 0, true);
      camera.setTargetY(cameraTarget.worldY, 0, 0, true);
      cameraChanged = camera.update();
      tilesDirty = true;
   }

   private static void releaseCamera() {
      camera = null;
      cameraTarget = null;
   }

   private static void releaseTileData() {
      tileImageCols = null;
      layerRows = null;
      layerCols = null;
      layerTileW = null;
      layerTileH = null;
      tileData = null;
   }

   /**
    * Reads the layer file for a stage: a layer count, then per layer its flags, 16-bit columns and
    * rows, and byte tile width and height, followed by that layer's cells.
    */
   private static void loadStage(short id) {
      try {
         stageId = id;
         DataInputStream stream = openRecordStream(stagePath, id);
         layerTotal = stream.readUnsignedByte();
         layerFlags = new byte[layerTotal];
         layerRows = new short[layerTotal];
         layerCols = new short[layerTotal];
         layerTileW = new byte[layerTotal];
         layerTileH = new byte[layerTotal];
         tileData = new short[layerTotal][][];

         for(int layer = 0; layer < layerTotal; ++layer) {
            layerFlags[layer] = stream.readByte();
            layerCols[layer] = stream.readShort();
            layerRows[layer] = stream.readShort();
            layerTileW[layer] = stream.readByte();
            layerTileH[layer] = stream.readByte();
            tileData[layer] = new short[layerRows[layer]][layerCols[layer]];
            // the last layer is stored as bytes, the others as shorts
            if (layer + 1 == layerTotal) {
               for(int row = 0; row < layerRows[layer]; ++row) {
                  for(int col = 0; col < layerCols[layer]; ++col) {
                     tileData[layer][row][col] = stream.readByte();
                  }
               }
            } else {
               for(int row = 0; row < layerRows[layer]; ++row) {
                  for(int col = 0; col < layerCols[layer]; ++col) {
                     tileData[layer][row][col] = stream.readShort();
                  }
               }
            }
         }

         stream.close();
         System.gc();
      } catch (Exception e) {
         Log.logError(e, "");
      }

   }

   /**
    * Layer 0 defines the map grid and layer 2 a second grid used by tileAt, so a stage needs at
    * least three layers. The back buffer is one tile bigger than the screen; with 16-pixel tiles
    * it is 256 × 336, holding 16 columns and 21 rows.
    */
   private static void loadTileLayers() {
      mapRows = layerRows[0];
      mapCols = layerCols[0];
      tileW = layerTileW[0];
      tileH = layerTileH[0];
      pixelW = mapCols * tileW;
      pixelH = mapRows * tileH;
      layer2Rows = layerRows[2];
      layer2Cols = layerCols[2];
      layer2TileW = layerTileW[2];
      layer2TileH = layerTileH[2];
      layer2Pixels = layer2Rows * layer2TileW;
      backWidth = (240 + 240 % tileW) / tileW * tileW + tileW;
      backHeight = (320 + 320 % tileH) / tileH * tileH + tileH;
      tileRowsDisp = backHeight / tileH;
      tileColsDisp = backWidth / tileW;
      if (useBackBuffer) {
         backBuffer = Image.createImage(backWidth, backHeight);
         backGraphics = backBuffer.getGraphics();
      }

      loadTileImages();
      // The last layer's flag selects depth sorting. The tile shifts assume 16 × 16 tiles
      // normally, or 16 × 8 when depth sorting, because drawing positions use shifts instead of
      // the tile sizes.
      sortByDepth = layerFlags[layerTotal - 1] == 1;
      if (sortByDepth) {
         tileShiftX = 4;
         tileShiftY = 3;
      } else {
         tileShiftX = 4;
         tileShiftY = 4;
      }

      tilesDirty = true;
   }

   /**
    * Loads the tile images of the current stage once. Neighbouring entries naming the same file
    * share one Image. Each image's columns are its width divided by the tile width of the layer
    * with the same index.
    */
   private static void loadTileImages() {
      if (tileImages == null) {
         tileImages = new Image[tileImageIndexes[stageId].length];
         tileImageCols = new byte[tileImages.length];

         for(int i = 0; i < tileImages.length; ++i) {
            try {
               short nameIndex = tileImageIndexes[stageId][i];
               if (i > 0 && tileImageIndexes[stageId][i - 1] == nameIndex) {
                  tileImages[i] = tileImages[i - 1];
               } else {
                  tileImages[i] = Image.createImage("/" + tileImageNames[nameIndex]);
               }
            } catch (IOException e) {
               Log.logError(e, "/" + tileImageNames[tileImageIndexes[stageId][i]]);
            }

            tileImageCols[i] = (byte)(tileImages[i].getWidth() / layerTileW[i]);
         }

      }
   }

   private static void releaseTiles() {
      tileData = null;
      tileImages = null;
      layerRows = null;
      layerCols = null;
      layerTileW = null;
      layerTileH = null;
      backBuffer = null;
      backGraphics = null;
      backContext = null;
      System.gc();
   }

   /**
    * Finds the tile rectangle under the camera and, with the back buffer, draws only the edges
    * that have changed since the last frame. The buffer is then copied to the screen in one to
    * four parts, depending on whether the view wraps past the buffer edge.
    */
   private void drawTiles(BitmapFont2 context, Graphics graphics) {
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      int viewX = camera.getDisplayX();
      int viewY = camera.getDisplayY();
      int viewWidth = camera.width;
      int viewHeight = camera.height;
      int minCol = viewX >> tileShiftX;
      int maxCol = viewX + viewWidth >> tileShiftX;
      int minRow = viewY / tileH;
      int maxRow = viewY + viewHeight >> tileShiftY;
      if (minRow < 0) {
         minRow = 0;
      }

      if (maxRow >= mapRows) {
         maxRow = mapRows - 1;
      }

      if (minCol < 0) {
         minCol = 0;
      }

      if (maxCol >= mapCols) {
         maxCol = mapCols - 1;
      }

      if (useBackBuffer) {
         backContext = this.createContext(backGraphics);
         if (tilesDirty) {
            drawMinCol = minCol;
            drawMaxCol = maxCol;
            drawMinRow = minRow;
            drawMaxRow = maxRow;
            drawTileLayer(backContext, backGraphics, drawMinCol, drawMinRow, drawMaxCol, drawMaxRow, true, 0, 0);
            tilesDirty = false;
         } else {
            // only the newly exposed columns and rows are redrawn into the wrapping buffer
            if (minCol != drawMinCol || maxCol != drawMaxCol) {
               if (maxCol > drawMaxCol) {
                  drawTileLayer(backContext, backGraphics, drawMaxCol + 1, minRow, maxCol, maxRow, true, 0, 0);
               } else {
                  drawTileLayer(backContext, backGraphics, minCol, minRow, drawMinCol - 1, maxRow, true, 0, 0);
               }

               drawMinCol = minCol;
               drawMaxCol = maxCol;
            }

            if (minRow != drawMinRow || maxRow != drawMaxRow) {
               if (maxRow > drawMaxRow) {
                  drawTileLayer(backContext, backGraphics, minCol, drawMaxRow + 1, maxCol, maxRow, true, 0, 0);
               } else {
                  drawTileLayer(backContext, backGraphics, minCol, minRow, maxCol, drawMinRow - 1, true, 0, 0);
               }

               drawMinRow = minRow;
               drawMaxRow = maxRow;
            }
         }

         // For example, with viewX 100 and backWidth 256, startX is 100 and endX is 340 % 256 =
         // 84. Because endX is below startX the view wraps: 156 pixels are copied from x 100, and
         // the remaining 84 from x 0 are placed after them.
         int startX = viewX % backWidth;
         int startY = viewY % backHeight;
         int endX = (viewX + viewWidth) % backWidth;
         int endY = (viewY + viewHeight) % backHeight;
         if (endX > startX) {
            if (endY > startY) {
               context.drawRegion(backBuffer, startX, startY, viewWidth, viewHeight, 0, 0, 0, 0);
            } else {
               context.drawRegion(backBuffer, startX, startY, viewWidth, viewHeight - endY, 0, 0, 0, 0);
               context.drawRegion(backBuffer, startX, 0, viewWidth, endY, 0, 0, 0 + viewHeight - endY, 0);
            }
         } else if (endY > startY) {
            context.drawRegion(backBuffer, startX, startY, viewWidth - endX, viewHeight, 0, 0, 0, 0);
            context.drawRegion(backBuffer, 0, startY, endX, viewHeight, 0, 0 + viewWidth - endX, 0, 0);
         } else {
            context.drawRegion(backBuffer, startX, startY, viewWidth - endX, viewHeight - endY, 0, 0, 0, 0);
            context.drawRegion(backBuffer, startX, 0, viewWidth - endX, endY, 0, 0, 0 + viewHeight - endY, 0);
            context.drawRegion(backBuffer, 0, startY, endX, viewHeight - endY, 0, 0 + viewWidth - endX, 0, 0);
            context.drawRegion(backBuffer, 0, 0, endX, endY, 0, 0 + viewWidth - endX, 0 + viewHeight - endY, 0);
         }
      } else {
         drawTileLayer(context, graphics, minCol, minRow, maxCol, maxRow, false, viewX, viewY);
      }

      // Restores the clip saved at the start, since region drawing can change it.
      graphics.setClip(0, 0, clipWidth, clipHeight);
   }

   /**
    * Draws layers 0 and 1 for each cell in the inclusive range. A cell value of 0 means empty,
    * because the tile number is stored plus 1. For the back buffer, positions wrap modulo the
    * buffer's tile counts; direct drawing subtracts the camera offset instead.
    */
   private static void drawTileLayer(BitmapFont2 context, Graphics graphics, int minCol, int minRow, int maxCol, int maxRow, boolean toBuffer, int offsetX, int offsetY) {
      graphics.setColor(0);
      if (toBuffer) {
         for(int row = minRow; row <= maxRow; ++row) {
            for(int col = minCol; col <= maxCol; ++col) {
               short cell = tileData[0][row][col];
               int tile = (cell & 0xfff) - 1;
               int transform = (cell & 0xf000) >> 12;
               int destX = col % tileColsDisp << tileShiftX;
               int destY = row % tileRowsDisp << tileShiftY;
               int srcX = tile % tileImageCols[0] << tileShiftX;
               int srcY = tile / tileImageCols[0] << tileShiftY;
               if (tile >= 0) {
                  context.drawRegion(tileImages[0], srcX, srcY, tileW, tileH, transform, destX, destY, 0);
               }

               short upperCell = tileData[1][row][col];
               int upperTile = (upperCell & 0xfff) - 1;
               int upperTransform = (upperCell & 0xf000) >> 12;
               int upperX = col % tileColsDisp << tileShiftX;
               int upperY = row % tileRowsDisp << tileShiftY;
               int upperSrcX = upperTile % tileImageCols[1] << tileShiftX;
               int upperSrcY = upperTile / tileImageCols[1] << tileShiftY;
               if (upperTile >= 0) {
                  context.drawRegion(tileImages[1], upperSrcX, upperSrcY, tileW, tileH, upperTransform, upperX, upperY, 0);
               }
            }
         }
      } else {
         for(int row = minRow; row <= maxRow; ++row) {
            for(int col = minCol; col <= maxCol; ++col) {
               short cell = tileData[0][row][col];
               int tile = (cell & 0xfff) - 1;
               int transform = (cell & 0xf000) >> 12;
               int destX = col * tileW - offsetX;
               int destY = row * tileH - offsetY;
               int srcX = tile % tileImageCols[0] << tileShiftX;
               int srcY = tile / tileImageCols[0] << tileShiftY;
               if (tile >= 0) {
                  context.drawRegion(tileImages[0], srcX, srcY, tileW, tileH, transform, destX, destY, 0);
               }

               short upperCell = tileData[1][row][col];
               int upperTile = (upperCell & 0xfff) - 1;
               int upperTransform = (upperCell & 0xf000) >> 12;
               int upperX = (col << tileShiftX) - offsetX;
               int upperY = (row << tileShiftY) - offsetY;
               int upperSrcX = upperTile % tileImageCols[1] << tileShiftX;
               int upperSrcY = upperTile / tileImageCols[1] << tileShiftY;
               if (upperTile >= 0) {
                  context.drawRegion(tileImages[1], upperSrcX, upperSrcY, tileW, tileH, upperTransform, upperX, upperY, 0);
               }
            }
         }
      }

   }

   /**
    * Writes the save as one record: four arrays each preceded by their length 6, then 17 ints of
    * position and stats, the sword id list with its count, and the flags with their count.
    * loadSave must read fields in exactly this order. The hero's max health written here comes
    * back as carriedMaxHealth.
    */
   private static void writeSave() {
      try {
         RecordWriter writer;
         (writer = new RecordWriter("zgccl")).writeShort(6);

         for(int i = 0; i < locationStars.length; ++i) {
            writer.writeShort(locationStars[i]);
         }

         writer.writeShort(6);

         for(int i = 0; i < locationStages.length; ++i) {
            writer.writeShort(locationStages[i]);
         }

         writer.writeShort(6);

         for(int i = 0; i < locationUnlocked.length; ++i) {
            writer.writeBoolean(locationUnlocked[i]);
         }

         writer.writeShort(6);

         for(int i = 0; i < locationNames.length; ++i) {
            writer.writeString(locationNames[i]);
         }

         writer.writeInt(wieldedSword);
         writer.writeInt(stageId);
         writer.writeInt(Actor.hero.worldX);
         writer.writeInt(Actor.hero.worldY);
         writer.writeInt(Actor.hero.speed);
         writer.writeInt(carriedHealth);
         writer.writeInt(carriedEnergy);
         writer.writeInt(Actor.hero.maxHealth);
         writer.writeInt(Actor.hero.maxEnergy);
         writer.writeInt(attack);
         writer.writeInt(defense);
         writer.writeInt(level);
         writer.writeInt(points);
         writer.writeInt(strength);
         writer.writeInt(agility);
         writer.writeInt(endurance);
         writer.writeInt(experience);
         writer.writeInt(Actor.swords.size());

         for(int i = 0; i < Actor.swords.size(); ++i) {
            writer.writeInt(((SwordInfo)Actor.swords.elementAt(i)).id);
         }

         writer.writeShort(flags.length);

         for(int i = 0; i < flags.length; ++i) {
            writer.writeShort(flags[i]);
         }

         writer.save();
      } catch (Exception e) {
         Log.logError(e, " ");
      }

   }

   /**
    * Reads the save in writeSave's order, overwriting current statics field by field. The stored
    * counts drive the loops, so a count larger than an array stops the load with a logged
    * exception, and fields after that point keep their old values.
    */
   private static void loadSave() {
      try {
         RecordReader reader;
         short count = (reader = new RecordReader("zgccl")).readShort();

         for(int i = 0; i < count; ++i) {
            locationStars[i] = reader.readShort();
         }

         count = reader.readShort();

         for(int i = 0; i < count; ++i) {
            locationStages[i] = reader.readShort();
         }

         count = reader.readShort();

         for(int i = 0; i < count; ++i) {
            locationUnlocked[i] = reader.readBoolean();
         }

         count = reader.readShort();

         for(int i = 0; i < count; ++i) {
            locationNames[i] = reader.readString();
         }

         wieldedSword = reader.readInt();
         stageId = (short)reader.readInt();
         savedX = reader.readInt();
         savedY = reader.readInt();
         savedSpeed = reader.readInt();
         carriedHealth = reader.readInt();
         carriedEnergy = reader.readInt();
         carriedMaxHealth = reader.readInt();
         carriedMaxEnergy = reader.readInt();
         attack = reader.readInt();
         defense = reader.readInt();
         level = reader.readInt();
         points = reader.readInt();
         strength = reader.readInt();
         agility = reader.readInt();
         endurance = reader.readInt();
         experience = reader.readInt();
         Actor.swords.removeAllElements();
         int swordCount = reader.readInt();

         for(int i = 0; i < swordCount; ++i) {
            SwordInfo sword = new SwordInfo(reader.readInt());
            Actor.swords.addElement(sword);
         }

         count = reader.readShort();

         for(int i = 0; i < count; ++i) {
            flags[i] = reader.readShort();
         }

         reader.close();
      } catch (Exception e) {
         Log.logError(e, "!");
      }

   }

   /**
    * True only if the store already exists with at least one record. Opening with create set to
    * false means a missing store throws and yields false.
    */
   private static boolean hasSaveRecord() {
      try {
         RecordStore store = RecordStore.openRecordStore("zgccl", false);
         int records = store.getNumRecords();
         store.closeRecordStore();
         if (records > 0) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   /**
    * Picks a cell on a diamond grid whose odd rows are shifted by half a tile. For example, with
    * 32 × 16 tiles the point (40, 20) has centre (48, 24); the scaled distances −64 and −64 add up
    * to 128, which is within 32 × 16 / 4, so it lies in col 1, row 2. The result packs col << 16 |
    * row.
    */
   private static int tileIndexAtHex(int x, int y) {
      int centerX = x / layer2TileW * layer2TileW + layer2TileW / 2;
      int centerY = y / layer2TileH * layer2TileH + layer2TileH / 2;
      int dx = (x - centerX) * layer2TileH / 2;
      int dy = (y - centerY) * layer2TileW / 2;
      int col;
      int row;
      if (Math.abs(dx) + Math.abs(dy) <= layer2TileW * layer2TileH / 4) {
         col = x / layer2TileW;
         row = y / layer2TileH * 2;
      } else {
         int shiftedX = x - layer2TileW / 2;
         int shiftedY = y - layer2TileH / 2;
         col = shiftedX / layer2TileW;
         row = shiftedY / layer2TileH * 2 + 1;
      }

      return col << 16 | row;
   }

   private static int tileCellKey(int x, int y) {
      return x / tileW << 16 | y / tileH;
   }

   /**
    * Shifts the point into positive range, then maps it onto the two diagonal axes of a grid built
    * from half-tile steps. The first axis is returned in the high 16 bits and the second in the
    * low bits. sortActors compares actors with it.
    */
   public static int tileIndexAt(int x, int y) {
      int shiftedX = x + pixelW;
      int shiftedY = y + (pixelH + (layer2TileH >> 1));
      int halfTileW = layer2TileW >> 1;
      int halfX = shiftedX >> 1;
      return ((shiftedY + halfX) / halfTileW << 16) + (shiftedY - halfX) / halfTileW;
   }

   /**
    * byCell treats x and y as cell coordinates of the main grid. Otherwise they are pixels: layer
    * 2 uses its own grid, diamond-shaped when hex is set, and other layers use the main grid.
    * Results are the stored value minus 1, so an empty cell and an out-of-range point both give
    * −1.
    */
   public static int tileAt(int x, int y, int layer, boolean hex, boolean byCell) {
      if (byCell) {
         if (x >= 0 && y >= 0 && x < mapCols && y < mapRows) {
            return tileData[layer][y][x] - 1;
         }

         return -1;
      }

      if (layer == 2) {
         int key = tileCellKey(x, y);
         if (hex) {
            key = tileIndexAtHex(x, y);
         }

         int col = (key & ~0xffff) >> 16;
         int row = key & 0xffff;
         if (col >= 0 && row >= 0 && col < layer2Cols && row < layer2Rows) {
            return tileData[layer][row][col] - 1;
         }

         return -1;
      }

      int key = tileCellKey(x, y);
      int col = (key & ~0xffff) >> 16;
      int row = key & 0xffff;
      if (col >= 0 && row >= 0 && col < mapCols && row < mapRows) {
         return tileData[layer][row][col] - 1;
      }

      return -1;
   }

   /**
    * Recursive merge sort on a copy of each half. Without depth sorting, halves are merged by
    * worldY × scale, so lower actors draw later and on top. With depth sorting, the list is
    * instead checked pair by pair: two actors swap when the first one's footprint extends past the
    * second's cell on both axes and it starts at or beyond the second's end on one axis.
    */
   private void sortActors(Actor[] list, int count) {
      if (count > 1) {
         Actor[] left = new Actor[count >> 1];
         Actor[] right = new Actor[count - (count >> 1)];

         for(int i = 0; i < count >> 1; ++i) {
            left[i] = list[i];
         }

         for(int i = count >> 1; i < count; ++i) {
            right[i - (count >> 1)] = list[i];
         }

         this.sortActors(left, count >> 1);
         this.sortActors(right, count - (count >> 1));
         if (sortByDepth) {
            for(int i = 0; i < count; ++i) {
               for(int j = i + 1; j < count; ++j) {
                  int cellA = tileIndexAt(list[i].worldX, list[i].worldY * list[i].scale);
                  short lowA = (short)(cellA & 0xffff);
                  short highA = (short)(cellA >> 16 & 0xffff);
                  int highEndA = highA + list[i].offsets[2];
                  int lowEndA = lowA + list[i].offsets[3];
                  int cellB = tileIndexAt(list[j].worldX, list[j].worldY * list[j].scale);
                  short lowB = (short)(cellB & 0xffff);
                  short highB = (short)(cellB >> 16 & 0xffff);
                  int highEndB = highB + list[j].offsets[2];
                  int lowEndB = lowB + list[j].offsets[3];
                  if (lowEndA > lowB && highEndA > highB && (lowA >= lowEndB || highA >= highEndB)) {
                     Actor temp = list[j];
                     list[j] = list[i];
                     list[i] = temp;
                  }
               }
            }
         } else {
            this.mergeActors(list, left, right, count >> 1, count - (count >> 1));
         }
      }

   }

   /**
    * Standard merge of two sorted halves into target. compareActors uses <=, so on ties the left
    * element goes first and equal actors keep their order.
    */
   private void mergeActors(Actor[] target, Actor[] left, Actor[] right, int leftCount, int rightCount) {
      int leftIndex = 0;
      int rightIndex = 0;

      for(int i = 0; i < leftCount + rightCount; ++i) {
         if (leftIndex < leftCount && rightIndex < rightCount && compareActors(left[leftIndex], right[rightIndex])) {
            target[i] = left[leftIndex];
            ++leftIndex;
         } else if (leftIndex < leftCount && rightIndex < rightCount && !compareActors(left[leftIndex], right[rightIndex])) {
            target[i] = right[rightIndex];
            ++rightIndex;
         } else if (leftIndex >= leftCount) {
            target[i] = right[rightIndex];
            ++rightIndex;
         } else if (rightIndex >= rightCount) {
            target[i] = left[leftIndex];
            ++leftIndex;
         }
      }

   }

   private static boolean compareActors(Actor first, Actor second) {
      return first.worldY * first.scale <= second.worldY * second.scale;
   }

   /**
    * Big-endian signed 16-bit read. For example, bytes 0x01 0x02 give 258, and 0xFF 0xFF gives −1.
    */
   public static short readShort(byte[] data, int offset) {
      return (short)((data[offset] << 8) + (data[offset + 1] & 255));
   }

   public static byte readByte(byte[] data, int offset) {
      return data[offset];
   }

   private static byte[] copyBytes(byte[] source, int offset, byte[] target) {
      System.arraycopy(source, offset, target, 0, target.length);
      return target;
   }

   /**
    * Reads the image table in three sections: sprite image names, tile image names, and per stage
    * a fixed number of tile-name indexes. The per-stage count is the stored byte minus 1.
    */
   private static void loadImageIndex() {
      DataInputStream stream = openResource("/i");

      try {
         int count = stream.readShort();
         imageNames = new String[count];

         for(int i = 0; i < count; ++i) {
            imageNames[i] = stream.readUTF();
         }

         count = stream.readShort();
         tileImageNames = new String[count];

         for(int i = 0; i < count; ++i) {
            tileImageNames[i] = stream.readUTF();
         }

         count = stream.readShort();
         tileImageIndexes = new short[count][];
         int perStage = stream.readByte() - 1;

         for(int stage = 0; stage < count; ++stage) {
            tileImageIndexes[stage] = new short[perStage];

            for(int i = 0; i < perStage; ++i) {
               tileImageIndexes[stage][i] = (short)stream.readUnsignedByte();
            }
         }
      } catch (IOException e) {
         Log.log("fi");
      }

      try {
         closeStream(stream);
      } catch (IOException e) {
      }

   }

   /**
    * Reads the numbered image list that getImage loads from. It must run before any getImage call,
    * which is why the constructor calls it first.
    */
   private static void loadImageFileIndex() {
      DataInputStream stream = openResource("/in");

      try {
         try {
            int count = stream.readUnsignedShort();
            imageFiles = new String[count];
            images = new Image[count];

            for(int i = 0; i < count; ++i) {
               imageFiles[i] = stream.readUTF();
            }

            stream.close();
         } catch (IOException e) {
            Log.log("lrn");
         }
      } finally {
         try {
            stream.close();
         } catch (IOException e) {
         }

      }

   }

   /**
    * Loads an image on first request and keeps it cached until one of the release helpers clears
    * the slot. A failed load is logged and null is returned.
    */
   private static Image getImage(int index) {
      if (images[index] == null) {
         try {
            images[index] = Image.createImage("/" + imageFiles[index]);
         } catch (IOException e) {
            Log.logError(e, "!!! " + imageFiles[index]);
         }
      }

      return images[index];
   }

   private static void loadImages(int[] indexes) {
      for(int i = 0; i < indexes.length; ++i) {
         getImage(indexes[i]);
      }

   }

   private static void releaseImages(int[] indexes) {
      for(int i = 0; i < indexes.length; ++i) {
         images[indexes[i]] = null;
      }

   }

   /**
    * Finds the cache slot holding this exact image and clears it, so an image no longer cached is
    * ignored.
    */
   private static void releaseCachedImage(Image image) {
      if (image != null) {
         for(int i = 0; i < images.length; ++i) {
            if (image.equals(images[i])) {
               images[i] = null;
               break;
            }
         }
      }

   }

   private static void releaseImageAt(int index) {
      images[index] = null;
   }

   private static void clearImages() {
      for(int i = 0; i < images.length; ++i) {
         images[i] = null;
      }

   }

   /**
    * The loop runs input, then logic, then a blocking repaint, and then yields until 50 ms have
    * passed since the frame began, capping the rate at about 20 ticks per second. Exceptions end
    * only the current frame. After exit is requested, music is stopped and the midlet is told to
    * finish.
    */
   public final void run() {
      while(!this.exitRequested) {
         try {
            frameStart = SplashCanvas.getTimeMillis();
            this.updateState();
            this.updateAnimation();
            this.repaint();
            this.serviceRepaints();

            // wait out the rest of a 50 ms frame
            do {
               Thread.yield();
               if (SplashCanvas.getTimeMillis() >= frameStart + 50L) {
                  break;
               }
            } while(SplashCanvas.getTimeMillis() >= frameStart);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      stopSound(musicTrack);
      this.midlet.exitGame();
   }

   /**
    * Pausing when the canvas is hidden means the game does not run on unseen, and the music is
    * stopped so it does not keep playing.
    */
   public final void hideNotify() {
      if (!this.menuOpen) {
         this.menuOpen = true;
      }

      stopSound(musicTrack);
   }

   /**
    * Music only resumes when the game is not paused. Otherwise resumeGame restarts it when play
    * continues.
    */
   public final void showNotify() {
      if (!this.menuOpen) {
         playMusic(musicTrack, musicLoops);
      }

   }

   private static DataInputStream openResource(String path) {
      return new DataInputStream(path.getClass().getResourceAsStream(path));
   }

   // Each 6-byte table entry holds a 4-byte end offset and a 2-byte index of a record whose data is reused (-1 for none).
   private static DataInputStream openRecordStream(String path, int index) throws Exception {
      // The file starts with an unsigned 16-bit record count and a six-byte entry per record. A
      // record starts where the previous record ends, and entries whose end offset reads −1 are
      // skipped backwards. For example, with end offsets 100, 250 and 400, record 2 starts 250
      // bytes past the table. A record with an alias starts where the alias record starts.
      DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
      recordCount = stream.readUnsignedShort();
      recordTable = new byte[recordCount * 6];
      stream.readFully(recordTable, 0, recordCount * 6);
      short alias = (short)readInt(recordTable, index * 6 + 4, 2);
      int offset;
      if (alias == -1) {
         offset = index > 0 ? readInt(recordTable, (index - 1) * 6, 4) : 0;
         int entry = index - 1;

         while(offset == -1) {
            offset = readInt(recordTable, entry * 6, 4);
            --entry;
         }
      } else {
         offset = alias > 0 ? readInt(recordTable, (alias - 1) * 6, 4) : 0;
         int entry = alias - 1;

         while(offset == -1) {
            offset = readInt(recordTable, entry * 6, 4);
            --entry;
         }
      }

      // The offset counts from the end of the table, which the stream has already passed.
      stream.skip(offset);
      return stream;
   }

   private static void closeStream(DataInputStream stream) throws IOException {
      stream.close();
      recordTable = null;
      System.gc();
   }

   /**
    * Size is this entry's end minus the previous entry's end; with ends 100 and 250, record 1 is
    * 150 bytes. It uses the table from the latest openRecordStream and does not follow aliases.
    */
   private static int recordSize(int index) {
      int start = 0;
      if (index > 0) {
         start = readInt(recordTable, (index - 1) * 6, 4);
      }

      return readInt(recordTable, index * 6, 4) - start;
   }

   // big-endian unsigned read of the given number of bytes
   public static int readInt(byte[] data, int offset, int length) {
      int value = 0;

      for(int i = 0; i < length; ++i) {
         // Masking each byte with 255 stops sign extension, so 0xFF adds 255. With four bytes the
         // result can still come out negative, for example −1 for all 0xFF.
         value = value << 8 | data[offset + i] & 255;
      }

      return value;
   }

   private static void fillScreen(Graphics graphics, int color) {
      graphics.setColor(color);
      graphics.fillRect(0, 0, 240, 320);
   }

   /**
    * The four button helpers draw 18 × 18 frames 1 to 4 of image 34 in the bottom corners: left
    * and up at x 0, right and down at x 222.
    */
   private static void drawLeftButton(BitmapFont2 context) {
      context.drawRegionAt(1, getImage(34), 0, 302, 0, 20, 18, 18);
   }

   private static void drawRightButton(BitmapFont2 context) {
      context.drawRegionAt(2, getImage(34), 222, 302, 0, 20, 18, 18);
   }

   private static void drawUpButton(BitmapFont2 context) {
      context.drawRegionAt(3, getImage(34), 0, 302, 0, 20, 18, 18);
   }

   private static void drawDownButton(BitmapFont2 context) {
      context.drawRegionAt(4, getImage(34), 222, 302, 0, 20, 18, 18);
   }

   public final BitmapFont2 createContext(Graphics graphics) {
      return SpriteRenderer.wrap(graphics);
   }

   static {
      Font.getDefaultFont();
      // Measures a wide CJK character. When it is as tall as the font, two pixels of line spacing
      // are added; for example, a 12-pixel font then gets lineHeight 14.
      chineseCharWidth = font.charWidth('\u4e2d');
      lineHeight = chineseCharWidth == font.getHeight() ? chineseCharWidth + 2 : font.getHeight();
      menuWidth = chineseCharWidth * 6 + 2;
      menuHeight = lineHeight * menuTexts.length + 2;
      locationNames = new String[6];
      locationPositions = new short[]{176, 102, 133, 222, 18, 206, 58, 127, 9, 29, 119, 14};
      // The 110-pixel digit strip holds ten digits, giving an 11-pixel step that drawResult uses.
      digitSpacing = 110 / "0123456789".length();
      overlayDone = true;
      settingsTexts = new String[]{"属性加点", "更换武器", "回到游戏", "打开音乐", "回主菜单", "退出游戏"};
      settingsCount = settingsTexts.length;
      menuBoxWidth = chineseCharWidth * 7 + 2;
      menuBoxHeight = lineHeight * settingsCount + 2;
      // Centres the settings box on the 240 × 320 screen. For example, a 100-pixel-wide box starts
      // at x 70.
      menuBoxX = 240 - menuBoxWidth >> 1;
      menuBoxY = 320 - menuBoxHeight >> 1;
      new ObjectList();
      textBoxHeight = lineHeight * 2 + 4;
      titleBoxWidth = chineseCharWidth * 6 + 4;
      titleBoxHeight = lineHeight + 4;
      // The dialog title box sits directly above the text box, which starts at y 106.
      titleBoxY = 106 - titleBoxHeight;
   }
}
